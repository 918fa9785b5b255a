/*
 * Fetches the videos for a value and tab pair from the server and shows them in an auto-playing
 * gallery. onCreate reads both extras, sets up the gallery, starts RequestDataTask and registers
 * listeners. The task builds a GET URL with value, tab and size 40 and parses the reply into
 * VideoContent. It then shows an empty or network-error state, or opens PlayActivity directly when
 * one video comes back, or fills the adapter and selects index 1. Selecting an item plays it in
 * the gallery, and clicking opens PlayActivity on the whole list.
 */
package com.belvilor.android.tv_vertical_squaredance.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;

import com.belvilor.android.framework.store.model.Video;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.JsonUtil;
import com.belvilor.android.framework.utils.NetworkUtil;
import com.belvilor.android.framework.utils.StringUtil;
import com.belvilor.android.tv_vertical_squaredance.R;
import com.belvilor.android.tv_vertical_squaredance.config.ParamBuilder;
import com.belvilor.android.tv_vertical_squaredance.provider.DataLoader;
import com.belvilor.android.tv_vertical_squaredance.provider.WaquAPI;
import com.belvilor.android.tv_vertical_squaredance.provider.content.VideoContent;
import com.belvilor.android.tv_vertical_squaredance.ui.adapters.PreviewAdapter;
import com.belvilor.android.tv_vertical_squaredance.ui.widget.AutoPlayGallery;
import com.belvilor.android.tv_vertical_squaredance.ui.widget.LoadStatusView;

public class PreViewActivity extends ContainerActivity implements AdapterView.OnItemSelectedListener, AdapterView.OnItemClickListener {

	private String mValue;
	private String mContentType;
	private PreviewAdapter mAdapter;
	private AutoPlayGallery mGallery;
	private LoadStatusView mStatusView;
	private VideoContent mVideoContent;

	public static void invoke(Activity activity, String value, String tab) {
		Intent intent = new Intent(activity, PreViewActivity.class);
		intent.putExtra("tab", tab);
		intent.putExtra("value", value);
		activity.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_preview);
		initExtra();
		initView();
		loadData();
		registListener();
	}

	private void initExtra() {
		mValue = getIntent().getStringExtra("value");
		mContentType = getIntent().getStringExtra("tab");
		// finish only schedules the close; onCreate carries on, so the view setup and request
		// still run with these values.
		if (StringUtil.isNull(mValue) || StringUtil.isNull(mContentType)) {
			finish();
		}
	}

	private void initView() {
		setTitleName(mValue);
		setMenuTip(getString(R.string.control_menu_fav_tip));
		mStatusView = (LoadStatusView) findViewById(R.id.lsv_context);
		mGallery = (AutoPlayGallery) findViewById(R.id.preview_gallery);
		mAdapter = new PreviewAdapter(this);
		mGallery.setAdapter(mAdapter);
	}

	private void registListener() {
		mGallery.setOnItemClickListener(this);
		mGallery.setOnItemSelectedListener(this);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Menu on a non-empty gallery opens the action dialog for the selected video, and the key
		// then still goes to super.
		if (event.getKeyCode() == KeyEvent.KEYCODE_MENU && mAdapter.getCount() > 0) {
			mAction.showActionDialog((Video) mGallery.getSelectedItem(), mAdapter);
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public String getRefer() {
		return "preview";
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		// Each selection change, including one made by setSelection after loading, starts playback
		// of that position in the gallery.
		mGallery.playCurrentVideo(position);
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Opens the player at the gallery's selected position rather than the clicked position
		// argument.
		PlayActivity.invoke(mContext, mAdapter.getList(), mGallery.getSelectedItemPosition());
	}

	private void loadData() {
		new RequestDataTask().execute();
	}

	class RequestDataTask extends DataLoader<Void> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			mStatusView.setStatus(LoadStatusView.Status.STATUS_LOADING);
		}

		@Override
		public String getRequestUrl(Void... params) {
			ParamBuilder pb = new ParamBuilder();
			pb.append("value", mValue);
			pb.append("tab", mContentType);
			// Requests a page size of 40 videos.
			pb.append("size", 40);
			return WaquAPI.parseGetUrl(pb.getParamList(), WaquAPI.HOTS_TAB_VIDEO);
		}

		@Override
		public void onDataResponse(String data) {
			// COMPLETION is set first and is then overwritten with EMPTY or NET_ERROR when nothing
			// usable came back.
			mStatusView.setStatus(LoadStatusView.Status.STATUS_COMPLETION);
			mVideoContent = JsonUtil.fromJson(data, VideoContent.class);
			if (mVideoContent == null || CommonUtil.isEmpty(mVideoContent.datas)) {
				// A failed parse or an empty list counts as EMPTY when the device is connected and
				// as NET_ERROR otherwise.
				mStatusView.setStatus(NetworkUtil.isConnected(mContext) ? LoadStatusView.Status.STATUS_EMPTY : LoadStatusView.Status.STATUS_NET_ERROR);
			} else {
				// With exactly one video the player opens and the screen finishes, but the adapter
				// is still filled below because finish does not return.
				if (mVideoContent.datas.size() == 1) {
					PlayActivity.invoke(mContext, mVideoContent.datas, 0);
					finish();
				}
				mAdapter.setList(mVideoContent.datas);
				mAdapter.notifyDataSetChanged();
				// Index 1 is the second video, so with two or more results the gallery starts one
				// item in.
				mGallery.setSelection(1);
			}
		}
	}
}
