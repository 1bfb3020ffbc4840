/*
 * Long-presses a track on a screen launched by the Host and checks what follows: a progress
 * dialog, then either an alert dialog listing the track's title, tags and a closing line, or a
 * toast. Tags come from ShadowMediaMetadataRetriever, keyed by the track's url, so a url without
 * tags yields the "No tags" message and a url registered with an exception yields the toast.
 */
package com.talrivel.Lagu_judika_terbaru_offline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.media.MediaMetadataRetriever;
import android.support.v7.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.util.HashMap;
import java.util.List;

/**
 * A long press on a track: its tags looked up, and dialog 2 or a toast.
 */
@RunWith(RobolectricTestRunner.class)
public class TrackInfoTest {

	@Before
	public void newProcess() throws Exception {
		Host.newProcess();
	}

	/**
	 * ShadowMediaMetadataRetriever finds metadata by DataSource, so each url is turned into one
	 * the same way, with an empty header map.
	 */
	static DataSource source(String url) {
		return DataSource.toDataSource(url, new HashMap<String, String>());
	}

	/**
	 * Registers four tags; which appear depends on the screen: the first screen's message shows
	 * the year, the other two show the genre.
	 */
	static void tag(String url) {
		ShadowMediaMetadataRetriever.addMetadata(source(url), MediaMetadataRetriever.METADATA_KEY_ARTIST, "Artist");
		ShadowMediaMetadataRetriever.addMetadata(source(url), MediaMetadataRetriever.METADATA_KEY_ALBUM, "Album");
		ShadowMediaMetadataRetriever.addMetadata(source(url), MediaMetadataRetriever.METADATA_KEY_YEAR, "2019");
		ShadowMediaMetadataRetriever.addMetadata(source(url), MediaMetadataRetriever.METADATA_KEY_GENRE, "Pop");
	}

	/**
	 * Long-presses a track of the screen and returns what dialog 2 shows, or null when none shows.
	 */
	static String details(Class<? extends Activity> type, int track) throws Exception {
		Host host = new Host();
		Activity screen = host.launch(type);
		// Waits for two rows so index 0 or 1 can be pressed.
		ScreensTest.rows(host, screen, 2);
		((RecyclerView) screen.findViewById(R.id.playlist)).getChildAt(track).performLongClick();
		// The progress dialog must be showing right after the long press, before any looper has
		// run.
		Dialog progress = ShadowDialog.getLatestDialog();
		assertTrue(progress instanceof ProgressDialog && progress.isShowing());
		// Robolectric's removeDialog leaves a dialog showing, so the answer is waited for instead.
		assertTrue(host.runUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != progress || ShadowToast.shownToastCount() > 0));
		// ProgressDialog is an AlertDialog, so if the latest one is still the progress dialog no
		// answer dialog appeared and a toast was shown instead.
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		return dialog == progress ? null : shadowOf(dialog).getMessage().toString();
	}

	@Test
	public void showsTheTagsOfATrack() throws Exception {
		List<String> files = ScreensTest.array(R.array.audioplayer_1587530443_76f68480ef_files);
		tag(files.get(0));
		// Lines expected: title, artist, album, year, then the url.
		assertEquals("Lagu Terbaru 1\nArtist\nAlbum\n2019\n" + files.get(0), details(Audioplayer_1587530443_76f68480ef.class, 0));
	}

	@Test
	public void showsTheTrackAndTheMessageWhenThereAreNoTags() throws Exception {
		String url = ScreensTest.array(R.array.audioplayer_1587530443_76f68480ef_files).get(1);
		// Without tags: title, url, then the message naming the url.
		assertEquals("Lagu Terbaru 2\n" + url + "\nNo tags in " + url, details(Audioplayer_1587530443_76f68480ef.class, 1));
	}

	@Test
	public void toastsWhenTheAudioCannotBeRead() throws Exception {
		String url = ScreensTest.array(R.array.audioplayer_1587530443_76f68480ef_files).get(1);
		// The retriever fails on this url, so no dialog follows and the toast is shown.
		ShadowMediaMetadataRetriever.addException(source(url), new IllegalArgumentException("unreadable"));
		assertNull(details(Audioplayer_1587530443_76f68480ef.class, 1));
		assertEquals("Unable to get track info", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void secondScreenRunsItsOwnTrackInfo() throws Exception {
		tag(ScreensTest.array(R.array.audioplayer_1587530445_37473d0b80_files).get(1));
		// The second screen shows the genre where the first shows the year.
		assertEquals("Lagu Populer 2\nArtist\nAlbum\nPop\nPopuler, offline 2", details(Audioplayer_1587530445_37473d0b80.class, 1));
	}

	@Test
	public void thirdScreenRunsItsOwnTrackInfo() throws Exception {
		tag(ScreensTest.array(R.array.audioplayer_1587530448_34d3198d66_files).get(0));
		assertEquals("Lagu Kenangan 1\nArtist\nAlbum\nPop\nKenangan, offline 1", details(Audioplayer_1587530448_34d3198d66.class, 0));
	}
}
