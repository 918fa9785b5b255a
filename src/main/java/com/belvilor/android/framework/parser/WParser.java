package com.belvilor.android.framework.parser;

import com.belvilor.android.framework.Config;
import com.belvilor.android.framework.ServiceManager;
import com.belvilor.android.framework.utils.JsonUtil;
import com.google.gson.annotations.Expose;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

/**
 * 通过服务器的解析接口取视频的播放地址
 */
public class WParser {
	private static final WParser INSTANCE = new WParser();
	private String mParseApi;

	private WParser() {}

	public static WParser getInstance() {
		return INSTANCE;
	}

	/** 按当前的服务器地址设置解析接口 */
	public synchronized void init() {
		mParseApi = Config.SERVER_URL + "/api/video/parse";
	}

	/** 阻塞解析，失败时为空列表 */
	public List<String> parse(String wid, DownloadUrlParser.Resolu resolu) {
		String api;
		synchronized (this) {
			if (mParseApi == null) {
				init();
			}
			api = mParseApi;
		}
		try {
			String url = api + "?wid=" + URLEncoder.encode(wid, "UTF-8") + "&resolu=" + resolu.name();
			ParseResult result = JsonUtil.fromJson(ServiceManager.getNetworkService().get(url), ParseResult.class);
			return result == null || result.urls == null ? new ArrayList<String>() : result.urls;
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	private static class ParseResult {
		@Expose
		List<String> urls;
	}
}
