/*
 * Covers FileHelper's lookup of a video's segment files, named "<wid>_<n>.mp4", in the offline
 * directory. It also covers PreviewDownloader fetching a preview clip into the preview directory,
 * with progress callbacks, a cache hit and an early stop. The preview test starts its own
 * TestServer before it builds the preview url from Config.SERVER_URL, because the TestServer
 * constructor is what points that url at the local port.
 */
package com.belvilor.android.framework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.belvilor.android.framework.download.PreviewDownloader;
import com.belvilor.android.framework.store.model.ScanVideo;
import com.belvilor.android.framework.utils.FileHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(application = Application.class)
public class FileHelperTest {

	@Before
	public void setUp() {
		ServiceManager.setContext(RuntimeEnvironment.getApplication());
	}

	private static List<String> names(List<File> files) {
		return files.stream().map(File::getName).collect(Collectors.toList());
	}

	@Test
	public void segmentsAreFoundInNumericOrderAndDeleted() throws Exception {
		String offline = FileHelper.getOfflineDir();
		// Only names with this exact wid prefix and a numeric index count: "w10_0" belongs to
		// another video and "w1_x" has no number. The expected order 0, 2, 10 shows the index is
		// compared as a number, not as text (text order would give 0, 10, 2).
		for (String name : new String[]{"w1_10.mp4", "w1_0.mp4", "w1_2.mp4", "w10_0.mp4", "w1_x.mp4"}) {
			assertTrue(new File(offline, name).createNewFile());
		}
		assertEquals(List.of("w1_0.mp4", "w1_2.mp4", "w1_10.mp4"), names(FileHelper.getVideoSegments("w1", offline)));
		assertTrue(FileHelper.downloadVideo("w1"));
		assertTrue(FileHelper.downloadOfflineVideo("w1"));
		// The segments exist only in the offline directory, so the check for the other download
		// location fails while the offline one succeeds.
		assertFalse(FileHelper.downloadRealDownVideo("w1"));
		assertEquals(offline, FileHelper.getVideoExistsDir("w1"));
		assertNull(FileHelper.getVideoExistsDir("w2"));

		FileHelper.deleteVideoForDir("w1", offline);
		assertFalse(FileHelper.downloadVideo("w1"));
		// listFiles gives no fixed order, so the remaining names are sorted before comparing; only
		// the two non-matching files survive the delete.
		assertEquals(List.of("w10_0.mp4", "w1_x.mp4"), names(List.of(new File(offline).listFiles())).stream().sorted().collect(Collectors.toList()));
	}

	@Test
	public void previewIsDownloadedWithProgressThenCached() throws Exception {
		TestServer server = new TestServer();
		try {
			server.answers.put("/files/preview/p1.mp4", new byte[50000]);
			ScanVideo v = new ScanVideo();
			v.wid = "p1";
			v.preview = Config.SERVER_URL + "/files/preview/p1.mp4";
			List<Integer> progress = new ArrayList<>();
			File file = new PreviewDownloader(v, progress::add).download();
			assertEquals(50000, Files.size(file.toPath()));
			assertEquals(new File(FileHelper.getPreviewDir()), file.getParentFile());
			// Progress is reported from 0 up to 100 and strictly rising, so no percentage is sent
			// twice.
			assertEquals(0, (int) progress.get(0));
			assertEquals(100, (int) progress.get(progress.size() - 1));
			for (int i = 1; i < progress.size(); i++) {
				assertTrue(progress.get(i) > progress.get(i - 1));
			}

			// The second download finds the cached file and makes no request, so the server still
			// counts one.
			assertEquals(file, new PreviewDownloader(v, null).download());
			assertEquals(1, server.requests.size());
			assertTrue(file.delete());

			// A downloader stopped before download returns null and must not write again the file
			// that was just deleted.
			PreviewDownloader stopped = new PreviewDownloader(v, null);
			stopped.stop();
			assertNull(stopped.download());
			assertFalse(file.exists());
		} finally {
			server.stop();
		}
	}
}
