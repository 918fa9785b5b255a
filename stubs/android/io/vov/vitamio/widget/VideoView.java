// Stands in for Vitamio's io.vov.vitamio.widget.VideoView: a SurfaceView that draws nothing and drives the
// stand-in io.vov.vitamio.MediaPlayer (reading, buffering reports, clock-driven position, completion).
package io.vov.vitamio.widget;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.SurfaceView;

import io.vov.vitamio.MediaPlayer;

public class VideoView extends SurfaceView {
	private final MediaPlayer mPlayer = new MediaPlayer();
	private MediaController mMediaController;

	public VideoView(Context context) {
		super(context);
		setFocusable(true);
	}

	public VideoView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setFocusable(true);
	}

	public VideoView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setFocusable(true);
	}

	public void setVideoURI(Uri uri) {
		mPlayer.open(uri.toString());
	}

	/** Plays the paths one after the other as one video; null clears the source. The stand-in caches nothing in cacheDir. */
	public void setVideoSegments(String[] paths, String cacheDir) {
		if (paths == null) {
			mPlayer.reset();
		} else {
			mPlayer.open(paths);
		}
	}

	public void start() {
		mPlayer.start();
	}

	public void pause() {
		mPlayer.pause();
	}

	public boolean isPlaying() {
		return mPlayer.isPlaying();
	}

	public boolean isBuffering() {
		return mPlayer.isBuffering();
	}

	public void seekTo(long msec) {
		mPlayer.seekTo(msec);
	}

	public long getCurrentPosition() {
		return mPlayer.getCurrentPosition();
	}

	public long getDuration() {
		return mPlayer.getDuration();
	}

	public void stopPlayback() {
		mPlayer.reset();
	}

	/** The stand-in draws no picture, so the pixel format doesn't matter. */
	public void setVideoChroma(int chroma) {
	}

	public void setBufferSize(int bufSize) {
		mPlayer.setBufferSize(bufSize);
	}

	public void setMediaController(MediaController controller) {
		mMediaController = controller;
	}

	public void setOnPreparedListener(MediaPlayer.OnPreparedListener l) {
		mPlayer.setOnPreparedListener(l);
	}

	public void setOnCompletionListener(MediaPlayer.OnCompletionListener l) {
		mPlayer.setOnCompletionListener(l);
	}

	public void setOnErrorListener(MediaPlayer.OnErrorListener l) {
		mPlayer.setOnErrorListener(l);
	}

	public void setOnBufferingUpdateListener(MediaPlayer.OnBufferingUpdateListener l) {
		mPlayer.setOnBufferingUpdateListener(l);
	}

	public void setOnInfoListener(MediaPlayer.OnInfoListener l) {
		mPlayer.setOnInfoListener(l);
	}

	/** OK on the remote brings up the control bar (which takes the focus, so the next OK presses its button). */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (mMediaController != null && (keyCode == KeyEvent.KEYCODE_DPAD_CENTER || keyCode == KeyEvent.KEYCODE_ENTER)) {
			mMediaController.show();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
