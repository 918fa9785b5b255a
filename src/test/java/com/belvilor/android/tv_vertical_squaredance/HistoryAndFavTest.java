/*
 * Drives the history screen and favourites through the UI on a Robolectric TV configuration,
 * against the app's local content server. history() saves history rows for the first videos with
 * chosen update times, starts HistoryActivity through its invoke helper and returns the activity
 * actually started. The tests then read the grid's adapter, click items to check the PlayActivity
 * intent, and pick rows of the MENU dialog. Favourite state is checked both in FavVideoDao and in
 * what the grid flag and the player's button show, so the store and the views must agree in both
 * directions.
 */
package com.belvilor.android.tv_vertical_squaredance;

import static com.belvilor.android.tv_vertical_squaredance.AppTestSupport.waitFor;
import static com.belvilor.android.tv_vertical_squaredance.PreviewTest.key;
import static com.belvilor.android.tv_vertical_squaredance.PreviewTest.serverVideos;
import static com.belvilor.android.tv_vertical_squaredance.PreviewTest.wids;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.belvilor.android.framework.store.dao.FavVideoDao;
import com.belvilor.android.framework.store.dao.HisVideoDao;
import com.belvilor.android.framework.store.model.FavVideo;
import com.belvilor.android.framework.store.model.HisVideo;
import com.belvilor.android.framework.store.model.ScanVideo;
import com.belvilor.android.framework.store.model.Video;
import com.belvilor.android.tv_vertical_squaredance.ui.HistoryActivity;
import com.belvilor.android.tv_vertical_squaredance.ui.PlayActivity;
import com.belvilor.android.tv_vertical_squaredance.ui.adapters.HistoryVideoAdapter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;

/** A TV screen, so the grid shows a whole row. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-television")
public class HistoryAndFavTest {
	/**
	 * Videos fetched from the server in setUp; the tests index up to the third one, so the list
	 * must hold at least three.
	 */
	private List<ScanVideo> mVideos;

	@Before
	public void setUp() throws Exception {
		AppTestSupport.startServer();
		mVideos = serverVideos("小苹果", "dance");
	}

	/** Stores the videos as watched at the given times, then opens the history as the home screen does. */
	private HistoryActivity history(long... updateTimes) throws Exception {
		// The i-th time goes to the i-th video, so the times given decide the expected display
		// order.
		for (int i = 0; i < updateTimes.length; i++) {
			HisVideo his = new HisVideo(mVideos.get(i));
			his.updateTime = updateTimes[i];
			HisVideoDao.getInstance().save(his);
		}
		Activity from = Robolectric.buildActivity(Activity.class).setup().get();
		// The activity is started from a plain activity, and nextActivity builds the real
		// HistoryActivity from the intent that was recorded.
		HistoryActivity.invoke(from);
		return AppTestSupport.nextActivity(from, HistoryActivity.class);
	}

	private static List<Video> shown(HistoryActivity activity) {
		return ((HistoryVideoAdapter) ((GridView) activity.findViewById(R.id.video_gv)).getAdapter()).getList();
	}

	/** Menu, then the dialog row. */
	private static void menu(Activity activity, int row) {
		key(activity, KeyEvent.KEYCODE_MENU);
		// Going by the assertions below, row 0 adds the selected video to favourites, row 1
		// removes it, and row 2 deletes its history row.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(row);
	}

	private static FavVideo fav(String wid) {
		return FavVideoDao.getInstance().getForEq(FavVideo.class, "wid", wid);
	}

	@Test
	public void historyNewestFirstClickPlaysFromThereMenuHasHistoryRows() throws Exception {
		// Times 1000, 3000 and 2000 give the newest-first order video 1, video 2, video 0.
		HistoryActivity activity = history(1000, 3000, 2000);
		List<String> newestFirst = Arrays.asList(mVideos.get(1).wid, mVideos.get(2).wid, mVideos.get(0).wid);
		assertEquals(newestFirst, wids(shown(activity)));
		GridView grid = activity.findViewById(R.id.video_gv);
		// Grid children appear only after layout, so the test waits for all three before reading
		// them.
		waitFor(() -> grid.getChildCount() == 3);
		assertEquals(mVideos.get(1).title, ((TextView) grid.getChildAt(0).findViewById(R.id.video_title)).getText().toString());

		// Clicking the third cell sends the whole shown list plus position 2, so the player starts
		// from that video rather than getting a list of one.
		grid.performItemClick(grid.getChildAt(2), 2, 2);
		Intent play = shadowOf(activity).getNextStartedActivity();
		assertEquals(PlayActivity.class.getName(), play.getComponent().getClassName());
		assertEquals(newestFirst, wids((List<Video>) play.getSerializableExtra("videos")));
		assertEquals(2, play.getIntExtra("position", -1));

		key(activity, KeyEvent.KEYCODE_MENU);
		AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(Arrays.asList(activity.getResources().getStringArray(R.array.menu_his_fav_action)),
				Arrays.asList(shadowOf(menu).getItems()));
	}

	@Test
	public void favFromMenuFlagsListAndPlayerButtonFollowsStore() throws Exception {
		HistoryActivity activity = history(1000);
		String wid = mVideos.get(0).wid;
		GridView grid = activity.findViewById(R.id.video_gv);
		waitFor(() -> grid.getChildCount() == 1);
		View flag = grid.getChildAt(0).findViewById(R.id.fav_flag_iv);
		assertEquals(View.GONE, flag.getVisibility());
		menu(activity, 0);
		assertNotNull(fav(wid));
		waitFor(() -> grid.getChildAt(0).findViewById(R.id.fav_flag_iv).getVisibility() == View.VISIBLE);

		grid.performItemClick(grid.getChildAt(0), 0, 0);
		PlayActivity player = AppTestSupport.nextActivity(activity, PlayActivity.class);
		TextView favBtn = player.findViewById(R.id.fav_video_tv);
		// The player reads the stored favourite, so its button first offers to unfavourite; each
		// click flips both the store and the label.
		waitFor(() -> favBtn.getText().toString().equals(player.getString(R.string.action_un_fav)));
		favBtn.performClick();
		assertNull(fav(wid));
		assertEquals(player.getString(R.string.action_fav), favBtn.getText().toString());
		favBtn.performClick();
		assertNotNull(fav(wid));
		assertEquals(player.getString(R.string.action_un_fav), favBtn.getText().toString());

		// The menu still acts on the history screen after the player opened, and the removal must
		// reach the grid flag too.
		menu(activity, 1);
		assertNull(fav(wid));
		waitFor(() -> grid.getChildAt(0).findViewById(R.id.fav_flag_iv).getVisibility() == View.GONE);
	}

	@Test
	public void unfavWithoutStoredDoesNothingDeleteRemovesHistoryRow() throws Exception {
		HistoryActivity activity = history(2000, 1000);
		// With times 2000 and 1000, the first shown item is video 0, the one the menu acts on.
		Video selected = shown(activity).get(0);
		menu(activity, 1);
		// Unfavouriting a video that was never stored shows no toast and leaves the list
		// unchanged.
		assertNull(ShadowToast.getLatestToast());
		assertEquals(2, shown(activity).size());

		menu(activity, 2);
		assertEquals(activity.getString(R.string.action_del_his_tip), ShadowToast.getTextOfLatestToast());
		assertEquals(Arrays.asList(mVideos.get(1).wid), wids(shown(activity)));
		assertNull(HisVideoDao.getInstance().getForEq(HisVideo.class, "wid", selected.wid));
		// The deletion reaches the store as well as the adapter: one history row remains.
		assertEquals(1, HisVideoDao.getInstance().getVideosForTitleLike("", false).size());
	}
}
