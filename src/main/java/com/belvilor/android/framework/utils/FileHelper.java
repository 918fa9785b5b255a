package com.belvilor.android.framework.utils;

import android.os.Environment;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 本地文件：视频分段命名为 "<wid>_<n>.mp4"，n 从 0 起
 */
public class FileHelper {
	private static final String ROOT = "SquareDance";

	public static String getRootDirectory() {
		return mkdirs(new File(Environment.getExternalStorageDirectory(), ROOT));
	}

	public static String getOfflineDir() {
		return mkdirs(new File(getRootDirectory(), "offline"));
	}

	public static String getRealDownloadsDir() {
		return mkdirs(new File(getRootDirectory(), "downloads"));
	}

	public static String getPreviewDir() {
		return mkdirs(new File(getRootDirectory(), "preview"));
	}

	/** 离线或下载目录里有该视频 */
	public static boolean downloadVideo(String wid) {
		return getVideoExistsDir(wid) != null;
	}

	public static boolean downloadOfflineVideo(String wid) {
		return !getVideoSegments(wid, getOfflineDir()).isEmpty();
	}

	public static boolean downloadRealDownVideo(String wid) {
		return !getVideoSegments(wid, getRealDownloadsDir()).isEmpty();
	}

	/** 存有该视频的目录(先下载目录后离线目录)，都没有时为 null */
	public static String getVideoExistsDir(String wid) {
		if (downloadRealDownVideo(wid)) {
			return getRealDownloadsDir();
		}
		return downloadOfflineVideo(wid) ? getOfflineDir() : null;
	}

	/** dir 下该视频的分段，按序号排序 */
	public static List<File> getVideoSegments(String wid, String dir) {
		List<File> segments = new ArrayList<File>();
		File[] files = dir == null ? null : new File(dir).listFiles();
		if (files == null) {
			return segments;
		}
		final Pattern pattern = Pattern.compile(Pattern.quote(wid) + "_(\\d+)\\.mp4");
		for (File file : files) {
			if (file.isFile() && pattern.matcher(file.getName()).matches()) {
				segments.add(file);
			}
		}
		Collections.sort(segments, new Comparator<File>() {
			@Override
			public int compare(File lhs, File rhs) {
				return Long.compare(seq(lhs), seq(rhs));
			}

			private long seq(File f) {
				Matcher m = pattern.matcher(f.getName());
				m.matches();
				return Long.parseLong(m.group(1));
			}
		});
		return segments;
	}

	public static void deleteVideoForDir(String wid, String dir) {
		for (File file : getVideoSegments(wid, dir)) {
			if (!file.delete()) {
				LogUtil.d("delete failed: " + file);
			}
		}
	}

	private static String mkdirs(File dir) {
		if (!dir.isDirectory() && !dir.mkdirs()) {
			LogUtil.d("mkdirs failed: " + dir);
		}
		return dir.getAbsolutePath();
	}
}
