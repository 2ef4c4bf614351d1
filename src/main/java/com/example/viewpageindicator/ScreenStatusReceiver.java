/*
 * Turns four system broadcasts into calls on one ScreenStateListener: screen on, screen off, user
 * present after an unlock, and close-system-dialogs. begin stores the listener and registers this
 * receiver on the context given to the constructor. unregisterListener undoes that registration.
 * In between, onReceive dispatches each broadcast by its action to the matching listener method,
 * so begin must come before any broadcast arrives.
 */
package com.example.viewpageindicator;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

/**
 * Hands screen on/off, unlock and close-system-dialogs (the home key) broadcasts to a listener.
 */
public class ScreenStatusReceiver extends BroadcastReceiver {

	private Context mContext;
	private ScreenStateListener mListener;

	public ScreenStatusReceiver(Context context) {
		mContext = context;
	}

	public interface ScreenStateListener {
		void onScreenOn();

		void onScreenOff();

		void onUserPresent();

		void onHome(Intent intent);
	}

	public void begin(ScreenStateListener listener) {
		mListener = listener;
		IntentFilter filter = new IntentFilter();
		filter.addAction(Intent.ACTION_SCREEN_ON);
		filter.addAction(Intent.ACTION_SCREEN_OFF);
		filter.addAction(Intent.ACTION_USER_PRESENT);
		filter.addAction(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
		mContext.registerReceiver(this, filter);
	}

	public void unregisterListener() {
		// Call only after begin, because Android throws IllegalArgumentException when asked to
		// unregister a receiver that is not registered.
		mContext.unregisterReceiver(this);
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if (Intent.ACTION_SCREEN_ON.equals(action)) {
			mListener.onScreenOn();
		} else if (Intent.ACTION_SCREEN_OFF.equals(action)) {
			mListener.onScreenOff();
		} else if (Intent.ACTION_USER_PRESENT.equals(action)) {
			mListener.onUserPresent();
		} else if (Intent.ACTION_CLOSE_SYSTEM_DIALOGS.equals(action)) {
			// The whole intent goes on, so the listener can read its extras, such as the reason
			// homekey that ScreenTest sends.
			mListener.onHome(intent);
		}
	}
}
