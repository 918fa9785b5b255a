/*
 * Maps a watch-history entry onto the v_his table: a copy of a Video plus the watched duration and
 * a localWatch flag. localWatch is stored through its getter, so the saved value is whatever
 * FileHelper.downloadVideo(wid) reports at save time rather than the field's contents.
 */
package com.belvilor.android.framework.store.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.FileHelper;

/**
 * 历史记录表
 */
@DatabaseTable(tableName = "v_his")
public class HisVideo extends Video {
	private static final long serialVersionUID = -1227939717518142102L;
	//已经观看时间
	@DatabaseField
	public long maxWatchDuration;
	@DatabaseField(useGetSet=true)
	public int localWatch;
	public HisVideo(){}

	public HisVideo(Video video) {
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
		// The predl, slow and loop flags are copied along with the shared fields.
		predl = video.predl;
		slow = video.slow;
		loop = video.loop;
		// cid follows the first topic when one exists; updateTime becomes the time of the copy.
		cid = CommonUtil.isEmpty(video.topics) ? video.cid : video.topics.get(0).cid;
		updateTime = System.currentTimeMillis();
	}

	/**
	 * The stored field is ignored: the method returns 1 when FileHelper.downloadVideo(wid) is true
	 * and 0 otherwise, recomputing the value on each call.
	 */
	public int getLocalWatch() {
		return FileHelper.downloadVideo(wid)?1:0;
	}

	public void setLocalWatch(int localWatch) {
		this.localWatch = localWatch;
	}
}
