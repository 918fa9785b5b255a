// Stands in for Vitamio's io.vov.vitamio.MediaPlayer: a renderer without decoding. It reads its sources (a file
// path, file:// or http(s):// URL; segments in order) on a background thread and reports on the main thread:
// BUFFERING_START, the percent read, BUFFERING_END, then prepared, or onError(MEDIA_ERROR_UNKNOWN,
// MEDIA_ERROR_IO) when a source can't be read. The duration is the number of bytes read, in ms. While playing,
// the position follows SystemClock.uptimeMillis() at the playback speed; at the duration it completes.
package io.vov.vitamio;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

public class MediaPlayer {
	public static final int MEDIA_ERROR_UNKNOWN = 1;
	public static final int MEDIA_ERROR_IO = -1004;
	public static final int MEDIA_INFO_BUFFERING_START = 701;
	public static final int MEDIA_INFO_BUFFERING_END = 702;

	public interface OnPreparedListener {
		void onPrepared(MediaPlayer mp);
	}

	public interface OnCompletionListener {
		void onCompletion(MediaPlayer mp);
	}

	public interface OnErrorListener {
		boolean onError(MediaPlayer mp, int what, int extra);
	}

	public interface OnBufferingUpdateListener {
		void onBufferingUpdate(MediaPlayer mp, int percent);
	}

	public interface OnInfoListener {
		boolean onInfo(MediaPlayer mp, int what, int extra);
	}

	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private final Runnable mEnd = this::complete;
	private OnPreparedListener mOnPrepared;
	private OnCompletionListener mOnCompletion;
	private OnErrorListener mOnError;
	private OnBufferingUpdateListener mOnBufferingUpdate;
	private OnInfoListener mOnInfo;
	private int mBufferSize = 8 * 1024;
	// Each open or reset starts a new source; reports of an older one are dropped.
	private volatile int mSource;
	private boolean mBuffering, mPrepared, mStartWhenPrepared;
	private long mDuration, mBase, mStartedAt = -1;
	private float mSpeed = 1f;

	public void setOnPreparedListener(OnPreparedListener l) {
		mOnPrepared = l;
	}

	public void setOnCompletionListener(OnCompletionListener l) {
		mOnCompletion = l;
	}

	public void setOnErrorListener(OnErrorListener l) {
		mOnError = l;
	}

	public void setOnBufferingUpdateListener(OnBufferingUpdateListener l) {
		mOnBufferingUpdate = l;
	}

	public void setOnInfoListener(OnInfoListener l) {
		mOnInfo = l;
	}

	/** Size of each read, so the percent is reported about once per buffer. */
	public void setBufferSize(int size) {
		mBufferSize = size;
	}

	/** Resets, then reads the sources in the background and prepares. */
	public void open(final String... sources) {
		reset();
		mBuffering = true;
		final int source = mSource;
		final int bufferSize = mBufferSize;
		new Thread(() -> load(source, sources, bufferSize), "vitamio-stand-in").start();
	}

	private void load(int source, String[] sources, int bufferSize) {
		post(source, () -> {
			if (mOnInfo != null) mOnInfo.onInfo(this, MEDIA_INFO_BUFFERING_START, 0);
		});
		byte[] buffer = new byte[bufferSize];
		long total = 0;
		int reported = -1;
		try {
			for (int i = 0; i < sources.length; i++) {
				String path = sources[i];
				URLConnection connection = (path.contains("://") ? new URL(path) : new File(path).toURI().toURL()).openConnection();
				if (connection instanceof HttpURLConnection && ((HttpURLConnection) connection).getResponseCode() / 100 != 2) {
					throw new IOException("HTTP " + ((HttpURLConnection) connection).getResponseCode() + " " + path);
				}
				try (InputStream in = connection.getInputStream()) {
					long length = connection.getContentLengthLong();
					long read = 0;
					for (int n; (n = in.read(buffer)) != -1; ) {
						if (source != mSource) {
							return;
						}
						read += n;
						final int percent = (int) ((i + (length > 0 ? Math.min(1.0, (double) read / length) : 0)) * 100 / sources.length);
						if (percent != reported) {
							reported = percent;
							post(source, () -> {
								if (mOnBufferingUpdate != null) mOnBufferingUpdate.onBufferingUpdate(this, percent);
							});
						}
					}
					total += read;
				}
			}
		} catch (IOException e) {
			post(source, () -> {
				mBuffering = false;
				mStartWhenPrepared = false;
				if (mOnError != null) mOnError.onError(this, MEDIA_ERROR_UNKNOWN, MEDIA_ERROR_IO);
			});
			return;
		}
		final long duration = total;
		post(source, () -> {
			if (mOnInfo != null) mOnInfo.onInfo(this, MEDIA_INFO_BUFFERING_END, 0);
			mBuffering = false;
			mPrepared = true;
			mDuration = duration;
			if (mOnPrepared != null) mOnPrepared.onPrepared(this);
			if (mStartWhenPrepared) start();
		});
	}

	private void post(final int source, final Runnable report) {
		mHandler.post(() -> {
			if (source == mSource) report.run();
		});
	}

	/** Before prepared (while reading) it starts once prepared; at the end it starts over. */
	public void start() {
		if (!mPrepared) {
			mStartWhenPrepared = mBuffering;
			return;
		}
		if (mStartedAt < 0) {
			if (mBase >= mDuration) mBase = 0;
			mStartedAt = SystemClock.uptimeMillis();
		}
		scheduleEnd();
	}

	public void pause() {
		mStartWhenPrepared = false;
		rebase();
		mStartedAt = -1;
		mHandler.removeCallbacks(mEnd);
	}

	public void seekTo(long msec) {
		rebase();
		mBase = Math.max(0, Math.min(msec, mDuration));
		scheduleEnd();
	}

	public void setPlaybackSpeed(float speed) {
		rebase();
		mSpeed = speed;
		scheduleEnd();
	}

	public boolean isPlaying() {
		return mStartedAt >= 0;
	}

	public boolean isBuffering() {
		return mBuffering;
	}

	public long getCurrentPosition() {
		return mStartedAt < 0 ? mBase : Math.min(mDuration, mBase + (long) ((SystemClock.uptimeMillis() - mStartedAt) * mSpeed));
	}

	public long getDuration() {
		return mDuration;
	}

	/** Stops reading and playing and forgets the source. */
	public void reset() {
		mSource++;
		mHandler.removeCallbacks(mEnd);
		mBuffering = mPrepared = mStartWhenPrepared = false;
		mDuration = mBase = 0;
		mStartedAt = -1;
		mSpeed = 1f;
	}

	// Moves the base to the current position, so a new speed or seek counts from now.
	private void rebase() {
		mBase = getCurrentPosition();
		if (mStartedAt >= 0) mStartedAt = SystemClock.uptimeMillis();
	}

	private void scheduleEnd() {
		mHandler.removeCallbacks(mEnd);
		if (mStartedAt >= 0) mHandler.postDelayed(mEnd, (long) Math.ceil((mDuration - getCurrentPosition()) / mSpeed));
	}

	private void complete() {
		mBase = mDuration;
		mStartedAt = -1;
		if (mOnCompletion != null) mOnCompletion.onCompletion(this);
	}
}
