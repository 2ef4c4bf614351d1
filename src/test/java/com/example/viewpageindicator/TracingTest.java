package com.example.viewpageindicator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.lanlerel.HanziAutoMHView;
import com.solnovik.engine.miaohong.MagicHanzi;
import com.solnovik.engine.miaohong.MagicHanziEngine;
import com.solnovik.engine.miaohong.MiaoHongEngine;
import com.solnovik.engine.miaohong.MiaohongHanzi;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class TracingTest extends AppHarness {

	@Test
	public void aCharacterIsTracedStrokeByStrokeThenRedrawnInItsStructureColours() throws Exception {
		launch();
		HanziAutoMHView view = page(3).mAutoMHView; // 大: 一 (one stroke), then 人 (two)
		// No trace red shows before begin is called.
		assertEquals(0, count(view, TRACE));
		List<Integer> heard = new ArrayList<Integer>();
		List<Integer> traced = new ArrayList<Integer>();
		view.setOnProgressListener((v, stroke) -> {
			heard.add(stroke);
			traced.add(count(v, TRACE));
		});
		view.begin();
		pass(3000);
		assertEquals(Arrays.asList(0, 1, 2, -1), heard);
		// Red appears by the first report and grows with each later one, so every stroke adds to
		// the trace.
		assertTrue(0 < traced.get(0) && traced.get(0) < traced.get(1) && traced.get(1) < traced.get(2));
		// Once done, the red is gone and the character shows in its structure colours: 一 in the
		// first palette colour, 人 in the second.
		assertEquals(0, count(view, TRACE));
		assertTrue(count(view, PALETTE[0]) > 0);
		assertTrue(count(view, PALETTE[1]) > 0);
	}

	@Test
	public void aTapStopsTheCharacterAndASecondTracesItAgain() throws Exception {
		launch();
		HanziAutoMHView view = page(0).mAutoMHView;
		List<Integer> heard = listen(view);
		pass(MainActivityNew.waittime + 100); // the autoplay has begun with the syllable's sound
		// The first tap stops the autoplay under way, so nothing is reported in the next two
		// seconds.
		view.performClick();
		pass(2000);
		assertEquals(Arrays.asList(), heard);
		// A second tap traces the character again, its one stroke and then -1.
		view.performClick();
		pass(2000);
		assertEquals(Arrays.asList(0, -1), heard);
	}

	@Test
	public void pointsPastTheEndOfTheStrokeDataAreLeftOut() throws Exception {
		launch();
		HanziAutoMHView view = page(3).mAutoMHView;
		pixels(view); // drawn once, so that it has its canvas
		MiaohongHanzi hanzi = new MiaohongHanzi();
		hanzi.mStrokeCount = 2;
		// Two strokes of two points each need eight shorts, an x and a y per point, but only six
		// follow.
		hanzi.mStrokePointCount = new int[] { 2, 2 };
		hanzi.mStrokes = new short[] { 100, 500, 900, 500, 500, 100 }; // the last point is missing
		hanzi.mStrokeSounds = new int[] { -1, -1 };
		hanzi.mStructureCount = 1;
		// One structure spans both strokes and takes the single palette colour given.
		hanzi.mStructureStrokeCount = new int[] { 2 };
		MagicHanzi magic = new MagicHanzi();
		magic.mSplitPYSnd = -1;
		view.setHanzi(hanzi, magic, new int[] { PALETTE[0] });
		List<Throwable> thrown = new ArrayList<Throwable>();
		Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
		// Exceptions from any thread, the stroke threads included, are collected instead of going
		// unseen.
		Thread.setDefaultUncaughtExceptionHandler((thread, e) -> thrown.add(e));
		try {
			// Drawn at once, then traced; begun off the main thread, so that a hang shows.
			Thread beginning = new Thread(view::begin);
			beginning.setDaemon(true);
			beginning.start();
			// Waits at most 5 s; a begin still running then counts as hung.
			beginning.join(5000);
			assertFalse(beginning.isAlive());
			pass(1000);
		} finally {
			Thread.setDefaultUncaughtExceptionHandler(before);
		}
		assertEquals(Arrays.asList(), thrown);
		// Some red still shows, so the points that are present are traced.
		assertTrue(count(view, TRACE) > 0);
	}

	@Test
	public void structuresTakeThePaletteInOrderThenCyan() throws Exception {
		ItemFragment fragment = withTestDictionaries();
		// setText gives true for 米, which both test dictionaries hold.
		assertTrue(fragment.setText("米", " "));
		int[] pixels = pixels(fragment.mAutoMHView);
		int width = fragment.mAutoMHView.getWidth();
		List<Integer> strokes = new ArrayList<Integer>(); // the strokes' colours, top to bottom
		// Walks the middle column top to bottom and records a colour wherever background turns
		// into colour, that is, where a stroke begins.
		for (int y = 0, last = 0; y < pixels.length / width; y++) {
			int shown = shown(pixels[y * width + width / 2], pixels[0]);
			if (shown != 0 && last == 0) {
				strokes.add(shown);
			}
			last = shown;
		}
		// 米 here has six strokes in five structures of 1, 1, 1, 1 and 2 strokes. The first four
		// structures take the four palette colours in order, and the fifth draws both its strokes
		// in cyan.
		assertEquals(Arrays.asList(PALETTE[0], PALETTE[1], PALETTE[2], PALETTE[3], CYAN, CYAN),
				strokes);
	}

	@Test
	public void hasTextNeedsBothDictionariesAndExcludesTwoCharacters() throws Exception {
		ItemFragment fragment = withTestDictionaries();
		assertTrue(fragment.hasText("米", " "));
		// These two characters have strokes and readings in the test data yet are refused, so
		// hasText rules them out by the character itself.
		assertFalse(fragment.hasText("\u9149", " "));
		assertFalse(fragment.hasText("\u9afb", " "));
		assertFalse(fragment.hasText("水", " ")); // in the stroke dictionary alone
	}

	/** The first page's fragment, looking characters up in dictionaries of this test's own. */
	private ItemFragment withTestDictionaries() throws Exception {
		StringBuilder strokes = new StringBuilder("hanzi 米 -1\n");
		// Six horizontal strokes from x 100 to 900, at y 100, 250, 400, 550, 700 and 850.
		for (int y = 100; y < 1000; y += 150) {
			strokes.append("stroke 横 -1 0 1 100,").append(y).append(" 900,").append(y).append('\n');
		}
		strokes.append("structure a 1\nstructure b 1\nstructure c 1\nstructure d 1\n")
				.append("structure e 2\n");
		for (String hanzi : new String[] { "\u9149", "\u9afb", "水" }) {
			// Each extra character gets one stroke across the middle and a one-stroke structure.
			strokes.append("hanzi ").append(hanzi).append(" -1\nstroke 横 -1 0 1 100,500 900,500\n")
					.append("structure ").append(hanzi).append(" 1\n");
		}
		MiaoHongEngine miaohong = new MiaoHongEngine();
		assertTrue(miaohong.open(write("miaohong", strokes.toString())));
		MagicHanziEngine magic = new MagicHanziEngine();
		// Each line gives a character, its reading, picture record 0 and sound record 0.
		assertTrue(magic.open(write("magic", "hanzi 米 mi3 0 0\nhanzi \u9149 you3 0 0\n"
				+ "hanzi \u9afb ji4 0 0\n")));
		launch();
		ItemFragment fragment = page(0);
		// Set after launch, these engines replace the ones the fragment opened from storage.
		fragment.setEngine(miaohong, magic);
		return fragment;
	}

	private static String write(String name, String text) throws Exception {
		File file = File.createTempFile(name, ".dic");
		// The temporary file is removed when the JVM exits.
		file.deleteOnExit();
		Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
		return file.getPath();
	}
}
