/*
 * Reports a failed track lookup on the player screen: run drops dialog 3 and shows a long toast
 * that track info could not be read.
 */
package com.talrivel.Lagu_judika_terbaru_offline;

import android.widget.Toast;

final class Audioplayer_1587530445_37473d0b80_Unreadable
  implements Runnable
{
  /**
   * The screen whose dialog is removed and which is the toast's context.
   */
  final Audioplayer_1587530445_37473d0b80 activity;

  Audioplayer_1587530445_37473d0b80_Unreadable(Audioplayer_1587530445_37473d0b80 activity)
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
