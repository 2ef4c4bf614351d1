/*
 * Wraps a native dictionary engine. open gets a native handle from a dictionary path, and every
 * lookup passes that handle to its native counterpart. search takes input text and a pinyin string
 * and returns a native-filled MagicHanzi, or null. Image, audio and flash data come back as raw
 * bytes by index.
 */
package com.solnovik.engine.miaohong;

public class MagicHanziEngine
{
	private long mHandle;
	private native long nativeOpen(String dictionaryPath);
	private native void nativeClose(long handle);
	private native boolean nativeSearch(long handle, String input, String pinyin, MagicHanzi item);
	private native byte[] nativeGetImage(long handle, int imageIndex);
	private native byte[] nativeGetAudio(long handle, int audioIndex);
	private native byte[] nativeGetFlash(long handle, int flashIndex);
	
	public boolean open(String dictionaryPath)
	{
		// A zero handle means the native open failed. mHandle is also 0 until open has been
		// called.
		mHandle = nativeOpen(dictionaryPath);
		if (mHandle == 0)
			return false;
		return true;
	}
	
	public void close()
	{
		nativeClose(mHandle);
	}
	
	public MagicHanzi search(String input, String pinyin)
	{
		MagicHanzi item = new MagicHanzi();
		boolean success = nativeSearch(mHandle, input, pinyin, item);
		if (success == false)
			return null;
		return item;
	}
	
	public byte[] getImage(int imageIndex)
	{
		return nativeGetImage(mHandle, imageIndex);
	}
	
	public byte[] getAudio(int audioIndex)
	{
		return nativeGetAudio(mHandle, audioIndex);
	}

	public byte[] getFlash(int flashIndex)
	{
		return nativeGetFlash(mHandle, flashIndex);
	}
	
	static 
	{
    	// Runs when the class is first initialized, so the JNI library is loaded before any native
    	// method can be called.
    	System.loadLibrary("MagicHanziJni");
	}
}
