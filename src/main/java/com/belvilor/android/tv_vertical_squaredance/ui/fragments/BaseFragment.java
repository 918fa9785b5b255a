package com.belvilor.android.tv_vertical_squaredance.ui.fragments;

import android.app.Activity;
import android.app.Fragment;

/**
 * The host calls onFragmentResume/onFragmentPause when the fragment is shown or hidden.
 */
public class BaseFragment extends Fragment {
	protected Activity mContext;

	public void onFragmentResume() {
	}

	public void onFragmentPause() {
	}
}
