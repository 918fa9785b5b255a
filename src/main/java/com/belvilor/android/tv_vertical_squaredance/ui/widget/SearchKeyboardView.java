/*
 * An on-screen keyboard: the grid holds the letter keys followed by the number keys, and clicking
 * a key appends it to the shown text. The delete, clear and confirm buttons edit the text or
 * submit it. Every text change goes through changeSearch, which updates the text view and then
 * calls onChange. onSearch fires only for non-empty text, and focus coming in from outside goes to
 * the key grid.
 */
package com.belvilor.android.tv_vertical_squaredance.ui.widget;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belvilor.android.tv_vertical_squaredance.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 屏幕键盘: 字母数字键追加输入, 删除/清空/搜索按钮. 每次输入变化都通知 onChange.
 */
public class SearchKeyboardView extends LinearLayout implements AdapterView.OnItemClickListener, View.OnClickListener {
	private TextView mSearchTv;
	private GridView mKeyboardGv;
	private OnSearchChangeListener mListener;

	public interface OnSearchChangeListener {
		void onChange(CharSequence text);

		void onSearch(CharSequence text);
	}

	public SearchKeyboardView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		// 自身可获焦点(nextFocus 可指向本 view), 焦点交给内部的键和按钮
		setFocusable(true);
		setDescendantFocusability(FOCUS_AFTER_DESCENDANTS);
		LayoutInflater.from(context).inflate(R.layout.include_search_keyboard, this);
		mSearchTv = (TextView) findViewById(R.id.search_keyboard_tv);
		// A mutable ArrayList copy, so the number keys can be added; the list from Arrays.asList
		// alone is fixed-size.
		List<String> keys = new ArrayList<String>(Arrays.asList(getResources().getStringArray(R.array.letters)));
		keys.addAll(Arrays.asList(getResources().getStringArray(R.array.number)));
		mKeyboardGv = (GridView) findViewById(R.id.keyboard_gv);
		mKeyboardGv.setAdapter(new ArrayAdapter<String>(context, R.layout.list_item_search_keyword, keys));
		mKeyboardGv.setOnItemClickListener(this);
		findViewById(R.id.delete_btn).setOnClickListener(this);
		findViewById(R.id.clean_btn).setOnClickListener(this);
		findViewById(R.id.search_confirm_btn).setOnClickListener(this);
	}

	public void setOnSearchChangeListener(OnSearchChangeListener listener) {
		mListener = listener;
	}

	/**
	 * 从外面移入的焦点先落在键盘上
	 */
	@Override
	protected boolean onRequestFocusInDescendants(int direction, Rect previouslyFocusedRect) {
		return mKeyboardGv.requestFocus(direction, previouslyFocusedRect);
	}

	public void changeSearch(CharSequence text) {
		mSearchTv.setText(text);
		if (mListener != null) {
			mListener.onChange(text);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Example: text AB plus key C gives ABC.
		changeSearch(mSearchTv.getText().toString() + parent.getItemAtPosition(position));
	}

	@Override
	public void onClick(View v) {
		// Any clicked view other than delete and clean is treated as the confirm button.
		CharSequence text = mSearchTv.getText();
		// Delete drops the last character, so ABC becomes AB; on empty text it does nothing, and
		// onChange is not called.
		if (v.getId() == R.id.delete_btn) {
			if (text.length() > 0) {
				changeSearch(text.subSequence(0, text.length() - 1));
			}
		} else if (v.getId() == R.id.clean_btn) {
			// Clear calls onChange even when the text is already empty.
			changeSearch("");
		} else if (text.length() > 0 && mListener != null) {
			mListener.onSearch(text);
		}
	}
}
