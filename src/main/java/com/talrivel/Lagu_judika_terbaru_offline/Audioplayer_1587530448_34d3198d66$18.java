package com.talrivel.Lagu_judika_terbaru_offline;

/**
 * Fills the track fields without track info, like the null case of $17.
 */
final class Audioplayer_1587530448_34d3198d66$18 implements Runnable {
    final Audioplayer_1587530448_34d3198d66 outer;
    final AudioItem item;

    Audioplayer_1587530448_34d3198d66$18(Audioplayer_1587530448_34d3198d66 Audioplayer_1587530448_34d3198d66,
                                         AudioItem audioitem) {
        outer = Audioplayer_1587530448_34d3198d66;
        item = audioitem;
    }

    @Override // java.lang.Runnable
    public final void run() {
        outer.removeDialog(3);
        Audioplayer_1587530448_34d3198d66.clearTrackInfo(outer);
        // Unlike $17, the old dialog 2 is dropped before the track fields are set.
        Audioplayer_1587530448_34d3198d66.prepareDialog(outer);

        outer.trackTitle = item.title;
        outer.trackArtist = "";
        outer.trackAlbum = "";
        outer.trackGenre = "";
        outer.trackComment = "";
        outer.trackDescription = item.description;
        Audioplayer_1587530448_34d3198d66.applyTrackDetails(outer);
        outer.trackDetailsReady = true;
        outer.showDialog(2);
    }
}
