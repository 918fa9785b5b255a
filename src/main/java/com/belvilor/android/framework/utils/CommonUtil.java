package com.belvilor.android.framework.utils;

import android.content.Context;
import android.net.Uri;
import android.widget.Toast;

import java.util.Collection;

public class CommonUtil {

	public static boolean isEmpty(Collection<?> collection) {
		return collection == null || collection.isEmpty();
	}

	public static void showToast(Context context, int resId, int duration) {
		Toast.makeText(context, resId, duration).show();
	}

	public static void showToast(Context context, CharSequence text, int duration) {
		Toast.makeText(context, text, duration).show();
	}

	/** 地址的主机名，没有时为 null */
	public static String getUrlHost(String url) {
		return url == null ? null : Uri.parse(url).getHost();
	}
}
