/*
 * Splash screen that opens MainActivity only after both a fixed 2000 ms delay and the background
 * initialisation have finished. onCreate posts a delayed timer message and starts a worker thread
 * that initialises Vitamio and Settings and then posts its own message, and both messages go
 * through one handler. The first message to arrive only sets inited and the second calls
 * stopActivity, so whichever finishes last triggers the switch.
 */
package com.belvilor.android.tv_vertical_squaredance.ui;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.umeng.analytics.MobclickAgent;
import com.belvilor.android.framework.Config;
import com.belvilor.android.framework.analytics.Analytics;
import com.belvilor.android.framework.utils.PrefsUtil;
import com.belvilor.android.tv_vertical_squaredance.R;
import com.belvilor.android.tv_vertical_squaredance.config.Constants;
import com.belvilor.android.tv_vertical_squaredance.config.Settings;

import io.vov.vitamio.Vitamio;

public class LaunchActivity extends BaseActivity {

	private static final int INIT_STOP_TIMED_MSG_ID = 1;
	private static final int INIT_STOP_INITED_MSG_ID = 2;
	private static final int INIT_TIME = 2000;
	/**
	 * Set by the first of the two stop messages and only read or written on the main thread inside
	 * mHandler.
	 */
	private boolean inited;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_launch);
		mHandler.sendEmptyMessageDelayed(INIT_STOP_TIMED_MSG_ID, INIT_TIME);
		init();
		Analytics.getInstance().event("lh");
		Analytics.getInstance().flush();
	}

	private Handler mHandler = new Handler() {

		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case INIT_STOP_TIMED_MSG_ID:
			case INIT_STOP_INITED_MSG_ID:
				stopMsg();
				break;
			}
		};

		private void stopMsg() {
			if (inited) {
				stopActivity();
			} else {
				inited = true;
			}
		}
	};

	private void init() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				Vitamio.initialize(getApplicationContext());
				Settings.sysInit();
				mHandler.sendEmptyMessage(INIT_STOP_INITED_MSG_ID);
				int launchCount = PrefsUtil.getIntPrefs(Constants.FLAG_APP_LAUNCH_COUNT, 0);
				// The launch count is bumped after the stop message is posted, so it may be saved
				// after the main page has already opened.
				PrefsUtil.saveIntPrefs(Constants.FLAG_APP_LAUNCH_COUNT, ++launchCount);
			}
		}).start();
		
		/** 友盟统计 */
		MobclickAgent.onResume(this, getString(R.string.umeng_appid), Config.PARTNER_ID);
	}

	/**
	 * 启动主页
	 */
	private void stopActivity() {
		// After Back has closed the launch screen, the main page is not opened.
		if (isFinishing()) {
			return;
		}
		MainActivity.invoke(this);
		finish();
	}

	@Override
	public String getRefer() {
		return "plaunch";
	}
}
