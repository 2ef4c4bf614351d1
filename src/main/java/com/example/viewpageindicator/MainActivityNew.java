/*
 * Runs a swipeable set of lesson pages, each built from one entry of the bundled strokes.xml
 * asset, and plays a sound for whichever page is shown. onCreate parses the XML into mlist, starts
 * a randomly chosen intro clip on inplayer, and when that clip completes it plays the first page's
 * sound on player. Selecting a page, by swiping or with the arrow buttons, updates the arrow
 * icons, stops the intro and plays that page's sound. Lifecycle callbacks stop both players, and
 * screen-unlock or resume events click the current fragment's mAutoMHView. A platform signature
 * check can end the activity.
 */
package com.example.viewpageindicator;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.util.Xml;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.welsara.engine.platsign.PlatSignatureWrapper;
import com.garsavel.bihuamingcheng.R;
import com.garsavel.utils.SystemTools;
import com.lanlerel.DefaultTransformer;
import com.viewpagerindicator.TabPageIndicator;

import java.io.FileDescriptor;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

@SuppressLint("NewApi")
public class MainActivityNew extends FragmentActivity {

	/**
	 * Shared by every isFastClick call. Each call overwrites it, including calls that return
	 * false.
	 */
	private static long lastClickTime;
	private final static int MIN_CLICK_DELAY_TIME = 1000;
	private static final String TAG = "gz_MainActivityNew";
	/**
	 * Static, so it outlives the activity instance until System.exit ends the process. The
	 * adapter, the arrow bounds and the page listener all index into it.
	 */
	private static ArrayList<Model> mlist = new ArrayList<Model>();
	private PlatSignatureWrapper mPlatformSignature;
	private View mView;
	public static Context context;
	public static ScreenStatusReceiver screenStatusReceiver;
	static int waittime = 10000;
	private static final String ANDROID_ASSET = "file:///android_asset/";
	/**
	 * 1000 * 60 / 100 = 600 ms after a clip starts, its looping is switched off.
	 */
	private static final long DELAY_LOOP_CANCEL = 1000l * 60 / 100;
	/**
	 * Set by the unlock handler so the onResume that follows skips its own clicks. Each onResume
	 * clears it.
	 */
	public static boolean isLockOrBack = false;

	/**
	 * Handles what == 3, posted by play and inplay. Switching looping off after 600 ms lets the
	 * current pass finish and then stop. For example, a 250 ms clip plays passes ending at 250,
	 * 500 and 750 ms, and stops after the third.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// turn off looping once the sound has started
			if (msg.what == 3) {
				try {
					MediaPlayer player = (MediaPlayer) msg.obj;
					player.setLooping(false);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	};

	FragmentPagerAdapter adapter;
	ViewPager viewPager;
	TabPageIndicator indicator;

	ArrayList<Model> list = new ArrayList<Model>();
	int index = 0;
	int radom = 0;
	String path;
	String inpath;

	Runnable r1;
	/**
	 * Makes the first onResume, the one that directly follows onCreate, skip the auto-click.
	 */
	private boolean isFirst = true;

	LinearLayout LY;

	private MediaPlayer player;
	private MediaPlayer inplayer;

	/**
	 * Clicks the fragment's mAutoMHView again one second after the immediate click done by
	 * onResume or by the unlock handler.
	 */
	Handler fragmentHandle = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			ItemFragment fragment = (ItemFragment) msg.obj;
			fragment.mAutoMHView.performClick();
		};
	};
	/**
	 * Filled by getxml and returned by it. It stays null if strokes.xml cannot be opened, because
	 * the list is only created on the START_DOCUMENT event.
	 */
	ArrayList<Model> modellist = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Log.e(TAG, "onCreate()");
		context = MainActivityNew.this;
		Log.e("dimen:", getResources().getDimension(R.dimen.x480)+"");
		Log.e("dimen:", getResources().getDimension(R.dimen.y768)+"");
		// 去除标题栏
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		// The no-title feature and the keep-screen-on flag are set before super.onCreate and
		// setContentView, since requestWindowFeature must run before any content is added.
		super.onCreate(savedInstanceState);
		// 禁用状态栏
		mView = getWindow().getDecorView();
		SystemTools.hideSystemUI(mView, true);
		// Hides the system bars again on every visibility change, using the full-screen setting of
		// mPlatformSignature.
		mView
				.setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {

					@Override
					public void onSystemUiVisibilityChange(int visibility) {

						SystemTools
								.hideSystemUI(
										mView,
										mPlatformSignature.getFullScreen());
					}

				});

		// Two players are kept: inplayer for the intro clip and player for page sounds. play and
		// inplay reuse them by calling reset.
		if (player == null) {
			player = new MediaPlayer();
		}

		if(inplayer==null) inplayer=new MediaPlayer();
		
		// Must run before the adapter is created, because getCount, getItem and mlist.get(0) below
		// all read this list.
		mlist = getxml();
		setContentView(R.layout.activity_common_select);
		LY = findViewById(R.id.layout);

		// radom stays 0 when nextBoolean is false, so b1.mp3 is chosen with probability 1/2 + 1/2
		// × 1/2 = 3/4 and b2.mp3 with probability 1/4.
		Random r = new Random(System.currentTimeMillis());
		if (r.nextBoolean())
			radom = r.nextInt(2);
		if(radom==0) inpath = ANDROID_ASSET + "sounds/b1.mp3";
		else inpath = ANDROID_ASSET + "sounds/b2.mp3"; 
		inplay();
		
		// The first page's sound path is prepared now. The completion listener below plays it once
		// the intro finishes.
		String s = mlist.get(0).getMusic();
		path = ANDROID_ASSET + "sounds/" + s;

		
		 inplayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {   
			   
	                @Override  
	                public void onCompletion(MediaPlayer arg0) {  
	                    play();  
	                }  
	        });  
		 
		adapter = new TabPageIndicatorAdapter(getSupportFragmentManager());
		viewPager = findViewById(R.id.pager);
		viewPager.setAdapter(adapter);
		viewPager.setPageTransformer(true, new DefaultTransformer());
		// Keeps up to 100 pages on each side alive, so fragments are not destroyed as pages scroll
		// away. The code below that fetches getFragments().get(index) assumes the list is in page
		// order.
		viewPager.setOffscreenPageLimit(100);

		indicator = findViewById(R.id.indicator);
		indicator.setViewPager(viewPager);

		indicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int arg0) {
				// The left arrow shows as pressed when a previous page exists. The right arrow
				// shows as pressed while the page is before the last one. For example, with 5
				// entries, page 4 shows the right arrow as unpressed.
				if (arg0 > 0) {
					findViewById(R.id.iv_left).setBackgroundResource(
							R.drawable.icon_left_pressed);
				} else {
					findViewById(R.id.iv_left).setBackgroundResource(
							R.drawable.icon_left_unpressed);
				}

				if (arg0 < mlist.size() - 1) {
					findViewById(R.id.iv_right).setBackgroundResource(
							R.drawable.icon_right_pressed);
				} else {
					findViewById(R.id.iv_right).setBackgroundResource(
							R.drawable.icon_right_unpressed);
				}
				mHandler.removeCallbacks(r1);
				waittime = 2000;
				System.gc();
				String s = mlist.get(arg0).getMusic();
				path = ANDROID_ASSET + "sounds/" + s;
				// The intro is cut off so it does not overlap the page sound that play starts
				// next.
				if (inplayer!=null && inplayer.isPlaying()) {
					inplayer.stop();
				}
				play();
				index = arg0;

				int current = viewPager.getCurrentItem();
				Log.e("current---", current + "");

				// FragmentPagerAdapter tags each fragment as "android:switcher:<pager id>:<item
				// id>". This lookup uses the position, so it matches only while getItemId equals
				// the position, which holds while baseId is 0.
				ItemFragment fragment = (ItemFragment) getSupportFragmentManager()
						.findFragmentByTag(
								"android:switcher:" + viewPager.getId() + ":"
										+ viewPager.getCurrentItem());
				if (fragment != null) {
					if (fragment.getView() != null) {
						fragment.stopHandle();
					}
				}
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});

		// If the check reports that there is no authorization, a dialog is shown and its button
		// finishes the activity.
		mPlatformSignature = new PlatSignatureWrapper(this);
		mPlatformSignature.start(new PlatSignatureWrapper.OnVerify() {

			@Override
			public void onError(boolean isAuthorization) {
				if (!isAuthorization) {
					PlatSignatureWrapper.showDialog(MainActivityNew.this,
							"提示", "系统未注册授权，请注册正版软件", "确定", new Runnable() {

								@Override
								public void run() {
									MainActivityNew.this.finish();
								}
							});
				}

			}
		});
		// onStop is called directly so that both players stop before finish.
		findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onStop();
				mHandler.removeCallbacks(r1);
				finish();
			}
		});

		findViewById(R.id.iv_left).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						// On page 1, moving back reaches page 0, so the left arrow becomes
						// unpressed. Moving back from a later page always leaves a next page, so
						// the right arrow becomes pressed.
						if (index <= 0) {
							findViewById(R.id.iv_left).setBackgroundResource(
									R.drawable.icon_left_unpressed);
						} else if (index == 1) {
							index--;
							indicator.setCurrentItem(index);
							findViewById(R.id.iv_left).setBackgroundResource(
									R.drawable.icon_left_unpressed);
						} else {
							index--;
							indicator.setCurrentItem(index);
							findViewById(R.id.iv_right).setBackgroundResource(
									R.drawable.icon_right_pressed);
						}
					}
				});

		findViewById(R.id.iv_right).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						// index > size − 2 means the last page is showing. For example, with 5
						// entries, index 4 > 3, so nothing moves.
						if (index > (mlist.size() - 2)) {
							findViewById(R.id.iv_right).setBackgroundResource(
									R.drawable.icon_right_unpressed);
						} else {
							index++;
							indicator.setCurrentItem(index);
							findViewById(R.id.iv_left).setBackgroundResource(
									R.drawable.icon_left_pressed);
						}
					}
				});

		screenStatusReceiver = new ScreenStatusReceiver(MainActivityNew.this);
		screenStatusReceiver
				.begin(new ScreenStatusReceiver.ScreenStateListener() {
					@Override
					public void onScreenOn() {
						Log.e("屏幕亮屏", "--");
					}

					@Override
					public void onScreenOff() {
						Log.e("屏幕息屏", "--");
					}

					@Override
					public void onUserPresent() {
						// The click is done only when at least 1 s has passed since the last
						// isFastClick call and the app's process is in the foreground. Setting
						// isLockOrBack then keeps the next onResume from clicking again.
						if (isFastClick()) {
							if (isTopActivity("com.garsavel.bihuamingcheng")) {
								FragmentManager fragmentManager = getSupportFragmentManager();
								ItemFragment fragment = (ItemFragment) fragmentManager
										.getFragments().get(index);
								fragment.mAutoMHView.performClick();
								Message msg = new Message();
								msg.what = 1;
								msg.obj = fragment;
								fragmentHandle.sendMessageDelayed(msg, 1000);
								Log.e("activity", "解锁--"
										+ fragmentManager.getFragments().size()
										+ ",viewpager:" + index);
								isLockOrBack = true;
							}
						}
					}

					@Override
					public void onHome(Intent intent) {
						// The home key is recognized by the intent's "reason" extra. onStop is
						// called directly so that sound stops right away.
						String reason = intent.getStringExtra("reason");
						if ((reason != null) && (reason.equals("homekey"))) {
							Log.e("gz_home", "点击了home键");
							onStop();
						}
					}
				});
	}

	@Override
	protected void onDestroy() {
		Log.e(TAG, "onDestroy()");
		mPlatformSignature.release();
		screenStatusReceiver.unregisterListener();
		mHandler.removeCallbacks(r1);
		if (player != null) {
			if (player.isPlaying()) {
				player.stop();
			}
		}
		 if(inplayer!=null){
			 if(inplayer.isPlaying()) {
				 inplayer.stop();
			 }
		 }
		// System.exit ends the process, so static state such as mlist, lastClickTime and
		// isLockOrBack starts fresh on the next launch.
		finish();
		System.exit(0);
		super.onDestroy();
	}

	@Override
	public void onResume() {
		Log.e(TAG, "onResume()");
		// After the first resume, and when the unlock handler did not just click, the pager
		// returns to the current index. The fragment is clicked now and again one second later.
		// isFastClick suppresses a second trigger within one second.
		if (!isLockOrBack && !isFirst) {
			if (isFastClick()) {
				FragmentManager fragmentManager = getSupportFragmentManager();
				viewPager.setCurrentItem(index);
				ItemFragment fragment = (ItemFragment) fragmentManager
						.getFragments().get(index);
				fragment.mAutoMHView.performClick();
				Message msg = new Message();
				msg.what = 1;
				msg.obj = fragment;
				fragmentHandle.sendMessageDelayed(msg, 1000);
				Log.e("activity",
						"onResume--" + fragmentManager.getFragments().size()
								+ ",viewpager:" + index);
			}
		}
		isLockOrBack = false;
		isFirst = false;
		super.onResume();
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
	}

	@Override
	public void onBackPressed() {
		Log.e(TAG, "onBackPressed()");
		super.onBackPressed();
		mHandler.removeCallbacks(r1);
		finish();
		System.exit(0);
	}

	@Override
	protected void onStop() {
		Log.e(TAG, "onStop()");
		super.onStop();
		waittime = 7000;
		mHandler.removeCallbacks(r1);
		if (player != null) {
			if (player.isPlaying()) {
				player.stop();
			}
		}
		 if(inplayer!=null){
			 if(inplayer.isPlaying()) {
				 inplayer.stop();
			 }
		 }
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	/**
	 * Moves through the indicator, whose page listener then plays the new page's sound. On the
	 * last page, nothing happens.
	 */
	public void selectnext() {
		if (index < (mlist.size() - 1)) {
			index++;
			indicator.setCurrentItem(index);

		}
	}

	class TabPageIndicatorAdapter extends FragmentPagerAdapter {

		private long baseId = 0;

		public TabPageIndicatorAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			ItemFragment fragment = new ItemFragment();

			Bundle args = new Bundle();

			// Passes the first hanzi as "arg", the page's sound as "music", and the second hanzi
			// as "arg1" only when there is one. Each entry therefore needs at least one hanzi.
			Model m = mlist.get(position);
			args.putString("arg", m.hanzilist.get(0).getHanzi());
			args.putString("music", m.getMusic());

			if (m.hanzilist.size() > 1
					&& (m.hanzilist.get(1).getHanzi() != null)) {
				args.putString("arg1", m.hanzilist.get(1).getHanzi());
			}
			fragment.setArguments(args);
			return fragment;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			Model m = mlist.get(position);
			return m.getName();
		}

		@Override
		public int getCount() {
			return mlist.size();
		}

		/**
		 * POSITION_NONE makes the pager treat every page as changed on notifyDataSetChanged, so
		 * pages are rebuilt instead of reused.
		 */
		@Override
		public int getItemPosition(Object object) {
			return PagerAdapter.POSITION_NONE;
		}

		/**
		 * The item id becomes part of the fragment tag, so shifting baseId makes the manager
		 * create new fragments instead of reattaching cached ones.
		 */
		@Override
		public long getItemId(int position) {
			return baseId + position;
		}

		/**
		 * Adding getCount() + n moves the new ids past every id handed out before. For example,
		 * with 5 pages and n = 0, ids 0 to 4 become 5 to 9.
		 */
		public void notifyChangeInPosition(int n) {
			// shift the ID returned by getItemId outside the range of all
			// previous fragments
			baseId += getCount() + n;
		}
	}

	public ArrayList<Model> getxml() {
		AssetManager am = this.getAssets();
		InputStream is = null;
		try {
			is = am.open("strokes.xml");
			XmlPullParser xmlParser = Xml.newPullParser();
			try {
				Model model = null;
				xmlParser.setInput(is, "utf-8");
				int event = xmlParser.getEventType();
				while (event != XmlPullParser.END_DOCUMENT) {
					switch (event) {
					case XmlPullParser.START_DOCUMENT:
						modellist = new ArrayList<Model>();
						break;
					case XmlPullParser.START_TAG:
						// A conlist start tag opens a new Model. The header, voice and hanzi
						// elements that follow fill that Model, until the matching conlist end tag
						// appends it to modellist.
						if ("conlist".equals(xmlParser.getName())) {
							model = new Model();
							xmlParser.next();
						} else if ("header".equals(xmlParser.getName())) {
							String name = xmlParser.nextText();
							model.setName(name);
							xmlParser.next();
						} else if ("voice".equals(xmlParser.getName())) {
							String musicpath = xmlParser.nextText();
							model.setMusic(musicpath);
							xmlParser.next();
						} else if ("hanzilist".equals(xmlParser.getName())) {
							// container tag only, its children are read below
						} else if ("hanzi".equals(xmlParser.getName())) {
							// A hanzi is added only when its text is non-null, so hanzilist holds
							// no null entries.
							item mitem = new item();
							String hanzi = xmlParser.nextText();
							mitem.setHanzi(hanzi);
							if (mitem.getHanzi() != null) {
								model.hanzilist.add(mitem);
							}
							xmlParser.next();
						}
						break;
					case XmlPullParser.END_TAG:
						if ("conlist".equals(xmlParser.getName()))
							modellist.add(model);
						break;
					default:
						break;
					}
					event = xmlParser.next();
				}
				is.close();
			} catch (XmlPullParserException e) {
				e.printStackTrace();
			}
		} catch (IOException e1) {
			e1.printStackTrace();
		}
		return modellist;
	}

	/**
	 * Restarts player from idle with the page's sound. The sound is looped for 600 ms, and then
	 * the message to mHandler turns looping off. Any failure is only printed, so the page stays
	 * silent.
	 */
	public void play() {
		if (player.isPlaying()) {
			player.stop();
		}
		player.reset();
		try {
			String path1 = path.substring(ANDROID_ASSET.length());
			AssetManager assetMgr = this.getAssets();
			AssetFileDescriptor des = assetMgr.openFd(path1);
			FileDescriptor fd = des.getFileDescriptor();
			player.setDataSource(fd, des.getStartOffset(), des.getLength());
			des.close();
			player.prepare();
			player.setLooping(true);
			player.start();
			Message msg = mHandler.obtainMessage();
			msg.what = 3;
			msg.obj = player;
			mHandler.sendMessageDelayed(msg, DELAY_LOOP_CANCEL);

		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

	}
	
	/**
	 * Same steps as play, but on inplayer with inpath. Its completion listener, set in onCreate,
	 * hands over to play.
	 */
	public void inplay() {
		if (inplayer.isPlaying()) {
			inplayer.stop();
		}
		inplayer.reset();
		try {
			String path1 = inpath.substring(ANDROID_ASSET.length());
			
			AssetManager assetMgr = this.getAssets();
			AssetFileDescriptor des = assetMgr.openFd(path1);
			FileDescriptor fd = des.getFileDescriptor();
			inplayer.setDataSource(fd, des.getStartOffset(), des.getLength());
			des.close();
			inplayer.prepare();
			inplayer.setLooping(true);
			inplayer.start();
			Message msg = mHandler.obtainMessage();
			msg.what = 3;
			msg.obj = inplayer;
			mHandler.sendMessageDelayed(msg, DELAY_LOOP_CANCEL);

		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Returns true when at least 1000 ms have passed since the previous call, for example calls at
	 * t = 0 and t = 1200 ms. Every call, including one that returns false, restarts the interval.
	 */
	public static boolean isFastClick() {
		boolean flag = false;
		long curClickTime = System.currentTimeMillis();
		if ((curClickTime - lastClickTime) >= MIN_CLICK_DELAY_TIME) {
			flag = true;
		}
		lastClickTime = curClickTime;
		return flag;
	}

	/**
	 * True only if some running process has the given name and FOREGROUND importance. An empty
	 * process list returns false.
	 */
	private boolean isTopActivity(String packageName) {
		ActivityManager am = (ActivityManager) getApplicationContext()
				.getSystemService(Context.ACTIVITY_SERVICE);
		List<RunningAppProcessInfo> processes = am.getRunningAppProcesses();
		if (processes.size() == 0) {
			return false;
		}
		for (RunningAppProcessInfo process : processes) {
			Log.d("gz_top", Integer.toString(process.importance));
			Log.d("gz_top", process.processName);
			if (process.importance == RunningAppProcessInfo.IMPORTANCE_FOREGROUND
					&& process.processName.equals(packageName)) {
				Log.d("gz_top", "true");
				return true;
			}
		}
		Log.d("gz_top", "false");
		return false;
	}
}
