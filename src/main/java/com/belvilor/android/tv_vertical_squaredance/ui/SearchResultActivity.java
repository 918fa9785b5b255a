/*
 * Shows search results for one keyword. invoke passes the keyword as an Intent extra, and onCreate
 * saves it to the search history, sets up the grid, then starts RequestDataTask. The task shows a
 * loading state and fetches up to 40 videos from the search endpoint. Back on the main thread it
 * either fills the adapter or picks an empty or network-error status. Clicking a cell opens
 * PlayActivity with the whole result list and the position; the menu key opens the action dialog
 * for the selected video.
 */
package com.belvilor.android.tv_vertical_squaredance.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import com.belvilor.android.framework.store.model.Video;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.JsonUtil;
import com.belvilor.android.framework.utils.NetworkUtil;
import com.belvilor.android.tv_vertical_squaredance.R;
import com.belvilor.android.tv_vertical_squaredance.config.ParamBuilder;
import com.belvilor.android.tv_vertical_squaredance.provider.DataLoader;
import com.belvilor.android.tv_vertical_squaredance.provider.WaquAPI;
import com.belvilor.android.tv_vertical_squaredance.provider.content.VideoContent;
import com.belvilor.android.tv_vertical_squaredance.ui.adapters.HistoryVideoAdapter;
import com.belvilor.android.tv_vertical_squaredance.ui.widget.LoadStatusView;
import com.belvilor.android.tv_vertical_squaredance.ui.widget.twowaygridview.TwoWayAdapterView;
import com.belvilor.android.tv_vertical_squaredance.ui.widget.twowaygridview.TwoWayGridView;
import com.belvilor.android.tv_vertical_squaredance.utils.SearchUtil;

/**
 * 搜索结果：把关键词存入搜索历史，从服务器取结果显示在网格里。
 */
public class SearchResultActivity extends ContainerActivity implements TwoWayAdapterView.OnItemClickListener {

	private String mKeyword;
	private HistoryVideoAdapter mAdapter;
	private TwoWayGridView mGridView;
	private LoadStatusView mStatusView;

	public static void invoke(Activity activity, CharSequence keyword) {
		Intent intent = new Intent(activity, SearchResultActivity.class);
		// toString is needed because the extra is read back with getStringExtra, which returns
		// null for a non-String CharSequence; a null keyword throws here.
		intent.putExtra("keyword", keyword.toString());
		activity.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search_result);
		mKeyword = getIntent().getStringExtra("keyword");
		// Saved before the request, so the keyword enters the history even when the search fails
		// or finds nothing; an empty keyword is ignored by saveKeyWord.
		SearchUtil.saveKeyWord(mKeyword);
		// initView must run before the task starts, because execute calls onPreExecute at once on
		// this thread and it uses mStatusView.
		initView();
		new RequestDataTask().execute(mKeyword);
	}

	private void initView() {
		setTitleName(mKeyword);
		setMenuTip(getString(R.string.control_menu_fav_tip));
		mGridView = (TwoWayGridView) findViewById(R.id.video_gv);
		mStatusView = (LoadStatusView) findViewById(R.id.lsv_context);
		mAdapter = new HistoryVideoAdapter(this);
		mGridView.setAdapter(mAdapter);
		mGridView.setOnItemClickListener(this);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The count check keeps the dialog from opening on an empty grid; the event is still
		// passed to super afterwards, so the default key handling also runs.
		if (keyCode == KeyEvent.KEYCODE_MENU && mAdapter.getCount() > 0) {
			mAction.showActionDialog((Video) mGridView.getSelectedItem(), mAdapter);
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onItemClick(TwoWayAdapterView<?> parent, View view, int position, long id) {
		// Passes the adapter's own list, which is the list object taken from the server answer.
		PlayActivity.invoke(this, mAdapter.getList(), position);
	}

	@Override
	public String getRefer() {
		return "psearchr";
	}

	/**
	 * Inner class, so it reaches this activity's views; DataLoader delivers onDataResponse on the
	 * main thread, with null data when the fetch failed.
	 */
	class RequestDataTask extends DataLoader<String> {
		@Override
		protected void onPreExecute() {
			mStatusView.setStatus(LoadStatusView.Status.STATUS_LOADING);
		}

		@Override
		public String getRequestUrl(String... params) {
			ParamBuilder pb = new ParamBuilder();
			pb.append("q", params[0]);
			pb.append("size", 40);
			return WaquAPI.parseGetUrl(pb.getParamList(), WaquAPI.SEARCH_VIDEO);
		}

		@Override
		public void onDataResponse(String data) {
			// No result while connected is empty; no answer without network is a net error.
			mStatusView.setStatus(LoadStatusView.Status.STATUS_COMPLETION);
			// The completion status above has already hidden the status view; only the failure
			// branch below shows it again.
			VideoContent content = JsonUtil.fromJson(data, VideoContent.class);
			if (content == null || CommonUtil.isEmpty(content.datas)) {
				mStatusView.setStatus(NetworkUtil.isConnected(mContext) ? LoadStatusView.Status.STATUS_EMPTY : LoadStatusView.Status.STATUS_NET_ERROR);
			} else {
				// The adapter keeps this list object itself rather than a copy.
				mAdapter.setList(content.datas);
				mAdapter.notifyDataSetChanged();
				// Focus moves to the grid so remote-control navigation starts on the results.
				mGridView.requestFocus();
			}
		}
	}
}
