/*
 * Checks that analytics events stay in the event store until an upload succeeds. Each event is
 * stored as a line of key:value pairs, and flush posts all stored lines, joined by "|", to
 * /api/events on the local TestServer. Rows are removed only after a 200 answer. setUp points the
 * service layer at the Robolectric application and starts a fresh server, which also redirects
 * Config.SERVER_URL, before any event is sent.
 */
package com.belvilor.android.framework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.belvilor.android.framework.analytics.Analytics;
import com.belvilor.android.framework.store.dao.EventDao;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(application = Application.class)
public class AnalyticsTest {
	private TestServer server;

	@Before
	public void setUp() throws Exception {
		ServiceManager.setContext(RuntimeEnvironment.getApplication());
		server = new TestServer();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	@Test
	public void flushUploadsStoredEventsAndDeletesThemAfter200() throws Exception {
		Analytics.getInstance().event("lh");
		Analytics.getInstance().event("play", "wid:w1", "kw:a|b,c", "h:null");
		Analytics.getInstance().onPageEnd("psearch");
		assertEquals(3, EventDao.getInstance().getAll().size());

		Analytics.getInstance().flush();
		TestServer.waitFor(() -> EventDao.getInstance().getAll().isEmpty());

		assertEquals(1, server.requests.size());
		assertEquals("POST /api/events", server.requests.get(0));
		// Events are joined by "|", so the value "a|b,c" has to lose its "|" and "," (giving
		// "kw:abc") for this split and the pair format to hold; the pair "h:null" is expected to
		// be dropped entirely.
		String[] lines = server.bodies.get(0).split("\\|");
		assertEquals(3, lines.length);
		assertTrue(lines[0], lines[0].matches("t:lh,ts:\\d+,n:\\w+"));
		assertTrue(lines[1], lines[1].matches("t:play,ts:\\d+,n:\\w+,wid:w1,kw:abc"));
		assertTrue(lines[2], lines[2].matches("t:pe,ts:\\d+,n:\\w+,page:psearch"));
	}

	@Test
	public void eventsStayAfterAFailedUploadAndGoWithTheNextOne() throws Exception {
		// With status 500 the upload fails, so the "et" row must still be in the store after the
		// request arrives, and it is resent ahead of "lh" in the second body.
		server.status = 500;
		Analytics.getInstance().event("et");
		Analytics.getInstance().flush();
		TestServer.waitFor(() -> server.requests.size() == 1);

		server.status = 200;
		Analytics.getInstance().event("lh");
		Analytics.getInstance().flush();
		TestServer.waitFor(() -> EventDao.getInstance().getAll().isEmpty());

		assertEquals(2, server.requests.size());
		String second = server.bodies.get(1);
		assertTrue(second, second.matches("t:et,ts:\\d+,n:\\w+\\|t:lh,ts:\\d+,n:\\w+"));
	}
}
