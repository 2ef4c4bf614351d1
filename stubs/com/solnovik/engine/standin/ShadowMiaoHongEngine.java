/*
 * Stand-in for the native MiaohongJni library behind MiaoHongEngine: a Robolectric shadow of its
 * native methods that reads the plain-text dictionary described in TextDictionary.
 */
package com.solnovik.engine.standin;

import com.solnovik.engine.miaohong.MiaoHongEngine;
import com.solnovik.engine.miaohong.MiaohongHanzi;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(value = MiaoHongEngine.class, isInAndroidSdk = false)
public class ShadowMiaoHongEngine {

	@Implementation
	protected long nativeOpen(String dictionaryPath) {
		return TextDictionary.open(dictionaryPath);
	}

	@Implementation
	protected void nativeClose(long handle) {
		TextDictionary.close(handle);
	}

	@Implementation
	protected boolean nativeSearch(long handle, String input, MiaohongHanzi item) {
		List<String[]> entry = TextDictionary.get(handle).find(input, null);
		if (entry == null) {
			return false;
		}
		List<String[]> strokes = new ArrayList<>();
		List<String[]> structures = new ArrayList<>();
		for (String[] line : entry) {
			if (line[0].equals("stroke")) {
				strokes.add(line);
			} else if (line[0].equals("structure")) {
				structures.add(line);
			}
		}
		item.mHanzi = input;
		item.mImgIdx = Integer.parseInt(entry.get(0)[2]);
		item.mStrokeCount = strokes.size();
		item.mHanziStrokeText = new String[strokes.size()];
		item.mStrokeImgs = new int[strokes.size()];
		item.mStrokeSounds = new int[strokes.size()];
		item.mStrokeOrderIndex = new int[strokes.size()];
		item.mStrokePointCount = new int[strokes.size()];
		List<Short> points = new ArrayList<>();
		for (int i = 0; i < strokes.size(); i++) {
			String[] stroke = strokes.get(i);
			item.mHanziStrokeText[i] = stroke[1];
			item.mStrokeImgs[i] = Integer.parseInt(stroke[2]);
			item.mStrokeSounds[i] = Integer.parseInt(stroke[3]);
			item.mStrokeOrderIndex[i] = Integer.parseInt(stroke[4]);
			item.mStrokePointCount[i] = stroke.length - 5;
			for (int p = 5; p < stroke.length; p++) {
				for (String coordinate : stroke[p].split(",")) {
					points.add(Short.parseShort(coordinate));
				}
			}
		}
		item.mStrokes = new short[points.size()];
		for (int i = 0; i < points.size(); i++) {
			item.mStrokes[i] = points.get(i);
		}
		item.mStructureCount = structures.size();
		item.mStructureText = new String[structures.size()];
		item.mStructureStrokeCount = new int[structures.size()];
		for (int i = 0; i < structures.size(); i++) {
			item.mStructureText[i] = structures.get(i)[1];
			item.mStructureStrokeCount[i] = Integer.parseInt(structures.get(i)[2]);
		}
		return true;
	}

	@Implementation
	protected byte[] nativeGetImage(long handle, int imageIndex) {
		return TextDictionary.get(handle).record("image", imageIndex);
	}

	@Implementation
	protected byte[] nativeGetAudio(long handle, int audioIndex) {
		return TextDictionary.get(handle).record("audio", audioIndex);
	}
}
