/*
 * Passes a lookup's answer for one track to its screen's handleResult, and keeps the message of
 * errors -1 and -3 on the screen.
 */
package com.talrivel.Lagu_judika_terbaru_offline;

final class Audioplayer_1587530445_37473d0b80_LookupCallback
  implements TrackLookup.ResultCallback
{
  final Audioplayer_1587530445_37473d0b80 activity;
  final AudioItem item;

  Audioplayer_1587530445_37473d0b80_LookupCallback(Audioplayer_1587530445_37473d0b80 activity, AudioItem item)
  {
    this.activity = activity;
    this.item = item;
  }

  @Override
  public final void onResult(ResultItem result)
  {
    Audioplayer_1587530445_37473d0b80.handleResult(this.activity, this.item, result);
  }

  @Override
  public final void onError(String message, int code)
  {
    // Other error codes are dropped, so lookupErrorMessage keeps its old value.
    if ((code == -3) || (code == -1))
      this.activity.lookupErrorMessage = message;
  }
}
