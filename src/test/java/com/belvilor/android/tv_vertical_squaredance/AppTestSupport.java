package com.belvilor.android.tv_vertical_squaredance;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.belvilor.android.framework.Config;
import com.belvilor.android.framework.parser.WParser;
import com.belvilor.android.server.ContentServer;

import org.robolectric.Robolectric;

import java.io.IOException;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/** Shared by the app's tests and StartApp: the stand-in server, waiting on the main looper, the screen. */
public final class AppTestSupport {
	private static ContentServer sServer;

	private AppTestSupport() {}

	/** Starts the stand-in content server once (WaquAPI keeps the first address) and points Config at it. */
	public static synchronized String startServer() throws IOException {
		if (sServer == null) {
			sServer = ContentServer.start(0);
		}
		Config.SERVER_URL = sServer.baseUrl();
		WParser.getInstance().init();
		return Config.SERVER_URL;
	}

	/** Runs the main looper, 100 ms of its clock a step, until cond holds (bounded). */
	public static void waitFor(BooleanSupplier cond) throws InterruptedException {
		boolean done = cond.getAsBoolean();
		for (int i = 0; i < 300 && !done; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Thread.sleep(10);
			done = cond.getAsBoolean();
		}
		assertTrue("timed out", done);
	}

	/** Waits for the next activity that from starts, checks its class and starts it for real. */
	public static <T extends Activity> T nextActivity(Activity from, Class<T> type) throws InterruptedException {
		final Intent[] next = new Intent[1];
		waitFor(() -> (next[0] = shadowOf(from).getNextStartedActivity()) != null);
		assertTrue(next[0].getComponent().getClassName(), next[0].getComponent().getClassName().equals(type.getName()));
		return Robolectric.buildActivity(type, next[0]).setup().get();
	}

	/** The visible texts of the window, one per line, indented by depth. */
	public static String screen(Window window) {
		StringBuilder out = new StringBuilder();
		dump(window.getDecorView(), 0, out);
		return out.toString();
	}

	private static void dump(View view, int depth, StringBuilder out) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			out.append("  ".repeat(depth)).append(((TextView) view).getText()).append(view.isFocused() ? "  <focus>" : "").append('\n');
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				dump(group.getChildAt(i), depth + 1, out);
			}
		}
	}
}
