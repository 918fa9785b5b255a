/*
 * Lays out a keyword list as equal-width, focusable text cells in mLine rows and reports clicks
 * with the cell's index. setLine and setList only store values; render must be called after them
 * to rebuild the children.
 */
package com.belvilor.android.tv_vertical_squaredance.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belvilor.android.tv_vertical_squaredance.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 关键词块: 把关键词平均排成 mLine 行, 每个词可获焦点、可点击.
 */
public class SearchConstantView extends LinearLayout implements View.OnClickListener {
	private int mLine = 1;
	private List<String> mList = new ArrayList<String>();
	private OnItemClickListener mListener;

	public interface OnItemClickListener {
		void onItemClick(View parentView, View itemView, int position);
	}

	public SearchConstantView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
	}

	public void setLine(int line) {
		mLine = line;
	}

	public void setList(List<String> list) {
		mList = list;
	}

	public List<String> getList() {
		return mList;
	}

	public void setOnItemClickListener(OnItemClickListener listener) {
		mListener = listener;
	}

	/**
	 * 按列表重建子 view; 每行 ceil(size / line) 个词, 下标存在 tag 里.
	 */
	public void render() {
		// Old rows are removed first, so repeated render calls don't stack.
		removeAllViews();
		// Ceiling division: 10 words on 3 lines gives 4 columns and rows of 4, 4 and 2; 3 words on
		// 5 lines gives 1 column and only 3 rows; a line count of zero divides by zero.
		int columns = (mList.size() + mLine - 1) / mLine;
		int margin = getResources().getDimensionPixelSize(R.dimen.margin5);
		LinearLayout row = null;
		for (int i = 0; i < mList.size(); i++) {
			if (i % columns == 0) {
				row = new LinearLayout(getContext());
				// The weight sum equals the column count, so cells in a short last row keep the
				// same width instead of stretching.
				row.setWeightSum(columns);
				addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
			}
			TextView itemTv = (TextView) LayoutInflater.from(getContext()).inflate(R.layout.list_item_search_keyword, row, false);
			itemTv.setText(mList.get(i));
			// onClick reads this index back as the reported position.
			itemTv.setTag(i);
			itemTv.setFocusable(true);
			itemTv.setBackgroundResource(R.drawable.bg_search_constant_key);
			itemTv.setOnClickListener(this);
			LayoutParams lp = new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1);
			lp.setMargins(margin, margin, margin, margin);
			row.addView(itemTv, lp);
		}
	}

	@Override
	public void onClick(View v) {
		if (mListener != null) {
			mListener.onItemClick(this, v, (Integer) v.getTag());
		}
	}
}
