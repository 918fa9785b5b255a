/*
 * Base class for the stored video kinds. Its DatabaseField columns are inherited by each subclass
 * table, with wid as primary key. urls and topics are not columns: getUrls loads urls from UrlDao
 * by wid and caches them in the field, and getTopic falls back to a TopicDao lookup by cid.
 * updateTime goes through its accessors, so an unset value is saved as the current time.
 */
package com.belvilor.android.framework.store.model;

import com.google.gson.annotations.Expose;
import com.j256.ormlite.field.DatabaseField;
import com.belvilor.android.framework.store.dao.TopicDao;
import com.belvilor.android.framework.store.dao.UrlDao;
import com.belvilor.android.framework.utils.CommonUtil;

import java.io.Serializable;
import java.util.List;

public abstract class Video implements Serializable {
	private static final long serialVersionUID = -1227939717518142102L;
	@Expose
	@DatabaseField(id = true, canBeNull = false)
	public String wid; // 视频id
	@Expose
	@DatabaseField
	public String title;// 视频标题
	@Expose
	@DatabaseField
	public String flashUrl;
	@Expose
	@DatabaseField
	public String imgUrl;

	@Expose
	@DatabaseField
	public String bigImgUrl;
	@Expose
	@DatabaseField
	public int watchCount;
	@Expose
	@DatabaseField
	public int favCount;
	/**
	 * 上传时间
	 */
	@Expose
	@DatabaseField
	public String createTime;
	/**
	 * 发布时间 -- yyyyMMddHHmmss
	 */
	@Expose
	@DatabaseField
	public String uploadTime;
	/**
	 * 文件大小,byte
	 */
	@Expose
	@DatabaseField
	public long fileSize;
	@Expose
	@DatabaseField
	public String url;
	/**
	 * url_list
	 */
	@Expose
	protected List<Url> urls;
	/**
	 * 审核通过后有合集
	 */
	@Expose
	public List<Topic> topics;
	/**
	 * 播放时长 ms
	 */
	@Expose
	@DatabaseField
	public long duration;
	/**
	 * hindi,funny
	 */
	@Expose
	@DatabaseField
	public String tags;
	@Expose
	@DatabaseField
	public float imdbScore;
	@Expose
	@DatabaseField
	public int sourceType;///wtv2.0,cctv_channel,aimei,bizhi,t_vid  都会带有该字段
	/**
	 * Carries no Expose annotation. The subclass copy constructors set it from the first topic's
	 * cid when topics exist.
	 */
	@DatabaseField
	public String cid;// 默认是合集id
	@Expose
	@DatabaseField
	public String preview;//预览gif
	@Expose
	@DatabaseField
	public String download_url;//动图下载地址(一般是预览地址)
	@Expose
	@DatabaseField
	public String videoSize;//预览gif格式,1:gif格式,2:mp4格式
	@Expose
	@DatabaseField
	public String ctag;///唯一标识用户观看视频过程需要的字段
	@Expose
	@DatabaseField
	public boolean predl;//是否需要预下载
	@Expose
	@DatabaseField
	public boolean slow;//标识是否是慢动作视频(true:慢动作,false:非慢动作)
	@Expose
	@DatabaseField
	public boolean loop; // 是否自动循环播放
	@Expose
	@DatabaseField
	public float hotness;//热度
	/**
	 * ORMLite reads this through getUpdateTime, so a zero value is written as the save time.
	 */
	@DatabaseField(useGetSet = true)
	public long updateTime;// 入库时间，与时间无关的排序用这个

	/**
	 * Neither a database column nor marked with Expose.
	 */
	public long sequenceId;
	public long getUpdateTime() {
		// Zero is treated as unset: 0 yields the current time, and 1700 stays 1700.
		return updateTime == 0 ? System.currentTimeMillis() : updateTime;
	}

	public void setUpdateTime(long upateTime) {
		this.updateTime = upateTime;
	}

	public Topic getTopic() {
		// A parsed topic list takes priority. Otherwise v_topic is queried by cid, and the method
		// returns null when cid is null.
		if(!CommonUtil.isEmpty(topics)) {
			return topics.get(0);
		}else {
			return cid == null? null : TopicDao.getInstance().getForEq(Topic.class, "cid", cid);
		}
	}

	public List<Url> getUrls() {
		// A null or empty list triggers a UrlDao lookup by wid. The result replaces the field, so
		// later calls reuse it unless it is also empty.
		if (!CommonUtil.isEmpty(urls)) {
			return urls;
		}
		urls = UrlDao.getInstance().getUrlsByVideoId(wid);
		return urls;
	}

	@Override
	public int hashCode() {
		// Keeps Object's identity hash, so two instances with the same wid normally hash
		// differently.
		return super.hashCode();
	}
}
