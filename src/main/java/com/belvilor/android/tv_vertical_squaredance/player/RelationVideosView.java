/*
 * A Gallery that lists related videos through its own RelationVideosAdapter and, on a click, asks
 * the hosting PlayActivity to play the clicked entry from that list. Every constructor runs init,
 * so spacing, adapter and click listener are set however the view is created.
 */
package com.belvilor.android.tv_vertical_squaredance.player;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Gallery;

import com.belvilor.android.framework.store.model.Video;
import com.belvilor.android.tv_vertical_squaredance.R;
import com.belvilor.android.tv_vertical_squaredance.ui.PlayActivity;

import java.util.List;

public class RelationVideosView extends Gallery implements AdapterView.OnItemClickListener {
	private RelationVideosAdapter mAdapter;

	public RelationVideosView(Context context) {
		super(context);
		init();
	}

	public RelationVideosView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public RelationVideosView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		setSpacing((int) getContext().getResources().getDimension(R.dimen.margin5));
		mAdapter = new RelationVideosAdapter(getContext());
		setAdapter(mAdapter);
		setOnItemClickListener(this);
	}
	
	public void setList(List<Video> videos,int position) {
		// The list is filled only while the adapter is empty; later calls only move the selection,
		// so a different list passed in then is ignored.
		if (mAdapter.getCount() == 0) {
			mAdapter.setList(videos);
			mAdapter.notifyDataSetChanged();
		}
		setSelection(position);
	}

	/**
	 * The view's context must be a PlayActivity, since it is cast to one here.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		((PlayActivity)getContext()).playRelationVideo(mAdapter.getList(), position);
	}

}
