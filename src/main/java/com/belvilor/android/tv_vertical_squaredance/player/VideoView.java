/*
 * Extends the Vitamio video view with fixed-size seek steps for forward and backward and a popup
 * that shows the new time above the seek bar. setMediaController must be called first, because
 * forward and backward use the stored controller both to show it and to read its seek bar. The
 * popup is built on the first seek and then reused, being dismissed and shown again on each step
 * so it follows the bar's progress.
 */
package com.belvilor.android.tv_vertical_squaredance.player;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import com.belvilor.android.framework.utils.LogUtil;
import com.belvilor.android.framework.utils.ScreenUtil;
import com.belvilor.android.tv_vertical_squaredance.R;

import io.vov.vitamio.utils.StringUtils;

public class VideoView extends io.vov.vitamio.widget.VideoView{
	private static final int MIN_SCRUB_TIME = 3000;
	private static final int SCRUB_SEGMENT_DIVISOR = 30;
	private MediaController mMediaController;
	private PopupWindow mForwordPw;

	public VideoView(Context context) {
		super(context);
	}

	public VideoView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public VideoView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	@Override
	public void setMediaController(io.vov.vitamio.widget.MediaController controller) {
		super.setMediaController(controller);
		// The controller must be this package's MediaController, or the cast fails; it is then
		// handed this view through setVideoView.
		mMediaController = (MediaController) controller;
		mMediaController.setVideoView(this);
	}
	
	/** 初始pw */
	private void initPw() {
		if (mForwordPw == null) {
			View forwardView = LayoutInflater.from(getContext()).inflate(R.layout.include_play_forward, null);
			mForwordPw = new PopupWindow(forwardView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, false);
			// The empty ColorDrawable background works together with setOutsideTouchable so the
			// popup reacts to touches outside it.
			mForwordPw.setBackgroundDrawable(new ColorDrawable());
			mForwordPw.setOutsideTouchable(true);
		}
	}
	
	public void hiddenForwardPw(){
		if(mForwordPw != null && mForwordPw.isShowing()){
			mForwordPw.dismiss();
		}
	}
	
	/**
	 * The step is a thirtieth of the duration with a 3000 ms floor: a 3600000 ms video gives
	 * 120000, while a 60000 ms one gives 2000, raised to 3000.
	 */
	private int getSeekDelta() {
		long duration = getDuration();
		int delta = (int) (duration / SCRUB_SEGMENT_DIVISOR);
		if (delta < MIN_SCRUB_TIME) {
			delta = MIN_SCRUB_TIME;
		}
		return delta;
	}

	public void forward() {
		initPw();
		mMediaController.show();
		long position = getCurrentPosition();
		position += getSeekDelta();
		// A step that would reach or pass the end is skipped rather than clamped, so near the end
		// no seek happens, though the popup still appears.
		if (position < getDuration()) {
			seekTo(position);
		}

		SeekBar playSeekBar = mMediaController.getSeekBar();
		// Progress is read as out of 1000 and scaled across the screen width less 33dp; a 1000 px
		// span at progress 250 puts the popup 250 px from the left.
		int maxWidth = ScreenUtil.getRtScreenWidth(getContext()) - ScreenUtil.dip2px(getContext(), 33);
		int forward = (playSeekBar.getProgress() * maxWidth) / 1000;
		LogUtil.d("--------forward: " + forward);
		// A popup that is already showing does not move, so it is shown again at the new offset.
		hiddenForwardPw();
		
		((ImageView)mForwordPw.getContentView().findViewById(R.id.play_forward_iv)).setImageResource(R.drawable.play_speedup_icon);
		((TextView)mForwordPw.getContentView().findViewById(R.id.play_forward_tv)).setText(StringUtils.generateTime(getCurrentPosition()));
		// With LEFT and BOTTOM gravity the offsets count from the window's bottom-left corner, so
		// the popup sits 40dp above the bottom edge.
		mForwordPw.showAtLocation(mMediaController.getSeekBar(), Gravity.LEFT | Gravity.BOTTOM, forward, ScreenUtil.dip2px(getContext(), 40.f));
	}

	public void backward() {
		initPw();
		mMediaController.show();
		long position = getCurrentPosition();
		position -= getSeekDelta();
		// Only targets above 0 are sought; a step that would reach 0 or below is skipped instead
		// of jumping to the start.
		if (position > 0) {
			seekTo(position);
		}
		
		int maxWidth = ScreenUtil.getRtScreenWidth(getContext()) - ScreenUtil.dip2px(getContext(), 33);
		SeekBar playSeekBar = mMediaController.getSeekBar();
		int forward = (playSeekBar.getProgress() * maxWidth) / 1000;
		LogUtil.d("--------forward: " + forward);
		hiddenForwardPw();
		
		((TextView)mForwordPw.getContentView().findViewById(R.id.play_forward_tv)).setText(StringUtils.generateTime(getCurrentPosition()));
		((ImageView)mForwordPw.getContentView().findViewById(R.id.play_forward_iv)).setImageResource(R.drawable.play_rewinddown_icon);
		// Same placement as forward; only the icon differs, showing rewind.
		mForwordPw.showAtLocation(mMediaController.getSeekBar(), Gravity.LEFT | Gravity.BOTTOM, forward, ScreenUtil.dip2px(getContext(), 40.f));
	}
}
