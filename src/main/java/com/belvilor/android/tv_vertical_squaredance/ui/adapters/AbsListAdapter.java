/*
 * Keeps an adapter's items in mList and answers count, item and id from it, so subclasses supply
 * only the row views. setList with a list keeps the caller's object, while setList with an array
 * and clean each make a fresh list. None of these setters call notifyDataSetChanged, so callers
 * must.
 */
package com.belvilor.android.tv_vertical_squaredance.ui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * BaseAdapter over a list; subclasses only implement getView.
 */
public abstract class AbsListAdapter<T> extends BaseAdapter {
	protected Context mContext;
	protected LayoutInflater mInflater;
	private List<T> mList = new ArrayList<T>();

	public AbsListAdapter(Context context) {
		mContext = context;
		mInflater = LayoutInflater.from(context);
	}

	public List<T> getList() {
		return mList;
	}

	/** Keeps the given list object, so removing from getList() changes the caller's list too. */
	@SuppressWarnings("unchecked")
	public void setList(List<? extends T> list) {
		mList = (List<T>) list;
	}

	public void setList(T[] array) {
		// Copied into an ArrayList because Arrays.asList is fixed-size, and removing through
		// getList() would throw.
		mList = new ArrayList<T>(Arrays.asList(array));
	}

	public void clean() {
		mList = new ArrayList<T>();
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public T getItem(int position) {
		// Out-of-range positions return null instead of throwing.
		return position >= 0 && position < mList.size() ? mList.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		// Ids are just positions, so an item's id changes when items before it are added or
		// removed.
		return position;
	}
}
