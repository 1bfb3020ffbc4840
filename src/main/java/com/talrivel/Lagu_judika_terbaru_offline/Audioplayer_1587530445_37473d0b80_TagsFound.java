/*
 * Answers a lookup that found tags: closes the progress dialog, resets the track fields, fills
 * title, artist, album and genre from the item and tags, and shows the rebuilt details in dialog
 * 2.
 */
package com.talrivel.Lagu_judika_terbaru_offline;

final class Audioplayer_1587530445_37473d0b80_TagsFound
  implements TrackInfoCallback
{
  final Audioplayer_1587530445_37473d0b80 activity;
  final AudioItem item;

  Audioplayer_1587530445_37473d0b80_TagsFound(Audioplayer_1587530445_37473d0b80 activity, AudioItem item)
  {
    this.activity = activity;
    this.item = item;
  }

  @Override
  public final void onTrackInfo(TrackInfo trackInfo)
  {
    this.activity.removeDialog(3);
    Audioplayer_1587530445_37473d0b80.clearTrackInfo(this.activity);
    this.activity.trackTitle = this.item.title;
    // Without track info the three tag fields are blank, the same as in the NoTags answer.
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
    // The year is always left blank here, even when tags were found.
    this.activity.trackYear = "";
    this.activity.trackDescription = this.item.description;
    Audioplayer_1587530445_37473d0b80.applyTrackDetails(this.activity);
    // trackDetailsReady is set before prepareDialog runs and dialog 2 appears.
    this.activity.trackDetailsReady = true;
    Audioplayer_1587530445_37473d0b80.prepareDialog(this.activity);
    this.activity.showDialog(2);
  }
}
