package com.belvilor.android.framework.utils;

public class StringUtil {

	/** null 或只有空白 */
	public static boolean isNull(String str) {
		return str == null || str.trim().isEmpty();
	}
}
