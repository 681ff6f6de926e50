package com.galranex.sdk;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;

/**
 * The voice SDK's log. Works before init; after init an uncaught crash is also written to
 * audio_sdk_crash.log in the app's files folder.
 */
public class MyLog {
	private static final String TAG = "MyLog";
	private static Context appContext = null;

	public static void init(Context context) {
		appContext = context.getApplicationContext();
	}

	/**
	 * Logs an uncaught crash, then hands it on to the handler that was there before.
	 */
	public static void setCrashHandler() {
		final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
			@Override
			public void uncaughtException(Thread thread, Throwable ex) {
				Log.e(TAG, "uncaught crash in " + thread.getName(), ex);
				if (appContext != null) {
					try {
						PrintWriter out = new PrintWriter(new FileWriter(new File(appContext.getFilesDir(), "audio_sdk_crash.log"), true));
						ex.printStackTrace(out);
						out.close();
					} catch (Exception e) {
						Log.e(TAG, "crash log not written", e);
					}
				}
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
