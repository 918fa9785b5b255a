/*
 * Shows each suggestion in a reused TextView and colors every case-insensitive occurrence of the
 * keyword with the main color. setKeyword takes effect only when rows are next bound, so the list
 * must be refreshed after changing it.
 */
package com.belvilor.android.tv_vertical_squaredance.ui.adapters;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belvilor.android.tv_vertical_squaredance.R;

/**
 * 搜索提示词列表, 提示词里的关键词(不分大小写)高亮.
 */
public class SearchGuessAdapter extends AbsListAdapter<String> {
	private String mKeyword;

	public SearchGuessAdapter(Context context) {
		super(context);
	}

	public void setKeyword(String keyword) {
		mKeyword = keyword;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView itemTv = convertView == null
				? (TextView) mInflater.inflate(R.layout.list_item_search_keyword, parent, false) : (TextView) convertView;
		String text = getList().get(position);
		SpannableString span = new SpannableString(text);
		// Guards the loop as well: with an empty key, indexOf would keep returning the same index
		// and never advance.
		if (!TextUtils.isEmpty(mKeyword)) {
			String lower = text.toLowerCase();
			String key = mKeyword.toLowerCase();
			int color = mContext.getResources().getColor(R.color.main_color);
			// Each search starts after the previous match, so matches never overlap: key aa in
			// aaaa colors 0 to 2 and 2 to 4.
			for (int i = lower.indexOf(key); i >= 0; i = lower.indexOf(key, i + key.length())) {
				span.setSpan(new ForegroundColorSpan(color), i, i + key.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
		}
		itemTv.setText(span);
		return itemTv;
	}
}
