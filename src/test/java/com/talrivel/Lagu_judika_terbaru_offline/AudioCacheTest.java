/*
 * Robolectric tests that drive AudioCacheService through its intents and methods against a local
 * HTTP server. They check the broadcasts it sends, its cache entries and the files on disk. serve
 * runs before each test: it calls Host.newProcess, fills the shared audio bytes, starts the server
 * on a free port and records the AudioCache outcome broadcasts in a list; stop shuts the server
 * down afterwards. download is the common path: it sends DOWNLOAD and waits for one of three
 * outcome broadcasts.
 */
package com.talrivel.Lagu_judika_terbaru_offline;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.support.v4.content.LocalBroadcastManager;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * AudioCacheService and the services it starts, with audio served by a local HTTP server.
 */
@RunWith(RobolectricTestRunner.class)
public class AudioCacheTest {

	static final String ACTION = "com.example.Lagu_judika_terbaru_offline.AudioCache.action.";
	static final String BROADCAST = "com.example.Lagu_judika_terbaru_offline.AudioCache.broadcast.";
	static final String EXTRA = "com.example.Lagu_judika_terbaru_offline.extra.";
	/**
	 * 200000 bytes is more than three 65536-byte chunks, so a download takes several reads and
	 * sends several progress reports.
	 */
	static final byte[] AUDIO = new byte[200000];

	HttpServer server;
	String base;
	final List<Intent> broadcasts = new ArrayList<>();

	@Before
	public void serve() throws Exception {
		Host.newProcess();
		// Each byte is i*31 cut to a byte, so a misplaced or missing chunk makes assertArrayEquals
		// fail.
		for (int i = 0; i < AUDIO.length; i++)
			AUDIO[i] = (byte) (i * 31);
		// Port 0 lets the system pick a free port, and base is built from the port actually bound.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			String path = exchange.getRequestURI().getPath();
			boolean html = path.endsWith(".html");
			// Paths ending in .html are served as text/html, which refusesAnHtmlResponse expects
			// to be rejected; every other path is served as audio/mpeg.
			exchange.getResponseHeaders().set("Content-Type", html ? "text/html; charset=utf-8" : "audio/mpeg");
			// The declared length is the full 200000 bytes, even for slow paths.
			exchange.sendResponseHeaders(200, AUDIO.length);
			try (OutputStream out = exchange.getResponseBody()) {
				// The first 65536 bytes are flushed before any pause, so a slow download is
				// already under way when a cancel arrives.
				out.write(AUDIO, 0, 65536);
				out.flush();
				if (path.startsWith("/slow")) {
					try {
						// Paths starting with /slow pause 500 ms mid-body, which gives
						// cancelledDownloadLeavesNoFile time to cancel.
						Thread.sleep(500);
					} catch (InterruptedException ignored) {
					}
				}
				out.write(AUDIO, 65536, AUDIO.length - 65536);
			} catch (Exception ignored) {
				// The client went away.
			}
		});
		server.start();
		base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
		IntentFilter filter = new IntentFilter();
		// Only these AudioCache outcomes are recorded; FileDownloader's broadcasts use another
		// prefix and are not listed.
		for (String name : new String[] { "DOWNLOADED", "ALREADY_IN_CACHE", "DELETED", "SAVED", "LOADED", "ERROR" })
			filter.addAction(BROADCAST + name);
		// Without this category the filter would not match broadcasts that carry CATEGORY_DEFAULT.
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				broadcasts.add(intent);
			}
		}, filter);
	}

	@After
	public void stop() {
		server.stop(0);
	}

	boolean received(String name) {
		// Searches the whole list, so a broadcast from an earlier step still counts unless the
		// list was cleared first.
		for (Intent intent : broadcasts)
			if (intent.getAction().equals(BROADCAST + name))
				return true;
		return false;
	}

	static Intent command(String action, String extra, String value) {
		// Builds an explicit intent to AudioCacheService with one string extra under the shared
		// EXTRA prefix.
		return new Intent(ACTION + action, null, RuntimeEnvironment.getApplication(), AudioCacheService.class).putExtra(EXTRA + extra, value);
	}

	/**
	 * DOWNLOAD through the service's intent, as the screens send it, and the host's part.
	 */
	AudioCacheService download(Host host, String url) throws Exception {
		AudioCacheService service = host.service(AudioCacheService.class);
		host.start(command("DOWNLOAD", "FROM_URI", url));
		// Any of the three outcomes ends the wait, and callers then assert which one came.
		assertTrue(host.runUntil(() -> received("DOWNLOADED") || received("ERROR") || received("ALREADY_IN_CACHE")));
		return service;
	}

	@Test
	public void downloadsOnceThenServesTheCachedFile() throws Exception {
		Host host = new Host();
		AudioCacheService service = download(host, base + "a.mp3");
		assertTrue(received("DOWNLOADED"));
		assertTrue(service.isDownloaded(base + "a.mp3"));
		assertArrayEquals(AUDIO, Files.readAllBytes(new File(service.getFilePath(base + "a.mp3")).toPath()));

		broadcasts.clear();
		download(host, base + "a.mp3");
		// The second request for the same URL must produce ALREADY_IN_CACHE as its first outcome.
		assertEquals(Arrays.asList(BROADCAST + "ALREADY_IN_CACHE"), Arrays.asList(broadcasts.get(0).getAction()));
	}

	@Test
	public void cancelledDownloadLeavesNoFile() throws Exception {
		Host host = new Host();
		AudioCacheService service = host.service(AudioCacheService.class);
		String url = base + "slow.mp3";
		assertTrue(service.downloadUri(url));
		service.cancelDownload(url);
		// The next two service starts that the application recorded are run by hand, in the order
		// they were requested.
		host.start(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
		host.start(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
		assertTrue(host.runUntil(() -> service.getCacheItem(url).state == CacheItem.CacheState.CANCELLED));
		assertFalse(service.isDownloaded(url));
		assertFalse(new File(service.getFilePath(url)).exists());
		assertFalse(new File(service.getTempPath(url)).exists());
	}

	@Test
	public void deletesACachedFile() throws Exception {
		Host host = new Host();
		AudioCacheService service = download(host, base + "a.mp3");
		File file = new File(service.getFilePath(base + "a.mp3"));
		host.start(command("DELETE", "FROM_URI", base + "a.mp3"));
		assertTrue(host.runUntil(() -> received("DELETED")));
		assertFalse(file.exists());
		assertFalse(service.isDownloaded(base + "a.mp3"));
	}

	@Test
	public void savesAndLoadsTheCurrentCacheFile() throws Exception {
		Host host = new Host();
		host.service(AudioCacheService.class).setCurrentFile("saved-cache");
		AudioCacheService service = download(host, base + "a.mp3");
		// FILENAME is empty, so the save goes to the file set by setCurrentFile, which the
		// restarted service then loads.
		host.start(command("SAVE_CACHE", "FILENAME", ""));
		assertTrue(host.runUntil(() -> received("SAVED")));

		// A new process: nothing is held in memory.
		AudioCacheService.registerCache("saved-cache", null);
		broadcasts.clear();
		Host next = new Host();
		AudioCacheService restarted = next.service(AudioCacheService.class);
		restarted.setCurrentFile("saved-cache");
		next.start(command("LOAD_CACHE", "FILENAME", ""));
		assertTrue(next.runUntil(() -> received("LOADED")));
		assertTrue(restarted.isDownloaded(base + "a.mp3"));
		// The cached file path must survive a save and a load unchanged.
		assertEquals(service.getFilePath(base + "a.mp3"), restarted.getFilePath(base + "a.mp3"));
	}

	@Test
	public void requestLoadMergesAnotherCacheFileAndDeletesIt() throws Exception {
		Host host = new Host();
		host.service(AudioCacheService.class).setCurrentFile("other-cache");
		download(host, base + "a.mp3");
		host.start(command("SAVE_CACHE", "FILENAME", ""));
		assertTrue(host.runUntil(() -> received("SAVED")));
		AudioCacheService.registerCache("other-cache", null);

		Host next = new Host();
		AudioCacheService service = next.service(AudioCacheService.class);
		service.setCurrentFile("main-cache");
		// Startup work runs before the list is cleared, so only broadcasts caused by requestLoad
		// are checked.
		next.run();
		broadcasts.clear();
		service.requestLoad("other-cache");
		File other = RuntimeEnvironment.getApplication().getFileStreamPath("other-cache");
		// The wait ends only when LOADED has arrived and the other cache file is gone.
		assertTrue(next.runUntil(() -> received("LOADED") && !other.exists()));
		assertTrue(service.isDownloaded(base + "a.mp3"));
	}

	@Test
	public void downloadForAnotherCacheFileIsRecordedThere() throws Exception {
		Host host = new Host();
		AudioCacheService service = host.service(AudioCacheService.class);
		service.setCurrentFile("first-cache");
		host.run();
		service.downloadUri(base + "a.mp3");
		// The current file changes while the download is still running, and the result must be
		// recorded in first-cache, the file that was current when the download was requested.
		service.setCurrentFile("second-cache");
		assertTrue(host.runUntil(() -> received("DOWNLOADED")));
		assertFalse(service.isDownloaded(base + "a.mp3"));
		assertTrue(AudioCacheMap.load(RuntimeEnvironment.getApplication(), "first-cache").isDownloaded(base + "a.mp3"));
	}

	@Test
	public void refusesAnHtmlResponse() throws Exception {
		Host host = new Host();
		AudioCacheService service = download(host, base + "page.html");
		assertTrue(received("ERROR"));
		assertEquals(CacheItem.CacheState.ERROR, service.getCacheItem(base + "page.html").state);
		assertTrue(broadcasts.get(0).getStringExtra(EXTRA + "ERROR_MESSAGE").contains("text/html"));
		assertFalse(new File(service.getFilePath(base + "page.html")).exists());
	}

	@Test
	public void offlineServesOnlyCachedFiles() throws Exception {
		Host host = new Host();
		AudioCacheService service = download(host, base + "a.mp3");
		ConnectivityManager connectivity = (ConnectivityManager) service.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network, ConnectivityUtil.isConnected reports false.
		shadowOf(connectivity).setActiveNetworkInfo(null);
		// While offline, the uncached URL is refused and the cached one is still answered.
		assertFalse(service.downloadUri(base + "b.mp3"));
		assertTrue(service.downloadUri(base + "a.mp3"));
		host.run();
		assertTrue(received("ALREADY_IN_CACHE"));
		// Neither call started a download, so none holds the service in the foreground.
		assertTrue(shadowOf(service).isForegroundStopped());
	}

	@Test
	public void aChangeMadeWhileSavingIsSavedNext() throws Exception {
		String change = base + "b.mp3";
		Host host = new Host();
		// Registered before the service's own receiver: the saver has written the file, and the
		// service has not yet heard SAVED.
		IntentFilter saved = new IntentFilter("com.example.Lagu_judika_terbaru_offline.AudioCacheSaver.broadcast.SAVED");
		saved.addCategory(Intent.CATEGORY_DEFAULT);
		LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				try {
					Thread.sleep(2);
				} catch (InterruptedException e) {
					throw new AssertionError(e);
				}
				// This change happens after the saver wrote the file and before the service heard
				// SAVED, so only the next save can store it.
				host.service(AudioCacheService.class).setEntryState(change, CacheItem.CacheState.QUEUED);
			}
		}, saved);
		AudioCacheService service = host.service(AudioCacheService.class);
		service.setCurrentFile("busy-cache");
		host.run();
		service.setEntryState(base + "a.mp3", CacheItem.CacheState.READY);
		host.start(command("SAVE_CACHE", "FILENAME", ""));
		assertTrue(host.runUntil(() -> received("SAVED")));

		broadcasts.clear();
		// ONLY_IF_CHANGED must still write, because the QUEUED change came after the previous
		// save.
		host.start(command("SAVE_CACHE", "FILENAME", "").putExtra(EXTRA + "ONLY_IF_CHANGED", true));
		assertTrue(host.runUntil(() -> received("SAVED")));
		assertTrue(AudioCacheMap.load(RuntimeEnvironment.getApplication(), "busy-cache").contains(change));
	}

	@Test
	public void mapEvictsTheLeastRecentlyUsedEntryAndItsFile() throws Exception {
		List<String> deleted = new ArrayList<>();
		// With capacity 2, a third key evicts one entry, and the listener records the evicted key
		// and whether its file was deleted.
		AudioCacheMap map = new AudioCacheMap(2, (key, path, success) -> deleted.add(key + " " + success));
		File dir = Files.createTempDirectory("cache").toFile();
		for (String key : new String[] { "k1", "k2" }) {
			File file = new File(dir, key);
			assertTrue(file.createNewFile());
			map.setFilePath(key, file.getPath());
			map.setDownloaded(key, true);
		}
		// Touching k1 makes k2 the least recently used entry, so adding k3 evicts k2 and deletes
		// its file, giving "k2 true".
		map.getItem("k1");
		map.setState("k3", CacheItem.CacheState.QUEUED);
		assertEquals(Arrays.asList("k2 true"), deleted);
		assertFalse(new File(dir, "k2").exists());
		assertTrue(map.contains("k1"));
	}
}
