package com.belvilor.android.framework.store.dao;

public class FavVideoDao extends BaseDao {
	private static final FavVideoDao INSTANCE = new FavVideoDao();

	private FavVideoDao() {}

	public static FavVideoDao getInstance() {
		return INSTANCE;
	}
}
