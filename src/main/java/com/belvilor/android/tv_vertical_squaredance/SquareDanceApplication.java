package com.belvilor.android.tv_vertical_squaredance;

import android.app.Application;

import com.belvilor.android.framework.ServiceManager;

public class SquareDanceApplication extends Application {

	@Override
	public void onCreate() {
		super.onCreate();
		ServiceManager.setContext(this);
	}
}
