/*
 * Applies full-screen immersive flags to a view after a short delay, hiding the status bar and,
 * when asked, the navigation bar too.
 */
package com.garsavel.utils;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.view.View;

public class SystemTools {

	@SuppressLint("NewApi")
	public static void hideSystemUI(final View view,final boolean hideNavigation) {//全屏设置此方法参数为false，去掉虚拟按键参数为true
		Runnable hideUI = new Runnable() {
			@Override
			public void run() {
				if(hideNavigation){
					view.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
							| View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
							| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
							| View.SYSTEM_UI_FLAG_HIDE_NAVIGATION // hide
																	// nav
																	// bar
							| View.SYSTEM_UI_FLAG_FULLSCREEN // hide
																// status
																// bar
							| View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);// 代表是否启用沉浸模式
				}else{
					view.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
							| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
							| View.SYSTEM_UI_FLAG_FULLSCREEN
							| View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);  
				}
			}
		};
		// A no-argument Handler binds to the calling thread's Looper, so this must be called from
		// a thread that has one, such as the UI thread. The flags are applied there 200 ms later.
		Handler handler = new Handler();
		handler.postDelayed(hideUI, 200);
	}
}
