/*
 * Tests the licence check. With the RefusingPlatformService that StartApp.prepareDevice binds,
 * launching shows a dialog whose positive button opens the launcher's platsign activity and
 * finishes the app. A second test makes the bind fail and expects PlatSignatureWrapper to answer
 * false through its callback and report full screen.
 */
package com.example.viewpageindicator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.os.Looper;

import com.welsara.engine.platsign.PlatSignatureWrapper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

public class LicenceTest extends AppHarness {

	@Test
	public void anUnlicensedSystemIsToldSoAndSentToTheLauncher() {
		launch();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		assertEquals("系统未注册授权，请注册正版软件", shadowOf(dialog).getMessage().toString());
		// The dialog alone does not end the activity; finishing waits for the button.
		assertFalse(activity.isFinishing());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idling runs what the click posted on the main looper before the started activity is
		// read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(new ComponentName("com.garsavel.launcher", "com.garsavel.engine.platsign.MainActivity"),
				shadowOf(activity).getNextStartedActivity().getComponent());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void aFailedBindIsRefusedAndFullScreenIsTheDefault() {
		shadowOf(RuntimeEnvironment.getApplication()).declareComponentUnbindable(new ComponentName(
				"com.garsavel.launcher", "com.welsara.engine.platsign.PlatformService"));
		PlatSignatureWrapper wrapper = new PlatSignatureWrapper(RuntimeEnvironment.getApplication());
		List<Boolean> answers = new ArrayList<Boolean>();
		wrapper.start(answers::add);
		// Exactly one answer, false: the failed bind is neither silent nor reported twice.
		assertEquals(Arrays.asList(false), answers);
		assertTrue(wrapper.getFullScreen());
	}
}
