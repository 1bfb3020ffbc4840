package com.talrivel.Lagu_judika_terbaru_offline;

import android.widget.Toast;

final class Audioplayer_1587530445_37473d0b80$19
  implements Runnable
{
  final Audioplayer_1587530445_37473d0b80 activity;

  Audioplayer_1587530445_37473d0b80$19(Audioplayer_1587530445_37473d0b80 activity)
  {
    this.activity = activity;
  }

  @Override
  public final void run()
  {
    this.activity.removeDialog(3);
    // A duration of 1 is Toast.LENGTH_LONG. Dialog 3 is removed first, so no dialog stays open.
    Toast.makeText(this.activity, R.string.unable_to_get_track_info, 1).show();
  }
}
