package com.belvilor.android.framework.store.dao;

import com.belvilor.android.framework.store.DBHelper;
import com.belvilor.android.framework.utils.LogUtil;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.SelectArg;

import java.sql.SQLException;

/**
 * DAO 基类：每次都从当前的 DBHelper 取 Dao
 */
public abstract class BaseDao {

	@SuppressWarnings("unchecked")
	protected <T> Dao<T, Object> getDao(Class<T> clazz) throws SQLException {
		return (Dao<T, Object>) DBHelper.getHelper().getDao(clazz);
	}

	@SuppressWarnings("unchecked")
	private <T> Dao<T, Object> daoOf(T obj) throws SQLException {
		return getDao((Class<T>) obj.getClass());
	}

	/** column = value 的第一条，没有时为 null */
	public <T> T getForEq(Class<T> clazz, String column, Object value) {
		try {
			return getDao(clazz).queryBuilder().where().eq(column, new SelectArg(value)).queryForFirst();
		} catch (SQLException e) {
			LogUtil.e(e);
			return null;
		}
	}

	/** 按主键新建或更新 */
	public <T> void save(T obj) {
		try {
			daoOf(obj).createOrUpdate(obj);
		} catch (SQLException e) {
			LogUtil.e(e);
		}
	}

	public <T> void update(T obj) {
		try {
			daoOf(obj).update(obj);
		} catch (SQLException e) {
			LogUtil.e(e);
		}
	}

	public <T> void delete(T obj) {
		try {
			daoOf(obj).delete(obj);
		} catch (SQLException e) {
			LogUtil.e(e);
		}
	}
}
