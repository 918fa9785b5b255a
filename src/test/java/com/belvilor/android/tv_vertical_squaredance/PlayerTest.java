/*
 * Drives PlayActivity under Robolectric against the server started in setUp, covering segment
 * playback, remote keys, the slow and loop actions, lifecycle pauses and the failure paths. Each
 * test takes its videos from PreviewTest.serverVideos, starts the player through play(), which
 * fills mController, mActivity and mVideoView, and then either advances the main looper with
 * idle() or polls with waitFor until the player reaches the state under test. Playback position
 * follows the clock the test idles, so 1000 ms of idling adds 1000 ms of position at normal speed.
 * That is why several assertions add the SystemClock.uptimeMillis difference to the expected
 * position.
 */
package com.belvilor.android.tv_vertical_squaredance;

import static com.belvilor.android.tv_vertical_squaredance.AppTestSupport.waitFor;
import static com.belvilor.android.tv_vertical_squaredance.PreviewTest.key;
import static com.belvilor.android.tv_vertical_squaredance.PreviewTest.serverVideos;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.belvilor.android.framework.Config;
import com.belvilor.android.framework.parser.DownloadUrlParser;
import com.belvilor.android.framework.parser.WParser;
import com.belvilor.android.framework.store.dao.HisVideoDao;
import com.belvilor.android.framework.store.dao.OfflineVideoDao;
import com.belvilor.android.framework.store.dao.UrlDao;
import com.belvilor.android.framework.store.model.HisVideo;
import com.belvilor.android.framework.store.model.OfflineVideo;
import com.belvilor.android.framework.store.model.ScanVideo;
import com.belvilor.android.framework.store.model.Video;
import com.belvilor.android.framework.utils.FileHelper;
import com.belvilor.android.framework.utils.ScreenUtil;
import com.belvilor.android.tv_vertical_squaredance.player.VideoView;
import com.belvilor.android.tv_vertical_squaredance.ui.PlayActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import io.vov.vitamio.utils.StringUtils;

@RunWith(RobolectricTestRunner.class)
public class PlayerTest {
	/**
	 * Fresh per test from the server; the tests rely on entry 0 having slow set and entry 1 having
	 * loop set and predl unset, and they assert this before using it.
	 */
	private ArrayList<ScanVideo> mVideos;
	/**
	 * Kept so tests can drive the activity's lifecycle directly, as in pause() and resume().
	 */
	private ActivityController<PlayActivity> mController;
	private PlayActivity mActivity;
	private VideoView mVideoView;

	@Before
	public void setUp() throws Exception {
		// The server must be running before serverVideos queries it.
		AppTestSupport.startServer();
		mVideos = serverVideos("小苹果", "dance");
	}

	/** Starts the player as a list screen does. */
	private void play(List<? extends Video> videos, int position) {
		// A plain activity acts as the caller because invoke needs one to start from; the Intent
		// it starts is read back and used to build PlayActivity, so the extras are exactly those
		// invoke writes.
		Activity from = Robolectric.buildActivity(Activity.class).setup().get();
		PlayActivity.invoke(from, videos, position);
		// setup() takes the activity through create, start and resume, so loading begins before
		// play() returns.
		mController = Robolectric.buildActivity(PlayActivity.class, shadowOf(from).getNextStartedActivity()).setup();
		mActivity = mController.get();
		mVideoView = mActivity.findViewById(R.id.video_view);
	}

	private void idle(long ms) {
		// Moves the main looper's clock forward by ms and runs each task that falls due, which
		// also advances SystemClock.uptimeMillis; idle(0) runs only the tasks already due.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	private boolean visible(int id) {
		return mActivity.findViewById(id).getVisibility() == View.VISIBLE;
	}

	/**
	 * Opens each URL and adds its reported Content-Length; the tests compare the sum with
	 * getDuration, because the player under test reports the served byte count as the duration. A
	 * URL without a length adds -1.
	 */
	private static long bytes(List<String> urls) throws Exception {
		long total = 0;
		for (String url : urls) {
			total += new URL(url).openConnection().getContentLengthLong();
		}
		return total;
	}

	/**
	 * Saves url as the video's only stored URL so the player starts from it; the same object is
	 * returned so the call can sit inside a list literal.
	 */
	private static ScanVideo withOwnUrl(ScanVideo video, String url) {
		UrlDao.getInstance().saveUrls(video.wid, List.of(url));
		return video;
	}

	@Test
	public void playsParsedSegmentsWithLoadingHistorySeekAndRelated() throws Exception {
		Video video = mVideos.get(0);
		List<String> segments = WParser.getInstance().parse(video.wid, DownloadUrlParser.Resolu.NORMAL);
		// More than one segment makes the duration check cover segments being summed.
		assertTrue(segments.size() > 1);
		play(mVideos, 0);
		TextView rate = mActivity.findViewById(R.id.load_rate);
		List<String> rates = new ArrayList<>();
		// Records every text the rate view shows, marking those shown while the loading image was
		// visible, so the check below still sees a "N% loading" entry after both views are hidden.
		rate.addTextChangedListener(new TextWatcher() {
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			public void onTextChanged(CharSequence s, int start, int before, int count) {}
			public void afterTextChanged(Editable s) {
				rates.add(s + (visible(R.id.iv_loading) ? " loading" : ""));
			}
		});
		waitFor(() -> mVideoView.isPlaying());
		assertTrue(rates.toString(), rates.stream().anyMatch(r -> r.matches("\\d+% loading")));
		assertFalse(visible(R.id.iv_loading) || visible(R.id.load_rate));
		assertEquals(bytes(segments), mVideoView.getDuration());
		// The player stores the parsed segment URLs in order under the video's wid.
		assertEquals(segments, UrlDao.getInstance().getUrlsByVideoId(video.wid).stream().map(u -> u.url).collect(Collectors.toList()));
		assertNotNull(HisVideoDao.getInstance().getForEq(HisVideo.class, "wid", video.wid));

		// Right seeks forward a step and shows the time in the popup, releasing hides it; Left steps back
		long from = mVideoView.getCurrentPosition();
		// A thirtieth of the duration, but never under 3000 ms: a 60000 ms video steps 3000, a
		// 180000 ms one steps 6000.
		long step = Math.max(mVideoView.getDuration() / 30, 3000);
		long t0 = SystemClock.uptimeMillis();
		// Only ACTION_DOWN is sent here, so the popup stays up for the text check before the
		// release.
		mActivity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
		// showing the popup takes a frame of the clock, and the video plays on meanwhile
		assertEquals(from + step + SystemClock.uptimeMillis() - t0, mVideoView.getCurrentPosition());
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		assertEquals(StringUtils.generateTime(mVideoView.getCurrentPosition()), ((TextView) popup.getContentView().findViewById(R.id.play_forward_tv)).getText().toString());
		mActivity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_RIGHT));
		assertFalse(popup.isShowing());
		// The Left press is expected to subtract one step from wherever playback stood after the
		// Right release.
		long back = mVideoView.getCurrentPosition() - step;
		t0 = SystemClock.uptimeMillis();
		key(mActivity, KeyEvent.KEYCODE_DPAD_LEFT);
		assertEquals(back + SystemClock.uptimeMillis() - t0, mVideoView.getCurrentPosition());

		// Menu, Up and Down show the related videos with the actions; Back closes them, Menu toggles
		for (int code : new int[] {KeyEvent.KEYCODE_MENU, KeyEvent.KEYCODE_DPAD_UP, KeyEvent.KEYCODE_DPAD_DOWN}) {
			key(mActivity, code);
			assertTrue(visible(R.id.relation_videos) && visible(R.id.rl_fragment_actionbar));
			// Down is closed with Menu to prove Menu toggles the panel; Menu and Up are closed
			// with Back.
			key(mActivity, code == KeyEvent.KEYCODE_DPAD_DOWN ? KeyEvent.KEYCODE_MENU : KeyEvent.KEYCODE_BACK);
			assertFalse(visible(R.id.relation_videos) || visible(R.id.rl_fragment_actionbar));
		}
		// The related list holds the whole list the player was started with.
		assertEquals(mVideos.size(), ((AdapterView<?>) mActivity.findViewById(R.id.relation_videos)).getCount());
		assertFalse(mActivity.isFinishing());
		// Back with no panel open finishes the activity.
		key(mActivity, KeyEvent.KEYCODE_BACK);
		assertTrue(mActivity.isFinishing());
	}

	@Test
	public void slowKeepsPositionAtHalfSpeed() throws Exception {
		play(mVideos, 0);
		assertTrue(mVideos.get(0).slow);
		waitFor(() -> mVideoView.isPlaying());
		// Plays for a second so the position checked below is not zero.
		idle(1000);
		long at = mVideoView.getCurrentPosition();
		key(mActivity, KeyEvent.KEYCODE_MENU);
		TextView slow = mActivity.findViewById(R.id.slow_video_tv);
		// The click switches to half speed, and the label then offers the undo action.
		slow.performClick();
		assertEquals(mActivity.getString(R.string.action_un_slow), slow.getText().toString());
		waitFor(() -> mVideoView.isPlaying());
		long resumed = mVideoView.getCurrentPosition();
		// Switching speed may reload the player, so the position only has to resume within 100 ms
		// of where it stood.
		assertTrue(at + " -> " + resumed, resumed >= at && resumed < at + 100);
		idle(1000);
		// At half speed, 1000 ms of clock adds 500 ms of position.
		assertEquals(resumed + 500, mVideoView.getCurrentPosition());
	}

	@Test
	public void completionReplaysWithLoopElseShowsRelated() throws Exception {
		play(mVideos, 1);
		assertTrue(mVideos.get(1).loop);
		waitFor(() -> mVideoView.isPlaying());
		TextView loop = mActivity.findViewById(R.id.loop_video_tv);
		key(mActivity, KeyEvent.KEYCODE_MENU);
		// After this click the button offers un-loop, and the completion below replays.
		loop.performClick();
		assertEquals(mActivity.getString(R.string.action_un_loop), loop.getText().toString());
		key(mActivity, KeyEvent.KEYCODE_BACK);
		// frames of the loading animation come only as the test idles, so the clock follows the test while the replay loads
		ShadowChoreographer.setPaused(true);
		// Idles exactly the remaining time, so playback reaches completion.
		idle(mVideoView.getDuration() - mVideoView.getCurrentPosition());
		waitFor(() -> mVideoView.isPlaying());
		ShadowChoreographer.setPaused(false);
		// The replay starts over from the beginning rather than continuing from the end.
		assertTrue(mVideoView.getCurrentPosition() < 1000);
		assertFalse(visible(R.id.relation_videos));

		key(mActivity, KeyEvent.KEYCODE_MENU);
		// A second click turns loop off, so the next completion stops and shows the related videos
		// without finishing.
		loop.performClick();
		key(mActivity, KeyEvent.KEYCODE_BACK);
		idle(mVideoView.getDuration() - mVideoView.getCurrentPosition());
		assertTrue(visible(R.id.relation_videos));
		assertFalse(mVideoView.isPlaying());
		assertFalse(mActivity.isFinishing());
	}

	@Test
	public void pausesWithActivityAndScreenOff() throws Exception {
		play(mVideos, 0);
		waitFor(() -> mVideoView.isPlaying());
		idle(1000);
		mController.pause();
		long at = mVideoView.getCurrentPosition();
		assertFalse(mVideoView.isPlaying());
		idle(1000);
		// While paused, idling must not move the position.
		assertEquals(at, mVideoView.getCurrentPosition());
		mController.resume();
		assertTrue(mVideoView.isPlaying());
		assertEquals(at, mVideoView.getCurrentPosition());

		// Screen off pauses playback, and a later pause and resume cycle must not restart it.
		mActivity.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
		idle(100);
		assertFalse(mVideoView.isPlaying());
		mController.pause().resume();
		assertFalse(mVideoView.isPlaying());
	}

	@Test
	public void notPreparedIn5sShowsConnectingThenRetriesThroughServer() throws Exception {
		// Port 0 picks a free port; the socket is never accepted or read, so connections to it get
		// no reply, and try-with-resources closes it when the test ends.
		try (ServerSocket held = new ServerSocket(0)) {
			// a source that takes the request and never answers
			play(new ArrayList<>(List.of(withOwnUrl(mVideos.get(0), "http://127.0.0.1:" + held.getLocalPort() + "/held.mp4"))), 0);
			// At 4900 ms the player is still buffering with no dialog; crossing 5000 ms brings up
			// the connecting dialog.
			idle(4900);
			assertTrue(mVideoView.isBuffering());
			assertNull(ShadowAlertDialog.getLatestAlertDialog());
			idle(200);
			AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
			assertEquals("正在连接视频中...", shadowOf(dialog).getMessage().toString());
			// The retry goes through the server's parsing and replaces the saved URL with the
			// parsed segments, which the next assertion checks.
			waitFor(() -> mVideoView.isPlaying() && !dialog.isShowing());
			List<String> parsed = WParser.getInstance().parse(mVideos.get(0).wid, DownloadUrlParser.Resolu.NORMAL);
			assertEquals(parsed, UrlDao.getInstance().getUrlsByVideoId(mVideos.get(0).wid).stream().map(u -> u.url).collect(Collectors.toList()));
		}
	}

	@Test
	public void unreadableSourceShowsErrorDialogAndStopFinishes() throws Exception {
		// A file path under the server that the player cannot read, which leads to the error
		// dialog rather than the 5 s retry.
		play(new ArrayList<>(List.of(withOwnUrl(mVideos.get(0), Config.SERVER_URL + "/files/media/missing.mp4"))), 0);
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(mActivity.getString(R.string.VideoView_error_text_unknown), shadowOf(dialog).getMessage().toString());
		assertEquals("重新播放", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
		assertEquals("停止播放", dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
		// The negative button stops playback; idle(0) runs the work it posts, which finishes the
		// activity.
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idle(0);
		assertTrue(mActivity.isFinishing());
	}

	@Test
	public void nullEntryClosesThePlayerWithAToast() throws Exception {
		// Position 1 points at the null entry.
		play(new ArrayList<>(Arrays.asList(mVideos.get(0), null)), 1);
		idle(100);
		assertTrue(mActivity.isFinishing());
		assertEquals("视频有误...", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void videoWithoutSizeGetsTheDefaultRatio() throws Exception {
		ScanVideo video = mVideos.get(0);
		video.videoSize = null;
		play(new ArrayList<>(List.of(video)), 0);
		idle(100);
		// With no size the player assumes 9:16, so its width is the screen width divided by
		// 0.5625: a 360 px screen gives 640.
		assertEquals((int) (ScreenUtil.getScreenWidth(mActivity) / (9.0f / 16)), mVideoView.getLayoutParams().width);
	}

	@Test
	public void failingLocalFileFallsBackOnlineAndResetsItsRecord() throws Exception {
		ScanVideo video = mVideos.get(1);
		// Without predl set, the player uses the offline file only because of the record saved
		// below.
		assertFalse(video.predl);
		// a local segment the renderer can't read (reading /proc/self/mem at 0 fails with EIO)
		File segment = new File(FileHelper.getOfflineDir(), video.wid + "_0.mp4");
		Files.createSymbolicLink(segment.toPath(), Paths.get("/proc/self/mem"));
		OfflineVideo record = new OfflineVideo(video);
		// A status of 1 together with the file on disk makes downloadVideo report true, as the
		// next line checks.
		record.downloadStatus = 1;
		OfflineVideoDao.getInstance().save(record);
		assertTrue(FileHelper.downloadVideo(video.wid));

		play(mVideos, 1);
		waitFor(() -> mVideoView.isPlaying());
		// A duration equal to the online segments' byte count shows that playback fell back to the
		// network.
		assertEquals(bytes(WParser.getInstance().parse(video.wid, DownloadUrlParser.Resolu.NORMAL)), mVideoView.getDuration());
		// After the fallback, the offline record is reset to status 0, so the video no longer
		// counts as downloaded.
		assertFalse(FileHelper.downloadVideo(video.wid));
		assertEquals(0, OfflineVideoDao.getInstance().getForEq(OfflineVideo.class, "wid", video.wid).downloadStatus);
	}
}
