package com.talrivel.Lagu_judika_terbaru_offline;

/**
 * Fills the track fields without track info, like the null case of its TagsFound.
 */
final class Audioplayer_1587530448_34d3198d66_NoTags implements Runnable {
    final Audioplayer_1587530448_34d3198d66 outer;
    final AudioItem item;

    Audioplayer_1587530448_34d3198d66_NoTags(Audioplayer_1587530448_34d3198d66 activity,
                                         AudioItem audioItem) {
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
        // Set before prepareDialog and dialog 2, as in its TagsFound, so both see the new fields.
        outer.trackDetailsReady = true;
        Audioplayer_1587530448_34d3198d66.prepareDialog(outer);
        outer.showDialog(2);
    }
}
