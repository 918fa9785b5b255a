package com.belvilor.android.framework.store.model;

import com.google.gson.annotations.Expose;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * 视频的播放地址，seq 为分段顺序
 */
@DatabaseTable(tableName = "v_url")
public class Url implements Serializable {
	private static final long serialVersionUID = -1227939717518142102L;
	@DatabaseField(generatedId = true)
	public long id;
	@Expose
	@DatabaseField(index = true)
	public String wid;
	@Expose
	@DatabaseField
	public String url;
	@Expose
	@DatabaseField
	public int seq;

	public Url() {}

	public Url(String wid, String url, int seq) {
		this.wid = wid;
		this.url = url;
		this.seq = seq;
	}
}
