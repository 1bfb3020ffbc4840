/*
 * Applies the tags from a track lookup to the player screen. It removes dialog 3 and clears the
 * old details, takes the title and description from the item and the artist, album and genre from
 * the tags, then shows dialog 2.
 */
package com.talrivel.Lagu_judika_terbaru_offline;

final class Audioplayer_1587530448_34d3198d66_TagsFound implements TrackInfoCallback {
    final Audioplayer_1587530448_34d3198d66 outer;
    final AudioItem item;

    Audioplayer_1587530448_34d3198d66_TagsFound(Audioplayer_1587530448_34d3198d66 activity,
                                         AudioItem audioItem) {
        outer = activity;
        item = audioItem;
    }

    @Override // TrackInfoCallback
    public final void onTrackInfo(TrackInfo track_info) {
        // Dialog 3 is removed and the old details cleared before any track field changes.
        outer.removeDialog(3);
        Audioplayer_1587530448_34d3198d66.clearTrackInfo(outer);
        outer.trackTitle = item.title;
        // A null TrackInfo leaves artist, album and genre empty, the same as NoTags; the year tag
        // is not copied in either case.
        if (track_info != null) {
            outer.trackArtist = track_info.artist;
            outer.trackAlbum = track_info.album;
            outer.trackGenre = track_info.genre;
        } else {
            outer.trackArtist = "";
            outer.trackAlbum = "";
            outer.trackGenre = "";
        }
        // The comment is empty whether or not tags were found.
        outer.trackComment = "";
        outer.trackDescription = item.description;
        // Runs only after every track field is set, so it reads the complete new values.
        Audioplayer_1587530448_34d3198d66.applyTrackDetails(outer);
        // Set before prepareDialog and dialog 2, so both see the new fields.
        outer.trackDetailsReady = true;
        Audioplayer_1587530448_34d3198d66.prepareDialog(outer);
        outer.showDialog(2);
    }
}
