package com.belvilor.android.framework.parser;

import java.util.ArrayList;

/**
 * 解析出的播放地址(分段按顺序)
 */
public class VideoResolu {
	public ArrayList<String> urls = new ArrayList<String>();
}
