/*
 * Walks the home tab, the search tab and the search results screen against the local content
 * server. Expected values come from the app's string arrays or from the server itself, fetched in
 * server(), so the tests hard-code no server data. Started screens are checked through the intents
 * Robolectric records; getNextStartedActivity takes each one off the queue, so every assert helper
 * consumes the next started activity in order. Search actions are also checked to have stored an
 * analytics event whose info starts with the event type and ends with the keyword.
 */
package com.belvilor.android.tv_vertical_squaredance;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.belvilor.android.framework.Config;
import com.belvilor.android.framework.ServiceManager;
import com.belvilor.android.framework.store.dao.EventDao;
import com.belvilor.android.framework.store.dao.FavVideoDao;
import com.belvilor.android.framework.store.model.Event;
import com.belvilor.android.framework.store.model.FavVideo;
import com.belvilor.android.framework.store.model.Video;
import com.belvilor.android.tv_vertical_squaredance.ui.HistoryActivity;
import com.belvilor.android.tv_vertical_squaredance.ui.MainActivity;
import com.belvilor.android.tv_vertical_squaredance.ui.PlayActivity;
import com.belvilor.android.tv_vertical_squaredance.ui.PreViewActivity;
import com.belvilor.android.tv_vertical_squaredance.ui.SearchResultActivity;
import com.belvilor.android.tv_vertical_squaredance.ui.widget.SearchKeyboardView;
import com.belvilor.android.tv_vertical_squaredance.utils.SearchUtil;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import static java.nio.charset.StandardCharsets.UTF_8;

/** The home tab, the search tab and search results, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class HomeAndSearchTest {

	@Before
	public void setUp() throws Exception {
		// Every test needs the content server running and Config pointed at it before any screen
		// loads data.
		AppTestSupport.startServer();
	}

	@Test
	public void homeListsOpenPreviewWithValueAndTabAndHistoryEntryOpensHistory() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		String[] dances = main.getResources().getStringArray(R.array.name_num_dance);
		String[] teams = main.getResources().getStringArray(R.array.name_num_danceteam);
		ListView danceLv = main.findViewById(R.id.hot_dance_list);
		ListView teamLv = main.findViewById(R.id.hot_dance_team_list);
		assertEquals(Arrays.asList(dances), texts(danceLv));
		assertEquals(Arrays.asList(teams), texts(teamLv));
		int last = dances.length - 1;
		// The last dance entry opens the preview with its name as "value" and the tab "dance"; the
		// team list below passes the tab "team".
		danceLv.performItemClick(danceLv.getChildAt(last), last, last);
		assertPreview(main, dances[last], "dance");
		teamLv.performItemClick(teamLv.getChildAt(1), 1, 1);
		assertPreview(main, teams[1], "team");
		main.findViewById(R.id.my_his_tv).performClick();
		assertEquals(HistoryActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void searchTabShowsHotAndHistorySuggestsAndEveryChoiceOpensResults() throws Exception {
		// Saved before the tab is built, so the history words are not empty.
		SearchUtil.saveKeyWord("慢速");
		MainActivity main = searchTab();
		// Opening the search tab records a page-start event (t:ps) for page psearch.
		assertTrue(EventDao.getInstance().getAll().stream().map(Event::getInfo)
				.anyMatch(info -> info.startsWith("t:ps,") && info.endsWith(",page:psearch")));
		ViewGroup hot = main.findViewById(R.id.search_hot_scv), his = main.findViewById(R.id.search_history_scv);
		List<String> hots = strings(server("/api/search/hots").get("queryList"));
		// Hot words load asynchronously, so the test waits until the shown words equal the
		// server's list.
		AppTestSupport.waitFor(() -> texts(hot).equals(hots));
		assertEquals(SearchUtil.loadKeyWord(), texts(his));
		// Clicking a hot word opens results with it and logs "shc"; a history word logs "shisc",
		// and a suggestion logs "stipc".
		word(hot, 1).performClick();
		assertOpensResults(main, hots.get(1), "shc");
		word(his, 0).performClick();
		assertOpensResults(main, SearchUtil.loadKeyWord().get(0), "shisc");

		String typed = main.getResources().getStringArray(R.array.name_num_dance)[0];
		ListView tipsLv = type(main, typed);
		// Once text is typed, the suggestion area replaces the hot and history words.
		assertTrue(main.findViewById(R.id.search_result_key_ll).isShown());
		assertFalse(main.findViewById(R.id.search_his_key_ll).isShown());
		// Each suggestion highlights the typed text with a colour span at its first occurrence:
		// for "ab" in "xaby" the span runs from 1 to 3.
		for (int i = 0; i < tipsLv.getChildCount(); i++) {
			Spanned tip = (Spanned) ((TextView) tipsLv.getChildAt(i)).getText();
			ForegroundColorSpan[] spans = tip.getSpans(0, tip.length(), ForegroundColorSpan.class);
			assertEquals(tip.toString(), tip.toString().indexOf(typed), tip.getSpanStart(spans[0]));
			assertEquals(tip.getSpanStart(spans[0]) + typed.length(), tip.getSpanEnd(spans[0]));
		}
		tipsLv.performItemClick(tipsLv.getChildAt(0), 0, 0);
		assertOpensResults(main, (String) tipsLv.getItemAtPosition(0), "stipc");

		// Clearing empties the text; then the first two keyboard keys and confirm search for the
		// two keys joined together. No event type is checked on this path.
		main.findViewById(R.id.clean_btn).performClick();
		GridView keys = main.findViewById(R.id.keyboard_gv);
		keys.performItemClick(keys.getChildAt(0), 0, 0);
		keys.performItemClick(keys.getChildAt(1), 1, 1);
		main.findViewById(R.id.search_confirm_btn).performClick();
		assertOpensResults(main, "" + keys.getItemAtPosition(0) + keys.getItemAtPosition(1), null);
	}

	@Test
	public void emptyKeyboardTextGoesBackToHotAndHistoryWords() throws Exception {
		MainActivity main = searchTab();
		String typed = main.getResources().getStringArray(R.array.name_num_dance)[1];
		ListView tipsLv = type(main, typed);
		// The keyword is saved after the tab was built, so finding it below shows the history
		// words are reloaded when the text is cleared.
		SearchUtil.saveKeyWord(typed);
		main.findViewById(R.id.clean_btn).performClick();
		assertTrue(main.findViewById(R.id.search_his_key_ll).isShown());
		assertFalse(main.findViewById(R.id.search_result_key_ll).isShown());
		// Clearing also empties the suggestion adapter.
		assertEquals(0, tipsLv.getAdapter().getCount());
		assertEquals(Arrays.asList(typed), texts(main.findViewById(R.id.search_history_scv)));
	}

	@Test
	public void resultsSaveKeywordShowServerVideosPlayOnClickAndMenuFavs() throws Exception {
		SearchUtil.saveKeyWord("慢速");
		String keyword = "小苹果";
		Activity from = Robolectric.buildActivity(Activity.class).setup().get();
		SearchResultActivity.invoke(from, keyword);
		SearchResultActivity results = AppTestSupport.nextActivity(from, SearchResultActivity.class);
		// Opening results saves the keyword at the front of the history, ahead of the older one.
		assertEquals(Arrays.asList(keyword, "慢速"), SearchUtil.loadKeyWord());
		List<String> wids = new ArrayList<>();
		// The expected wids come straight from the server's search answer, in its order.
		server("/api/search/video?size=40&q=" + URLEncoder.encode(keyword, UTF_8)).get("datas").getAsJsonArray()
				.forEach(v -> wids.add(v.getAsJsonObject().get("wid").getAsString()));
		GridView grid = results.findViewById(R.id.video_gv);
		AppTestSupport.waitFor(() -> grid.getAdapter().getCount() > 0);
		assertEquals(wids, wids(grid.getAdapter()));

		grid.performItemClick(grid.getChildAt(1), 1, 1);
		Intent play = shadowOf(results).getNextStartedActivity();
		assertEquals(PlayActivity.class.getName(), play.getComponent().getClassName());
		assertEquals(1, play.getIntExtra("position", -1));
		List<Video> played = (List<Video>) play.getSerializableExtra("videos");
		assertEquals(wids, played.stream().map(v -> v.wid).collect(Collectors.toList()));

		// The key goes through dispatchKeyEvent, and the looper is idled so the dialog is shown
		// before it is read.
		results.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
		shadowOf(Looper.getMainLooper()).idle();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(Arrays.asList(results.getResources().getStringArray(R.array.menu_fav_action)), texts(dialog.getListView()));
		shadowOf(dialog).clickOnItem(0);
		// Row 0 of the menu stores the grid's selected video as a favourite.
		assertNotNull(FavVideoDao.getInstance().getForEq(FavVideo.class, "wid", ((Video) grid.getSelectedItem()).wid));
	}

	/**
	 * Focusing the search radio button switches to the search tab; idling lets that switch run so
	 * the keyboard is visible.
	 */
	private static MainActivity searchTab() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.rb_search).requestFocus();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(main.findViewById(R.id.keyboard_view).isShown());
		return main;
	}

	/** Types text into the keyboard and waits for the server's suggestions for it, each containing it. */
	private static ListView type(MainActivity main, String text) throws Exception {
		((SearchKeyboardView) main.findViewById(R.id.keyboard_view)).changeSearch(text);
		// The same suggestions are fetched directly to get the expected list; an empty list would
		// make the wait below prove nothing.
		List<String> tips = strings(server("/api/search/tips?size=40&q=" + URLEncoder.encode(text, UTF_8)).get("suggestion"));
		assertFalse(tips.isEmpty());
		ListView tipsLv = main.findViewById(R.id.search_result_key_lv);
		AppTestSupport.waitFor(() -> texts(tipsLv).equals(tips));
		tips.forEach(tip -> assertTrue(tip, tip.contains(text)));
		return tipsLv;
	}

	private static void assertPreview(Activity main, String value, String tab) {
		Intent next = shadowOf(main).getNextStartedActivity();
		assertEquals(PreViewActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(value, next.getStringExtra("value"));
		assertEquals(tab, next.getStringExtra("tab"));
	}

	/**
	 * event is null for a path with no event to check. Otherwise some event row must start with
	 * "t:<event>," and end with ",kw:<keyword>".
	 */
	private static void assertOpensResults(Activity main, String keyword, String event) {
		Intent next = shadowOf(main).getNextStartedActivity();
		assertEquals(SearchResultActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(keyword, next.getStringExtra("keyword"));
		if (event != null) {
			assertTrue(EventDao.getInstance().getAll().stream().map(Event::getInfo)
					.anyMatch(info -> info.startsWith("t:" + event + ",") && info.endsWith(",kw:" + keyword)));
		}
	}

	private static com.google.gson.JsonObject server(String path) {
		// Uses the form of get that returns the body directly on the test thread, unlike the
		// callback form used by the screens.
		return JsonParser.parseString(ServiceManager.getNetworkService().get(Config.SERVER_URL + path)).getAsJsonObject();
	}

	private static List<String> strings(JsonElement array) {
		List<String> list = new ArrayList<>();
		array.getAsJsonArray().forEach(e -> list.add(e.getAsString()));
		return list;
	}

	private static List<String> wids(Adapter adapter) {
		List<String> list = new ArrayList<>();
		for (int i = 0; i < adapter.getCount(); i++) {
			list.add(((Video) adapter.getItem(i)).wid);
		}
		return list;
	}

	/**
	 * The index counts the TextViews found depth-first under words, not the direct children.
	 */
	private static View word(ViewGroup words, int index) {
		List<View> found = new ArrayList<>();
		collect(words, found);
		return found.get(index);
	}

	/** The texts shown by the TextViews under the view, in order. */
	private static List<String> texts(View view) {
		List<View> found = new ArrayList<>();
		collect(view, found);
		List<String> texts = new ArrayList<>();
		found.forEach(v -> texts.add(((TextView) v).getText().toString()));
		return texts;
	}

	/**
	 * Collects TextViews depth-first, without looking inside them and without checking visibility,
	 * so hidden text views count too.
	 */
	private static void collect(View view, List<View> found) {
		if (view instanceof TextView) {
			found.add(view);
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), found);
			}
		}
	}
}
