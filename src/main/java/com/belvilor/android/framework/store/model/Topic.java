/*
 * Describes a topic as both a Gson payload and a v_topic row keyed by cid. Fields with both
 * annotations round-trip through JSON and the database. children, hasChildren, defaultLike,
 * totalLike and childrenCount are exposed but not columns. hasRecommd carries neither annotation.
 */
package com.belvilor.android.framework.store.model;

import com.google.gson.annotations.Expose;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.util.List;

@DatabaseTable(tableName = "v_topic")
public class Topic implements Serializable {
	private static final long serialVersionUID = -1227939717518142102L;
	/**
	 * Primary key of v_topic; it must not be null when saved.
	 */
	@Expose
	@DatabaseField(id = true, canBeNull = false)
	public String cid;
	@Expose
	@DatabaseField
	public String name;
	@Expose
	@DatabaseField
	public long lastUpdate;// 或者videoCount上次更新时间
	@Expose
	@DatabaseField
	public int videoCount;//或者总video
	@Expose
	@DatabaseField
	public int likeCount;//或者总update
	@Expose
	@DatabaseField
	public boolean liked;//或者isUpdate
	@Expose
	@DatabaseField
	public boolean headline;
	/**
	 * Neither a column nor exposed, so it reads as false after a database load.
	 */
	public boolean hasRecommd;//视频推荐模块是否有数据
	//YThemeCategory
	@Expose
	public List<Topic> children;
	@Expose
	public boolean hasChildren;
	@Expose
	public boolean defaultLike;
	@Expose
	public long totalLike;
	@Expose
	public int childrenCount;
	@Expose
	@DatabaseField
	public int status;
	@Expose
	@DatabaseField
	public int ver;
	@Expose
	@DatabaseField
	public int seq;

	public Topic() {}

	/**
	 * Copies every field except hasRecommd, which stays false. children is assigned by reference,
	 * so both topics share one list.
	 */
	public Topic(Topic topic) {
		this.cid = topic.cid;
		this.name = topic.name;
		this.lastUpdate = topic.lastUpdate;
		this.videoCount = topic.videoCount;
		this.likeCount = topic.likeCount;
		this.liked = topic.liked;
		this.headline = topic.headline;

		// YThemeCategory
		this.children = topic.children;
		this.hasChildren = topic.hasChildren;
		this.defaultLike = topic.defaultLike;
		this.totalLike = topic.totalLike;
		this.childrenCount = topic.childrenCount;
		this.status = topic.status;
		this.ver = topic.ver;
		this.seq = topic.seq;
	}
}
