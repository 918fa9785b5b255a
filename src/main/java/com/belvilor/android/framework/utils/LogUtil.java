package com.belvilor.android.framework.utils;

import android.util.Log;

public class LogUtil {
	private static final String TAG = "squaredance";

	public static void d(String msg) {
		Log.d(TAG, msg);
	}

	public static void e(Throwable e) {
		Log.e(TAG, String.valueOf(e.getMessage()), e);
	}
}
