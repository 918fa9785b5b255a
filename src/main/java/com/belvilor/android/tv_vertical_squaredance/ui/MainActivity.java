/*
 * Hosts the main page: a TabFragment holds the tab buttons while this activity swaps detail
 * fragments in R.id.details. initTabFragments must run before initFirstFragment and
 * onArticleSelected, since both index mFragments. onArticleSelected shows a cached fragment or
 * creates HomeFragment or SearchFragment, then pauses and hides the current one and records the
 * new index. A handler refreshes the date and time every 30 seconds while resumed. Back leaves
 * search for home, and otherwise needs a second press within 2000 ms to exit.
 */
package com.belvilor.android.tv_vertical_squaredance.ui;

import android.app.Activity;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.belvilor.android.framework.analytics.Analytics;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.tv_vertical_squaredance.R;
import com.belvilor.android.tv_vertical_squaredance.ui.fragments.BaseFragment;
import com.belvilor.android.tv_vertical_squaredance.ui.fragments.HomeFragment;
import com.belvilor.android.tv_vertical_squaredance.ui.fragments.SearchFragment;
import com.belvilor.android.tv_vertical_squaredance.ui.fragments.TabFragment;
import com.belvilor.android.tv_vertical_squaredance.update.UpdateUtil;

/**
 * 应用主页面。管理Fragment的切换。
 * 
 */
public class MainActivity extends ContainerActivity implements TabFragment.OnArticleSelectedListener {

	/**
	 * Public so other code can post it to mHandler to move the tab bar to search.
	 */
	public static final int WAHT_SEARCH_REQUEST_TAB = 1001;
	private static final int WAHT_POLL_DATE_TIME = 1000;
	private TabFragment mTabFragment;
	private BaseFragment[] mFragments;
	/**
	 * Index into mFragments of the fragment on screen; 0 until initFirstFragment sets it.
	 */
	private int mCurrentFragment = 0;// 当前位置
	private long mBackPressedTime;
	
	public Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case WAHT_POLL_DATE_TIME:
				refreshDatetime();
				break;
			case WAHT_SEARCH_REQUEST_TAB:
				requestTab(TabFragment.ARTICLE_SEARCH);
				break;
			default:
				break;
			}
		}
	};

	public static void invoke(Activity activity) {
		Intent intent = new Intent(activity, MainActivity.class);
		activity.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Restored tab fragments would not be in mFragments, so a recreated page starts afresh.
		super.onCreate(null);
		// 布局文件
		setContentView(R.layout.activity_main);
		initView();
		UpdateUtil.checkBackgroundDate(this);
	}

	private void initView() {
		setLogoVisiable();
	}

	/** 刷新日期和时间 */
	private void refreshDatetime() {
		setDateTime(System.currentTimeMillis());
		// Reschedules itself, so one call keeps the clock updating every 30 s until onPause
		// removes the pending message.
		mHandler.sendEmptyMessageDelayed(WAHT_POLL_DATE_TIME, 30 * 1000);
	}

	public void initTabFragments(TabFragment tabFragment, int size) {
		this.mTabFragment = tabFragment;
		// 一一放置fragment
		mFragments = new BaseFragment[size];
	}

	public void initFirstFragment(int tab) {
		// 当前fragment 永远只有一个
		if (getFragmentManager().findFragmentById(R.id.details) == null) {
			FragmentTransaction ft = getFragmentManager().beginTransaction();
			BaseFragment fragment = HomeFragment.getInstance();
			mCurrentFragment = tab;
			mFragments[tab] = fragment;
			ft.add(R.id.details, fragment);
			ft.commit();
		}
	}

	public void requestTab(int tab) {
		mTabFragment.setCheckButton(tab);
	}

	@Override
	protected void onResume() {
		super.onResume();
		refreshDatetime();
		// mFragments stays null until initTabFragments has run.
		if (mFragments != null) {
			mFragments[mCurrentFragment].onFragmentResume();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		mHandler.removeMessages(WAHT_POLL_DATE_TIME);
		mFragments[mCurrentFragment].onFragmentPause();
	}

	@Override
	public void onBackPressed() {
		if (mCurrentFragment == TabFragment.ARTICLE_SEARCH) {
			mTabFragment.setCheckButton(TabFragment.ARTICLE_HOME);
		} else {
			/** 退出 逻辑 **/
			if (mBackPressedTime == 0 || System.currentTimeMillis() - mBackPressedTime > 2000) {
				mBackPressedTime = System.currentTimeMillis();
				CommonUtil.showToast(this, "再按一次退出", Toast.LENGTH_SHORT);
			} else {
				finish();
			}
		}
	}
	
	@Override
	protected void onDestroy() {
		Analytics.getInstance().event("et");
		super.onDestroy();
	}

	@Override
	public void onArticleSelected(int currentTab) {
		// Selecting the tab that is already shown does nothing.
		if (mCurrentFragment != currentTab) {
			BaseFragment details = mFragments[currentTab];
			FragmentTransaction ft = getFragmentManager().beginTransaction();
			if (details != null) {
				ft.show(details);
				// Only a cached fragment is resumed here; a newly created one is just added.
				details.onFragmentResume();
			} else {
				switch (currentTab) {
				case TabFragment.ARTICLE_HOME:
					details = HomeFragment.getInstance();
					break;
				case TabFragment.ARTICLE_SEARCH:
					details = SearchFragment.getInstance();
					break;
				default:
					// An unsupported index throws before the transaction is committed, so the
					// current fragment stays shown.
					throw new IllegalArgumentException("this article is unsupport");
				}
				mFragments[currentTab] = details;
				ft.add(R.id.details, details);
			}
			// The old fragment is paused and hidden, not removed, so it stays cached in
			// mFragments. mCurrentFragment still names it until the next line.
			mFragments[mCurrentFragment].onFragmentPause();
			ft.hide(mFragments[mCurrentFragment]);
			mCurrentFragment = currentTab;
			ft.commit();
		}
	}

	@Override
	public String getRefer() {
		String refer = "p";
		// Every index falls to default, so the refer is always "phome".
		switch (mCurrentFragment) {
		default:
			refer += "home";
			break;
		}
		return refer;
	}
}
