/*
 * Exercises PreViewActivity: the gallery that previews its selected item, the click that opens the
 * player, the Menu dialog, the one-result shortcut and the empty and no-network states. It also
 * provides serverVideos, wids and key, which PlayerTest imports. serverVideos asks the server the
 * same way the app does, so expected lists come from the same data the screen shows. preview()
 * launches the screen through its own invoke and returns the started instance from
 * AppTestSupport.nextActivity. The tests poll view state with waitFor until loading settles.
 */
package com.belvilor.android.tv_vertical_squaredance;

import static com.belvilor.android.tv_vertical_squaredance.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belvilor.android.framework.ServiceManager;
import com.belvilor.android.framework.store.model.ScanVideo;
import com.belvilor.android.framework.store.model.Video;
import com.belvilor.android.framework.utils.FileHelper;
import com.belvilor.android.framework.utils.JsonUtil;
import com.belvilor.android.tv_vertical_squaredance.config.ParamBuilder;
import com.belvilor.android.tv_vertical_squaredance.provider.WaquAPI;
import com.belvilor.android.tv_vertical_squaredance.provider.content.VideoContent;
import com.belvilor.android.tv_vertical_squaredance.ui.PlayActivity;
import com.belvilor.android.tv_vertical_squaredance.ui.PreViewActivity;
import com.belvilor.android.tv_vertical_squaredance.ui.adapters.PreviewAdapter;
import com.belvilor.android.tv_vertical_squaredance.ui.widget.AutoPlayGallery;
import com.belvilor.android.tv_vertical_squaredance.ui.widget.LoadStatusView;
import com.belvilor.android.tv_vertical_squaredance.ui.widget.PreVideoView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class PreviewTest {

	@Before
	public void setUp() throws Exception {
		AppTestSupport.startServer();
	}

	/** The server's answer for value+tab, as the app reads it. */
	static ArrayList<ScanVideo> serverVideos(String value, String tab) {
		// Sends value, tab and a size of 40 to the HOTS_TAB_VIDEO endpoint through the app's
		// network service, then reads the body as VideoContent and returns its datas.
		ParamBuilder pb = new ParamBuilder();
		pb.append("value", value);
		pb.append("tab", tab);
		pb.append("size", 40);
		String body = ServiceManager.getNetworkService().get(WaquAPI.parseGetUrl(pb.getParamList(), WaquAPI.HOTS_TAB_VIDEO));
		return JsonUtil.fromJson(body, VideoContent.class).datas;
	}

	static List<String> wids(List<? extends Video> videos) {
		// Lists parsed separately are compared by wid alone, so object identity does not matter.
		return videos.stream().map(v -> v.wid).collect(Collectors.toList());
	}

	static void key(Activity activity, int keyCode) {
		// Sends DOWN then UP, so handlers that act on either half of a press both run.
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
	}

	private static Activity launcher() {
		return Robolectric.buildActivity(Activity.class).setup().get();
	}

	private static PreViewActivity preview(String value) throws Exception {
		Activity from = launcher();
		// The "dance" tab matches the one serverVideos uses, so expectations line up with what the
		// screen loads.
		PreViewActivity.invoke(from, value, "dance");
		return AppTestSupport.nextActivity(from, PreViewActivity.class);
	}

	@Test
	public void galleryPreviewsSelectedItemClickPlaysListMenuOffersFav() throws Exception {
		// Mounted storage is set before launch because the test waits for the preview file under
		// FileHelper.getPreviewDir.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		List<String> expected = wids(serverVideos("小苹果", "dance"));
		PreViewActivity activity = preview("小苹果");
		AutoPlayGallery gallery = activity.findViewById(R.id.preview_gallery);
		waitFor(() -> gallery.getCount() == expected.size());
		assertEquals(expected, wids(((PreviewAdapter) gallery.getAdapter()).getList()));
		// The gallery opens with item 1 selected, so the views below are looked up with tags
		// ending in 1.
		assertEquals(1, gallery.getSelectedItemPosition());

		// the selected item downloads its preview (progress on its VideoCtrlAttribute) and plays it in its container
		File previewFile = new File(FileHelper.getPreviewDir(), expected.get(1) + ".mp4");
		ViewGroup container = gallery.findViewWithTag("vd_container_tag1");
		// Waits for the downloaded file, a single PreVideoView in the item's container and a path
		// set on it, in that combined state.
		waitFor(() -> previewFile.isFile() && container.getChildCount() == 1
				&& shadowOf((PreVideoView) container.getChildAt(0)).getVideoPath() != null);
		PreVideoView pv = (PreVideoView) container.getChildAt(0);
		assertEquals(previewFile.getAbsolutePath(), shadowOf(pv).getVideoPath());
		assertTrue(pv.isPlaying());
		ViewGroup ctrl = gallery.findViewWithTag("vd_ctrl_attr_tag1");
		assertEquals(activity.getString(R.string.video_load_progress, 100), ((TextView) ctrl.findViewById(R.id.load_rate)).getText().toString());
		// prepared (the platform's callback): the 6 s countdown runs
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(previewFile.getPath()), new ShadowMediaPlayer.MediaInfo(2000, 0));
		MediaPlayer mp = new MediaPlayer();
		mp.setDataSource(previewFile.getPath());
		mp.prepare();
		shadowOf(pv).getOnPreparedListener().onPrepared(mp);
		TextView count = ctrl.findViewById(R.id.tv_time_count);
		assertEquals(activity.getString(R.string.video_time_count, "6"), count.getText().toString());
		// The countdown starts at 6 and must reach 4, which proves it ticks down.
		waitFor(() -> count.getText().toString().equals(activity.getString(R.string.video_time_count, "4")));

		// Clicking the selected item starts PlayActivity with the whole list and position 1.
		gallery.performItemClick(gallery.getSelectedView(), 1, 1);
		Intent play = shadowOf(activity).getNextStartedActivity();
		assertEquals(PlayActivity.class.getName(), play.getComponent().getClassName());
		assertEquals(expected, wids((List<Video>) play.getSerializableExtra("videos")));
		assertEquals(1, play.getIntExtra("position", -1));

		// Menu: the fav menu (not the history one) for the selected video
		key(activity, KeyEvent.KEYCODE_MENU);
		AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(menu.isShowing());
		assertEquals(Arrays.asList(activity.getResources().getStringArray(R.array.menu_fav_action)), Arrays.asList(shadowOf(menu).getItems()));
	}

	@Test
	public void previewThatFailsToPlayIsReleasedAndItsItemLeavesLoading() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		PreViewActivity activity = preview("小苹果");
		AutoPlayGallery gallery = activity.findViewById(R.id.preview_gallery);
		// More than one item means item 1 exists.
		waitFor(() -> gallery.getCount() > 1);
		ViewGroup container = gallery.findViewWithTag("vd_container_tag1");
		waitFor(() -> container.getChildCount() == 1 && shadowOf((PreVideoView) container.getChildAt(0)).getVideoPath() != null);
		ViewGroup ctrl = gallery.findViewWithTag("vd_ctrl_attr_tag1");
		// The spinner shows while the preview loads; after the error it and the rate text are
		// hidden, and the player view is removed.
		assertEquals(View.VISIBLE, ctrl.findViewById(R.id.pb_loading).getVisibility());
		shadowOf((PreVideoView) container.getChildAt(0)).getOnErrorListener().onError(null, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
		assertEquals(0, container.getChildCount());
		assertEquals(View.GONE, ctrl.findViewById(R.id.pb_loading).getVisibility());
		assertEquals(View.GONE, ctrl.findViewById(R.id.load_rate).getVisibility());
	}

	@Test
	public void singleResultGoesStraightToPlayer() throws Exception {
		// The server returns exactly one video for this value, which triggers the shortcut.
		List<ScanVideo> one = serverVideos("十六步", "dance");
		assertEquals(1, one.size());
		PreViewActivity activity = preview("十六步");
		Intent[] play = new Intent[1];
		// A one-element array lets the lambda keep the Intent it found, since a lambda cannot
		// assign a local variable.
		waitFor(() -> (play[0] = shadowOf(activity).getNextStartedActivity()) != null);
		assertEquals(PlayActivity.class.getName(), play[0].getComponent().getClassName());
		assertEquals(wids(one), wids((List<Video>) play[0].getSerializableExtra("videos")));
		assertEquals(0, play[0].getIntExtra("position", -1));
		// After handing off to the player, the preview screen finishes itself.
		assertTrue(activity.isFinishing());
	}

	@Test
	public void noResultShowsEmptyAndWithoutNetworkNetError() throws Exception {
		String nothing = "没有这支舞";
		assertTrue(serverVideos(nothing, "dance").isEmpty());
		PreViewActivity activity = preview(nothing);
		LoadStatusView status = activity.findViewById(R.id.lsv_context);
		// Waits until the status leaves loading, then expects empty with its tip text.
		waitFor(() -> status.getStatus() != LoadStatusView.Status.STATUS_LOADING);
		assertEquals(LoadStatusView.Status.STATUS_EMPTY, status.getStatus());
		assertEquals(activity.getString(R.string.load_more_empty_tip), ((TextView) status.findViewById(R.id.tv_no_data)).getText().toString());

		// no network: the stand-in on localhost still answers, with nothing, and the app tells the net error
		ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network, the preview started next reports a network error even though the
		// server answers with nothing.
		shadowOf(cm).setActiveNetworkInfo(null);
		PreViewActivity offline = preview(nothing);
		LoadStatusView offStatus = offline.findViewById(R.id.lsv_context);
		waitFor(() -> offStatus.getStatus() != LoadStatusView.Status.STATUS_LOADING);
		assertEquals(LoadStatusView.Status.STATUS_NET_ERROR, offStatus.getStatus());
		assertEquals(activity.getString(R.string.net_error), ((TextView) offStatus.findViewById(R.id.tv_no_data)).getText().toString());
	}
}
