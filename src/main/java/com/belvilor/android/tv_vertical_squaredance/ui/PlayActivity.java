/*
 * Playback screen that takes a video list and start position from its Intent and drives a Player.
 * onCreate reads the extras, builds the Player, then posts a delayed message whose handler plays
 * mCurVideos from mCurPosition. playRelationVideo reuses the same handler to switch lists.
 * Lifecycle calls pause and resume the player, and Back first closes the related-video panel.
 * Remote keys toggle that panel or seek backward and forward, and the seek bar is hidden on key
 * release.
 */
package com.belvilor.android.tv_vertical_squaredance.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;

import com.belvilor.android.framework.store.model.Video;
import com.belvilor.android.framework.utils.LogUtil;
import com.belvilor.android.tv_vertical_squaredance.R;
import com.belvilor.android.tv_vertical_squaredance.player.Player;

import java.util.ArrayList;
import java.util.List;

public class PlayActivity extends BaseActivity {

	public List<Video> mCurVideos;
	public Video mCurVideo;
	public int mCurPosition;
	public Player mPlayer;
	// 开始播放当前列表
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			mPlayer.play(mCurVideos, mCurPosition);
		}
	};

	public static void invoke(Activity context, List<? extends Video> videos, int current) {
		Intent intent = new Intent(context, PlayActivity.class);
		// The cast needs an ArrayList, and any other List type throws ClassCastException here.
		intent.putExtra("videos", (ArrayList<? extends Video>) videos);
		intent.putExtra("position", current);
		context.startActivity(intent);
	}

	/**
	 * 播放相关视频
	 * @param list
	 */
	public void playRelationVideo(List<? extends Video> list, int position) {
		// Any failure is logged and playback is not restarted, but fields set before it keep their
		// new values. For a list of 3 and position 5, mCurVideos and mCurPosition change, get
		// throws, and no message is sent.
		try {
			mCurVideos = (List<Video>) list;
			mCurPosition = position;
			mCurVideo = mCurVideos.get(mCurPosition);
			mHandler.sendEmptyMessage(0);
		} catch (Exception e) {
			LogUtil.e(e);
		}
	}

	@Override
	public void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		setContentView(R.layout.activity_play);
		initExtra();
		mPlayer = new Player(this);
		// Playback starts from the handler 100 ms after onCreate rather than within it.
		mHandler.sendEmptyMessageDelayed(0, 100);
	}

	/**
	 * 初始化额外的参数
	 */
	private void initExtra() {
		Intent intent = getIntent();
		mCurPosition = intent.getIntExtra("position", 0);
		mCurVideos = (List<Video>) intent.getSerializableExtra("videos");
		// Throws if the videos extra is missing or the position is outside the list.
		mCurVideo = mCurVideos.get(mCurPosition);
	}

	@Override
	protected void onResume() {
		super.onResume();
		mPlayer.resume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		mPlayer.pause();
	}

	@Override
	public void onBackPressed() {
		if (mPlayer.relationVisiable()) {
			mPlayer.hiddenRelation();
		} else {
			super.onBackPressed();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// This first switch only decides whether the key is one of the five handled ones; all
		// other keys go straight to super.
		boolean support = false;
		switch (keyCode) {
		case KeyEvent.KEYCODE_MENU:
		case KeyEvent.KEYCODE_DPAD_LEFT:
		case KeyEvent.KEYCODE_DPAD_RIGHT:
		case KeyEvent.KEYCODE_DPAD_UP:
		case KeyEvent.KEYCODE_DPAD_DOWN:
			support = true;
			break;
		default:
			support = false;
			break;
		}
		if (!support) {// 不处理
			return super.onKeyDown(keyCode, event);
		}
		switch (keyCode) {
		case KeyEvent.KEYCODE_MENU:
			mPlayer.toggleRelation();
			break;
		case KeyEvent.KEYCODE_DPAD_UP:
		case KeyEvent.KEYCODE_DPAD_DOWN:
			// Up and Down open the related panel only when it is hidden, hiding the media
			// controller first. While the panel is up, Left and Right do not seek.
			if (!mPlayer.relationVisiable()) {
				mPlayer.hiddenMc();
				mPlayer.showRelation();
			}
			break;
		case KeyEvent.KEYCODE_DPAD_LEFT:
			if (!mPlayer.relationVisiable()) {
				mPlayer.backward();
			}
			break;
		case KeyEvent.KEYCODE_DPAD_RIGHT:
			if (!mPlayer.relationVisiable()) {
				mPlayer.forward();
			}
			break;
		}
		// Handled keys still return super's result instead of consuming the event.
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		boolean support = false;
		switch (keyCode) {
		case KeyEvent.KEYCODE_DPAD_LEFT:
		case KeyEvent.KEYCODE_DPAD_RIGHT:
			support = true;
			break;
		default:
			support = false;
			break;
		}
		if (!support) {// 不处理
			return super.onKeyUp(keyCode, event);
		}

		switch (keyCode) {
		case KeyEvent.KEYCODE_DPAD_LEFT:
		case KeyEvent.KEYCODE_DPAD_RIGHT:
			// Releasing Left or Right hides the forward bar, pairing with the backward and forward
			// calls made on key down.
			mPlayer.hiddenForwardBar();
			break;
		}
		return super.onKeyUp(keyCode, event);
	}

	@Override
	public String getRefer() {
		return "pplayb";
	}
}
