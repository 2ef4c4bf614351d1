/*
 * Shows one pager page that animates up to two Chinese characters stroke by stroke, each in its
 * own HanziAutoMHView, and moves the pager on when they finish. onCreateView opens two dictionary
 * engines and looks up the characters passed as "arg" and "arg1" in the fragment arguments. A view
 * whose character is not found in both engines is hidden. Playback is chained through mHandler:
 * when the first view reports stroke -1, the second view starts, or, if there is none,
 * MainActivityNew.selectnext is called; the second view finishing also leads to selectnext.
 * setUserVisibleHint maintains isVisible, which each delayed runnable checks before starting
 * playback.
 */
package com.example.viewpageindicator;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.os.UserHandle;
import android.os.storage.StorageManager;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.lanlerel.HanziAutoMHView;
import com.garsavel.bihuamingcheng.R;
import com.solnovik.engine.miaohong.MagicHanzi;
import com.solnovik.engine.miaohong.MagicHanziEngine;
import com.solnovik.engine.miaohong.MiaoHongEngine;
import com.solnovik.engine.miaohong.MiaohongHanzi;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class ItemFragment extends Fragment
{
	/**
	 * Resolved once, when the class loads. initEngines tries it first, then OEMROOT, then
	 * EXTSDROOT, each prefixed to an engine path constant.
	 */
	private static final String SDROOT = Environment
			.getExternalStorageDirectory().getAbsolutePath();
	private static final String OEMROOT = "/mnt/oem";
	private static final String EXTSDROOT = "/mnt/extsd1";
	/**
	 * Set by getTfStorageDirectory in onCreateView; null when fewer than two storage volumes are
	 * reported.
	 */
	private static String TFROOT;
	private static final String MIAOHONG_ENGINE_PATH = "/ansystem/汉字描红/hanzimiaohong.dic";
	private static final String MAGICHANZI_ENGINE_PATH = "/ansystem/汉字描红/magichanzi.dic";
	/**
	 * Message codes: 4 for the first view and 24 for the second. Each handler matches on the code,
	 * the sender's view id and stroke -1.
	 */
	private static final int MSG_MIAO_HONG_PROGRESS = 4;
	private static final int MSG_MIAO_HONG_PROGRESS2 = 24;
	/**
	 * ARGB colours for the first four structure parts of a character; setText and setText2 give
	 * any further parts 0xff00ffff.
	 */
	private static final int[] STRUCTURE_COLOR = { 0xfff7c578, 0xffa7e26a,
			0xffeca5fa, 0xff8baefc };
	View contextView;
	public HanziAutoMHView mAutoMHView;
	private HanziAutoMHView mAutoMHView2;
	private Handler mHandler;
	private Handler mHandler2;
	private HanziAutoMHView.OnProgressListener mAutoMHListener;
	private HanziAutoMHView.OnProgressListener mAutoMHListener2;
	LinearLayout ly;
	/**
	 * Written only by setUserVisibleHint. Delayed runnables test it so playback and page changes
	 * don't start on a page that has been swiped away.
	 */
	protected boolean isVisible = false;
	/**
	 * Set when the first view's completion has been handled, so a repeated -1 report does nothing;
	 * only reset() clears it.
	 */
	private boolean mFollowMHStarted = false;
	private boolean mFollowMHStarted2 = false;
	/**
	 * Created here but opened only in initEngines; a lookup can succeed only once open has
	 * succeeded on a dictionary file.
	 */
	private MiaoHongEngine mMiaoHongEng = new MiaoHongEngine();
	private MagicHanziEngine mMagicHZEng = new MagicHanziEngine();
	Runnable runnable;
	Runnable runnable2;

	String title;
	String title1;
	String scend = "";
	/**
	 * Click counters. Every click on either view increments both, so their odd or even state
	 * decides whether a click stops or restarts.
	 */
	int count = 0, count2 = 0;

	@Override
	public void onStart()
	{
		Log.e("=====================", "onstart");
		super.onStart();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState)
	{
		contextView = inflater.inflate(
				R.layout.activity_common_select_fragment_item, container, false);
		ly = contextView.findViewById(R.id.ly);
		// Engines must be open before hasText and setText search them below, and the listeners
		// must exist before they are attached to the views.
		initEngines();
		initHandlerAndListener();
		mAutoMHView = contextView.findViewById(R.id.hanzi);
		mAutoMHView.setOnProgressListener(mAutoMHListener);
		mAutoMHView2 = contextView.findViewById(R.id.hanzi2);
		mAutoMHView2.setOnProgressListener(mAutoMHListener2);

		Bundle mBundle = this.getArguments();
		title = mBundle.getString("arg");
		scend = mBundle.getString("arg1");
		// A missing "arg1" disables the second view and, further down, hides it and sets title1 to
		// "".
		if (scend == null)
		{
			mAutoMHView2.setEnabled(false);
		}
		else
		{
			mAutoMHView2.setEnabled(true);
		}
		// " " is passed as the pinyin to both engine lookups, here and for the second character.
		boolean hasText = hasText(title, " ");
		Log.e("zzj", "hasText=" + hasText);
		if (hasText)
		{
			mAutoMHView.setVisibility(View.VISIBLE);
			setText(title, " ");
		}
		else
		{
			mAutoMHView.setVisibility(View.GONE);
		}
		mBundle.getString("music");

		Log.e("zzj", "title=" + title + ",scend=" + scend);
		if (scend != null)
		{
			if (hasText(scend, " "))
			{
				title1 = scend;
				mAutoMHView2.setVisibility(View.VISIBLE);
				setText2(title1, " ");
			}
			else
			{
				mAutoMHView2.setVisibility(View.GONE);
			}
		}
		else
		{
			mAutoMHView2.setVisibility(View.GONE);
			title1 = "";
		}

		// Autoplay for the first view, delayed by the shared MainActivityNew.waittime. Once it
		// runs while visible, it sets that value to 2000 for any later read.
		runnable = new Runnable()
		{
			public void run()
			{
				if (isVisible)
				{
					if (mAutoMHView.getVisibility() == View.VISIBLE)
					{
						mAutoMHView.begin();
					}
					MainActivityNew.waittime = 2000;
				}
			};
		};
		mHandler.postDelayed(runnable, MainActivityNew.waittime);

		// First click: count becomes 1 and playback stops. Second click: count becomes 2, so the
		// view restarts and count goes back to 0. A click on the second view also increments
		// count, so one click there followed by one here restarts this view.
		mAutoMHView.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View arg0)
			{
				// Removing the pending autoplay keeps it from restarting the view after the user
				// has taken over.
				mHandler.removeCallbacks(runnable);
				count++;
				count2++;
				if (count == 1)
				{
					mAutoMHView.stop();
				}
				else
				{
					mAutoMHView.stopread2();
					mAutoMHView.begin();
					count = 0;
				}
				if (mAutoMHView2 != null)
				{
					mAutoMHView2.stopread2();
				}
			}
		});
		mAutoMHView2.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View arg0)
			{
				mHandler.removeCallbacks(runnable);
				count2++;
				count++;
				if (mAutoMHView != null)
				{
					mAutoMHView.stopread2();
				}
				if (count2 == 1)
				{
					mAutoMHView2.stop();
				}
				else
				{
					mAutoMHView2.stopread2();
					// reset2 clears mFollowMHStarted2, so when this replay finishes it can again
					// trigger selectnext.
					reset2();
					mAutoMHView2.begin();
					count2 = 0;
				}
			}
		});

		TFROOT = getTfStorageDirectory(getActivity().getApplicationContext());
		return contextView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
	}

	/**
	 * Stops both animations and drops the two start runnables. isVisible is left unchanged.
	 */
	public void onStop()
	{
		Log.e("=====================", "onstop");
		super.onStop();
		if (mAutoMHView != null)
		{
			mAutoMHView.stop();
		}
		if (mAutoMHView2 != null)
		{
			mAutoMHView2.stop();
		}
		mHandler.removeCallbacks(runnable);
		mHandler.removeCallbacks(runnable2);
	}

	@Override
	public void onDestroy()
	{
		// Pending starts are removed before the views are stopped, reset and released, so none can
		// fire on a released view.
		mHandler.removeCallbacks(runnable);
		mHandler.removeCallbacks(runnable2);
		Log.e("=====================", "ondestory");
		if (mAutoMHView != null)
		{
			mAutoMHView.stop();
			mAutoMHView.reset();
			mAutoMHView.release();
		}
		if (mAutoMHView2 != null)
		{
			mAutoMHView2.stop();
			mAutoMHView2.reset();
			mAutoMHView2.release();
		}
		super.onDestroy();
	}

	private void initHandlerAndListener()
	{
		// Only stroke -1 is forwarded, and handleMessage treats it as the end of the first
		// character. The message is delayed 200 ms and carries the sender's view id in arg1.
		mAutoMHListener = new HanziAutoMHView.OnProgressListener()
		{
			public void onProgress(HanziAutoMHView view, int stroke)
			{
				if (stroke == -1)
				{
					Message msg = Message.obtain();
					msg.what = MSG_MIAO_HONG_PROGRESS;
					msg.arg1 = view.getId();
					msg.arg2 = stroke;
					mHandler.sendMessageDelayed(msg, 200);
				}
			}
		};
		// Same forwarding for the second view, sent through mHandler2 with code 24.
		mAutoMHListener2 = new HanziAutoMHView.OnProgressListener()
		{

			@Override
			public void onProgress(HanziAutoMHView view, int stroke)
			{
				if (stroke == -1)
				{
					Message msg2 = Message.obtain();
					msg2.what = MSG_MIAO_HONG_PROGRESS2;
					msg2.arg1 = view.getId();
					msg2.arg2 = stroke;
					mHandler2.sendMessageDelayed(msg2, 200);
				}
			}
		};
		// A Handler built without a Looper binds to the calling thread's looper; here that is the
		// thread running onCreateView.
		mHandler = new Handler()
		{
			@Override
			public void handleMessage(Message msg)
			{
				// mFollowMHStarted lets this run once per character until reset() clears it. With
				// no usable second text, the next page is selected after 1000 ms. Otherwise the
				// second view starts after 500 ms. Either runs only if the page is still visible.
				if (msg.what == MSG_MIAO_HONG_PROGRESS
						&& msg.arg1 == R.id.hanzi && msg.arg2 == -1
						&& mFollowMHStarted == false)
				{
					mFollowMHStarted = true;
					if (scend == null || !hasText(scend, " "))
					{
						mHandler.postDelayed(new Runnable()
						{
							public void run()
							{
								if (isVisible)
								{
									((MainActivityNew) MainActivityNew.context).selectnext();
								}
							}
						}, 1000);
						return;
					}
					mHandler.postDelayed(new Runnable()
					{
						public void run()
						{
							if (isVisible)
							{
								mAutoMHView2.begin();
							}
						}
					}, 500);
				}
			}
		};
		mHandler2 = new Handler()
		{
			@Override
			public void handleMessage(Message msg2)
			{
				if (msg2.what == MSG_MIAO_HONG_PROGRESS2
						&& msg2.arg1 == R.id.hanzi2 && msg2.arg2 == -1
						&& mFollowMHStarted2 == false)
				{
					mFollowMHStarted2 = true;
					// The page change is posted on mHandler 1500 ms after the second character
					// finishes.
					mHandler.postDelayed(new Runnable()
					{
						public void run()
						{
							if (isVisible)
							{
								((MainActivityNew) MainActivityNew.context).selectnext();
							}
						}
					}, 1500);
				}
			}
		};
	}

	/**
	 * Cancels only the initial autoplay runnable; runnable2 and handler-posted runnables stay
	 * queued.
	 */
	public void stopHandle()
	{
		if (mHandler != null)
		{
			mHandler.removeCallbacks(runnable);
		}
	};

	/**
	 * Returns false and leaves the view untouched unless both engines find the character. Example:
	 * with mStructureCount 6, parts 0 to 3 take STRUCTURE_COLOR and parts 4 and 5 take 0xff00ffff.
	 */
	public boolean setText(String hanzi, String pinyin)
	{
		MiaohongHanzi miaohongHanzi = mMiaoHongEng.search(hanzi);
		MagicHanzi magicHanzi = mMagicHZEng.search(hanzi, pinyin);
		if (miaohongHanzi != null && magicHanzi != null)
		{
			int[] structureClr = new int[miaohongHanzi.mStructureCount];
			for (int i = 0; i < structureClr.length; i++)
			{
				structureClr[i] = 0xff00ffff;
				if (i < STRUCTURE_COLOR.length)
				{
					structureClr[i] = STRUCTURE_COLOR[i];
				}
			}
			// Resetting first clears the previous character and the follow-up flag before the new
			// one is loaded.
			reset();
			mAutoMHView.setEngine(mMiaoHongEng, mMagicHZEng);
			mAutoMHView.setHanzi(miaohongHanzi, magicHanzi, structureClr);
			initInfo(miaohongHanzi, magicHanzi);
			return true;
		}
		return false;
	}

	/**
	 * Mirrors setText for the second view, resetting through reset2.
	 */
	public boolean setText2(String hanzi, String pinyin)
	{
		MiaohongHanzi miaohongHanzi = mMiaoHongEng.search(hanzi);
		MagicHanzi magicHanzi = mMagicHZEng.search(hanzi, pinyin);
		if (miaohongHanzi != null && magicHanzi != null)
		{
			int[] structureClr = new int[miaohongHanzi.mStructureCount];
			for (int i = 0; i < structureClr.length; i++)
			{
				structureClr[i] = 0xff00ffff;
				if (i < STRUCTURE_COLOR.length)
				{
					structureClr[i] = STRUCTURE_COLOR[i];
				}
			}
			reset2();
			if (miaohongHanzi == null && magicHanzi == null)
			{
				return false;
			}
			else
			{
				mAutoMHView2.setEngine(mMiaoHongEng, mMagicHZEng);
				mAutoMHView2.setHanzi(miaohongHanzi, magicHanzi, structureClr);
				initInfo2(miaohongHanzi, magicHanzi);
				return true;
			}
		}
		return false;
	}

	/**
	 * True only when both engines find the character and it is neither of the two excluded code
	 * points, so those two are treated as absent and their view is hidden.
	 */
	public boolean hasText(String hanzi, String pinyin)
	{
		MiaohongHanzi miaohongHanzi = mMiaoHongEng.search(hanzi);
		MagicHanzi magicHanzi = mMagicHZEng.search(hanzi, pinyin);
		if (miaohongHanzi != null && magicHanzi != null)
		{
			if (!hanzi.equals("\u9149") && !hanzi.equals("\u9afb"))
			{
				return true;
			}

		}
		return false;
	}

	/**
	 * Clearing the flag lets the next completion of the first view start the follow-up again.
	 */
	public void reset()
	{
		mAutoMHView.reset();
		mFollowMHStarted = false;
	}

	public void reset2()
	{
		mAutoMHView2.reset();
		mFollowMHStarted2 = false;
	}

	/**
	 * Affects only lookups made after this call; open is not called here.
	 */
	public void setEngine(MiaoHongEngine miaohongEng, MagicHanziEngine magicHzEng)
	{
		mMiaoHongEng = miaohongEng;
		mMagicHZEng = magicHzEng;
	}

	/**
	 * Takes the picture from the first engine by mImgIdx and falls back to the second engine's
	 * mPicture when that returns null.
	 */
	private void initInfo(MiaohongHanzi miaohongHanzi, MagicHanzi magicHanzi)
	{
		byte[] img = mMiaoHongEng.getImage(miaohongHanzi.mImgIdx);
		if (img == null)
		{
			img = mMagicHZEng.getImage(magicHanzi.mPicture);
		}
		if (img != null)
		{
			BitmapFactory.decodeByteArray(img, 0, img.length);
		}
	}

	private void initInfo2(MiaohongHanzi miaohongHanzi, MagicHanzi magicHanzi)
	{
		byte[] img2 = mMiaoHongEng.getImage(miaohongHanzi.mImgIdx);
		if (img2 == null)
		{
			img2 = mMagicHZEng.getImage(magicHanzi.mPicture);
		}
		if (img2 != null)
		{
			BitmapFactory.decodeByteArray(img2, 0, img2.length);
		}
	}

	/**
	 * Each engine tries four dictionary locations in turn; open returning true stops the search.
	 */
	private void initEngines()
	{
		String pathhz = Environment.getExternalStorageDirectory()
				.getAbsolutePath() + "/ansystem/汉字描红/hanzimiaohong.dic";
		SystemClock.uptimeMillis();
		if (!mMiaoHongEng.open(SDROOT + MIAOHONG_ENGINE_PATH))
		{
			Log.e("zzj", "open miaohong1 false");
			if (!mMiaoHongEng.open(OEMROOT + MIAOHONG_ENGINE_PATH))
			{
				Log.e("zzj", "open miaohong2 false");
				if (!mMiaoHongEng.open(EXTSDROOT + MIAOHONG_ENGINE_PATH))
				{
					Log.e("zzj", "open miaohong3 false" + EXTSDROOT
							+ MIAOHONG_ENGINE_PATH);
					String tfstore = "";
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
					{
						tfstore = getPhysicalExternalFilePathAboveM()
								+ "/ansystem/汉字描红/hanzimiaohong.dic";

					}
					else
					{
						tfstore = getSDCardPath()
								+ "/ansystem/汉字描红/hanzimiaohong.dic";
					}
					String path = "";
					// The last location is in one of two directories under primary storage, chosen
					// by whether hanzimiaohong.dic exists in the first.
					if (!(new File(pathhz).exists()))
					{
						path = Environment.getExternalStorageDirectory()
								+ "/ansystem/hzmh/hanzimiaohong.dic";
					}
					else
					{
						path = Environment.getExternalStorageDirectory()
								+ "/ansystem/汉字描红/hanzimiaohong.dic";
					}
					// If the chosen file is missing, the host activity is asked to finish; the
					// open attempt below still runs.
					if (!new File(path).exists())
					{
						getActivity().finish();
					}
					// On failure, another app's activity is launched with shouldHide and its
					// download service is started with type "miaohong". Exceptions from the
					// service start are only printed.
					if (!mMiaoHongEng.open(path))
					{
						Intent intent1 = new Intent();
						intent1.setClassName("com.garsavel.mskt.video",
								"com.garsavel.mskt.video.MainActivity");
						intent1.putExtra("shouldHide", true);
						startActivity(intent1);
						try
						{
							Intent intent = new Intent();
							intent.setClassName("com.garsavel.mskt.video",
									"com.garsavel.mskt.video.DownloadService");
							intent.putExtra("type", "miaohong");
							getActivity().startService(intent);
						}
						catch (Exception e)
						{
							e.printStackTrace();
						}
					}
				}
				else
				{
					Log.e("zzj", "open miaohong3 true");
				}
			}
			else
			{
				Log.e("zzj", "open miaohong2 true");
			}
		}
		else
		{
			Log.e("zzj", "open miaohong1 true");
		}

		String pathmh = Environment.getExternalStorageDirectory()
				.getAbsolutePath() + "/ansystem/汉字描红/magichanzi.dic";
		if (!mMagicHZEng.open(SDROOT + MAGICHANZI_ENGINE_PATH))
		{
			Log.e("zzj", "open hanzi1 false");
			if (!mMagicHZEng.open(OEMROOT + MAGICHANZI_ENGINE_PATH))
			{
				Log.e("zzj", "open hanzi2 false");
				if (!mMagicHZEng.open(EXTSDROOT + MAGICHANZI_ENGINE_PATH))
				{
					Log.e("zzj", "open hanzi3 false" + EXTSDROOT
							+ MAGICHANZI_ENGINE_PATH);
					String tfstore = "";
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
					{
						tfstore = getPhysicalExternalFilePathAboveM()
								+ "/ansystem/汉字描红/magichanzi.dic";

					}
					else
					{
						tfstore = getSDCardPath()
								+ "/ansystem/汉字描红/magichanzi.dic";
					}
					String path = "";
					if (!new File(pathmh).exists())
					{
						path = Environment.getExternalStorageDirectory()
								.getAbsolutePath() + "/ansystem/hzmh/magichanzi.dic";
					}
					else
					{
						path = Environment.getExternalStorageDirectory()
								.getAbsolutePath() + "/ansystem/汉字描红/magichanzi.dic";
					}
					// The second engine follows the same chain but, on failure, only requests the
					// download service: no activity launch and no finish.
					if (!mMagicHZEng.open(path))
					{
						try
						{
							Intent intent = new Intent();
							intent.setClassName("com.garsavel.mskt.video",
									"com.garsavel.mskt.video.DownloadService");
							intent.putExtra("type", "miaohong");
							getActivity().startService(intent);
						}
						catch (Exception e)
						{
							e.printStackTrace();
						}
					}
				}
				else
				{
					Log.e("zzj", "open hanzi3 true");
				}
			}
			else
			{
				Log.e("zzj", "open hanzi2 true");
			}
		}
		else
		{
			Log.e("zzj", "open hanzi1 true");
		}

	}

	/**
	 * When the page becomes visible, runnable2 resets both views after 2000 ms. It then starts the
	 * first view, or the second if the first is hidden. The mAutoMHView check skips posting before
	 * onCreateView has created the views and mHandler.
	 */
	public void setUserVisibleHint(boolean isVisibleToUser)
	{
		super.setUserVisibleHint(isVisibleToUser);
		if (this.getUserVisibleHint())
		{
			runnable2 = new Runnable()
			{
				public void run()
				{
					reset();
					reset2();
					if (isVisible)
					{
						if (mAutoMHView.getVisibility() == View.VISIBLE)
						{
							mAutoMHView.begin();
						}
						else if (mAutoMHView.getVisibility() == View.GONE
								&& mAutoMHView2.getVisibility() == View.VISIBLE)
						{
							mAutoMHView2.begin();
						}
					}
				}
			};
			isVisible = true;
			if (mAutoMHView != null)
			{
				mHandler.postDelayed(runnable2, 1000 * 2);
			}
		}
		else
		{
			// Hiding cancels the pending start and stops both views, so a page swiped away
			// mid-stroke stops animating.
			if (runnable2 != null)
			{
				mHandler.removeCallbacks(runnable2);
			}
			isVisible = false;
			if (mAutoMHView != null)
			{
				mAutoMHView.stop();
			}
			if (mAutoMHView2 != null)
			{
				mAutoMHView2.stop();
			}
		}
	}

	/**
	 * Calls the hidden StorageManager.getVolumePaths through reflection. Any reflection failure is
	 * printed and leaves the result null.
	 */
	private String getTfStorageDirectory(Context context)
	{
		String tfDir = null;

		StorageManager sm = (StorageManager) context
				.getSystemService(Context.STORAGE_SERVICE);
		Class c = sm.getClass();
		try
		{
			Method getPaths = c.getMethod("getVolumePaths");
			String[] paths = (String[]) getPaths.invoke(sm);
			Log.i("zzj", "getTfStorageDirectory(): " + paths.length);
			if (paths.length >= 2)
			{
				// 这里的第二个元素就是tf卡的路径，其第一个元素是内置的sdcard的路径
				tfDir = paths[1];
			}
		}
		catch (NoSuchMethodException e)
		{
			e.printStackTrace();
		}
		catch (IllegalArgumentException e)
		{
			e.printStackTrace();
		}
		catch (IllegalAccessException e)
		{
			e.printStackTrace();
		}
		catch (InvocationTargetException e)
		{
			e.printStackTrace();
		}
		return tfDir;
	}

	/**
	 * Uses the hidden Environment$UserEnvironment class, built for the current user id, to list
	 * external directories. It returns the first one that Environment.isExternalStorageRemovable
	 * reports as removable, or "" when none does or any step throws.
	 */
	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	public String getPhysicalExternalFilePathAboveM()
	{
		try
		{
			Class<?> userEnvironmentClass = Class
					.forName("android.os.Environment$UserEnvironment");
			Method getExternalDirs = userEnvironmentClass
					.getDeclaredMethod("getExternalDirs");
			getExternalDirs.setAccessible(true);
			Class<?> userHandle = Class.forName("android.os.UserHandle");
			Method myUserId = userHandle.getDeclaredMethod("myUserId");
			myUserId.setAccessible(true);
			// myUserId is static, so the receiver passed to invoke is ignored.
			int userId = (Integer) myUserId.invoke(UserHandle.class);
			Constructor<?> constructor = userEnvironmentClass
					.getDeclaredConstructor(int.class);
			Object userEnvironment = constructor.newInstance(userId);
			File[] dirs = (File[]) getExternalDirs.invoke(userEnvironment);
			for (int i = 0; i < dirs.length; i++)
			{
				if (Environment.isExternalStorageRemovable(dirs[i]))
				{
					return dirs[i].getPath();
				}
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return "";
	}

	// Finds the SD card mount point from the output of "mount"
	public static String getSDCardPath()
	{
		String exterPath = null;
		Process proc = null;
		try
		{
			proc = Runtime.getRuntime().exec("mount");
			InputStream is = proc.getInputStream();
			InputStreamReader isr = new InputStreamReader(is);
			BufferedReader br = new BufferedReader(isr);
			String line;
			// Example: in "src /mnt/card vfat rw", "vfat" contains "fat" and no excluded word
			// appears, so "/mnt/card" is kept if it is a directory. The result is null when no
			// line qualifies.
			while ((line = br.readLine()) != null)
			{
				if ((!line.contains("fat")) && (!line.contains("fuse"))
						&& (!line.contains("storage")))
				{
					continue;
				}
				if (line.contains("secure"))
					continue;
				if (line.contains("oem"))
					continue;
				if (line.contains("asec"))
					continue;
				if (line.contains("firmware"))
					continue;
				if (line.contains("shell"))
					continue;
				if (line.contains("obb"))
					continue;
				if (line.contains("private"))
					continue;
				if (line.contains("legacy"))
					continue;
				if (line.contains("data"))
					continue;
				if (line.contains("Data"))
					continue;
				// 下面这些步骤定位sd卡的mount point
				String[] arr = line.split(" ");
				// At least two space-separated fields are needed, because the mount point is taken
				// from the second one.
				if (1 >= arr.length)
					continue;
				String path = arr[1];
				// Skips any mount point contained in the primary storage path. For example,
				// "/storage" is skipped when primary storage is "/storage/emulated/0".
				if (Environment.getExternalStorageDirectory().getAbsolutePath()
						.contains(path))
					continue;
				File file = new File(path);
				if (file.isDirectory())
				{
					exterPath = path;
					break;
				}
			}
			isr.close();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			// The mount process is destroyed whether parsing ends early, finishes, or throws.
			if (proc != null)
				proc.destroy();
		}

		return exterPath;
	}
}
