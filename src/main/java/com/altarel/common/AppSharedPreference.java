/*
 * Reads and writes typed values in one private SharedPreferences file. Each write commits before
 * returning, so a following read sees it.
 */
package com.altarel.common;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's flags and numbers, kept in a preference file of their own.
 */
public class AppSharedPreference {

	private static final String PREFERENCES = "AppPreferences";

	private static SharedPreferences get(Context context) {
		return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
	}

	public static boolean getBoolean(Context context, String key) {
		// A key never written reads as false.
		return get(context).getBoolean(key, false);
	}

	public static void putBoolean(Context context, String key, boolean value) {
		get(context).edit().putBoolean(key, value).commit();
	}

	/**
	 * The default comes back both for a key never written and for one cleared by removeKey.
	 */
	public static int getInteger(Context context, String key, int defaultValue) {
		return get(context).getInt(key, defaultValue);
	}

	public static void putInteger(Context context, String key, int value) {
		get(context).edit().putInt(key, value).commit();
	}

	public static void removeKey(Context context, String key) {
		get(context).edit().remove(key).commit();
	}
}
