/*
 * Checks the Unity messaging helpers. Each test first launches the activity so
 * UnityPlayer.currentActivity is set. Messages are read back from the "Unity" log tag, where
 * UnitySendMessage writes "object.method(message)".
 */
package com.unity3d.player.unitygcmplugin;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.t3.mobile3.CustomUnityPlayerActivity;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class UtilTest
{
	@Before
	public void launch()
	{
		Robolectric.buildActivity(CustomUnityPlayerActivity.class).setup();
	}

	@Test
	public void sendMessageReachesTheReceiverObjectWithEmptyForNull()
	{
		Util.sendMessage("OnRegistered", "token");
		// A null message is expected to arrive as an empty string, which shows as empty
		// parentheses.
		Util.sendMessage("OnUnregistered", null);
		List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("Unity");
		assertEquals("GCMReceiver.OnRegistered(token)", logs.get(0).msg);
		assertEquals("GCMReceiver.OnUnregistered()", logs.get(1).msg);
	}

	@Test
	public void showToastShowsTheTextOnTheUiThread() throws Exception
	{
		// Called from a separate thread, as a script would call it. The toast appears only after
		// the main looper runs the queued work, so the test joins the thread and then idles the
		// looper.
		Thread script = new Thread(() -> Util.showToast("Hello"));
		script.start();
		script.join();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("Hello", ShadowToast.getTextOfLatestToast());
	}
}
