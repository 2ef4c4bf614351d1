/*
 * Asks a service hosted in the launcher package for a series value and reports the result through
 * a callback. start binds to the service, verify runs once it connects, and release unbinds. The
 * connection sets and clears the shared service field, which getFullScreen also reads. Static
 * helpers show an alert that cannot be cancelled; its button opens a launcher activity and then
 * runs a given action.
 */
package com.welsara.engine.platsign;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;

public class PlatSignatureWrapper {

	private static final String TAG = "PlatSignatureWrapper";

	private Context mContext;
	private IPlatformService mPlatformService;
	private ServiceConnection mJhtServiceConnection;
	
	public PlatSignatureWrapper(Context context) {
		mContext = context;
	}

	/**
	 * Gets false when binding fails, the series is empty or the remote call throws. Gets true when
	 * a non-empty series comes back.
	 */
	public interface OnVerify {
		void onError(boolean error);
	}

	public void start(OnVerify cb) {
		final OnVerify callBack = cb;
		// Kept in a field so that release can unbind it. Verification runs only after the service
		// connects, not when start returns.
		mJhtServiceConnection = new ServiceConnection() {
			public void onServiceConnected(ComponentName className,
					IBinder service) {
				synchronized (this) {
					mPlatformService = IPlatformService.Stub
							.asInterface(service);
				}
				Log.e("zzj", "bindService onServiceConnected");
				verify(callBack);
			}

			public void onServiceDisconnected(ComponentName className) {
				synchronized (this) {
					mPlatformService = null;
				}
			}
		};

		Intent intent = new Intent();
		intent.setClassName("com.garsavel.launcher",
				"com.welsara.engine.platsign.PlatformService");
		
		boolean result = mContext.getApplicationContext().bindService(intent,
				mJhtServiceConnection, Context.BIND_AUTO_CREATE);
		// When bindService returns false, onServiceConnected will not run, so the callback gets
		// false here instead.
		if (result == false) {
			Log.e("zzj", "bindService false");
			callBack.onError(false);
		}
		Log.e("zzj", "bindService true");
	}
	
	public void release() {
		// Does nothing unless start() has asked for the binding.
		synchronized (PlatSignatureWrapper.this) {
			if (mJhtServiceConnection != null) {
				try{
				// unbindService throws IllegalArgumentException for a connection that is not
				// registered, so that case is only logged.
				mContext.getApplicationContext().unbindService(mJhtServiceConnection);
				}catch(IllegalArgumentException e){
					e.printStackTrace();
				}
				mPlatformService = null;
			}
		}
	}

	private static void showDialog(final Context context, String title,
			String text, String confirm, final Runnable runnable) {
		final Runnable action = runnable;
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		
		builder.setIcon(android.R.drawable.ic_dialog_alert);
		builder.setMessage(text);
		builder.setTitle(title);
		builder.setPositiveButton(confirm,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						try {
							Intent intent = new Intent();
							intent.setClassName("com.garsavel.launcher",
									"com.garsavel.engine.platsign.MainActivity");
							context.startActivity(intent);
						} catch (Exception e) {
							e.printStackTrace();
						}
						action.run();
					}
				});
		AlertDialog dlg = builder.create();
		// With cancel and outside touch both turned off, the user can only dismiss the dialog
		// through its button, which also runs the action.
		dlg.setCancelable(false);
		dlg.setCanceledOnTouchOutside(false);
		dlg.show();
	}

	public static void showDialog(final Activity activity, final String title,
			final String text, final String confirm, final Runnable onConfirmed) {
		// Typing the activity as Context makes the call inside run resolve to the private Context
		// overload rather than recursing into this method. runOnUiThread keeps dialog creation on
		// the UI thread.
		final Context contextCopy = activity;
		final String titleEx = title;
		final String textEx = text;
		final String confirmEx = confirm;
		final Runnable action = onConfirmed;
		activity.runOnUiThread(new Runnable() {
			public void run() {
				PlatSignatureWrapper.showDialog(contextCopy, titleEx, textEx,
						confirmEx, action);
			}
		});
	}

	private void verify(final OnVerify cb) {
		if (cb == null) {
			return;
		}
		final OnVerify callBack = cb;
		try {
			String series = mPlatformService.getSeries();
			Log.e("zzj", "series =" + series);

			if (TextUtils.isEmpty(series)) {
				callBack.onError(false);
			} else {
				callBack.onError(true);
			}

		} catch (RemoteException e) {
			e.printStackTrace();
			callBack.onError(false);
		}
	}

	/**
	 * Returns true when no service is bound or the remote call fails, so full screen is the
	 * default.
	 */
	public boolean getFullScreen() {
		if (mPlatformService != null) {
			try {
				return mPlatformService.getFullScreen();
			} catch (RemoteException e) {
				e.printStackTrace();
				return true;
			}
		}
		return true;
	}

}
