package com.belvilor.android.framework.store;

import android.database.sqlite.SQLiteDatabase;

import com.belvilor.android.framework.ServiceManager;
import com.belvilor.android.framework.store.model.Event;
import com.belvilor.android.framework.store.model.FavVideo;
import com.belvilor.android.framework.store.model.HisVideo;
import com.belvilor.android.framework.store.model.KeepVideo;
import com.belvilor.android.framework.store.model.OfflineVideo;
import com.belvilor.android.framework.store.model.Topic;
import com.belvilor.android.framework.store.model.Url;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.DaoManager;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;

/**
 * 数据库：建立各 DAO 使用的表
 */
public class DBHelper extends OrmLiteSqliteOpenHelper {
	private static final String DB_NAME = "squaredance.db";
	private static final int DB_VERSION = 1;
	private static final Class<?>[] TABLES = {FavVideo.class, HisVideo.class, KeepVideo.class,
			OfflineVideo.class, Topic.class, Url.class, Event.class};
	private static DBHelper sHelper;

	private DBHelper() {
		super(ServiceManager.getContext(), DB_NAME, null, DB_VERSION);
	}

	public static synchronized DBHelper getHelper() {
		if (sHelper == null) {
			sHelper = new DBHelper();
		}
		return sHelper;
	}

	/** 上下文变化时关闭旧库，下次使用时按新上下文打开 */
	public static synchronized void reset() {
		if (sHelper != null) {
			sHelper.close();
			sHelper = null;
			DaoManager.clearCache();
		}
	}

	@Override
	public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
		try {
			for (Class<?> table : TABLES) {
				TableUtils.createTableIfNotExists(connectionSource, table);
			}
		} catch (SQLException e) {
			throw new IllegalStateException(e);
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource, int oldVersion, int newVersion) {
		try {
			for (Class<?> table : TABLES) {
				TableUtils.dropTable(connectionSource, table, true);
			}
		} catch (SQLException e) {
			throw new IllegalStateException(e);
		}
		onCreate(database, connectionSource);
	}
}
