package com.talrivel.Lagu_judika_terbaru_offline;

import android.content.Intent;
import android.widget.Toast;

/**
 * A player screen like Audioplayer_1587530443_76f68480ef, with its own PlaylistManager, arrays
 * and answers to a track lookup (LookupCallback, TagsFound, NoTags and Unreadable).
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
		new TrackLookup(new LookupCallback(this, item)).execute(item.url);
	}

	static void handleResult(Audioplayer_1587530448_34d3198d66 activity, AudioItem item, ResultItem result) {
		showLookupResult(result, new TagsFound(activity, item), new NoTags(activity, item), new Unreadable(activity));
	}

	/**
	 * Forwards lookup results for one item to the outer handleResult.
	 */
	static final class LookupCallback implements TrackLookup.ResultCallback {
		final Audioplayer_1587530448_34d3198d66 outer;
		final AudioItem item;

		LookupCallback(Audioplayer_1587530448_34d3198d66 activity, AudioItem audioItem) {
			outer = activity;
			item = audioItem;
		}

		@Override // TrackLookup.ResultCallback
		public final void onResult(ResultItem resultItem) {
			Audioplayer_1587530448_34d3198d66.handleResult(outer, item, resultItem);
		}

		@Override // TrackLookup.ResultCallback
		public final void onError(String message, int status_code) {
			// Only codes -3 and -1 store the message. Other codes are ignored.
			if (status_code == -3 || status_code == -1) {
				outer.lookupErrorMessage = message;
			}
		}
	}

	static final class TagsFound implements TrackInfoCallback {
		final Audioplayer_1587530448_34d3198d66 outer;
		final AudioItem item;

		TagsFound(Audioplayer_1587530448_34d3198d66 activity, AudioItem audioItem) {
			outer = activity;
			item = audioItem;
		}

		@Override // TrackInfoCallback
		public final void onTrackInfo(TrackInfo track_info) {
			// Dialog 3 is removed and the old details cleared before any track field changes.
			outer.removeDialog(3);
			Audioplayer_1587530448_34d3198d66.clearTrackInfo(outer);
			outer.trackTitle = item.title;
			if (track_info != null) {
				outer.trackArtist = track_info.artist;
				outer.trackAlbum = track_info.album;
				outer.trackGenre = track_info.genre;
			} else {
				outer.trackArtist = "";
				outer.trackAlbum = "";
				outer.trackGenre = "";
			}
			outer.trackComment = "";
			outer.trackDescription = item.description;
			Audioplayer_1587530448_34d3198d66.applyTrackDetails(outer);
			// Set before prepareDialog and dialog 2, so both see the new fields.
			outer.trackDetailsReady = true;
			Audioplayer_1587530448_34d3198d66.prepareDialog(outer);
			outer.showDialog(2);
		}
	}

	/**
	 * Fills the track fields without track info, like the null case of TagsFound.
	 */
	static final class NoTags implements Runnable {
		final Audioplayer_1587530448_34d3198d66 outer;
		final AudioItem item;

		NoTags(Audioplayer_1587530448_34d3198d66 activity, AudioItem audioItem) {
			outer = activity;
			item = audioItem;
		}

		@Override // java.lang.Runnable
		public final void run() {
			outer.removeDialog(3);
			Audioplayer_1587530448_34d3198d66.clearTrackInfo(outer);

			outer.trackTitle = item.title;
			outer.trackArtist = "";
			outer.trackAlbum = "";
			outer.trackGenre = "";
			outer.trackComment = "";
			outer.trackDescription = item.description;
			Audioplayer_1587530448_34d3198d66.applyTrackDetails(outer);
			// Set before prepareDialog and dialog 2, as in TagsFound, so both see the new fields.
			outer.trackDetailsReady = true;
			Audioplayer_1587530448_34d3198d66.prepareDialog(outer);
			outer.showDialog(2);
		}
	}

	/**
	 * Removes dialog 3 and shows a long toast. Track fields are left as they were.
	 */
	static final class Unreadable implements Runnable {
		final Audioplayer_1587530448_34d3198d66 outer;

		Unreadable(Audioplayer_1587530448_34d3198d66 activity) {
			outer = activity;
		}

		@Override // java.lang.Runnable
		public final void run() {
			outer.removeDialog(3);
			Toast.makeText(outer,
					R.string.unable_to_get_track_info,
					Toast.LENGTH_LONG).show();
		}
	}
}
