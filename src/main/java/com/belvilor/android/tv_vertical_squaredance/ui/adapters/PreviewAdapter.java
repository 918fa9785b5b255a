/*
 * Shows the video item in the preview layout and tags the preview container and control view with
 * the position, for example vd_container_tag3 for row 3, so other code can find them by tag.
 */
package com.belvilor.android.tv_vertical_squaredance.ui.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.belvilor.android.tv_vertical_squaredance.R;

/**
 * 预览画廊的项: 视频项加预览容器和 VideoCtrlAttribute, 二者按 tag + position 查找, 所以每次都重设 tag.
 */
public class PreviewAdapter extends HistoryVideoAdapter {

	public PreviewAdapter(Context context) {
		super(context, R.layout.list_item_pre_video);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = super.getView(position, convertView, parent);
		view.findViewById(R.id.v_video_container).setTag("vd_container_tag" + position);
		view.findViewById(R.id.v_ctrl_attr).setTag("vd_ctrl_attr_tag" + position);
		return view;
	}
}
