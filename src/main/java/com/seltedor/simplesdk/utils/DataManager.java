/*
 * Gives every caller one shared instance, created on the first request, that reads and writes
 * strings and longs in a private preferences file.
 */
package com.seltedor.simplesdk.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The SDK's own key-value store, over SharedPreferences.
 */
public class DataManager {
	private static final String PREFS_NAME = "simplesdk_data";
	private static DataManager instance = null;
	private final SharedPreferences prefs;

	private DataManager(Context context) {
		// Only the application context is kept, so the instance holds no Activity however long it
		// lives.
		prefs = context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}

	public static synchronized DataManager getInstance(Context context) {
		if (instance == null) {
			instance = new DataManager(context);
		}
		return instance;
	}

	public String getString(String key, String defValue) {
		return prefs.getString(key, defValue);
	}

	public long getLong(String key, long defValue) {
		return prefs.getLong(key, defValue);
	}

	public void saveString(String key, String value) {
		// commit() writes synchronously, so each save is on disk before the method returns.
		prefs.edit().putString(key, value).commit();
	}

	public void saveLong(String key, long value) {
		prefs.edit().putLong(key, value).commit();
	}
}
