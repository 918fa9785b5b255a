/*
 * Checks how DownloadUrlParser picks a video's play urls. A video's own urls win, sorted by seq;
 * otherwise it asks the server's parse endpoint, stores the answer in UrlDao when the last
 * argument is true, and later reuses the stored urls instead of asking again. setUp creates the
 * server before calling WParser.init, so init runs with Config.SERVER_URL already on the local
 * port, and registers answers for w1 (two urls) and w9 (none). The last test checks that the
 * network service's callback form of get delivers its result on the main looper.
 */
package com.belvilor.android.framework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.os.Looper;

import com.belvilor.android.framework.parser.DownloadUrlParser;
import com.belvilor.android.framework.parser.VideoResolu;
import com.belvilor.android.framework.parser.WParser;
import com.belvilor.android.framework.store.dao.UrlDao;
import com.belvilor.android.framework.store.model.ScanVideo;
import com.belvilor.android.framework.utils.JsonUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(application = Application.class)
public class ParserTest {
	/**
	 * The exact request uri the parser is expected to send for w1; TestServer matches answers by
	 * the full uri, query string included.
	 */
	private static final String PARSE_W1 = "/api/video/parse?wid=w1&resolu=NORMAL";
	private TestServer server;
	private final DownloadUrlParser parser = new DownloadUrlParser();

	@Before
	public void setUp() throws Exception {
		ServiceManager.setContext(RuntimeEnvironment.getApplication());
		server = new TestServer();
		WParser.getInstance().init();
		server.answer(PARSE_W1, "{\"wid\":\"w1\",\"resolu\":\"NORMAL\",\"urls\":[\"http://h/w1_0.mp4\",\"http://h/w1_1.mp4\"]}");
		server.answer("/api/video/parse?wid=w9&resolu=NORMAL", "{\"wid\":\"w9\",\"resolu\":\"NORMAL\",\"urls\":[]}");
	}

	@After
	public void tearDown() {
		server.stop();
	}

	private static ScanVideo video(String json) {
		return JsonUtil.fromJson(json, ScanVideo.class);
	}

	private static List<String> stored(String wid) {
		return UrlDao.getInstance().getUrlsByVideoId(wid).stream().map(u -> u.url).collect(Collectors.toList());
	}

	@Test
	public void theVideosOwnUrlsComeFirstInSeqOrder() {
		ScanVideo v = video("{\"wid\":\"w1\",\"urls\":[{\"url\":\"http://o/b\",\"seq\":1},{\"url\":\"http://o/a\",\"seq\":0}]}");
		// The input order is seq 1 then seq 0, so the result a, b shows sorting by seq. No request
		// is made because the video already carries urls.
		VideoResolu vr = parser.parseVideoOnline(v, DownloadUrlParser.Resolu.NORMAL, true);
		assertEquals(List.of("http://o/a", "http://o/b"), vr.urls);
		assertEquals(0, server.requests.size());
	}

	@Test
	public void serverUrlsAreStoredAndReusedNextTime() {
		// Three stale urls are stored first, and afterwards exactly the two server urls are
		// stored, so saving replaces a video's urls rather than adding to them.
		UrlDao.getInstance().saveUrls("w1", List.of("http://old/0", "http://old/1", "http://old/2"));
		VideoResolu vr = parser.getVideoUrlForYun(video("{\"wid\":\"w1\"}"), DownloadUrlParser.Resolu.NORMAL, true);
		assertEquals(List.of("http://h/w1_0.mp4", "http://h/w1_1.mp4"), vr.urls);
		assertEquals(List.of("GET " + PARSE_W1), server.requests);
		assertEquals(vr.urls, stored("w1"));

		// The second lookup is served from the stored urls: the request count stays at one.
		VideoResolu again = parser.parseVideoOnline(video("{\"wid\":\"w1\"}"), DownloadUrlParser.Resolu.NORMAL, true);
		assertEquals(vr.urls, again.urls);
		assertEquals(1, server.requests.size());
	}

	@Test
	public void withoutFlagNothingIsStored() {
		VideoResolu vr = parser.parseVideoOnline(video("{\"wid\":\"w1\"}"), DownloadUrlParser.Resolu.NORMAL, false);
		assertEquals(2, vr.urls.size());
		assertEquals(List.of(), stored("w1"));
	}

	@Test
	public void nullWhenTheServerGivesNothing() {
		assertNull(parser.parseVideoOnline(video("{\"wid\":\"w9\"}"), DownloadUrlParser.Resolu.NORMAL, true));
		// No answer is registered for the HIGH uri, so the server replies 200 with an empty body,
		// which must also give null.
		assertNull(parser.getVideoUrlForYun(video("{\"wid\":\"w1\"}"), DownloadUrlParser.Resolu.HIGH, true));
		// With the server stopped the request itself fails, and the parser still returns null
		// instead of throwing.
		server.stop();
		assertNull(parser.getVideoUrlForYun(video("{\"wid\":\"w1\"}"), DownloadUrlParser.Resolu.NORMAL, true));
		assertEquals(List.of(), stored("w1"));
	}

	@Test
	public void asyncGetAnswersOnTheMainThread() throws Exception {
		server.answer("/api/search/hots", "{\"queryList\":[\"广场舞\"]}");
		AtomicReference<String> got = new AtomicReference<>();
		ServiceManager.getNetworkService().get(Config.SERVER_URL + "/api/search/hots", (status, result) ->
				got.set(status + " " + result + " " + (Looper.myLooper() == Looper.getMainLooper())));
		// waitFor idles the main looper, which is what lets the posted callback run.
		TestServer.waitFor(() -> got.get() != null);
		assertEquals("200 {\"queryList\":[\"广场舞\"]} true", got.get());
	}
}
