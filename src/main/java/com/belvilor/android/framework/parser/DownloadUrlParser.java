package com.belvilor.android.framework.parser;

import com.belvilor.android.framework.store.dao.UrlDao;
import com.belvilor.android.framework.store.model.Url;
import com.belvilor.android.framework.store.model.Video;
import com.belvilor.android.framework.utils.CommonUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 取视频的在线播放地址
 */
public class DownloadUrlParser {
	public enum Resolu {NORMAL, HIGH}

	/** 先用视频自己的地址列表，没有时问服务器 */
	public VideoResolu parseVideoOnline(Video video, Resolu resolu, boolean flag) {
		List<Url> own = video.getUrls();
		if (CommonUtil.isEmpty(own)) {
			return getVideoUrlForYun(video, resolu, flag);
		}
		List<Url> sorted = new ArrayList<Url>(own);
		Collections.sort(sorted, new Comparator<Url>() {
			@Override
			public int compare(Url lhs, Url rhs) {
				return Integer.compare(lhs.seq, rhs.seq);
			}
		});
		VideoResolu vr = new VideoResolu();
		for (Url url : sorted) {
			vr.urls.add(url.url);
		}
		return vr;
	}

	/** 服务器解析；flag 为 true 时存下地址供下次用；没有地址时为 null */
	public VideoResolu getVideoUrlForYun(Video video, Resolu resolu, boolean flag) {
		List<String> urls = WParser.getInstance().parse(video.wid, resolu);
		if (urls.isEmpty()) {
			return null;
		}
		if (flag) {
			UrlDao.getInstance().saveUrls(video.wid, urls);
		}
		VideoResolu vr = new VideoResolu();
		vr.urls.addAll(urls);
		return vr;
	}
}
