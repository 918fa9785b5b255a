package com.belvilor.android.framework.store.dao;

public class KeepVideoDao extends BaseDao {
	private static final KeepVideoDao INSTANCE = new KeepVideoDao();

	private KeepVideoDao() {}

	public static KeepVideoDao getInstance() {
		return INSTANCE;
	}
}
