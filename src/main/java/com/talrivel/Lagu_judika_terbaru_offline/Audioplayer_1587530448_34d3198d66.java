/*
 * Binds one player screen to its own playlist manager and resource arrays by overriding the hooks
 * of Audioplayer_1587530443_76f68480ef. startTrackLookup begins a TrackLookup whose callback hands
 * the result to handleResult on the main thread. handleResult passes the result to
 * showLookupResult together with three answers: TagsFound, NoTags and Unreadable.
 */
package com.talrivel.Lagu_judika_terbaru_offline;

import android.content.Intent;

/**
 * A player screen like Audioplayer_1587530443_76f68480ef, with its own PlaylistManager, arrays
 * and answers to a track lookup (its LookupCallback, TagsFound, NoTags and Unreadable).
 */
public class Audioplayer_1587530448_34d3198d66 extends Audioplayer_1587530443_76f68480ef {

	@Override
	Intent createLoadIntent(String filename) {
		return Audioplayer_1587530448_34d3198d66_PlaylistManager.createLoadIntent(this, filename);
	}

	@Override
	Class<?> getManagerClass() {
		return Audioplayer_1587530448_34d3198d66_PlaylistManager.class;
	}

	@Override
	String getManagerPrefix() {
		return Audioplayer_1587530448_34d3198d66_PlaylistManager.getActionPrefix();
	}

	@Override
	String getExtraPrefix() {
		// The extra prefix is a fixed string here, while the action prefix is read from the
		// manager class.
		return "com.talrivel.Lagu_judika_terbaru_offline.PlaylistManager.extra.";
	}

	@Override
	Playlist getCurrentPlaylist() {
		return Audioplayer_1587530448_34d3198d66_PlaylistManager.getCurrentPlaylist();
	}

	@Override
	void setCurrentPlaylist(Playlist playlist) {
		Audioplayer_1587530448_34d3198d66_PlaylistManager.setCurrentPlaylist(playlist);
	}

	@Override
	int[] getPlaylistArrays() {
		return new int[] { R.array.audioplayer_1587530448_34d3198d66_files, R.array.audioplayer_1587530448_34d3198d66_titles,
				R.array.audioplayer_1587530448_34d3198d66_descriptions, R.array.audioplayer_1587530448_34d3198d66_track_types };
	}

	@Override
	void startTrackLookup(AudioItem item) {
		// Each lookup gets its own callback that holds the item, so a result is applied with the
		// title and description of the item it was started for.
		new TrackLookup(new Audioplayer_1587530448_34d3198d66_LookupCallback(this, item)).execute(item.url);
	}

	static void handleResult(Audioplayer_1587530448_34d3198d66 activity, AudioItem item, ResultItem result) {
		// Fresh answer objects are made for each result, each bound to this screen and item;
		// showLookupResult picks which one is used.
		showLookupResult(result, new Audioplayer_1587530448_34d3198d66_TagsFound(activity, item), new Audioplayer_1587530448_34d3198d66_NoTags(activity, item), new Audioplayer_1587530448_34d3198d66_Unreadable(activity));
	}
}
