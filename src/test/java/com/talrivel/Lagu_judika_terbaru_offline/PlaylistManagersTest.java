/*
 * Runs the four playlist manager services through the same scenarios without the Host. Each
 * Manager wraps one service built by Robolectric, a receiver on its local broadcasts, and
 * accessors for the manager's static current playlist and stored status. Tests call the service's
 * onHandleIntent directly with LOAD, EXPAND, SAVE and CANCEL intents, idle the main looper so the
 * broadcasts arrive, then compare broadcast names and status extras. The current playlist is
 * static and shared by test and service, so tests set it before SAVE or EXPAND and clear it before
 * LOAD.
 */
package com.talrivel.Lagu_judika_terbaru_offline;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.IntentService;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Supplier;

/**
 * The four PlaylistManagers, driven by intents as the host delivers them.
 */
@RunWith(RobolectricTestRunner.class)
public class PlaylistManagersTest {

	/**
	 * Drops the LocalBroadcastManager singleton so receivers registered by an earlier test's
	 * Manager do not collect this test's broadcasts.
	 */
	@Before
	public void newProcess() throws Exception {
		Host.newProcess();
	}

	/**
	 * Gathers what differs between the four managers: the prefix of actions and broadcasts, the
	 * prefix of extras, and how the static current playlist and stored status are reached.
	 */
	static final class Manager {
		final Class<? extends IntentService> type;
		final String prefix;
		final String extra;
		final Supplier<Playlist> current;
		final Consumer<Playlist> setCurrent;
		final Function<ContextWrapper, PlaylistStatus> status;
		/**
		 * Created once per Manager and never started as a service; handle drives it directly on
		 * the test thread.
		 */
		final ServiceController<? extends IntentService> controller;
		/**
		 * Broadcasts received since the last handle call, in arrival order; handle clears it
		 * before each intent.
		 */
		final List<Intent> broadcasts = new ArrayList<>();

		Manager(Class<? extends IntentService> type, String prefix, String extra, Supplier<Playlist> current,
				Consumer<Playlist> setCurrent, Function<ContextWrapper, PlaylistStatus> status) {
			this.type = type;
			this.prefix = prefix;
			this.extra = extra;
			this.current = current;
			this.setCurrent = setCurrent;
			this.status = status;
			// Runs before the service is built, so each Manager begins with no playlist held in
			// memory.
			setCurrent.accept(null);
			controller = Robolectric.buildService(type).create();
			IntentFilter filter = new IntentFilter();
			// A broadcast action is prefix + "broadcast." + one of these names, e.g. prefix +
			// "broadcast.PLAYLIST_SAVED"; handle strips the first two parts back off to report
			// just "PLAYLIST_SAVED".
			for (String name : new String[] { "PLAYLIST_LOADED", "PLAYLIST_NOT_LOADED", "PLAYLIST_EXPANDED", "PLAYLIST_SAVED", "ERROR" })
				filter.addAction(prefix + "broadcast." + name);
			// An intent matches a filter only if every one of its categories is in the filter, so
			// broadcasts carrying the default category still reach this receiver.
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			// getInstance returns one process-wide instance, so this receiver listens on the same
			// LocalBroadcastManager the service's context would use.
			LocalBroadcastManager.getInstance(controller.get()).registerReceiver(new BroadcastReceiver() {
				@Override
				public void onReceive(Context context, Intent intent) {
					broadcasts.add(intent);
				}
			}, filter);
		}

		Intent intent(String action) {
			// Explicit intent aimed at the manager class, e.g. intent("SAVE") has action prefix +
			// "action.SAVE".
			return new Intent(prefix + "action." + action, null, controller.get(), type);
		}

		/**
		 * Hands the intent to the service's worker, as IntentService does, and returns the names of
		 * the broadcasts it sent.
		 */
		List<String> handle(Intent intent) throws Exception {
			// Cleared first so the returned names cover only this intent.
			broadcasts.clear();
			// onHandleIntent is protected in IntentService; looked up there and invoked on the
			// instance, it dispatches to the manager's override and runs synchronously instead of
			// on IntentService's worker thread.
			java.lang.reflect.Method onHandleIntent = IntentService.class.getDeclaredMethod("onHandleIntent", Intent.class);
			onHandleIntent.setAccessible(true);
			onHandleIntent.invoke(controller.get(), intent);
			// LocalBroadcastManager hands broadcasts to receivers through the main looper, so the
			// list stays empty until the looper is idled.
			shadowOf(Looper.getMainLooper()).idle();
			List<String> names = new ArrayList<>();
			for (Intent broadcast : broadcasts)
				names.add(broadcast.getAction().substring(prefix.length() + "broadcast.".length()));
			return names;
		}

		Intent load(String filename, long maxAge) {
			return intent("LOAD").putExtra(extra + "FILENAME", filename).putExtra(extra + "MAX_AGE_MILLISECS", maxAge);
		}

		Intent expand(int[] arrays, String filename) {
			// arrays holds four resource ids in the order files, titles, descriptions, track
			// types; with SAVE_AFTER_EXPANDING set, expandSaveLoad expects PLAYLIST_SAVED right
			// after PLAYLIST_EXPANDED.
			return intent("EXPAND").putExtra(extra + "FILES_RES_ID", arrays[0]).putExtra(extra + "TITLES_RES_ID", arrays[1])
					.putExtra(extra + "DESCRIPTIONS_RES_ID", arrays[2]).putExtra(extra + "TRACK_TYPES_RES_ID", arrays[3])
					.putExtra(extra + "FILENAME", filename).putExtra(extra + "SAVE_AFTER_EXPANDING", true);
		}

		String lastStatus() {
			// Status extra of the latest broadcast; throws IndexOutOfBoundsException if handle
			// produced none.
			return broadcasts.get(broadcasts.size() - 1).getStringExtra(extra + "STATUS");
		}
	}

	/**
	 * Extra prefix shared by m40 and m43; m45 and m48 pass their own.
	 */
	static final String EXAMPLE_EXTRA = "com.example.Lagu_judika_terbaru_offline.PlaylistManager.extra.";

	/**
	 * m40 passes its action prefix as a literal, while the other three read it from their manager
	 * class.
	 */
	static Manager m40() {
		return new Manager(Audioplayer_1587530440_bc947e2921_PlaylistManager.class,
				"com.example.Lagu_judika_terbaru_offline.Audioplayer_1587530440_bc947e2921.PlaylistManager.", EXAMPLE_EXTRA,
				Audioplayer_1587530440_bc947e2921_PlaylistManager::getCurrentPlaylist,
				Audioplayer_1587530440_bc947e2921_PlaylistManager::setCurrentPlaylist,
				Audioplayer_1587530440_bc947e2921_PlaylistManager::readStatus);
	}

	static Manager m43() {
		return new Manager(Audioplayer_1587530443_76f68480ef_PlaylistManager.class,
				Audioplayer_1587530443_76f68480ef_PlaylistManager.getPrefix(), EXAMPLE_EXTRA,
				Audioplayer_1587530443_76f68480ef_PlaylistManager::getCurrentPlaylist,
				Audioplayer_1587530443_76f68480ef_PlaylistManager::setCurrentPlaylist,
				Audioplayer_1587530443_76f68480ef_PlaylistManager::readStatus);
	}

	static Manager m45() {
		return new Manager(Audioplayer_1587530445_37473d0b80_PlaylistManager.class,
				Audioplayer_1587530445_37473d0b80_PlaylistManager.getPrefix(),
				"com.appmaker.Lagu_judika_terbaru_offline.PlaylistManager.extra.",
				Audioplayer_1587530445_37473d0b80_PlaylistManager::getCurrentPlaylist,
				Audioplayer_1587530445_37473d0b80_PlaylistManager::setCurrentPlaylist,
				Audioplayer_1587530445_37473d0b80_PlaylistManager::getStatus);
	}

	static Manager m48() {
		return new Manager(Audioplayer_1587530448_34d3198d66_PlaylistManager.class,
				Audioplayer_1587530448_34d3198d66_PlaylistManager.getActionPrefix(),
				"com.talrivel.Lagu_judika_terbaru_offline.PlaylistManager.extra.",
				Audioplayer_1587530448_34d3198d66_PlaylistManager::getCurrentPlaylist,
				Audioplayer_1587530448_34d3198d66_PlaylistManager::setCurrentPlaylist,
				Audioplayer_1587530448_34d3198d66_PlaylistManager::readStatus);
	}

	/**
	 * The first screen's resource arrays, used with both m40 and m43.
	 */
	static final int[] FIRST_SCREEN_ARRAYS = { R.array.audioplayer_1587530443_76f68480ef_files, R.array.audioplayer_1587530443_76f68480ef_titles,
			R.array.audioplayer_1587530443_76f68480ef_descriptions, R.array.audioplayer_1587530443_76f68480ef_track_types };

	/**
	 * EXPAND with save after expanding, SAVE of the expanded playlist under another name with
	 * every carried field set, then LOAD of that file.
	 */
	static void expandSaveLoad(Manager m, int[] arrays) throws Exception {
		// EXPAND needs a current playlist; its id and title are checked again after the file round
		// trip.
		m.setCurrent.accept(new Playlist("id-1", "Simple"));
		// Both broadcasts are expected in this order from a single EXPAND.
		assertEquals(Arrays.asList("PLAYLIST_EXPANDED", "PLAYLIST_SAVED"), m.handle(m.expand(arrays, "expanded.json")));
		assertEquals(PlaylistStatus.SAVED, m.status.apply(m.controller.get()));
		Playlist expanded = m.current.get();
		// Track i is built from files[i] and titles[i]; index 1 is checked, so these arrays need
		// at least two entries.
		String[] files = m.controller.get().getResources().getStringArray(arrays[0]);
		String[] titles = m.controller.get().getResources().getStringArray(arrays[1]);
		assertEquals(files.length, expanded.tracks.size());
		assertEquals(titles[1], expanded.tracks.get(1).title);
		assertEquals(files[1], expanded.tracks.get(1).url);

		// Each carried field gets a distinct value so the round trip through copy.json can be
		// checked field by field.
		expanded.description = "d";
		expanded.artworkUrl = "a";
		expanded.author = "au";
		expanded.copyright = "c";
		expanded.category = "ca";
		expanded.lastPlayedIndex = 1;
		expanded.lastPlayedPosition = 1234L;
		expanded.repeat = true;
		expanded.shuffle = true;
		expanded.settings = "s";
		expanded.metadata = "m";
		expanded.options = "o";
		expanded.extras = "e";
		// SAVE writes the current playlist under the given name and reports only PLAYLIST_SAVED.
		assertEquals(Arrays.asList("PLAYLIST_SAVED"), m.handle(m.intent("SAVE").putExtra(m.extra + "FILENAME", "copy.json")));

		// Cleared so that anything LOAD yields must come from the file rather than from memory.
		m.setCurrent.accept(null);
		// A file written moments ago is well within the 60000 ms maximum age, so LOAD succeeds and
		// the status becomes FRESH.
		assertEquals(Arrays.asList("PLAYLIST_LOADED"), m.handle(m.load("copy.json", 60000L)));
		assertEquals(PlaylistStatus.FRESH, m.status.apply(m.controller.get()));
		Playlist loaded = m.current.get();
		assertEquals("id-1", loaded.id);
		assertEquals("Simple", loaded.title);
		// Compares title, url, description and type of each track in order.
		for (int i = 0; i < files.length; i++) {
			AudioItem want = expanded.tracks.get(i), got = loaded.tracks.get(i);
			assertEquals(Arrays.asList(want.title, want.url, want.description, want.type),
					Arrays.asList(got.title, got.url, got.description, got.type));
		}
		assertEquals(Arrays.asList("d", "a", "au", "c", "ca", 1, 1234L, true, true, "s", "m", "o", "e"),
				Arrays.asList(loaded.description, loaded.artworkUrl, loaded.author, loaded.copyright, loaded.category,
						loaded.lastPlayedIndex, loaded.lastPlayedPosition, loaded.repeat, loaded.shuffle, loaded.settings,
						loaded.metadata, loaded.options, loaded.extras));
	}

	@Test
	public void manager40ExpandsSavesAndLoads() throws Exception {
		expandSaveLoad(m40(), FIRST_SCREEN_ARRAYS);
	}

	@Test
	public void manager43ExpandsSavesAndLoads() throws Exception {
		expandSaveLoad(m43(), FIRST_SCREEN_ARRAYS);
	}

	@Test
	public void manager45ExpandsSavesAndLoads() throws Exception {
		expandSaveLoad(m45(), new int[] { R.array.audioplayer_1587530445_37473d0b80_files, R.array.audioplayer_1587530445_37473d0b80_titles,
				R.array.audioplayer_1587530445_37473d0b80_descriptions, R.array.audioplayer_1587530445_37473d0b80_track_types });
	}

	@Test
	public void manager48ExpandsSavesAndLoads() throws Exception {
		expandSaveLoad(m48(), new int[] { R.array.audioplayer_1587530448_34d3198d66_files, R.array.audioplayer_1587530448_34d3198d66_titles,
				R.array.audioplayer_1587530448_34d3198d66_descriptions, R.array.audioplayer_1587530448_34d3198d66_track_types });
	}

	@Test
	public void loadReportsStaleMissingAndNamelessFiles() throws Exception {
		Manager m = m45();
		m.setCurrent.accept(new Playlist("id", "T"));
		m.handle(m.intent("SAVE").putExtra(m.extra + "FILENAME", "old.json"));
		// Waits 20 ms so the file is older than the 5 ms maximum age passed to LOAD, which then
		// reports PLAYLIST_NOT_LOADED with status STALE.
		Thread.sleep(20);
		assertEquals(Arrays.asList("PLAYLIST_NOT_LOADED"), m.handle(m.load("old.json", 5L)));
		assertEquals("STALE", m.lastStatus());

		Manager n = m48();
		// A file never saved gives PLAYLIST_NOT_LOADED with NOT_FOUND rather than an ERROR
		// broadcast.
		assertEquals(Arrays.asList("PLAYLIST_NOT_LOADED"), n.handle(n.load("missing.json", 0L)));
		assertEquals("NOT_FOUND", n.lastStatus());

		Manager o = m40();
		// An empty filename gives ERROR with ERROR_LOADING, unlike the missing file above.
		assertEquals(Arrays.asList("ERROR"), o.handle(o.load("", 0L)));
		assertEquals("ERROR_LOADING", o.lastStatus());
	}

	@Test
	public void expandAndSaveNeedAPlaylist() throws Exception {
		Manager m = m43();
		// The Manager cleared the current playlist, so EXPAND fails with ERROR_EXPANDING and SAVE
		// with ERROR_SAVING, and the stored status keeps the latter.
		assertEquals(Arrays.asList("ERROR"), m.handle(m.expand(FIRST_SCREEN_ARRAYS, "x.json")));
		assertEquals("ERROR_EXPANDING", m.lastStatus());
		assertEquals(Arrays.asList("ERROR"), m.handle(m.intent("SAVE").putExtra(m.extra + "FILENAME", "x.json")));
		assertEquals("ERROR_SAVING", m.lastStatus());
		assertEquals(PlaylistStatus.ERROR_SAVING, m.status.apply(m.controller.get()));
	}

	@Test
	public void cancelStopsTheNextLoadAndExpansion() throws Exception {
		Manager m = m48();
		m.setCurrent.accept(new Playlist("id", "T"));
		m.handle(m.intent("SAVE").putExtra(m.extra + "FILENAME", "p.json"));
		// CANCEL goes through startCommand, not handle; after it, the LOAD and the EXPAND that
		// follow each report a cancellation instead of their usual result.
		m.controller.withIntent(m.intent("CANCEL")).startCommand(0, 1);
		assertEquals(Arrays.asList("ERROR"), m.handle(m.load("p.json", 0L)));
		assertEquals("CANCELLED_LOADING", m.lastStatus());
		assertEquals(Arrays.asList("ERROR"), m.handle(m.expand(FIRST_SCREEN_ARRAYS, "")));
		assertEquals("CANCELLED_EXPANDING", m.lastStatus());
	}
}
