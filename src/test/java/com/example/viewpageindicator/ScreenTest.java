/*
 * Tests how MainActivityNew reacts to the home key, leaving and unlocking, and the back button. It
 * also covers the one-second guard of isFastClick and the flags set by SystemTools.hideSystemUI.
 * comeBack stops and restarts the activity, with or without an unlock broadcast in between, and
 * the progress list shows how often the first page's character is traced again.
 */
package com.example.viewpageindicator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.View;

import com.garsavel.bihuamingcheng.R;
import com.garsavel.utils.SystemTools;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class ScreenTest extends AppHarness {

	@Test
	public void homeStopsTheSoundsAndUnlockOrComingBackReplaysTheCharacter() throws Exception {
		launch();
		List<Integer> heard = listen(page(0).mAutoMHView);
		// inplayer is read by reflection, as the activity keeps it private.
		MediaPlayer opening = player("inplayer");
		assertTrue(opening.isPlaying());
		// The reason extra marks this close-system-dialogs broadcast as the home key.
		activity.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "homekey"));
		pass(10);
		assertFalse(opening.isPlaying());

		comeBack(false);
		// Coming back without an unlock traces the character once more: stroke 0, then -1 at its
		// end.
		assertEquals(Arrays.asList(0, -1), heard);
		comeBack(true); // unlocking replays it, and the resume that comes with it does not again
		assertEquals(Arrays.asList(0, -1, 0, -1), heard);
		comeBack(false);
		assertEquals(Arrays.asList(0, -1, 0, -1, 0, -1), heard);
	}

	@Test
	public void theBackButtonFinishes() {
		launch();
		activity.findViewById(R.id.back).performClick();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void triggersWithinASecondOfTheLastAreIgnored() throws Exception {
		// Sleeps first, so any trigger left by earlier code in this JVM is over a second old.
		Thread.sleep(1000);
		assertTrue(MainActivityNew.isFastClick());
		Thread.sleep(600);
		// 600 ms after the accepted call is too soon.
		assertFalse(MainActivityNew.isFastClick());
		Thread.sleep(600); // a second after the first call, but not after the last
		assertFalse(MainActivityNew.isFastClick());
		Thread.sleep(1000);
		// A full second after the last call is accepted again.
		assertTrue(MainActivityNew.isFastClick());
	}

	@Test
	public void hideSystemUiHidesTheNavigationBarOnlyWhenAsked() {
		View view = new View(org.robolectric.RuntimeEnvironment.getApplication());
		SystemTools.hideSystemUI(view, true);
		// Idling 200 ms lets anything hideSystemUI posts on the main looper run before the flags
		// are read.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		assertEquals(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
				| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
				| View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY,
				view.getSystemUiVisibility());
		SystemTools.hideSystemUI(view, false);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		// With false, only the two navigation bits are left out.
		assertEquals(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
				| View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY,
				view.getSystemUiVisibility());
	}

	/** The activity stops and, a second later, starts again, unlocked from the lock screen or not. */
	private void comeBack(boolean unlocked) throws Exception {
		// Pause and stop, as when the app is left; restart and resume below, as when it comes
		// back.
		controller.pause().stop();
		Thread.sleep(1000); // isFastClick: a second since the last replay
		if (unlocked) {
			activity.sendBroadcast(new Intent(Intent.ACTION_USER_PRESENT));
			// Idling lets the receiver handle the unlock before the activity resumes.
			shadowOf(Looper.getMainLooper()).idle();
		}
		controller.restart().resume();
		// Three seconds let the replayed tracing end before the progress list is checked.
		pass(3000);
	}

	private MediaPlayer player(String name) throws Exception {
		return (MediaPlayer) hidden(MainActivityNew.class, name, activity);
	}
}
