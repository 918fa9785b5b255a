package com.belvilor.android.framework.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import com.belvilor.android.framework.NetworkService;
import com.belvilor.android.framework.store.model.Video;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ImageUtil {
	private static final ExecutorService EXECUTOR = Executors.newFixedThreadPool(2);

	/** 后台加载视频封面；加载完时 view 已换给别的视频(tag 不同)则不设置 */
	public static void loadVideoImg(Video video, final ImageView view) {
		final String imgUrl = video.imgUrl;
		view.setTag(imgUrl);
		view.setImageDrawable(null);
		if (StringUtil.isNull(imgUrl)) {
			return;
		}
		final Handler handler = new Handler(Looper.getMainLooper());
		EXECUTOR.execute(new Runnable() {
			@Override
			public void run() {
				final Bitmap bitmap = decode(imgUrl);
				if (bitmap != null) {
					handler.post(new Runnable() {
						@Override
						public void run() {
							if (imgUrl.equals(view.getTag())) {
								view.setImageBitmap(bitmap);
							}
						}
					});
				}
			}
		});
	}

	private static Bitmap decode(String imgUrl) {
		HttpURLConnection conn = null;
		try {
			conn = NetworkService.open(imgUrl);
			try (InputStream in = conn.getInputStream()) {
				return BitmapFactory.decodeStream(in);
			}
		} catch (IOException e) {
			LogUtil.e(e);
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
