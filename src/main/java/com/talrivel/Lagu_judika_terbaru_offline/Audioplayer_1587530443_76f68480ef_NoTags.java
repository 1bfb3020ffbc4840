package com.talrivel.Lagu_judika_terbaru_offline;

final class Audioplayer_1587530443_76f68480ef_NoTags implements Runnable {

	final Audioplayer_1587530443_76f68480ef outer;
	final AudioItem item;

	Audioplayer_1587530443_76f68480ef_NoTags(Audioplayer_1587530443_76f68480ef activity, AudioItem item) {
		this.outer = activity;
		this.item = item;

	}

	@Override
	public final void run() {
		// Gives the same blank details as a null lookup result; prepareDialog runs after the
		// fields and trackDetailsReady are set.
		outer.removeDialog(3);
		Audioplayer_1587530443_76f68480ef.clearTrackInfo(outer);
		outer.trackTitle = item.title;
		outer.trackArtist = "";
		outer.trackAlbum = "";
		outer.trackYear = "";
		outer.trackComment = "";
		outer.trackUrl = item.url;

		Audioplayer_1587530443_76f68480ef.applyTrackDetails(outer);

		outer.trackDetailsReady = true;
		Audioplayer_1587530443_76f68480ef.prepareDialog(outer);
		outer.showDialog(2);
	}
}
