package com.talrivel.Lagu_judika_terbaru_offline;

import android.content.Intent;
import android.widget.Toast;

/**
 * A player screen like Audioplayer_1587530443_76f68480ef, with its own PlaylistManager, arrays
 * and answers to a track lookup (LookupCallback, TagsFound, NoTags and Unreadable).
 */
public class Audioplayer_1587530445_37473d0b80 extends Audioplayer_1587530443_76f68480ef {

	@Override
	Intent createLoadIntent(String filename) {
		return Audioplayer_1587530445_37473d0b80_PlaylistManager.createLoadIntent(this, filename);
	}

	@Override
	Class<?> getManagerClass() {
		return Audioplayer_1587530445_37473d0b80_PlaylistManager.class;
	}

	@Override
	String getManagerPrefix() {
		return Audioplayer_1587530445_37473d0b80_PlaylistManager.getPrefix();
	}

	@Override
	String getExtraPrefix() {
		return "com.appmaker.Lagu_judika_terbaru_offline.PlaylistManager.extra.";
	}

	@Override
	Playlist getCurrentPlaylist() {
		return Audioplayer_1587530445_37473d0b80_PlaylistManager.getCurrentPlaylist();
	}

	@Override
	void setCurrentPlaylist(Playlist playlist) {
		Audioplayer_1587530445_37473d0b80_PlaylistManager.setCurrentPlaylist(playlist);
	}

	@Override
	int[] getPlaylistArrays() {
		return new int[] { R.array.audioplayer_1587530445_37473d0b80_files, R.array.audioplayer_1587530445_37473d0b80_titles,
				R.array.audioplayer_1587530445_37473d0b80_descriptions, R.array.audioplayer_1587530445_37473d0b80_track_types };
	}

	@Override
	void startTrackLookup(AudioItem item) {
		new TrackLookup(new LookupCallback(this, item)).execute(item.url);
	}

	static void handleResult(Audioplayer_1587530445_37473d0b80 activity, AudioItem item, ResultItem result) {
		showLookupResult(result, new TagsFound(activity, item), new NoTags(activity, item), new Unreadable(activity));
	}

	static final class LookupCallback
		implements TrackLookup.ResultCallback
	{
		final Audioplayer_1587530445_37473d0b80 activity;
		final AudioItem item;

		LookupCallback(Audioplayer_1587530445_37473d0b80 activity, AudioItem item)
		{
			this.activity = activity;
			this.item = item;
		}

		@Override
		public final void onResult(ResultItem result)
		{
			// The result is handed on to the activity together with the item this callback was created
			// for.
			Audioplayer_1587530445_37473d0b80.handleResult(this.activity, this.item, result);
		}

		@Override
		public final void onError(String message, int code)
		{
			// Only codes -3 and -1 keep their message; other errors are dropped.
			if ((code == -3) || (code == -1))
				this.activity.lookupErrorMessage = message;
		}
	}

	static final class TagsFound
		implements TrackInfoCallback
	{
		final Audioplayer_1587530445_37473d0b80 activity;
		final AudioItem item;

		TagsFound(Audioplayer_1587530445_37473d0b80 activity, AudioItem item)
		{
			this.activity = activity;
			this.item = item;
		}

		@Override
		public final void onTrackInfo(TrackInfo trackInfo)
		{
			// Dialog 3 is removed before dialog 2 is shown.
			this.activity.removeDialog(3);
			Audioplayer_1587530445_37473d0b80.clearTrackInfo(this.activity);
			this.activity.trackTitle = this.item.title;
			// If no track info came back, artist, album and genre are blank. Year is always blank, and
			// title and description always come from the item.
			if (trackInfo != null)
			{
				this.activity.trackArtist = trackInfo.artist;
				this.activity.trackAlbum = trackInfo.album;
				this.activity.trackGenre = trackInfo.genre;
			}
			else
			{
				this.activity.trackArtist = "";
				this.activity.trackAlbum = "";
				this.activity.trackGenre = "";
			}
			this.activity.trackYear = "";
			this.activity.trackDescription = this.item.description;
			Audioplayer_1587530445_37473d0b80.applyTrackDetails(this.activity);
			// trackDetailsReady is set before prepareDialog runs and dialog 2 appears.
			this.activity.trackDetailsReady = true;
			Audioplayer_1587530445_37473d0b80.prepareDialog(this.activity);
			this.activity.showDialog(2);
		}
	}

	static final class NoTags
		implements Runnable
	{
		final Audioplayer_1587530445_37473d0b80 activity;
		final AudioItem item;

		NoTags(Audioplayer_1587530445_37473d0b80 activity, AudioItem item)
		{
			this.activity = activity;
			this.item = item;
		}

		@Override
		public final void run()
		{
			this.activity.removeDialog(3);
			Audioplayer_1587530445_37473d0b80.clearTrackInfo(this.activity);
			this.activity.trackTitle = this.item.title;
			// No track info is available on this path, so only the item's title and description are filled
			// in.
			this.activity.trackArtist = "";
			this.activity.trackAlbum = "";
			this.activity.trackGenre = "";
			this.activity.trackYear = "";
			this.activity.trackDescription = this.item.description;
			Audioplayer_1587530445_37473d0b80.applyTrackDetails(this.activity);
			// trackDetailsReady is set before prepareDialog runs, as in the track-info callback.
			this.activity.trackDetailsReady = true;
			Audioplayer_1587530445_37473d0b80.prepareDialog(this.activity);
			this.activity.showDialog(2);
		}
	}

	static final class Unreadable
		implements Runnable
	{
		final Audioplayer_1587530445_37473d0b80 activity;

		Unreadable(Audioplayer_1587530445_37473d0b80 activity)
		{
			this.activity = activity;
		}

		@Override
		public final void run()
		{
			this.activity.removeDialog(3);
			// Dialog 3 is removed first, so no dialog stays open.
			Toast.makeText(this.activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
		}
	}
}
