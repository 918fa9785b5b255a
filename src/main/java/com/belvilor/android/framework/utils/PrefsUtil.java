package com.belvilor.android.framework.utils;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.belvilor.android.framework.ServiceManager;

public class PrefsUtil {

	private static SharedPreferences prefs() {
		return PreferenceManager.getDefaultSharedPreferences(ServiceManager.getContext());
	}

	public static int getIntPrefs(String key, int defValue) {
		return prefs().getInt(key, defValue);
	}

	public static void saveIntPrefs(String key, int value) {
		prefs().edit().putInt(key, value).apply();
	}

	public static boolean getBooleanPrefs(String key, boolean defValue) {
		return prefs().getBoolean(key, defValue);
	}

	public static String getStringPrefs(String key, String defValue) {
		return prefs().getString(key, defValue);
	}

	public static void saveStringPrefs(String key, String value) {
		prefs().edit().putString(key, value).apply();
	}
}
