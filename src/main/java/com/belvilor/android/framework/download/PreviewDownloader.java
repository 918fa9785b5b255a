package com.belvilor.android.framework.download;

import com.belvilor.android.framework.NetworkService;
import com.belvilor.android.framework.store.model.Video;
import com.belvilor.android.framework.utils.FileHelper;
import com.belvilor.android.framework.utils.LogUtil;
import com.belvilor.android.framework.utils.StringUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;

/**
 * 把视频的预览下载到预览缓存目录
 */
public class PreviewDownloader {

	public interface OnRreviewDownloadProgress {
		void onProgress(int progress);
	}

	private final Video mVideo;
	private final OnRreviewDownloadProgress mListener;
	private volatile boolean mStopped;

	public PreviewDownloader(Video video, OnRreviewDownloadProgress listener) {
		mVideo = video;
		mListener = listener;
	}

	/** 阻塞下载，在调用线程上报进度(0..100)；已缓存时直接返回；停止或失败时为 null */
	public File download() {
		if (StringUtil.isNull(mVideo.preview)) {
			return null;
		}
		File target = new File(FileHelper.getPreviewDir(), mVideo.wid + suffix(mVideo.preview));
		if (target.exists()) {
			progress(100);
			return target;
		}
		File tmp = new File(target.getPath() + ".tmp");
		HttpURLConnection conn = null;
		try {
			conn = NetworkService.open(mVideo.preview);
			long total = conn.getContentLengthLong();
			long done = 0;
			int last = 0;
			progress(0);
			try (InputStream in = conn.getInputStream(); OutputStream out = new FileOutputStream(tmp)) {
				byte[] buf = new byte[8192];
				int n;
				while (!mStopped && (n = in.read(buf)) != -1) {
					out.write(buf, 0, n);
					done += n;
					int percent = total > 0 ? (int) (done * 100 / total) : 0;
					if (percent > last && percent < 100) {
						last = percent;
						progress(percent);
					}
				}
			}
			if (mStopped || !tmp.renameTo(target)) {
				tmp.delete();
				return null;
			}
			progress(100);
			return target;
		} catch (IOException e) {
			LogUtil.e(e);
			tmp.delete();
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	public void stop() {
		mStopped = true;
	}

	private void progress(int progress) {
		if (mListener != null) {
			mListener.onProgress(progress);
		}
	}

	private static String suffix(String url) {
		String path = url.replaceAll("[?#].*$", "");
		int dot = path.lastIndexOf('.');
		return dot > path.lastIndexOf('/') ? path.substring(dot) : ".mp4";
	}
}
