/*
 * Answers a lookup that found no tags: closes the progress dialog, resets the screen's track
 * fields, fills title and description from the item, and shows the rebuilt details in dialog 2.
 */
package com.talrivel.Lagu_judika_terbaru_offline;

final class Audioplayer_1587530445_37473d0b80_NoTags
  implements Runnable
{
  final Audioplayer_1587530445_37473d0b80 activity;
  final AudioItem item;

  Audioplayer_1587530445_37473d0b80_NoTags(Audioplayer_1587530445_37473d0b80 activity, AudioItem item)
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
    this.activity.trackArtist = "";
    this.activity.trackAlbum = "";
    this.activity.trackGenre = "";
    this.activity.trackYear = "";
    // Unlike the first screen's answers, this one shows the item's description rather than its
    // URL.
    this.activity.trackDescription = this.item.description;
    Audioplayer_1587530445_37473d0b80.applyTrackDetails(this.activity);
    // trackDetailsReady is set before prepareDialog runs, as in the track-info callback.
    this.activity.trackDetailsReady = true;
    Audioplayer_1587530445_37473d0b80.prepareDialog(this.activity);
    this.activity.showDialog(2);
  }
}
