/*
 * Shows one of four load states. setStatus sets this view's own visibility, the progress bar and
 * the tip text together, and stores the state for getStatus. The view starts in the completion
 * state, so it stays hidden until a load begins.
 */
package com.belvilor.android.tv_vertical_squaredance.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.belvilor.android.tv_vertical_squaredance.R;

/**
 * 加载状态: 加载中显示进度圈, 无数据/网络错误显示提示文字, 完成时隐藏自身.
 */
public class LoadStatusView extends FrameLayout {
	public enum Status {STATUS_LOADING, STATUS_COMPLETION, STATUS_EMPTY, STATUS_NET_ERROR}

	private Status mStatus;
	private ProgressBar mLoadingPb;
	private TextView mNoDataTv;

	public LoadStatusView(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(R.layout.include_load_status, this);
		mLoadingPb = (ProgressBar) findViewById(R.id.pb_loading);
		mNoDataTv = (TextView) findViewById(R.id.tv_no_data);
		setStatus(Status.STATUS_COMPLETION);
	}

	public void setStatus(Status status) {
		mStatus = status;
		// Completion hides the whole view; every other state shows it with one child visible, for
		// example loading shows only the progress bar.
		setVisibility(status == Status.STATUS_COMPLETION ? GONE : VISIBLE);
		mLoadingPb.setVisibility(status == Status.STATUS_LOADING ? VISIBLE : GONE);
		boolean tip = status == Status.STATUS_EMPTY || status == Status.STATUS_NET_ERROR;
		mNoDataTv.setVisibility(tip ? VISIBLE : GONE);
		if (tip) {
			// Text is set only when the tip is shown, so a hidden tip keeps its last text.
			mNoDataTv.setText(status == Status.STATUS_EMPTY ? R.string.load_more_empty_tip : R.string.net_error);
		}
	}

	public Status getStatus() {
		return mStatus;
	}
}
