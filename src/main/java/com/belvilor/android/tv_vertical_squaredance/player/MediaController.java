package com.belvilor.android.tv_vertical_squaredance.player;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;

import com.belvilor.android.tv_vertical_squaredance.R;

import io.vov.vitamio.utils.StringUtils;
import io.vov.vitamio.widget.VideoView;

/**
 * 播放控制栏：片名、播放/暂停、进度条(0~1000)与时间。显示期间每500ms刷新进度，3秒后自动隐藏，setAlongShow(true)时常显。
 */
public class MediaController extends io.vov.vitamio.widget.MediaController implements View.OnClickListener,
		SeekBar.OnSeekBarChangeListener {
	private static final int PROGRESS_MAX = 1000;
	private static final int PROGRESS_INTERVAL = 500;

	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private final Runnable mProgressUpdater = new Runnable() {
		@Override
		public void run() {
			updateProgress();
			if (isShowing()) {
				mHandler.postDelayed(this, PROGRESS_INTERVAL);
			}
		}
	};
	private final Button mPauseButton;
	private final SeekBar mSeekBar;
	private final TextView mCurrentTime;
	private final TextView mTotalTime;
	private VideoView mVideoView;
	private boolean mAlongShow;
	private boolean mSliping;

	public MediaController(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(R.layout.mediacontroller, this);
		mFileNameView = (TextView) findViewById(R.id.mediacontroller_file_name);
		mPauseButton = (Button) findViewById(R.id.mediacontroller_play_pause);
		mSeekBar = (SeekBar) findViewById(R.id.mediacontroller_seekbar);
		mCurrentTime = (TextView) findViewById(R.id.mediacontroller_time_current);
		mTotalTime = (TextView) findViewById(R.id.mediacontroller_time_total);
		mSeekBar.setMax(PROGRESS_MAX);
		mPauseButton.setOnClickListener(this);
		mSeekBar.setOnSeekBarChangeListener(this);
		updatePausePlay();
	}

	public void setVideoView(VideoView videoView) {
		mVideoView = videoView;
	}

	/** true: 之后的显示不再自动隐藏（直到hide） */
	public void setAlongShow(boolean alongShow) {
		mAlongShow = alongShow;
	}

	/** true: 用户正在拖动进度条，刷新时不移动进度条 */
	public void setSliping(boolean sliping) {
		mSliping = sliping;
	}

	public SeekBar getSeekBar() {
		return mSeekBar;
	}

	public View getPauseButton() {
		return mPauseButton;
	}

	@Override
	public void show(int timeout) {
		super.show(mAlongShow ? 0 : timeout);
		mHandler.removeCallbacks(mProgressUpdater);
		mProgressUpdater.run();
	}

	@Override
	public void hide() {
		super.hide();
		mHandler.removeCallbacks(mProgressUpdater);
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		mHandler.removeCallbacks(mProgressUpdater);
	}

	private void updateProgress() {
		updatePausePlay();
		if (mVideoView == null || mVideoView.getDuration() <= 0) {
			return;
		}
		long position = mVideoView.getCurrentPosition();
		long duration = mVideoView.getDuration();
		if (!mSliping) {
			mSeekBar.setProgress((int) (PROGRESS_MAX * position / duration));
		}
		mCurrentTime.setText(StringUtils.generateTime(position));
		mTotalTime.setText(StringUtils.generateTime(duration));
	}

	private void updatePausePlay() {
		mPauseButton.setText(mVideoView != null && mVideoView.isPlaying() ? "暂停" : "播放");
	}

	@Override
	public void onClick(View v) {
		// 先切换播放状态，再通知监听者（它据此判断是暂停、继续还是重播）
		if (mVideoView != null) {
			if (mVideoView.isPlaying()) {
				mVideoView.pause();
			} else {
				mVideoView.start();
			}
		}
		show();
		notifyPauseStartClick();
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
		setSliping(true);
		show(0);
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		if (mVideoView != null) {
			mVideoView.seekTo(mVideoView.getDuration() * seekBar.getProgress() / PROGRESS_MAX);
		}
		setSliping(false);
		show();
	}
}
