/*
 * Covers LaunchActivity's start sequence, MainActivity's clock, tab switching, double-back exit
 * and recreation, and the update check against the server started in setUp. Most tests move time
 * with the main looper's idleFor. Where the app works outside that clock, the test sleeps or polls
 * instead: the launch counter is polled, and the back-press interval is slept through. The launch
 * test redirects System.out to capture the uploaded event line and restores it in finally.
 */
package com.belvilor.android.tv_vertical_squaredance;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.belvilor.android.framework.Config;
import com.belvilor.android.framework.ServiceManager;
import com.belvilor.android.framework.store.dao.EventDao;
import com.belvilor.android.framework.utils.DateUtil;
import com.belvilor.android.framework.utils.PrefsUtil;
import com.belvilor.android.tv_vertical_squaredance.ui.LaunchActivity;
import com.belvilor.android.tv_vertical_squaredance.ui.MainActivity;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.time.Duration;
import java.util.Calendar;

/** The start (with the "lh" event uploaded through the app), the main screen and the update check. */
@RunWith(RobolectricTestRunner.class)
public class StartAndMainTest {

	@Before
	public void setUp() throws Exception {
		AppTestSupport.startServer();
	}

	@Test
	public void launcherStartsMainAfterTwoSecondsAndInitAndUploadsLaunchEvent() throws Exception {
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		PrintStream out = System.out;
		// Autoflush with UTF-8 makes each printed line readable from the buffer at once; the
		// original stream is restored in finally so later tests print normally.
		System.setOut(new PrintStream(printed, true, "UTF-8"));
		try {
			String pkg = RuntimeEnvironment.getApplication().getPackageName();
			Intent launcher = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage(pkg);
			// The package's launcher intent must resolve to LaunchActivity.
			assertEquals(LaunchActivity.class.getName(), launcher.getComponent().getClassName());
			LaunchActivity launch = Robolectric.buildActivity(LaunchActivity.class, launcher).setup().get();
			// Polls up to 500 times at 10 ms, about 5 s, until the launch counter is written;
			// after a first launch it must be exactly 1.
			for (int i = 0; i < 500 && PrefsUtil.getIntPrefs("flag_app_launch_count", 0) == 0; i++) {
				Thread.sleep(10);
			}
			assertEquals(1, PrefsUtil.getIntPrefs("flag_app_launch_count", 0));
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1900)); // init done, 2 s not up
			// Before 2 s, nothing has been started and the launcher is still open.
			assertNull(shadowOf(launch).getNextStartedActivity());
			assertFalse(launch.isFinishing());
			AppTestSupport.nextActivity(launch, MainActivity.class);
			assertTrue(launch.isFinishing());
			// Waits until the event line is printed and no events remain in the store.
			AppTestSupport.waitFor(() -> printed.toString().contains("t:lh,") && EventDao.getInstance().getAll().isEmpty());
			// Multiline dot-all match for a whole line like "t:lh,ts:12345,n:abc".
			assertTrue(printed.toString(), printed.toString().matches("(?sm).*^t:lh,ts:\\d+,n:\\w+$.*"));
		} finally {
			System.setOut(out);
		}
	}

	@Test
	public void mainShowsClockAndSwitchesTabsByFocusAndExitsOnDoubleBack() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertClock(main);
		((TextView) main.findViewById(R.id.top_time_tv)).setText("");
		((TextView) main.findViewById(R.id.top_date_week_tv)).setText("");
		// The clock texts were blanked, so after 30 s of idling they must have been refreshed by
		// the activity itself.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
		assertClock(main);
		// Focusing the search tab shows the keyboard and hides the hot list.
		main.findViewById(R.id.rb_search).requestFocus();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(main.findViewById(R.id.keyboard_view).isShown());
		assertFalse(main.findViewById(R.id.hot_dance_list).isShown());
		// The first back on the search tab returns to home without a toast; only a back on home
		// starts the exit toast.
		main.onBackPressed();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(main.findViewById(R.id.rb_home).isFocused());
		assertTrue(main.findViewById(R.id.hot_dance_list).isShown());
		assertFalse(main.findViewById(R.id.keyboard_view).isShown());
		assertEquals(0, ShadowToast.shownToastCount());
		main.onBackPressed();
		assertEquals("再按一次退出", ShadowToast.getTextOfLatestToast());
		assertFalse(main.isFinishing());
		// A second back within 2 s of the toast finishes.
		main.onBackPressed();
		assertTrue(main.isFinishing());
	}

	@Test
	public void recreatedMainStartsAgainOnTheHomeTab() throws Exception {
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		controller.get().findViewById(R.id.rb_search).requestFocus();
		shadowOf(Looper.getMainLooper()).idle();
		// Even though search had focus, the recreated activity opens on the home tab.
		controller.recreate();
		assertTrue(controller.get().findViewById(R.id.hot_dance_list).isShown());
		controller.pause();
	}

	@Test
	public void backAfterMoreThanTwoSecondsOnlyToastsAgain() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.onBackPressed();
		// Waits 2100 ms of real time, past the 2 s window, so the second back only toasts again.
		Thread.sleep(2100); // the app reads the wall clock
		main.onBackPressed();
		assertEquals(2, ShadowToast.shownToastCount());
		assertFalse(main.isFinishing());
	}

	@Test
	public void newerVersionOnServerShowsUpdateDialogThatOpensTheApk() throws Exception {
		// The server's answer for version 0 gives the expected versionName and apkUrl.
		JsonObject answer = JsonParser.parseString(ServiceManager.getNetworkService()
				.get(Config.SERVER_URL + "/api/update?version=0")).getAsJsonObject();
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		AppTestSupport.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(main.getString(R.string.update_has_new_version, answer.get("versionName").getAsString()),
				shadowOf(dialog).getMessage().toString());
		// Positive starts an activity whose data is the apkUrl.
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(answer.get("apkUrl").getAsString(), shadowOf(main).getNextStartedActivity().getDataString());
	}

	@Test
	public void noDialogWhenTheAppIsNotOlder() throws Exception {
		String pkg = RuntimeEnvironment.getApplication().getPackageName();
		int latest = JsonParser.parseString(ServiceManager.getNetworkService()
				.get(Config.SERVER_URL + "/api/update?version=0")).getAsJsonObject().get("versionCode").getAsInt();
		// Setting the installed versionCode to the latest makes the app not older than the server.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).getInternalMutablePackageInfo(pkg).versionCode = latest;
		Robolectric.buildActivity(MainActivity.class).setup();
		boolean[] answered = {false};
		// Waiting for an answer to the same query, then idling 1 s, gives the app's own check time
		// to post any dialog before asserting there is none.
		ServiceManager.getNetworkService().get(Config.SERVER_URL + "/api/update?version=" + latest, (status, body) -> answered[0] = true);
		AppTestSupport.waitFor(() -> answered[0]);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	private static void assertClock(MainActivity main) {
		long now = System.currentTimeMillis();
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(now);
		assertEquals(DateUtil.formatDate(now, "HH:mm"), ((TextView) main.findViewById(R.id.top_time_tv)).getText().toString());
		// DAY_OF_WEEK runs from 1 for Sunday, so subtracting 1 indexes the string from its first
		// character; Sunday gives index 0.
		assertEquals(DateUtil.formatDate(now, "MM月dd日") + "\n星期" + "日一二三四五六".charAt(c.get(Calendar.DAY_OF_WEEK) - 1),
				((TextView) main.findViewById(R.id.top_date_week_tv)).getText().toString());
	}
}
