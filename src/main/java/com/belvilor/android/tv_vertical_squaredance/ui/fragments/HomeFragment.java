/*
 * Builds the home page from two name lists, loaded from string arrays, and a history entry.
 * Picking a name opens PreViewActivity with that name and the tab dance or team, depending on
 * which list was clicked. The history text opens HistoryActivity. When the host shows this
 * fragment, onFragmentResume updates the MainActivity frame.
 */
package com.belvilor.android.tv_vertical_squaredance.ui.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.belvilor.android.tv_vertical_squaredance.R;
import com.belvilor.android.tv_vertical_squaredance.ui.HistoryActivity;
import com.belvilor.android.tv_vertical_squaredance.ui.MainActivity;
import com.belvilor.android.tv_vertical_squaredance.ui.PreViewActivity;
import com.belvilor.android.tv_vertical_squaredance.ui.adapters.VideoActionAdapter;

/**
 * 首页：热门舞曲、热门舞队和我的历史。
 */
public class HomeFragment extends BaseFragment implements AdapterView.OnItemClickListener, View.OnClickListener {
	private ListView mDanceLv;

	public static HomeFragment getInstance() {
		return new HomeFragment();
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Stored here because onAttach runs before onCreateView, and initList needs the context
		// for its adapters.
		mContext = activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_home, container, false);
		// Only the dance list is kept, since onItemClick compares against it to tell the two lists
		// apart.
		mDanceLv = initList(view, R.id.hot_dance_list, R.array.name_num_dance);
		initList(view, R.id.hot_dance_team_list, R.array.name_num_danceteam);
		view.findViewById(R.id.my_his_tv).setOnClickListener(this);
		return view;
	}

	private ListView initList(View view, int listId, int arrayId) {
		ListView listView = (ListView) view.findViewById(listId);
		VideoActionAdapter adapter = new VideoActionAdapter(mContext);
		adapter.setList(getResources().getStringArray(arrayId));
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
		return listView;
	}

	/**
	 * Casts mContext to MainActivity, so this fragment works only when MainActivity hosts it.
	 */
	@Override
	public void onFragmentResume() {
		// 首页没有菜单键功能，清掉搜索页留下的提示
		((MainActivity) mContext).setMenuTip("");
		((MainActivity) mContext).setWebSite(mContext.getString(R.string.app_website));
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		String value = (String) parent.getItemAtPosition(position);
		// Any list other than mDanceLv counts as the team list.
		PreViewActivity.invoke(mContext, value, parent == mDanceLv ? "dance" : "team");
	}

	@Override
	public void onClick(View v) {
		// Only the history text registers this listener, so no view check is needed.
		HistoryActivity.invoke(mContext);
	}
}
