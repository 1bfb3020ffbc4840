/*
 * Launches the three player screens through the Host and checks the rows of their playlist list
 * against resource string arrays, the status the playlist manager stores, the download intent sent
 * by a tap, and the grid's column count per orientation. rows waits on the Host until the list
 * holds enough children, since the playlist arrives through services and work off the loopers.
 */
package com.talrivel.Lagu_judika_terbaru_offline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

	@Before
	public void newProcess() throws Exception {
		Host.newProcess();
	}

	/**
	 * Waits until the list shows at least count children or runUntil gives up after 10 s; its
	 * result is ignored, so a timeout shows up as a mismatch in the caller's assertion. Each child
	 * is read as a TextView.
	 */
	static List<String> rows(Host host, Activity screen, int count) throws InterruptedException {
		RecyclerView list = screen.findViewById(R.id.playlist);
		host.runUntil(() -> list.getChildCount() >= count);
		List<String> rows = new ArrayList<>();
		for (int i = 0; i < list.getChildCount(); i++) {
			rows.add(((TextView) list.getChildAt(i)).getText().toString());
		}
		return rows;
	}

	static List<String> array(int id) {
		return Arrays.asList(RuntimeEnvironment.getApplication().getResources().getStringArray(id));
	}

	@Test
	public void showsExpandedPlaylistThenTheSavedOne() throws Exception {
		Host host = new Host();
		Activity screen = host.launch(Audioplayer_1587530443_76f68480ef.class);
		List<String> titles = array(R.array.audioplayer_1587530443_76f68480ef_titles);
		// No playlist file exists yet, so the screen shows the expanded arrays and the manager's
		// stored status is SAVED.
		assertEquals(titles, rows(host, screen, titles.size()));
		assertEquals(PlaylistStatus.SAVED, Audioplayer_1587530443_76f68480ef_PlaylistManager.readStatus(screen));

		// A new Host clears the playlists held in memory as a new process would, while the saved
		// file remains, so this launch loads it and the status is FRESH.
		Host next = new Host();
		Activity again = next.launch(Audioplayer_1587530443_76f68480ef.class);
		assertEquals(titles, rows(next, again, titles.size()));
		assertEquals(PlaylistStatus.FRESH, Audioplayer_1587530443_76f68480ef_PlaylistManager.readStatus(again));
	}

	@Test
	public void otherScreensShowTheirOwnPlaylists() throws Exception {
		Host host = new Host();
		Activity s2 = host.launch(Audioplayer_1587530445_37473d0b80.class);
		List<String> titles2 = array(R.array.audioplayer_1587530445_37473d0b80_titles);
		assertEquals(titles2, rows(host, s2, titles2.size()));
		// Launched from the same Host as the second screen, so both share its running services.
		Activity s3 = host.launch(Audioplayer_1587530448_34d3198d66.class);
		List<String> titles3 = array(R.array.audioplayer_1587530448_34d3198d66_titles);
		assertEquals(titles3, rows(host, s3, titles3.size()));
		assertEquals(PlaylistStatus.SAVED, Audioplayer_1587530448_34d3198d66_PlaylistManager.readStatus(s3));
	}

	@Test
	public void tapSendsDownloadOfTheTrack() throws Exception {
		// Starts with a null cache under this name; the check after launch expects the screen to
		// have registered one.
		AudioCacheService.registerCache("Audioplayer_1587530443_76f68480ef", null);
		Host host = new Host();
		Activity screen = host.launch(Audioplayer_1587530443_76f68480ef.class);
		// Waits for three rows so child 1 exists to be tapped.
		rows(host, screen, 3);
		RecyclerView list = screen.findViewById(R.id.playlist);
		assertNotNull(AudioCacheService.getCache("Audioplayer_1587530443_76f68480ef"));
		list.getChildAt(1).performClick();
		// host.run already took every earlier started intent off the list, so the next one is the
		// tap's.
		Intent download = shadowOf(screen.getApplication()).getNextStartedService();
		assertEquals("com.example.Lagu_judika_terbaru_offline.AudioCache.action.DOWNLOAD", download.getAction());
		assertEquals(array(R.array.audioplayer_1587530443_76f68480ef_files).get(1),
				download.getStringExtra("com.example.Lagu_judika_terbaru_offline.extra.FROM_URI"));
	}

	static RecyclerView list() throws Exception {
		Host host = new Host();
		Activity screen = host.launch(Audioplayer_1587530443_76f68480ef.class);
		rows(host, screen, 3);
		return screen.findViewById(R.id.playlist);
	}

	static int spanCount(RecyclerView list) {
		return ((GridLayoutManager) list.getLayoutManager()).getSpanCount();
	}

	@Test
	@Config(qualifiers = "w800dp-h400dp-land")
	public void moreColumnsInLandscape() throws Exception {
		RecyclerView list = list();
		int columns = spanCount(list);
		// At 800 dp wide in landscape the grid uses more than the two columns of portrait.
		assertTrue(columns > 2);
		// Attached again, the list keeps its columns.
		ViewGroup parent = (ViewGroup) list.getParent();
		parent.removeView(list);
		parent.addView(list);
		assertEquals(columns, spanCount(list));
	}

	@Test
	public void baseColumnsInPortrait() throws Exception {
		// The default portrait configuration gives two columns.
		assertEquals(2, spanCount(list()));
	}
}
