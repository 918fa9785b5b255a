/*
 * Shows each string as one row; the row layout's root must be a TextView, because getView casts
 * the view directly.
 */
package com.belvilor.android.tv_vertical_squaredance.ui.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belvilor.android.tv_vertical_squaredance.R;

/**
 * One line of text per row (menu actions, names).
 */
public class VideoActionAdapter extends AbsListAdapter<String> {

	public VideoActionAdapter(Context context) {
		super(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.list_item_video_action, parent, false);
		}
		((TextView) convertView).setText(getList().get(position));
		return convertView;
	}
}
