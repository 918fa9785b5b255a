package com.belvilor.android.framework.store.dao;

import com.belvilor.android.framework.store.model.HisVideo;
import com.belvilor.android.framework.utils.LogUtil;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.SelectArg;
import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;
import java.util.ArrayList;

public class HisVideoDao extends BaseDao {
	private static final HisVideoDao INSTANCE = new HisVideoDao();

	private HisVideoDao() {}

	public static HisVideoDao getInstance() {
		return INSTANCE;
	}

	/** 标题包含 title 的观看记录，localOnly 时只要本地观看的，最近的在前 */
	public ArrayList<HisVideo> getVideosForTitleLike(String title, boolean localOnly) {
		try {
			QueryBuilder<HisVideo, Object> qb = getDao(HisVideo.class).queryBuilder();
			Where<HisVideo, Object> where = qb.where().like("title", new SelectArg("%" + title + "%"));
			if (localOnly) {
				where.and().eq("localWatch", new SelectArg(1));
			}
			return new ArrayList<HisVideo>(qb.orderBy("updateTime", false).query());
		} catch (SQLException e) {
			LogUtil.e(e);
			return new ArrayList<HisVideo>();
		}
	}
}
