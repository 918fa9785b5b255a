/*
 * Builds the two-button tab bar (home and search) and turns focus into selection. Whenever a
 * button gains focus, its index goes to the host through OnArticleSelectedListener; that button is
 * checked and enlarged, and the other is unchecked and reset. The host must be a MainActivity that
 * also implements the listener, since the view and activity callbacks call MainActivity methods.
 */
package com.belvilor.android.tv_vertical_squaredance.ui.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;

import com.belvilor.android.tv_vertical_squaredance.R;
import com.belvilor.android.tv_vertical_squaredance.ui.MainActivity;

public class TabFragment extends BaseFragment implements View.OnKeyListener, View.OnFocusChangeListener {
	/**
	 * Tab positions are indices into ids: 0 is rb_home and 1 is rb_search.
	 */
	public final static int ARTICLE_HOME = 0;
	public final static int ARTICLE_SEARCH = 1;

	private int[] ids = new int[]{R.id.rb_home, R.id.rb_search};
	private RadioButton[] mRadioButtons;
	private OnArticleSelectedListener mListener;

	public TabFragment() {
	}

	// The container Activity must implement this interface so the frag can deliver messages
	public interface OnArticleSelectedListener {
		public void onArticleSelected(int position);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mContext = activity;
		// This makes sure that the container activity has implemented
		// the callback interface. If not, it throws an exception
		try {
			mListener = (OnArticleSelectedListener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString() + " must implement OnArticleSelectedListener");
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		View view = inflater.inflate(R.layout.fragment_tab, container, false);
		initRadioButton(view);
		((MainActivity) mContext).initTabFragments(this, mRadioButtons.length);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		((MainActivity) mContext).initFirstFragment(ARTICLE_HOME);
	}

	@Override
	public boolean onKey(View view, int keyCode, KeyEvent event) {
		return false;
	}

	private void initRadioButton(View view) {
		mRadioButtons = new RadioButton[ids.length];
		// The i-th name labels the i-th button, so the array needs at least ids.length entries.
		String[] namens = getResources().getStringArray(R.array.main_fragment_name);
		for (int i = 0; i < mRadioButtons.length; i++) {
			mRadioButtons[i] = (RadioButton) view.findViewById(ids[i]);
			mRadioButtons[i].setText(namens[i]);
			mRadioButtons[i].setOnFocusChangeListener(this);
		}

		setCheckButton(ARTICLE_HOME);
	}

	/**
	 * Position must be 0 or 1, otherwise the array access throws; when the button gains focus,
	 * onFocusChange also notifies the listener.
	 */
	public void setCheckButton(int position) {
		mRadioButtons[position].setChecked(true);
		mRadioButtons[position].requestFocus();
	}

	@Override
	public void onFocusChange(View view, boolean hasFocus) {
		// Losing focus changes nothing, so the selected tab stays selected until another button
		// gains focus.
		if (hasFocus) {
			for (int i = 0; i < mRadioButtons.length; i++) {
				if (view == mRadioButtons[i]) {
					// The listener is told before the buttons are restyled.
					mListener.onArticleSelected(i);
					mRadioButtons[i].setChecked(true);
					mRadioButtons[i].setTextSize(TypedValue.COMPLEX_UNIT_PX, mContext.getResources().getDimension(R.dimen.text_size_large_big));
				} else {
					mRadioButtons[i].setChecked(false);
					mRadioButtons[i].setTextSize(TypedValue.COMPLEX_UNIT_PX, mContext.getResources().getDimension(R.dimen.text_size_big));
				}
			}
		}
	}
}
