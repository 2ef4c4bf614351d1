/*
 * Stand-in for the native MagicHanziJni library behind MagicHanziEngine: a Robolectric shadow of
 * its native methods that reads the plain-text dictionary described in TextDictionary.
 */
package com.solnovik.engine.standin;

import com.solnovik.engine.miaohong.MagicHanzi;
import com.solnovik.engine.miaohong.MagicHanziEngine;

import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(value = MagicHanziEngine.class, isInAndroidSdk = false)
public class ShadowMagicHanziEngine {

	@Implementation
	protected long nativeOpen(String dictionaryPath) {
		return TextDictionary.open(dictionaryPath);
	}

	@Implementation
	protected void nativeClose(long handle) {
		TextDictionary.close(handle);
	}

	@Implementation
	protected boolean nativeSearch(long handle, String input, String pinyin, MagicHanzi item) {
		List<String[]> entry = TextDictionary.get(handle).find(input, pinyin);
		if (entry == null) {
			return false;
		}
		item.mPicture = Integer.parseInt(entry.get(0)[3]);
		item.mSplitPYSnd = Integer.parseInt(entry.get(0)[4]);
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

	@Implementation
	protected byte[] nativeGetFlash(long handle, int flashIndex) {
		return TextDictionary.get(handle).record("flash", flashIndex);
	}
}
