// Stand-in for the Unity engine's player, which loads this plug-in: only the members that the
// plug-in calls. UnitySendMessage logs each message where the engine would hand it to a script.
package com.unity3d.player;

import android.app.Activity;
import android.util.Log;

public class UnityPlayer
{
	public static Activity currentActivity;

	public static void UnitySendMessage(String gameObject, String method, String message)
	{
		Log.i("Unity", gameObject + "." + method + "(" + message + ")");
	}
}
