/*
 * Draws a Chinese character stroke by stroke into an offscreen bitmap, and onDraw copies that
 * bitmap to the screen. begin() plays the pinyin sound and then starts a worker thread. The thread
 * calls drawOnCanvas once per point and posts screen updates in batches. Before each stroke, the
 * thread waits on mMediaLock until the previous sound finishes, then plays that stroke's sound.
 * After the last stroke, the view redraws the whole character in its per-stroke colors, and
 * listeners get each finished stroke index followed by -1.
 */
package com.lanlerel;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.solnovik.engine.miaohong.MagicHanzi;
import com.solnovik.engine.miaohong.MagicHanziEngine;
import com.solnovik.engine.miaohong.MiaoHongEngine;
import com.solnovik.engine.miaohong.MiaohongHanzi;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Random;

public class HanziAutoMHView extends View {

	private static final String TAG = "HanziAutoMHView";

	private Bitmap mSavedBitmap;
	private Canvas mCanvas;

	private MiaohongHanzi mMHHanzi;
	private MagicHanzi mMagicHanzi;

	private MiaoHongEngine mMiaoHongEng;
	private MagicHanziEngine mMagicHZEng;

	/**
	 * Color of strokes drawn by the animation; full redraws use mStrokeColor instead.
	 */
	private int mAutoColor = 0xffff0000;

	/**
	 * mStrokeOffset is the index in mStrokes of the current stroke's first x, and mStep is the
	 * point within that stroke; -1 in mLastX/mLastY means no previous point.
	 */
	private int mStrokeOffset;
	private int mStroke;
	private int mStep;
	private int mLastX = -1, mLastY = -1;

	private Thread mMiaohongThread;

	private boolean mExiting = false;

	private int mContentWidth;
	private int mContentHeight;
	private int[] mStrokeColor;

	private OnProgressListener mOnProgressListener;

	/**
	 * When true, the next start() redraws the finished character instead of launching the
	 * animation thread.
	 */
	private boolean mImidiate = true;
	//用于延迟播放音频
	private boolean mPlaying = false;
	/**
	 * mPlaying is read and written under mMediaLock; completion, stopMedia and begin notify
	 * waiters after changing it.
	 */
	private MediaPlayer mPlayer;
	private MediaPlayer.OnCompletionListener mOnMediaCompletionListener;
	private Object mMediaLock = new Object();

	public HanziAutoMHView(Context context) {
		super(context);
		init(context);
	}

	public HanziAutoMHView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public HanziAutoMHView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		mPlayer = new MediaPlayer();
		// Completion runs the clearing on the UI thread, which wakes a worker blocked at the start
		// of a stroke.
		mOnMediaCompletionListener = new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				Log.e(TAG, "==========================OnCompletionListener");
				post(new Runnable() {
					@Override
					public void run() {
						synchronized (mMediaLock) {
							mPlaying = false;
							mMediaLock.notifyAll();
						}
					}
				});
			}
		};
	}

	public void setEngine(MiaoHongEngine miaohongEng, MagicHanziEngine magicHZEng) {
		mMiaoHongEng = miaohongEng;
		mMagicHZEng = magicHZEng;
	}

	/**
	 * If either lookup returns null, both fields still take the search results and the stroke
	 * colors are left unchanged.
	 */
	public void setHanzi(String text, String pinyin, int color) {
		mMHHanzi = mMiaoHongEng.search(text);
		mMagicHanzi = mMagicHZEng.search(text, pinyin);

		if (null == mMHHanzi || null == mMagicHanzi)
			return;

		int clr[] = new int[mMHHanzi.mStructureCount];
		for (int i = 0; i < mMHHanzi.mStructureCount; i++)
			clr[i] = color;
		mStrokeColor = new int[mMHHanzi.mStrokeCount];
		initStrokeColor(clr);
	}

	public void setHanzi(MiaohongHanzi miaohongHanzi, MagicHanzi magicHz, int[] color) {
		this.mMHHanzi = miaohongHanzi;
		this.mMagicHanzi = magicHz;
		int[] clr = color.clone();
		mStrokeColor = new int[mMHHanzi.mStrokeCount];
		initStrokeColor(clr);
	}
	public void setAutoColor(int clr) {
		this.mAutoColor = clr;
	}

	public void setOnProgressListener(OnProgressListener listener) {
		mOnProgressListener = listener;
	}

	/**
	 * Setting mPlaying while holding the lock makes the first stroke wait until the pinyin sound
	 * ends; exceptions here are swallowed.
	 */
	public void begin() {
		drawImidiately(mCanvas);
		postInvalidate();

		synchronized (mMediaLock) {
			try {
				if (mMagicHanzi != null) {
					mImidiate = false;
					mPlaying = playMediaByIndex(mMagicHanzi.mSplitPYSnd, false);
					mMediaLock.notifyAll();
					start();
				}
			} catch (Exception e) {
				e.getMessage();
			}
		}
	}

	/**
	 * Leaves mImidiate true, so the next start() redraws the whole character rather than
	 * animating.
	 */
	public void reset() {
		Log.e(TAG, "reset==========================");
		stop();

		if (mCanvas != null) {
			eraseBkBitmap();
			drawImidiately(mCanvas);
		}
		if (mPlayer != null) {
			mPlayer.reset();
		}
		mLastX = -1;
		mLastY = -1;
		mExiting = false;

		mStroke = 0;
		mStep = 0;
		mStrokeOffset = 0;
		mImidiate = true;

		mPlaying = false;
	}

	public void release() {
		stop();

		if (mPlayer != null)
			mPlayer.release();

		if (mCanvas != null) {
			mCanvas.setBitmap(null);
			mCanvas = null;
		}

		if (mSavedBitmap != null) {
			mSavedBitmap.recycle();
			mSavedBitmap = null;
		}
	}

	/**
	 * Creates the ARGB_4444 bitmap lazily at the first draw, sized to the view, and fills it with
	 * the background.
	 */
	private void initBackCanvas() {
		if (mCanvas == null) {
			mCanvas = new Canvas();
		}
		if (mSavedBitmap == null) {
			System.gc();
			mSavedBitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_4444);
			mCanvas.setBitmap(mSavedBitmap);
			eraseBkBitmap();
			if (mImidiate)
				drawImidiately(mCanvas);
		}
	}

	/**
	 * A second call while the thread is alive is ignored.
	 */
	public void start() {
		if (mMiaohongThread != null && mMiaohongThread.isAlive()) {
			Log.e(TAG, "start, not stopped!");
			return;
		}

		if (mImidiate) {
			// Without a bitmap yet, the flag stays set, so initBackCanvas draws the full character
			// once it exists.
			if (mCanvas != null && mSavedBitmap != null) {
				eraseBkBitmap();
				drawImidiately(mCanvas);
				mImidiate = false;
			}
			postInvalidate();
			Log.e(TAG, "start, draw imidiately!");
			return;
		}

		mExiting = false;
		mStroke = 0;
		mStep = 0;
		mStrokeOffset = 0;
		mMiaohongThread = new Thread(mMiaohongRun);
		mMiaohongThread.start();
		postInvalidate();
	}

	private Runnable mMiaohongRun = new Runnable() {
		@Override
		public void run() {
			int count = 0;
			Rect rect = new Rect();
			Rect dirtyRect = new Rect();

			Log.e(TAG, "mMiaohongRun, mExiting: " + mExiting);
			// Runs until drawOnCanvas returns true or stop() sets mExiting.
			while (!mExiting && !drawOnCanvas(mCanvas, dirtyRect)){
				try {
					if (count == 0)
						rect.set(dirtyRect);
					else
						rect.union(dirtyRect);

					// Invalidates the union of six points' dirty rects at once, then sleeps
					// briefly.
					if (++count > 5) {
						postInvalidate(rect.left, rect.top, rect.right, rect.bottom);
						count = 0;
						Thread.sleep(1l);
					}
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}

			// Flushes any points drawn since the last batched invalidation.
			postInvalidate();
			Log.i(TAG, "miao hong complete============================");
		}
	};

	private void stopMedia() {
		if (mPlayer != null)
			mPlayer.reset();

		synchronized (mMediaLock) {
			mPlaying = false;
			mMediaLock.notifyAll();
		}
	}

	/**
	 * interrupt() breaks a wait on mMediaLock or the sleep in the loop, and join() blocks the
	 * caller until the worker ends.
	 */
	public void stop() {
		try {
			mExiting = true;
			if (mMiaohongThread != null) {
				mMiaohongThread.interrupt();
				mMiaohongThread.join();
				mMiaohongThread = null;
			}
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		stopMedia();
	}

	/**
	 * Assigns each stroke its structure's color in order; with structure stroke counts {2,3} and
	 * colors {A,B}, strokes become A,A,B,B,B.
	 */
	private void initStrokeColor(int[] structureColor) {
		int structure = 0;
		int structureStrokeCount = 0;
		for (int i = 0; i < mMHHanzi.mStrokeCount; i++) {
			mStrokeColor[i] = structureColor[structure];
			++structureStrokeCount;
			if (structureStrokeCount == mMHHanzi.mStructureStrokeCount[structure]) {
				structureStrokeCount = 0;
				structure++;
			}
		}
	}

	/**
	 * Runs on the UI thread. After the last stroke, waits 400 ms and then redraws the character in
	 * its final colors through start().
	 */
	private void onStrokeComplete(int stroke) {
		if (mOnProgressListener != null) {
			mOnProgressListener.onProgress(this, stroke);

			if (stroke + 1 == mMHHanzi.mStrokeCount)
				mOnProgressListener.onProgress(this, -1);
		}

		if (stroke + 1 == mMHHanzi.mStrokeCount) {
			postDelayed(new Runnable() {
				@Override
				public void run() {
					mImidiate = true;
					start();
				}
			}, 400);
		}
	}

	/**
	 * Returns true only if playback started; callers store the result in mPlaying. A negative
	 * index means no sound.
	 */
	private boolean playMediaByIndex(int idx, boolean miaohong) {
		if (idx < 0)
			return false;

		byte[] data = null;
		if (miaohong)
			data = mMiaoHongEng.getAudio(idx);
		else
			data = mMagicHZEng.getAudio(idx);

		Log.e(TAG, "playMediaByIndex, miaohong: " + miaohong + ", idx: " + idx + ", data: " + data);
		if (data == null) {
			Log.e(TAG, "read sound failed, idx: " + idx + ", miaohong: " + miaohong);
			return false;
		}

		Random random = new Random();

		try {
			// Writes the audio bytes to a temp file with a random suffix, because MediaPlayer
			// takes a path here.
			File f = File.createTempFile(TAG + idx + random.nextInt(), "."+TAG);
			FileOutputStream fStream = new FileOutputStream(f);
			fStream.write(data);
			fStream.close();

			mPlayer.reset();
			mPlayer.setOnCompletionListener(mOnMediaCompletionListener);

			mPlayer.setDataSource(f.getAbsolutePath());
			f.delete();
			mPlayer.prepare();
			mPlayer.start();
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}

		return true;
	}

	/**
	 * Draws one point per call from the worker thread and returns true when there is nothing left
	 * to draw. Coordinates are in a 1024-unit square: with 512 content pixels and 10 padding,
	 * x=300 maps to (310*0.5+0.5) truncated, which is 155.
	 */
	private boolean drawOnCanvas(Canvas canvas, Rect invalidRect) {
		final float SCALE_W = mContentWidth / 1024f;
		final float SCALE_H = mContentHeight / 1024f;
		final int LEFT = getPaddingLeft();
		final int TOP = getPaddingTop();

		if (canvas == null) {
			Log.e(TAG, "drawOnCanvas, not ready canvas!");
			return false;
		}

		boolean complete = true;

		if (mMHHanzi == null)
			return complete;

		Paint paint = new Paint();
		if (mStroke < mMHHanzi.mStrokeCount) {

			// Only the first point of a stroke blocks for audio, so each sound plays before its
			// stroke is drawn.
			if (mStep == 0) {
				synchronized (mMediaLock) {
					// wait for the previous sound to finish before starting the next stroke
					while (mPlaying) {
						try {
							mMediaLock.wait();
						} catch (InterruptedException e) {
							e.printStackTrace();
							break;
						}
					}

					if (mStroke < mMHHanzi.mStrokeSounds.length)
						mPlaying = playMediaByIndex(mMHHanzi.mStrokeSounds[mStroke], true);
				}
			}

			paint.setColor(mAutoColor);
			if (mStroke < mMHHanzi.mStrokePointCount.length && mStep < mMHHanzi.mStrokePointCount[mStroke]
					&& mStrokeOffset + mStep * 2 < mMHHanzi.mStrokes.length) {
				int x = mMHHanzi.mStrokes[mStrokeOffset + mStep * 2] + LEFT;
				int y = mMHHanzi.mStrokes[mStrokeOffset + mStep * 2 + 1] + TOP;
				x = (int) (x * SCALE_W + 0.5f);
				y = (int) (y * SCALE_H + 0.5f);

				if (mStep != 0)
					canvas.drawLine(mLastX, mLastY, x, y, paint);
				else
					canvas.drawPoint(x, y, paint);

				// Bounding box of the previous and new point, with right and bottom exclusive; at
				// a stroke start it also spans from the previous stroke's end.
				int left = Math.min(mLastX, x);
				int right = Math.max(mLastX, x) + 1;
				int top = Math.min(mLastY, y);
				int bottom = Math.max(mLastY, y) + 1;
				invalidRect.set(left, top, right, bottom);

				mStep++;
				mLastX = x;
				mLastY = y;

				if (mStep == mMHHanzi.mStrokePointCount[mStroke]) {
					final int stroke = mStroke;
					// Posting runs the listener and the end-of-character handling on the UI
					// thread, not the worker.
					post(new Runnable() {
						@Override
						public void run() {
							onStrokeComplete(stroke);
						}
					});

					mStep = 0;
					// Moves the offset past this stroke's x,y pairs; 5 points advance it by 10.
					mStrokeOffset += mMHHanzi.mStrokePointCount[mStroke] * 2;
					mStroke++;
				}
				complete = false;
			}
		}
		return complete;
	}
	
	/**
	 * Requires mCanvas to be non-null and the background to be a BitmapDrawable, which is scaled
	 * to cover the whole view.
	 */
	public void eraseBkBitmap()
	{
		BitmapDrawable bkgrdDrawable = (BitmapDrawable) getBackground();
		Bitmap bmp = bkgrdDrawable.getBitmap();
		Rect src = new Rect(0, 0, bmp.getWidth(), bmp.getHeight());
		Rect dst = new Rect(0, 0, getWidth(), getHeight());
		mCanvas.drawBitmap(bmp, src, dst, null);
	}

	/**
	 * Draws every stroke synchronously with the same traversal as drawOnCanvas, but with
	 * per-stroke colors. It leaves mStroke equal to the stroke count.
	 */
	private void drawImidiately(Canvas canvas) {
		final float SCALE_W = mContentWidth / 1024f;
		final float SCALE_H = mContentHeight / 1024f;
		final int LEFT = getPaddingLeft();
		final int TOP = getPaddingTop();

		if (canvas == null || mMHHanzi == null) {
			Log.e(TAG, "drawImidiately, canvas: " + canvas + ", mMHHanzi: " + mMHHanzi);
			return;
		}

		Paint paint = new Paint();
		mStrokeOffset = 0;
		mStep = 0;
		mStroke = 0;
		while (mStroke < mMHHanzi.mStrokeCount) {
			if (mStep < mMHHanzi.mStrokePointCount[mStroke]) {
				paint.setColor(mStrokeColor[mStroke]);

				if (mStrokeOffset + mStep * 2 >= mMHHanzi.mStrokes.length)
					break;

				int x = mMHHanzi.mStrokes[mStrokeOffset + mStep * 2] + LEFT;
				int y = mMHHanzi.mStrokes[mStrokeOffset + mStep * 2 + 1] + TOP;
				x = (int) (x * SCALE_W + 0.5f);
				y = (int) (y * SCALE_H + 0.5f);

				if (mStep != 0)
					canvas.drawLine(mLastX, mLastY, x, y, paint);
				else
					canvas.drawPoint(x, y, paint);
				
				mStep++;
				mLastX = x;
				mLastY = y;

				if (mStep == mMHHanzi.mStrokePointCount[mStroke]) {
					mStep = 0;
					mStrokeOffset += mMHHanzi.mStrokePointCount[mStroke] * 2;
					mStroke++;
				}
			}
		}
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		// Content size without padding; the two drawing methods divide it by 1024 to scale stroke
		// coordinates.
		mContentWidth = getWidth() - getPaddingLeft() - getPaddingRight();
		mContentHeight = getHeight() - getPaddingTop() - getPaddingBottom();
		Log.i(TAG, "mContentWidth: " + mContentWidth + ", mContentHeight: " + mContentHeight);
	}

	@Override
	public void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Recreates the bitmap if stopread or release recycled it.
		initBackCanvas();
		if (mSavedBitmap != null) {
			canvas.drawBitmap(mSavedBitmap, 0.0f, 0.0f, null);
		}
	}

	/**
	 * Like stopread2, but also drops the canvas and bitmap. The next onDraw rebuilds only the
	 * background, because mImidiate is false.
	 */
	public void stopread() {
		stop();

		if (mCanvas != null && mSavedBitmap != null) {
			eraseBkBitmap();
			drawImidiately(mCanvas);
		}


		mStrokeOffset = 0;
		mStep = 0;
		mStroke = 0;
		mLastX = -1;
		mLastY = -1;

		mImidiate = false;
		if (mCanvas != null) {
			mCanvas.setBitmap(null);
			mCanvas = null;
		}

		if (mSavedBitmap != null) {
			mSavedBitmap.recycle();
			mSavedBitmap = null;
		}
	}

	/**
	 * Stops playback and drawing, redraws the full character, and clears the traversal state while
	 * keeping the bitmap.
	 */
	public void stopread2() {
		stop();

		if (mCanvas != null && mSavedBitmap != null) {
			eraseBkBitmap();
			drawImidiately(mCanvas);
		}


		mStrokeOffset = 0;
		mStep = 0;
		mStroke = 0;
		mLastX = -1;
		mLastY = -1;

		mImidiate = false;
	}


	@Override
	public boolean onTouchEvent(MotionEvent event) {
		event.getActionMasked();
		return super.onTouchEvent(event);
	}



	/**
	 * Redraws the full character, then starts a fresh animation; mImidiate is cleared first so
	 * start() launches the thread.
	 */
	public void gocreate() {
		stop();
		Log.e(TAG, "================onTouchEvent=========1");
		if (mCanvas != null && mSavedBitmap != null) {
			eraseBkBitmap();
			drawImidiately(mCanvas);
		}
		Log.e(TAG, "================onTouchEvent=========2");
		mStrokeOffset = 0;
		mStep = 0;
		mStroke = 0;
		mLastX = -1;
		mLastY = -1;

		mImidiate = false;
		start();

	}
	

	/**
	 * stroke is the index of the stroke just finished, or -1 once the whole character is done.
	 */
	public interface OnProgressListener {
		void onProgress(HanziAutoMHView view, int stroke);
	}
}
