package com.galranex.sdk;

import android.content.Context;
import android.util.Log;

/**
 * The voice SDK's log. Works before init; after init a crash report names the app.
 */
public class MyLog {
	private static final String TAG = "MyLog";
	private static Context appContext = null;

	public static void init(Context context) {
		// Keeps the application context, not the one passed in.
		appContext = context.getApplicationContext();
	}

	/**
	 * Logs an uncaught crash, then hands it on to the handler that was there before.
	 */
	public static void setCrashHandler() {
		final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
		// Each call puts a handler in front of the last one, so calling twice logs each crash
		// twice.
		Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
			@Override
			public void uncaughtException(Thread thread, Throwable ex) {
				// Before init the message leaves out the package name.
				String app = appContext == null ? "" : appContext.getPackageName() + ", ";
				Log.e(TAG, "uncaught crash in " + app + "thread " + thread.getName(), ex);
				if (previous != null) {
					previous.uncaughtException(thread, ex);
				}
			}
		});
	}

	public static void d(String tag, String msg) {
		Log.d(tag, msg);
	}

	public static void i(String tag, String msg) {
		Log.i(tag, msg);
	}
}
