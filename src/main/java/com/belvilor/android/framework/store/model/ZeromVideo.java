/*
 * Maps a video onto the z_video table as a DownloadableVideo. Its copy constructor takes another
 * ZeromVideo, so besides the shared video fields it also carries scaned, tryCount and
 * downloadStatus. It keeps the source's updateTime instead of restamping it.
 */
package com.belvilor.android.framework.store.model;

import com.j256.ormlite.table.DatabaseTable;
import com.belvilor.android.framework.utils.CommonUtil;

@DatabaseTable(tableName = "z_video")
public class ZeromVideo  extends DownloadableVideo {
	private static final long serialVersionUID = -1227939717518142102L;

	public ZeromVideo(){}

	/**
	 * The source must be a ZeromVideo; a plain Video cannot be passed here.
	 */
	public ZeromVideo(ZeromVideo video) {
		wid = video.wid;
		title = video.title;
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
		// The original store time is preserved, so the copy keeps its source's place in updateTime
		// ordering.
		updateTime = video.updateTime;

		preview = video.preview;
		download_url = video.download_url;
		videoSize = video.videoSize;
		ctag = video.ctag;
		predl = video.predl;
		slow = video.slow;
		loop = video.loop;
		cid = CommonUtil.isEmpty(video.topics) ? video.cid : video.topics.get(0).cid;
		// scaned, tryCount and downloadStatus come from DownloadableVideo and are copied, so the
		// clone has the same download state.
		scaned = video.scaned;
		tryCount = video.tryCount;
		downloadStatus = video.downloadStatus;
	}

}
