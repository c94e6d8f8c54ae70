/*
 * Bridges Java to Unity. sendMessage delivers a named message and a string to the GameObject
 * "GCMReceiver", and showToast shows a short toast on the current activity's UI thread.
 */
package com.unity3d.player.unitygcmplugin;

import android.text.TextUtils;
import android.widget.Toast;

import com.unity3d.player.UnityPlayer;

public class Util {
	
	private static final String RECEIVER_NAME	= "GCMReceiver";
	
	public static boolean notificationsEnabled	= true;
	
	public static void sendMessage(final String messageName, final String value){
		try{
			// A null value is sent as an empty string, and a link error from the native call is
			// only printed.
			if (TextUtils.isEmpty(value)){
				UnityPlayer.UnitySendMessage(RECEIVER_NAME, messageName, "");
			}
			else {
				UnityPlayer.UnitySendMessage(RECEIVER_NAME, messageName, value);
			}
		}
		catch(UnsatisfiedLinkError e){
			e.printStackTrace();
		}
	}
	
	public static void showToast(final String message){
		UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {			   
				Toast.makeText(UnityPlayer.currentActivity, message, Toast.LENGTH_SHORT).show();
			}
		});	
	}
}
