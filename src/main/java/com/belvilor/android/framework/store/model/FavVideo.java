/*
 * Maps a favourited video onto the v_fav table by copying a source Video's fields and adding a
 * favDownload column. The copy constructor stamps updateTime with the current time and takes cid
 * from the first topic when there is one.
 */
package com.belvilor.android.framework.store.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.belvilor.android.framework.utils.CommonUtil;

/**
 * 收藏表
 */
@DatabaseTable(tableName = "v_fav")
public class FavVideo extends Video {
	private static final long serialVersionUID = -1227939717518142102L;

	/**
	 * An int column; copies made by the constructor leave it at 0.
	 */
	@DatabaseField
	//标识是否需要下载
	public int favDownload;
	
	public FavVideo(){}

	public FavVideo(Video video) {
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
		// If topics is non-empty, the first topic's cid replaces the source cid.
		cid = CommonUtil.isEmpty(video.topics) ? video.cid : video.topics.get(0).cid;
		updateTime = System.currentTimeMillis();
	}
}
