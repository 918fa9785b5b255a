/*
 * Base for the app's activities: once onCreate runs, it keeps the activity itself as mContext, and
 * each concrete page must name a refer string.
 */
package com.belvilor.android.tv_vertical_squaredance.ui;

import android.app.Activity;
import android.os.Bundle;

public abstract class BaseActivity extends Activity {
	protected Activity mContext;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
	}

	/** 统计用的页面来源 */
	public abstract String getRefer();
}
