package com.belvilor.android.framework.store.dao;

import com.belvilor.android.framework.store.model.Event;
import com.belvilor.android.framework.utils.LogUtil;
import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

public class EventDao extends BaseDao {
	private static final EventDao INSTANCE = new EventDao();

	private EventDao() {}

	public static EventDao getInstance() {
		return INSTANCE;
	}

	/** 已存的全部事件，先发生的在前 */
	public List<Event> getAll() {
		try {
			return getDao(Event.class).queryBuilder().orderBy("id", true).query();
		} catch (SQLException e) {
			LogUtil.e(e);
			return new ArrayList<Event>();
		}
	}

	/** 一个事务里逐条删除 */
	public void delete(final List<Event> events) {
		try {
			final Dao<Event, Object> dao = getDao(Event.class);
			dao.callBatchTasks(new Callable<Void>() {
				@Override
				public Void call() throws Exception {
					for (Event event : events) {
						dao.delete(event);
					}
					return null;
				}
			});
		} catch (Exception e) {
			LogUtil.e(e);
		}
	}
}
