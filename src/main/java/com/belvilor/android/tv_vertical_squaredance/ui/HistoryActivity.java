/*
 * Shows the stored watch history in a grid and opens playback on a click. onCreate inflates the
 * layout, builds the adapter and fills it synchronously from HisVideoDao with an empty title
 * filter. It then attaches the click listener. The Menu key passes the selected video and the
 * adapter to mAction's action dialog. A click passes the whole adapter list and the clicked
 * position to PlayActivity.
 */
package com.belvilor.android.tv_vertical_squaredance.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import com.belvilor.android.framework.store.dao.HisVideoDao;
import com.belvilor.android.framework.store.model.Video;
import com.belvilor.android.tv_vertical_squaredance.R;
import com.belvilor.android.tv_vertical_squaredance.ui.adapters.HistoryVideoAdapter;
import com.belvilor.android.tv_vertical_squaredance.ui.widget.LoadStatusView;
import com.belvilor.android.tv_vertical_squaredance.ui.widget.twowaygridview.TwoWayAdapterView;
import com.belvilor.android.tv_vertical_squaredance.ui.widget.twowaygridview.TwoWayGridView;

public class HistoryActivity extends ContainerActivity implements TwoWayAdapterView.OnItemClickListener {

	private HistoryVideoAdapter mAdapter;
	private TwoWayGridView mGridView;
	private LoadStatusView mStatusView;

	/**
	 * Passes no extras, because the list is read from the store in onCreate.
	 */
	public static void invoke(Activity activity) {
		Intent intent = new Intent(activity, HistoryActivity.class);
		activity.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_history);
		initView();
		loadData();
		registListener();
	}

	private void initView() {
		setTitleName(getString(R.string.app_my_his));
		setMenuTip("遥控器“菜单”键可删除选中的历史记录");
		mGridView = (TwoWayGridView) findViewById(R.id.video_gv);
		mStatusView = (LoadStatusView) findViewById(R.id.lsv_context);
		mAdapter = new HistoryVideoAdapter(this);
		mGridView.setAdapter(mAdapter);
	}

	private void registListener() {
		mGridView.setOnItemClickListener(this);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The getCount guard keeps the dialog from opening on an empty grid; the key still goes on
		// to super afterwards.
		if (keyCode == KeyEvent.KEYCODE_MENU && mAdapter.getCount() > 0) {
			mAction.showActionDialog((Video) mGridView.getSelectedItem(), mAdapter);
		}
		return super.onKeyDown(keyCode, event);
	}

	private void loadData() {
		mStatusView.setStatus(LoadStatusView.Status.STATUS_LOADING);
		// The query runs on the calling thread, so STATUS_LOADING is replaced by STATUS_COMPLETION
		// within this same call.
		mAdapter.setList(HisVideoDao.getInstance().getVideosForTitleLike("", false));
		mAdapter.notifyDataSetChanged();
		mStatusView.setStatus(LoadStatusView.Status.STATUS_COMPLETION);
	}

	@Override
	public String getRefer() {
		return "phis";
	}

	@Override
	public void onItemClick(TwoWayAdapterView<?> parent, View view, int position, long id) {
		// position indexes the adapter's list, so the player starts at the clicked video.
		PlayActivity.invoke(this, mAdapter.getList(), position);
	}
}
