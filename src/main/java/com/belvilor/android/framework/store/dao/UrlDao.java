package com.belvilor.android.framework.store.dao;

import com.belvilor.android.framework.store.model.Url;
import com.belvilor.android.framework.utils.LogUtil;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.SelectArg;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

public class UrlDao extends BaseDao {
	private static final UrlDao INSTANCE = new UrlDao();

	private UrlDao() {}

	public static UrlDao getInstance() {
		return INSTANCE;
	}

	/** 视频的播放地址，按 seq 排序 */
	public List<Url> getUrlsByVideoId(String wid) {
		try {
			return getDao(Url.class).queryBuilder().orderBy("seq", true)
					.where().eq("wid", new SelectArg(wid)).query();
		} catch (SQLException e) {
			LogUtil.e(e);
			return new ArrayList<Url>();
		}
	}

	/** 用 urls 替换该视频已存的播放地址 */
	public void saveUrls(final String wid, final List<String> urls) {
		try {
			final Dao<Url, Object> dao = getDao(Url.class);
			dao.callBatchTasks(new Callable<Void>() {
				@Override
				public Void call() throws Exception {
					DeleteBuilder<Url, Object> db = dao.deleteBuilder();
					db.where().eq("wid", new SelectArg(wid));
					db.delete();
					for (int i = 0; i < urls.size(); i++) {
						dao.create(new Url(wid, urls.get(i), i));
					}
					return null;
				}
			});
		} catch (Exception e) {
			LogUtil.e(e);
		}
	}
}
