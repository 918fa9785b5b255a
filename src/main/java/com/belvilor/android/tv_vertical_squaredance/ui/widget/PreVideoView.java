/*
 * openVideo downloads a video's preview file on a new thread; once a file comes back, it plays in
 * this view on the main thread. Download progress is posted to the main thread and passed to the
 * listener. stopDownload stops the current downloader and clears mDownloader, which both posted
 * callbacks check before acting.
 */
package com.belvilor.android.tv_vertical_squaredance.ui.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.VideoView;

import com.belvilor.android.framework.download.PreviewDownloader;
import com.belvilor.android.framework.store.model.Video;

import java.io.File;

/**
 * 预览视频: 后台下载预览文件(进度回到主线程), 下载完成后在本 view 中播放.
 */
public class PreVideoView extends VideoView {
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private PreviewDownloader mDownloader;
	private PreviewDownloader.OnRreviewDownloadProgress mProgressListener;

	public PreVideoView(Context context) {
		super(context);
	}

	public void setOnReceiveProgress(PreviewDownloader.OnRreviewDownloadProgress listener) {
		mProgressListener = listener;
	}

	public void openVideo(Video video) {
		final PreviewDownloader downloader = new PreviewDownloader(video, new PreviewDownloader.OnRreviewDownloadProgress() {
			@Override
			public void onProgress(final int progress) {
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						if (mDownloader != null && mProgressListener != null) {
							mProgressListener.onProgress(progress);
						}
					}
				});
			}
		});
		// Replacing this reference is what makes an earlier download skip playback, since the
		// completion check below compares identity.
		mDownloader = downloader;
		new Thread(new Runnable() {
			@Override
			public void run() {
				final File file = downloader.download();
				// A null file from download leads to no playback.
				if (file != null) {
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							// stopDownload 之后不再播放
							if (mDownloader == downloader) {
								setVideoPath(file.getAbsolutePath());
								start();
							}
						}
					});
				}
			}
		}).start();
	}

	public void stopDownload() {
		if (mDownloader != null) {
			mDownloader.stop();
			mDownloader = null;
		}
	}
}
