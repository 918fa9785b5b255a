/*
 * Holds the videos Gson parses from a server answer; if the JSON has no datas field, it stays
 * null.
 */
package com.belvilor.android.tv_vertical_squaredance.provider.content;

import com.belvilor.android.framework.store.model.ScanVideo;
import com.google.gson.annotations.Expose;

import java.util.ArrayList;

/** Server answer {"datas":[video...]} */
public class VideoContent {
	@Expose
	public ArrayList<ScanVideo> datas;
}
