/*
 * Drives the TV search screen. An on-screen keyboard reports text changes, and each change cancels
 * the pending suggestion request. Empty text shows the hot-word and history panels; other text
 * starts a new suggestion request whose results fill the keyword list. Hot words are fetched once
 * when the view is built, while history is reloaded from SearchUtil every time the panels are
 * shown. A click on a suggestion, hot word or history entry opens SearchResultActivity with that
 * text and logs an analytics event; the keyboard's search action opens it without logging.
 */
package com.belvilor.android.tv_vertical_squaredance.ui.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.google.gson.reflect.TypeToken;
import com.belvilor.android.framework.ServiceManager;
import com.belvilor.android.framework.analytics.Analytics;
import com.belvilor.android.framework.lib.RequestListener;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.JsonUtil;
import com.belvilor.android.framework.utils.StringUtil;
import com.belvilor.android.tv_vertical_squaredance.R;
import com.belvilor.android.tv_vertical_squaredance.config.ParamBuilder;
import com.belvilor.android.tv_vertical_squaredance.provider.DataLoader;
import com.belvilor.android.tv_vertical_squaredance.provider.WaquAPI;
import com.belvilor.android.tv_vertical_squaredance.ui.MainActivity;
import com.belvilor.android.tv_vertical_squaredance.ui.SearchResultActivity;
import com.belvilor.android.tv_vertical_squaredance.ui.adapters.SearchGuessAdapter;
import com.belvilor.android.tv_vertical_squaredance.ui.widget.LoadStatusView;
import com.belvilor.android.tv_vertical_squaredance.ui.widget.SearchConstantView;
import com.belvilor.android.tv_vertical_squaredance.ui.widget.SearchKeyboardView;
import com.belvilor.android.tv_vertical_squaredance.utils.SearchUtil;

import java.util.List;
import java.util.Map;

/**
 * Listens to three kinds of source: the keyboard, the keyword ListView and both
 * SearchConstantViews; the two onItemClick overloads keep the ListView clicks apart from the
 * constant-view clicks.
 */
public class SearchFragment extends BaseFragment implements SearchKeyboardView.OnSearchChangeListener,
        AdapterView.OnItemClickListener, SearchConstantView.OnItemClickListener{
    private ListView mSearchKeyLv;
    private SearchGuessAdapter mKeywordAdapter;
    /**
     * The current suggestion request; loadData cancels it before creating the next one, so each
     * text change supersedes the previous request.
     */
    private RequestDataTask mRequestTask;
    private SearchKeyboardView mKeyboardView;

    /**
     * Hot words, limited to 4 lines in onCreateView.
     */
    private SearchConstantView mSearchHotView;
    /**
     * Search history, limited to 2 lines in onCreateView.
     */
    private SearchConstantView mSearchHisView;

    private LoadStatusView mStatusView;
    /**
     * Panel holding the hot and history views; loadData and showConstants keep it visible exactly
     * when the keyword panel is hidden.
     */
    private LinearLayout mSearchResultConstantLl;
    private LinearLayout mSearchResultKeyLl;

    public SearchFragment() {
    }

    public static SearchFragment getInstance() {
        return new SearchFragment();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Kept for the later casts to MainActivity, so the host activity must be a MainActivity.
        mContext = activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup root, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_search, null);
        mSearchKeyLv = (ListView) view.findViewById(R.id.search_result_key_lv);
        mStatusView = (LoadStatusView) view.findViewById(R.id.lsv_context);
        mKeyboardView = (SearchKeyboardView) view.findViewById(R.id.keyboard_view);
        mSearchHotView = (SearchConstantView) view.findViewById(R.id.search_hot_scv);
        mSearchHisView = (SearchConstantView) view.findViewById(R.id.search_history_scv);
        mSearchResultKeyLl = (LinearLayout) view.findViewById(R.id.search_result_key_ll);
        mSearchResultConstantLl = (LinearLayout) view.findViewById(R.id.search_his_key_ll);
        mSearchHotView.setLine(4);
        mSearchHisView.setLine(2);
        mKeywordAdapter = new SearchGuessAdapter(mContext);
        mSearchKeyLv.setAdapter(mKeywordAdapter);
        // Starts in the empty-text state, with history rendered at once; hot words arrive later
        // from the asynchronous request.
        showConstants();
        loadHotsData();
        registListener();
        registViewNextFocus();
        return view;
    }

    private void registListener() {
        mSearchKeyLv.setOnItemClickListener(this);
        mSearchHotView.setOnItemClickListener(this);
        mSearchHisView.setOnItemClickListener(this);
        mKeyboardView.setOnSearchChangeListener(this);
    }

    private void registViewNextFocus() {
        // Pressing up from the suggestion list or the keyboard moves to the search tab button, and
        // pressing left from the list returns to the keyboard.
        mSearchKeyLv.setNextFocusUpId(R.id.rb_search);
        mSearchKeyLv.setNextFocusLeftId(mKeyboardView.getId());
        mKeyboardView.setNextFocusUpId(R.id.rb_search);
    }

    @Override
    public void onResume() {
        super.onResume();
        onFragmentResume();
    }

    /**
     * Clears the website text, shows the search menu tip, starts the "psearch" page timing that
     * onFragmentPause ends, and resets the keyboard text.
     */
    @Override
    public void onFragmentResume(){
        ((MainActivity) mContext).setWebSite("");
        ((MainActivity) mContext).setMenuTip(mContext.getString(R.string.control_menu_search_tip));
        Analytics.getInstance().onPageStart("psearch");
        clearHisEdit();
    }

    @Override
    public void onFragmentPause(){
        Analytics.getInstance().onPageEnd("psearch");
    }

    private void clearHisEdit(){
        // Guards calls made before onCreateView has assigned the keyboard.
        if(mKeyboardView != null){
            mKeyboardView.changeSearch("");
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        ((MainActivity)mContext).mHandler.sendEmptyMessageDelayed(MainActivity.WAHT_SEARCH_REQUEST_TAB, 30);
    }

    @Override
    public void onChange(CharSequence text) {
        loadData(text);
    }

    @Override
    public void onSearch(CharSequence text) {
        SearchResultActivity.invoke(mContext, text);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        // Position indexes the adapter's current list directly, so the list must not change
        // between display and click.
        SearchResultActivity.invoke(mContext, mKeywordAdapter.getList().get(position));
        Analytics.getInstance().event("stipc", "kw:" + mKeywordAdapter.getList().get(position));
    }

    private void showConstants(){
        mSearchResultConstantLl.setVisibility(View.VISIBLE);
        mSearchResultKeyLl.setVisibility(View.GONE);
        // History is read again on every call, so entries added since the last display appear.
        mSearchHisView.setList(SearchUtil.loadKeyWord());
        mSearchHisView.render();
    }

    /**
     * Example: typing "a" starts a request; typing "ab" cancels it and starts another; deleting
     * both letters cancels again and returns to the constants panel.
     */
    private void loadData(CharSequence key) {
        if (mRequestTask != null) {
            mRequestTask.cancel(true);
        }
        if(TextUtils.isEmpty(key)){
            showConstants();
            // Empties the suggestions so old results are not shown the next time the keyword panel
            // appears.
            mKeywordAdapter.clean();
            mKeywordAdapter.notifyDataSetChanged();
        }else{
            mSearchResultConstantLl.setVisibility(View.GONE);
            mSearchResultKeyLl.setVisibility(View.VISIBLE);
            mRequestTask = new RequestDataTask();
            mRequestTask.execute(key);
        }
    }

    /**
     * Sends a single request for each view creation. The response must have status 200 and a
     * non-null body holding an object with a "queryList" string array, e.g.
     * {"queryList":["x","y"]}; any other response leaves the hot view as it was.
     */
    private void loadHotsData() {
        ParamBuilder pb = new ParamBuilder();
        String url = WaquAPI.parseGetUrl(pb.getParamList(), WaquAPI.HOTS_QUERY);
        ServiceManager.getNetworkService().get(WaquAPI.parseGetUrl(pb.getParamList(), url),
                new RequestListener() {
                    @Override
                    public void onComplete(int statusCode, String result) {
                        if(statusCode == 200 && !StringUtil.isNull(result)){
                            Map<String, List<String>> map = JsonUtil.fromJson(result,
                                    new TypeToken<Map<String, List<String>>>(){}.getType());
                            if(map == null || CommonUtil.isEmpty(map.get("queryList")))
                                return;
                            mSearchHotView.setList(map.get("queryList"));
                            mSearchHotView.render();
                        }
                    }
                });
    }

    /**
     * Inner class, so it updates this fragment's status view and keyword adapter directly.
     */
    class RequestDataTask extends DataLoader<CharSequence> {
        /**
         * Set in getRequestUrl so that onDataResponse can pass the same lowercased text to the
         * adapter.
         */
        private String keyword;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mStatusView.setStatus(LoadStatusView.Status.STATUS_LOADING);
        }

        @Override
        public String getRequestUrl(CharSequence... params) {
            // params[0] is the non-empty text from loadData; lowercasing it makes "ABC" and "abc"
            // send the same query and highlight.
            keyword = params[0].toString().toLowerCase();
            ParamBuilder pb = new ParamBuilder();
            pb.append("q", keyword);
            // Asks for up to 40 suggestions.
            pb.append("size", 40);
            return WaquAPI.parseGetUrl(pb.getParamList(), WaquAPI.SEARCH_TIPS);
        }

        @Override
        public void onDataResponse(String result) {
            // Completion is shown before parsing, so the loading state ends even when the body is
            // unusable.
            mStatusView.setStatus(LoadStatusView.Status.STATUS_COMPLETION);
            Map<String, List<String>> map = JsonUtil.fromJson(result,
                    new TypeToken<Map<String, List<String>>>(){}.getType());
            // A missing or empty "suggestion" array returns early and leaves the adapter holding
            // its previous contents.
            if (map == null || map.get("suggestion") == null){
                return;
            }
            List<String> results = map.get("suggestion");
            if(CommonUtil.isEmpty(results))
                return;
            mKeywordAdapter.setList(results);
            mKeywordAdapter.setKeyword(keyword);
            mKeywordAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onItemClick(View parentView, View itemView, int position) {
        // Compares view identity to tell which constant view was clicked.
        if(parentView == mSearchHotView){//热词
            SearchResultActivity.invoke(mContext, mSearchHotView.getList().get(position));
            Analytics.getInstance().event("shc", "kw:" + mSearchHotView.getList().get(position));
        }else if(parentView == mSearchHisView){//搜索历史
            SearchResultActivity.invoke(mContext, mSearchHisView.getList().get(position));
            //历史记录
            Analytics.getInstance().event("shisc", "kw:" + mSearchHisView.getList().get(position));
        }
    }
}
