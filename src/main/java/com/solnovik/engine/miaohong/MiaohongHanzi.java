/*
 * Result record whose public fields are written by MiaoHongEngine's native search; dump logs them
 * for debugging.
 */
package com.solnovik.engine.miaohong;

import android.util.Log;

public class MiaohongHanzi 
{
    private static final String TAG = "HanziItem";
    
    public String mHanzi;
    public int mImgIdx;

    /**
     * The stroke arrays below are parallel, with one entry per stroke, indexed from 0 to
     * mStrokeCount - 1.
     */
    public int mStrokeCount;
    public int[] mStrokeImgs;
    public int[] mStrokeSounds;
    public String[] mHanziStrokeText;
    public int[] mStrokeOrderIndex;
    public int[] mStrokePointCount;

    /**
     * mStructureStrokeCount and mStructureText are parallel in the same way, indexed by structure
     * up to mStructureCount.
     */
    public int mStructureCount;
    public int[] mStructureStrokeCount;
    public String[] mStructureText;
    
    public short[] mStrokes;
    
    /**
     * Logs at error level under the HanziItem tag. The loops trust the counts, so any array
     * shorter than its count throws ArrayIndexOutOfBoundsException. mStrokes is not logged.
     */
    public void dump()
    {
        Log.e(TAG, "mHanzi: " + mHanzi + ", mImgIdx: " + mImgIdx + ", mStrokeCount: " + mStrokeCount);
        for(int i = 0;i < mStrokeCount;++i)
        {
            Log.e(TAG, "mStrokeImgs[" + i + "]: " + mStrokeImgs[i]);
            Log.e(TAG, "mStrokeSounds[" + i + "]: " + mStrokeSounds[i]);
            Log.e(TAG, "mHanziStrokeText[" + i + "]: " + mHanziStrokeText[i]);
            Log.e(TAG, "mStrokeOrderIndex[" + i + "]: " + mStrokeOrderIndex[i]);
            Log.e(TAG, "mStrokePointCount[" + i + "]: " + mStrokePointCount[i]);
        }
        Log.e(TAG, "mStructureCount: " + mStructureCount);
        for(int i = 0;i < mStructureCount;++i)
        {
            Log.e(TAG, "mStructureStrokeCount[" + i + "]: " + mStructureStrokeCount[i]);
            Log.e(TAG, "mStructureText[" + i + "]: " + mStructureText[i]);
        }
    }
}
