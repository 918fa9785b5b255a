package com.belvilor.android.framework.store.dao;

public class TopicDao extends BaseDao {
	private static final TopicDao INSTANCE = new TopicDao();

	private TopicDao() {}

	public static TopicDao getInstance() {
		return INSTANCE;
	}
}
