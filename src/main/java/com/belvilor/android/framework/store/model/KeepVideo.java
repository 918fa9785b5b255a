/*
 * Maps a video onto the v_keep table as a DownloadableVideo, adding a keepDownload column. The
 * copy constructor takes the source's fields, including the predl, slow and loop flags, and
 * derives cid from the first topic. It stamps updateTime with the current time.
 */
package com.belvilor.android.framework.store.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.belvilor.android.framework.utils.CommonUtil;

@DatabaseTable(tableName = "v_keep")
public class KeepVideo extends DownloadableVideo {
	private static final long serialVersionUID = -1227939717518142102L;
	/**
	 * Constructor copies leave it at 0.
	 */
	@DatabaseField
	public int keepDownload;
	
	public KeepVideo(){}

	public KeepVideo(Video video) {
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
		predl = video.predl;
		slow = video.slow;
		loop = video.loop;
		// A non-empty topics list overrides the source cid with the cid of topics.get(0).
		cid = CommonUtil.isEmpty(video.topics) ? video.cid : video.topics.get(0).cid;
		updateTime = System.currentTimeMillis();
	}
}
