package com.belvilor.android.framework.store.model;

import com.j256.ormlite.field.DatabaseField;

/**
 * 可下载的视频：记录扫描、重试次数和下载状态
 */
public abstract class DownloadableVideo extends Video {
	private static final long serialVersionUID = -1227939717518142102L;
	@DatabaseField
	public boolean scaned;
	@DatabaseField
	public int tryCount;
	@DatabaseField
	public int downloadStatus;
}
