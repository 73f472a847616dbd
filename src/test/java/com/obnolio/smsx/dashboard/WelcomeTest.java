/*
 * Tests the first-start path under Robolectric with content from Host: a full sync and import, the
 * saved language and the expiry screen, the messages for a failed download and a broken import
 * file, which requests a later sync makes, zip unpacking by HashDownloadingRestAdapter,
 * HashDownloadService's pending and failed counts, and the report
 * SavingPostingUncaughtExceptionHandler writes. Tests that alter content work on a copy in a
 * temporary folder.
 */
package com.obnolio.smsx.dashboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import com.obnolio.smsx.dashboard.activity.DashboardActivity;
import com.obnolio.smsx.dashboard.activity.ExpiredActivity;
import com.obnolio.smsx.dashboard.db.SmsxDatabaseHelper;
import com.obnolio.smsx.dashboard.helper.ContextHelper;
import com.obnolio.smsx.dashboard.model.PathEntry;
import com.obnolio.smsx.dashboard.model.SmsxExhibitor;
import com.obnolio.smsx.dashboard.model.SmsxSetting;
import com.obnolio.smsx.dashboard.service.HashDownloadService;
import com.obnolio.smsx.dashboard.service.HashDownloadingRestAdapter;
import com.obnolio.smsx.dashboard.support.Config;
import com.obnolio.smsx.dashboard.support.SavingPostingUncaughtExceptionHandler;

import com.sun.net.httpserver.HttpServer;

import contentserver.ContentServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowEnvironment;

/** The welcome flow as the launcher starts it: sync, import, language choice, expiry, and crash reports. */
@RunWith(RobolectricTestRunner.class)
public class WelcomeTest {

	/**
	 * Fresh per test and deleted afterwards, so edited content never reaches the shared sample.
	 */
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private Host host;

	@After
	public void close() {
		if (host != null) {
			host.close();
		}
	}

	private File sampleCopy() throws Exception {
		File copy = folder.newFolder("content");
		// Files.walk yields each directory before its children, so every folder exists before its
		// files are copied; the root itself maps onto the new folder, hence REPLACE_EXISTING.
		Files.walk(Host.SAMPLE.toPath()).forEach(p -> {
			try {
				Files.copy(p, copy.toPath().resolve(Host.SAMPLE.toPath().relativize(p).toString()),
						java.nio.file.StandardCopyOption.REPLACE_EXISTING);
			} catch (java.io.IOException e) {
				// Wrapped because the forEach lambda cannot throw a checked IOException.
				throw new RuntimeException(e);
			}
		});
		return copy;
	}

	@Test
	public void firstStartSyncsImportsSavesLanguageAndShowsExpiry() throws Exception {
		host = new Host().sync("English");

		// A full English sync must end on the expiry screen, whose page carries the version name.
		assertTrue(host.screen(), host.current() instanceof ExpiredActivity);
		assertTrue(org.robolectric.Shadows.shadowOf(Host.webView(host.current().getWindow().getDecorView()))
				.getLastLoadData().data.contains("Version " + Config.VERSION_NAME + " "));
		SmsxDatabaseHelper db = SmsxDatabaseHelper.getHelper(host.app);
		try {
			// The language choice is stored as the setting locale with value en_US, and the three
			// sample exhibitors are imported.
			SmsxSetting locale = db.queryFirstForEq(db.getSmsxDao(SmsxSetting.class), "key", "locale");
			assertEquals("en_US", locale.getValue());
			assertEquals(3, db.getSmsxDao(SmsxExhibitor.class).countOf());
		} finally {
			db.close();
		}
	}

	@Test
	public void unreachableServerShowsDownloadFailedAndExitCloses() throws Exception {
		// With false as second argument the launch must end on the download-failed message, and
		// Exit must leave no current activity.
		host = new Host(Host.SAMPLE, false);
		host.launch();

		assertTrue(host.screen(), host.shown(host.app.getString(com.obnolio.smsx.dashboard.shk.R.string.welcomeDownloadFailed)));
		host.tap("Exit");
		assertNull(host.current());
	}

	@Test
	public void brokenImportFileShowsDataFailed() throws Exception {
		File content = sampleCopy();
		// Cuts the import file off inside the hall array so its parsing fails.
		Files.write(new File(content, "json/smsx-dashboard.json").toPath(), "{\"timestamp\":1,\"hall\":[".getBytes());
		host = new Host(content, true);
		host.launch();

		assertTrue(host.screen(), host.shown(host.app.getString(com.obnolio.smsx.dashboard.shk.R.string.welcomeDataFailed)));
		assertTrue(host.shown("Exit"));
	}

	@Test
	public void laterStartFetchesOnlyWhatChanged() throws Exception {
		File content = sampleCopy();
		host = new Host(content, true).sync("English");
		host.close();

		host = new Host(content, true).sync("English");
		// With unchanged content the second sync asks for the root hash only.
		assertEquals(Collections.singletonList(ContentServer.ROOT_HASH), host.server.requests);
		host.close();

		File dashboard = new File(content, "json/dashboard.json");
		// Changing one dashboard text must make the next sync fetch the root and one zip, after
		// which the dashboard shows the new text.
		Files.write(dashboard.toPath(), new String(Files.readAllBytes(dashboard.toPath()), "UTF-8")
				.replace("\"#txtExhibitors\"", "\"Exhibitors A to Z\"").getBytes("UTF-8"));
		host = new Host(content, true).sync("English");
		assertEquals(2, host.server.requests.size());
		assertTrue(host.server.requests.get(1).endsWith(".zip"));
		host.open(DashboardActivity.class, "");
		assertTrue(host.screen(), host.shown("Exhibitors A to Z"));
	}

	@Test
	public void downloadsUnpackZipFoldersAndSettleEveryQueuedEntry() throws Exception {
		ByteArrayOutputStream zip = new ByteArrayOutputStream();
		// An in-memory zip with a folder entry and one file; the server below returns it for every
		// path.
		try (ZipOutputStream out = new ZipOutputStream(zip)) {
			out.putNextEntry(new ZipEntry("sub/"));
			out.putNextEntry(new ZipEntry("sub/0123abcd"));
			out.write("content".getBytes());
		}
		// Listens on the port of the smsx.baseUrl property so the adapter's requests reach it.
		HttpServer zips = HttpServer.create(new InetSocketAddress("127.0.0.1", URI.create(System.getProperty("smsx.baseUrl")).getPort()), 0);
		zips.createContext("/", exchange -> {
			exchange.sendResponseHeaders(200, zip.size());
			exchange.getResponseBody().write(zip.toByteArray());
			exchange.close();
		});
		zips.start();
		// External storage is marked mounted before the download writes under the storage root.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		try {
			// Only the file entry is listed, not the folder, and its bytes land at the same
			// relative path under STORAGE_ROOT.
			assertEquals(Collections.singletonList("sub/0123abcd"), new HashDownloadingRestAdapter().downloadHashedFile("4567", true));
		} finally {
			zips.stop(0);
		}
		assertEquals("content", new String(Files.readAllBytes(new File(Config.STORAGE_ROOT + "sub/0123abcd").toPath())));

		host = new Host().sync("English");
		ContextHelper paths = new ContextHelper(host.app);
		String infoHash = paths.hashForLocalPath("info.json");
		paths.onDestroy();
		ServiceController<HashDownloadService> downloads = Robolectric.buildService(HashDownloadService.class).create();
		HashDownloadService service = downloads.get();
		try {
			// Entry 7 is an existing file with its real hash, entry 8 a folder that does not
			// exist; waitUntil polls for up to 10000 ms until neither has pending checks.
			service.addResourceToCheck(7, "info.json", infoHash, PathEntry.PathEntryType.FILE, PathEntry.PathEntryRecurseType.ALL, 0);
			service.addResourceToCheck(8, "no/such/folder", null, PathEntry.PathEntryType.DIRINDEX, PathEntry.PathEntryRecurseType.ALL, 1);
			host.waitUntil(() -> service.getCountPending(7) == 0 && service.getCountPending(8) == 0, 10000);
			assertTrue(service.resourceChecked("info.json", 7));
			// The file counts as checked and the missing folder as one failure.
			assertEquals(1, service.getCountFailed(8).intValue());
		} finally {
			downloads.destroy();
		}
	}

	@Test
	public void uncaughtExceptionIsSavedAndPassedOn() throws Exception {
		// The app must already have installed the saving handler as default.
		assertTrue(Thread.getDefaultUncaughtExceptionHandler() instanceof SavingPostingUncaughtExceptionHandler);
		Throwable[] passedOn = new Throwable[1];
		Thread.UncaughtExceptionHandler installed = Thread.getDefaultUncaughtExceptionHandler();
		// A recorder replaces the default so the test can see whether the handler passes the error
		// on; the finally block restores the installed one.
		Thread.setDefaultUncaughtExceptionHandler((t, e) -> passedOn[0] = e);
		Thread thread = new Thread(() -> {
			throw new IllegalStateException("broken on purpose");
		});
		try {
			thread.setUncaughtExceptionHandler(new SavingPostingUncaughtExceptionHandler());
			thread.start();
			thread.join();
		} finally {
			Thread.setDefaultUncaughtExceptionHandler(installed);
		}

		// Exactly one report must exist, containing the message, and the recorder must have
		// received the original IllegalStateException.
		File[] reports = new File(Config.STORAGE_ROOT + Config.savingPostingExceptionLocalPath).listFiles();
		assertEquals(Arrays.toString(reports), 1, reports.length);
		assertTrue(new String(Files.readAllBytes(reports[0].toPath())).contains("broken on purpose"));
		assertSame(IllegalStateException.class, passedOn[0].getClass());
	}
}
