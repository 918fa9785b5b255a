/*
 * Shows a gallery item's preview state. previewBegin shows the spinner and the progress text for
 * 0, updateLoadingProgress changes that text, and previewPrepared swaps both for the countdown.
 * previewStop returns to the idle state with the default play-button text, and
 * setPreviewCompletion reuses the state text for the replay hint.
 */
package com.belvilor.android.tv_vertical_squaredance.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belvilor.android.tv_vertical_squaredance.R;

/**
 * 画廊项上的预览状态: 加载进度、倒计时、重播提示和播放按钮文字.
 */
public class VideoCtrlAttribute extends RelativeLayout {
	private TextView mTimeCountTv;
	private ProgressBar mLoadingPb;
	private TextView mStateTv;
	private TextView mPlayVideoTv;

	public VideoCtrlAttribute(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(R.layout.include_video_ctrl_attr, this);
		mTimeCountTv = (TextView) findViewById(R.id.tv_time_count);
		mLoadingPb = (ProgressBar) findViewById(R.id.pb_loading);
		mStateTv = (TextView) findViewById(R.id.load_rate);
		mPlayVideoTv = (TextView) findViewById(R.id.tv_play_video);
	}

	public void previewBegin() {
		// Resets first, so a countdown or replay hint left from an earlier preview is hidden.
		previewStop();
		mLoadingPb.setVisibility(VISIBLE);
		mStateTv.setVisibility(VISIBLE);
		updateLoadingProgress(0);
	}

	public void updateLoadingProgress(int progress) {
		mStateTv.setText(getContext().getString(R.string.video_load_progress, progress));
	}

	public void previewPrepared() {
		mLoadingPb.setVisibility(GONE);
		mStateTv.setVisibility(GONE);
		mTimeCountTv.setVisibility(VISIBLE);
	}

	public void setPreviewTimeCount(String count) {
		mTimeCountTv.setText(getContext().getString(R.string.video_time_count, count));
	}

	/**
	 * 回到未预览状态
	 */
	public void previewStop() {
		mLoadingPb.setVisibility(GONE);
		mStateTv.setVisibility(GONE);
		mTimeCountTv.setVisibility(GONE);
		// Also restores the play-button text that setPlayBtnText may have changed.
		mPlayVideoTv.setText(R.string.video_play_video);
	}

	public void previewCompletion() {
		previewStop();
	}

	public void setPreviewCompletion() {
		// Changes only the state text, leaving the spinner and countdown as they were.
		mStateTv.setText(R.string.video_replay_preview);
		mStateTv.setVisibility(VISIBLE);
	}

	public void setPlayBtnText(String text) {
		mPlayVideoTv.setText(text);
	}
}
