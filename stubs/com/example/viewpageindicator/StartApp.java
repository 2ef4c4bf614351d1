/*
 * The start: does a tablet's part (the dictionaries on its storage, the launcher's licence
 * service, sounds that play and end) and runs the app in Robolectric, its Android host here.
 * Run it with: mvn -q test -Dtest=StartApp
 */
package com.example.viewpageindicator;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.os.SystemClock;
import android.view.View;

import com.welsara.engine.platsign.RefusingPlatformService;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = StartApp.TABLET)
public class StartApp {

	static final String TABLET = "w1280dp-h800dp-land-mdpi";

	/** Copies the sample dictionaries, registers the licence service and gives sounds a length. */
	static void prepareDevice() throws IOException {
		File dir = new File(Environment.getExternalStorageDirectory(), "ansystem/汉字描红");
		dir.mkdirs();
		for (String name : new String[] { "hanzimiaohong.dic", "magichanzi.dic" }) {
			Files.copy(new File("stubs", name).toPath(), new File(dir, name).toPath(),
					StandardCopyOption.REPLACE_EXISTING);
		}
		shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
				new ComponentName("com.garsavel.launcher",
						"com.welsara.engine.platsign.PlatformService"),
				new RefusingPlatformService());
		ShadowMediaPlayer.setMediaInfoProvider(
				dataSource -> new ShadowMediaPlayer.MediaInfo(300, 0));
	}

	/**
	 * Lets looper time pass in small steps while the stroke threads run in real time, drawing the
	 * window whenever a view asked for it, as a device's frames would.
	 */
	static void pass(MainActivityNew activity, long millis) throws InterruptedException {
		View window = activity.getWindow().getDecorView();
		for (long t = 0; t < millis; t += 10) {
			int page = activity.viewPager.getCurrentItem();
			ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS);
			if (page != activity.viewPager.getCurrentItem()) {
				System.out.println("moved to page " + activity.viewPager.getCurrentItem() + " at "
						+ SystemClock.uptimeMillis() + " ms");
			}
			if (window.isDirty()) {
				draw(window);
			}
			Thread.sleep(1);
		}
	}

	/** Lets time pass while the app stays on the page, for at most the given time. */
	static void passWhileOn(MainActivityNew activity, int page, long most)
			throws InterruptedException {
		for (long t = 0; t < most && activity.viewPager.getCurrentItem() == page; t += 100) {
			pass(activity, 100);
		}
	}

	static Bitmap draw(View view) {
		Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(),
				Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		return bitmap;
	}

	@Test
	public void start() throws Exception {
		prepareDevice();
		MainActivityNew activity = Robolectric.buildActivity(MainActivityNew.class).setup().get();
		// The first page waits MainActivityNew.waittime, traces its characters and moves on by
		// itself; the next page then traces its own.
		passWhileOn(activity, 0, 30000);
		pass(activity, 3400);

		for (int i = 0; i < activity.adapter.getCount(); i++) {
			System.out.println("page " + i + ": " + activity.adapter.getPageTitle(i));
		}
		System.out.println("current page: " + activity.viewPager.getCurrentItem() + " "
				+ activity.adapter.getPageTitle(activity.viewPager.getCurrentItem()));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		if (dialog != null && dialog.isShowing()) {
			System.out.println("dialog: " + shadowOf(dialog).getMessage());
		}
		File png = new File("target/screenshot.png");
		try (OutputStream out = new FileOutputStream(png)) {
			draw(activity.getWindow().getDecorView()).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("screenshot: " + png.getAbsolutePath());
	}
}
