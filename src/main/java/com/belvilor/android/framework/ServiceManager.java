package com.belvilor.android.framework;

import android.content.Context;

import com.belvilor.android.framework.store.DBHelper;

public class ServiceManager {
	private static Context sContext;
	private static NetworkService sNetworkService;

	/** 设置应用上下文，并重置与上下文绑定的单例(数据库) */
	public static synchronized void setContext(Context appCtx) {
		sContext = appCtx;
		DBHelper.reset();
	}

	public static Context getContext() {
		return sContext;
	}

	public static synchronized NetworkService getNetworkService() {
		if (sNetworkService == null) {
			sNetworkService = new NetworkService();
		}
		return sNetworkService;
	}
}
