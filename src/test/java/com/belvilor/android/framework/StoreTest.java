/*
 * Exercises the video stores against the Robolectric database. FavVideoDao keeps one row per wid,
 * and getForEq looks a row up by one column, giving null when nothing matches.
 * HisVideoDao.getVideosForTitleLike filters by a title substring and orders by updateTime, newest
 * first; with its flag set it keeps only videos whose segment files exist in the offline
 * directory. Rows are built from JSON through JsonUtil, and history rows get an explicit
 * updateTime so the order is known.
 */
package com.belvilor.android.framework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.belvilor.android.framework.store.dao.FavVideoDao;
import com.belvilor.android.framework.store.dao.HisVideoDao;
import com.belvilor.android.framework.store.model.FavVideo;
import com.belvilor.android.framework.store.model.HisVideo;
import com.belvilor.android.framework.utils.FileHelper;
import com.belvilor.android.framework.utils.JsonUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.List;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(application = Application.class)
public class StoreTest {

	@Before
	public void setUp() {
		ServiceManager.setContext(RuntimeEnvironment.getApplication());
	}

	private static FavVideo fav(String wid, String title) {
		return JsonUtil.fromJson("{\"wid\":\"" + wid + "\",\"title\":\"" + title + "\"}", FavVideo.class);
	}

	private static HisVideo his(String wid, String title, long updateTime) {
		HisVideo v = JsonUtil.fromJson("{\"wid\":\"" + wid + "\",\"title\":\"" + title + "\"}", HisVideo.class);
		v.updateTime = updateTime;
		return v;
	}

	private static List<String> wids(List<HisVideo> videos) {
		return videos.stream().map(v -> v.wid).collect(Collectors.toList());
	}

	@Test
	public void saveReplacesTheRowWithTheSameWidAndDeleteRemovesIt() {
		FavVideoDao dao = FavVideoDao.getInstance();
		dao.save(fav("w1", "old"));
		// Saving the same wid again replaces the row: afterwards the old title can no longer be
		// found.
		dao.save(fav("w1", "new"));
		dao.save(fav("w2", "other"));
		assertEquals("new", dao.getForEq(FavVideo.class, "wid", "w1").title);
		assertNull(dao.getForEq(FavVideo.class, "title", "old"));
		assertNull(dao.getForEq(FavVideo.class, "wid", "missing"));

		dao.delete(dao.getForEq(FavVideo.class, "wid", "w1"));
		assertNull(dao.getForEq(FavVideo.class, "wid", "w1"));
		assertEquals("other", dao.getForEq(FavVideo.class, "wid", "w2").title);
	}

	@Test
	public void titleLikeFiltersAndOrdersNewestFirst() {
		HisVideoDao dao = HisVideoDao.getInstance();
		dao.save(his("a", "Tom's 广场舞", 100));
		dao.save(his("b", "其他", 200));
		dao.save(his("c", "广场舞 新", 300));
		assertEquals(List.of("c", "a"), wids(dao.getVideosForTitleLike("广场舞", false)));
		// A pattern holding a single quote still matches only the title containing "'s", so the
		// title text reaches the query without breaking it.
		assertEquals(List.of("a"), wids(dao.getVideosForTitleLike("'s", false)));
		// An empty pattern matches every row, ordered by updateTime: 300, 200, 100.
		assertEquals(List.of("c", "b", "a"), wids(dao.getVideosForTitleLike("", false)));

		HisVideo a = dao.getForEq(HisVideo.class, "wid", "a");
		a.updateTime = 400;
		// Raising a's updateTime to 400 moves it to the front, so the order follows the stored
		// time, not insertion order.
		dao.update(a);
		assertEquals(List.of("a", "c", "b"), wids(dao.getVideosForTitleLike("", false)));
	}

	@Test
	public void localOnlyKeepsVideosWithLocalFiles() throws Exception {
		// A "loc_0.mp4" segment makes "loc" count as local. "net" has no file, so the local-only
		// query drops it while the full query keeps both.
		assertTrue(new File(FileHelper.getOfflineDir(), "loc_0.mp4").createNewFile());
		HisVideoDao dao = HisVideoDao.getInstance();
		dao.save(his("loc", "广场舞 本地", 100));
		dao.save(his("net", "广场舞 在线", 200));
		assertEquals(List.of("loc"), wids(dao.getVideosForTitleLike("广场舞", true)));
		assertEquals(List.of("net", "loc"), wids(dao.getVideosForTitleLike("广场舞", false)));
	}
}
