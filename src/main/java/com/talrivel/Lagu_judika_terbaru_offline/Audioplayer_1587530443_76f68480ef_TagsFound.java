/*
 * Answers a lookup that found tags: closes the progress dialog, fills the screen's track fields
 * from the item and tags, and shows the rebuilt details in dialog 2.
 */
package com.talrivel.Lagu_judika_terbaru_offline;

final class Audioplayer_1587530443_76f68480ef_TagsFound implements TrackInfoCallback {

	final Audioplayer_1587530443_76f68480ef outer;
	final AudioItem item;

	Audioplayer_1587530443_76f68480ef_TagsFound(Audioplayer_1587530443_76f68480ef activity, AudioItem item) {
		this.outer = activity;
		this.item = item;

	}

	@Override
	public final void onTrackInfo(TrackInfo trackInfo) {
		outer.removeDialog(3);
		Audioplayer_1587530443_76f68480ef.clearTrackInfo(outer);
		outer.trackTitle = item.title;

		if (trackInfo != null) {
			outer.trackArtist = trackInfo.artist;
			outer.trackAlbum = trackInfo.album;
			outer.trackYear = trackInfo.year;
		}
		else {
			outer.trackArtist = "";
			outer.trackAlbum = "";
			outer.trackYear = "";
		}

		outer.trackComment = "";
		outer.trackUrl = item.url;

		Audioplayer_1587530443_76f68480ef.applyTrackDetails(outer);

		// Set before prepareDialog, since onCreateDialog builds dialog 2 only when this flag is
		// true.
		outer.trackDetailsReady = true;

		Audioplayer_1587530443_76f68480ef.prepareDialog(outer);
		outer.showDialog(2);
	}
}
