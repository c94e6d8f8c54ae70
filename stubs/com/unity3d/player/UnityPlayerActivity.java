// Stand-in for the Unity engine's player activity: as the engine's does, it makes itself
// UnityPlayer.currentActivity when it is created.
package com.unity3d.player;

import android.app.Activity;
import android.os.Bundle;

public class UnityPlayerActivity extends Activity
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Unlike Unity's, creates no player view.
		UnityPlayer.currentActivity = this;
	}
}
