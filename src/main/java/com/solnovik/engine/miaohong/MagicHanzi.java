package com.solnovik.engine.miaohong;

/**
 * A character as MagicHanziEngine finds it: its picture and its syllable sound.
 */
public class MagicHanzi 
{
    public int mPicture;
    public int mSplitPYSnd;
}
