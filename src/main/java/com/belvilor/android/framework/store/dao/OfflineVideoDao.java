package com.belvilor.android.framework.store.dao;

public class OfflineVideoDao extends BaseDao {
	private static final OfflineVideoDao INSTANCE = new OfflineVideoDao();

	private OfflineVideoDao() {}

	public static OfflineVideoDao getInstance() {
		return INSTANCE;
	}
}
