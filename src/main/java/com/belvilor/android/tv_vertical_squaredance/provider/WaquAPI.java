package com.belvilor.android.tv_vertical_squaredance.provider;

import android.util.Pair;

import com.belvilor.android.framework.Config;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;

/**
 * Server addresses, taken from Config.SERVER_URL when this class is first used.
 */
public class WaquAPI {
	/** 舞曲/舞队视频：value, tab(dance|team), size */
	public static final String HOTS_TAB_VIDEO = Config.SERVER_URL + "/api/video/tab";
	/** 热门搜索词 */
	public static final String HOTS_QUERY = Config.SERVER_URL + "/api/search/hots";
	/** 搜索提示：q, size */
	public static final String SEARCH_TIPS = Config.SERVER_URL + "/api/search/tips";
	/** 搜索视频：q, size */
	public static final String SEARCH_VIDEO = Config.SERVER_URL + "/api/search/video";
	/** 升级检查：version */
	public static final String UPDATE = Config.SERVER_URL + "/api/update";

	/**
	 * Appends the params URL-encoded (UTF-8): after '?', or after '&' when the url already has a
	 * query. No params leave the url unchanged.
	 */
	public static String parseGetUrl(List<Pair<String, String>> params, String url) {
		StringBuilder sb = new StringBuilder(url);
		char separator = url.indexOf('?') < 0 ? '?' : '&';
		for (Pair<String, String> param : params) {
			sb.append(separator).append(encode(param.first)).append('=').append(encode(param.second));
			separator = '&';
		}
		return sb.toString();
	}

	private static String encode(String value) {
		try {
			return URLEncoder.encode(value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}
}
