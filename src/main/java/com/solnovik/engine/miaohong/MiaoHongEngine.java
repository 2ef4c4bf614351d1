/*
 * Holds a native handle from open and passes it to every search, image and audio call. search has
 * native code fill a fresh MiaohongHanzi and returns null when the native call reports failure.
 */
package com.solnovik.engine.miaohong;

public class MiaoHongEngine
{
	private long mHandle;
	private native long nativeOpen(String dictionaryPath);
	private native void nativeClose(long handle);
	private native boolean nativeSearch(long handle, String input, MiaohongHanzi item);
	private native byte[] nativeGetImage(long handle, int imageIndex);
	private native byte[] nativeGetAudio(long handle, int audioIndex);
	
	public boolean open(String dictionaryPath)
	{
		mHandle = nativeOpen(dictionaryPath);
		if (mHandle == 0)
			return false;
		return true;
	}
	
	public void close()
	{
		nativeClose(mHandle);
	}
	
	public MiaohongHanzi search(String input)
	{
		// The native side writes its result into this object's public fields, so a new object is
		// passed in for each search.
		MiaohongHanzi item = new MiaohongHanzi();
		boolean success = nativeSearch(mHandle, input, item);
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

	static 
	{
    	System.loadLibrary("MiaohongJni");
	}
}
