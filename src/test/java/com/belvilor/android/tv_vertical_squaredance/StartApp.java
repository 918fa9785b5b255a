package com.belvilor.android.tv_vertical_squaredance;

import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.content.Intent;

import com.belvilor.android.tv_vertical_squaredance.ui.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Starts the app as its host would, in Robolectric: the stand-in content server, Config pointed at it,
 * the launcher intent's activity, then the main looper until MainActivity shows; prints the screen.
 * Run with: mvn -B test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	@SuppressWarnings("unchecked")
	public void start() throws Exception {
		System.out.println("content server: " + AppTestSupport.startServer());
		String pkg = RuntimeEnvironment.getApplication().getPackageName();
		Intent launcher = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage(pkg);
		assertNotNull("no launcher activity", launcher);
		Activity launch = Robolectric.buildActivity((Class<Activity>) Class.forName(launcher.getComponent().getClassName()), launcher).setup().get();
		System.out.println("== " + launch.getClass().getSimpleName() + "\n" + AppTestSupport.screen(launch.getWindow()));
		MainActivity main = AppTestSupport.nextActivity(launch, MainActivity.class);
		System.out.println("== MainActivity\n" + AppTestSupport.screen(main.getWindow()));
		// the update check answers with a dialog when the server has a newer version
		AppTestSupport.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		System.out.println("== dialog\n" + AppTestSupport.screen(ShadowAlertDialog.getLatestAlertDialog().getWindow()));
	}
}
