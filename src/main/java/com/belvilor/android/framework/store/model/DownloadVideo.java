/*
 * Maps a video onto the deprecated v_downloads table by copying a source Video's fields into a new
 * DownloadableVideo row. List fields such as urls and topics are assigned by reference, so the
 * copy shares those lists with its source.
 */
package com.belvilor.android.framework.store.model;

import com.j256.ormlite.table.DatabaseTable;
import com.belvilor.android.framework.utils.CommonUtil;

/**
 * 下载视频表
 */
@DatabaseTable(tableName = "v_downloads")
@Deprecated
public class DownloadVideo extends DownloadableVideo {
	private static final long serialVersionUID = -1227939717518142102L;

	public DownloadVideo(){}

	/**
	 * updateTime is stamped with the current time at the end, so the copy sorts as newly stored.
	 */
	public DownloadVideo(Video video) {
		wid = video.wid;
		title = video.title;
		flashUrl = video.flashUrl;
		imgUrl = video.imgUrl;
		bigImgUrl = video.bigImgUrl;
		watchCount = video.watchCount;
		favCount = video.favCount;
		createTime = video.createTime;
		uploadTime = video.uploadTime;
		fileSize = video.fileSize;
		url = video.url;
		urls = video.urls;
		topics = video.topics;
		duration = video.duration;
		tags = video.tags;
		imdbScore = video.imdbScore;
		sourceType = video.sourceType;

		preview = video.preview;
		download_url = video.download_url;
		videoSize = video.videoSize;
		ctag = video.ctag;
		// cid comes from the first topic when topics is non-empty, otherwise from the source's own
		// cid; topics [A with cid "7", B] gives "7".
		cid = CommonUtil.isEmpty(video.topics) ? video.cid : video.topics.get(0).cid;
		updateTime = System.currentTimeMillis();
	}
}
