package com.belvilor.android.tv_vertical_squaredance.config;

import android.util.Pair;

import java.util.ArrayList;
import java.util.List;

/**
 * Query parameters in the order they were appended.
 */
public class ParamBuilder {
	private List<Pair<String, String>> mParams = new ArrayList<Pair<String, String>>();

	public void append(String key, String value) {
		mParams.add(new Pair<String, String>(key, value));
	}

	public void append(String key, int value) {
		append(key, String.valueOf(value));
	}

	public List<Pair<String, String>> getParamList() {
		return mParams;
	}
}
