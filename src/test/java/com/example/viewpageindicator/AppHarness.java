package com.example.viewpageindicator;

import android.graphics.Bitmap;
import android.view.View;

import com.lanlerel.HanziAutoMHView;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * Shared set-up: the device prepared as the start does, the app launched as MainActivityNew.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = StartApp.TABLET)
public abstract class AppHarness {

	static final int[] PALETTE = { 0xfff7c578, 0xffa7e26a, 0xffeca5fa, 0xff8baefc };
	static final int CYAN = 0xff00ffff;
	static final int TRACE = 0xffff0000;
	static final int[] COLOURS = { PALETTE[0], PALETTE[1], PALETTE[2], PALETTE[3], CYAN, TRACE };

	ActivityController<MainActivityNew> controller;
	MainActivityNew activity;

	@Before
	public void prepareDevice() throws Exception {
		// The app's statics outlive an activity; each test starts from their first values.
		MainActivityNew.waittime = 10000;
		MainActivityNew.isLockOrBack = false;
		StartApp.prepareDevice();
	}

	void launch() {
		controller = Robolectric.buildActivity(MainActivityNew.class).setup();
		activity = controller.get();
	}

	void pass(long millis) throws InterruptedException {
		StartApp.pass(activity, millis);
	}

	ItemFragment page(int position) {
		return (ItemFragment) activity.getSupportFragmentManager().getFragments().get(position);
	}

	/** A field that the app keeps private: of the object, or static when of is null. */
	static Object hidden(Class<?> owner, String name, Object of) throws Exception {
		Field field = owner.getDeclaredField(name);
		field.setAccessible(true);
		return field.get(of);
	}

	static List<Integer> listen(HanziAutoMHView view) {
		List<Integer> heard = new ArrayList<Integer>();
		view.setOnProgressListener((v, stroke) -> heard.add(stroke));
		return heard;
	}

	/**
	 * How many pixels of the view, drawn now, show the colour. Strokes are anti-aliased, so a
	 * pixel shows the colour that, blended into the background, comes nearest to it.
	 */
	static int count(View view, int color) {
		int[] pixels = pixels(view);
		int n = 0;
		for (int pixel : pixels) {
			n += shown(pixel, pixels[0]) == color ? 1 : 0;
		}
		return n;
	}

	static int[] pixels(View view) {
		Bitmap bitmap = StartApp.draw(view);
		int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
		bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
		return pixels;
	}

	/** The colour that the pixel shows, or 0 where it is the background. */
	static int shown(int pixel, int background) {
		if (pixel == background) {
			return 0;
		}
		int nearest = 0;
		double least = Double.MAX_VALUE;
		for (int color : COLOURS) {
			double dd = 0, qd = 0, qq = 0;
			for (int shift = 0; shift < 24; shift += 8) {
				double d = (color >> shift & 0xff) - (background >> shift & 0xff);
				double q = (pixel >> shift & 0xff) - (background >> shift & 0xff);
				dd += d * d;
				qd += q * d;
				qq += q * q;
			}
			double a = Math.max(0, Math.min(1, qd / dd));
			double distance = qq - 2 * a * qd + a * a * dd;
			if (distance < least) {
				least = distance;
				nearest = color;
			}
		}
		return nearest;
	}
}
