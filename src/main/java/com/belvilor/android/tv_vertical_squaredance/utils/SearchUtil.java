package com.belvilor.android.tv_vertical_squaredance.utils;

import android.text.TextUtils;

import com.belvilor.android.framework.utils.PrefsUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 搜索历史：最新的在前，最多10个，存在一个字符串偏好里。
 */
public class SearchUtil {
	private static final String PREFS_KEY = "search_history_keywords";
	/** 遥控器键盘输入不了的分隔符 */
	private static final String SEPARATOR = "\u0001";
	private static final int MAX_COUNT = 10;

	public static List<String> loadKeyWord() {
		String saved = PrefsUtil.getStringPrefs(PREFS_KEY, "");
		List<String> keywords = new ArrayList<String>();
		if (!TextUtils.isEmpty(saved)) {
			keywords.addAll(Arrays.asList(saved.split(SEPARATOR)));
		}
		return keywords;
	}

	/** An existing keyword moves to the front; the oldest beyond MAX_COUNT is dropped. */
	public static void saveKeyWord(String keyword) {
		if (TextUtils.isEmpty(keyword)) {
			return;
		}
		List<String> keywords = loadKeyWord();
		keywords.remove(keyword);
		keywords.add(0, keyword);
		if (keywords.size() > MAX_COUNT) {
			keywords = keywords.subList(0, MAX_COUNT);
		}
		PrefsUtil.saveStringPrefs(PREFS_KEY, TextUtils.join(SEPARATOR, keywords));
	}
}
