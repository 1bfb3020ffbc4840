package com.talrivel.Lagu_judika_terbaru_offline;

import android.widget.Toast;

/**
 * Removes dialog 3 and shows a long toast. Track fields are left as they were.
 */
final class Audioplayer_1587530448_34d3198d66_Unreadable implements Runnable {
    final Audioplayer_1587530448_34d3198d66 outer;

    Audioplayer_1587530448_34d3198d66_Unreadable(Audioplayer_1587530448_34d3198d66 activity) {
        outer = activity;
    }

    @Override // java.lang.Runnable
    public final void run() {
        outer.removeDialog(3);
        Toast.makeText(outer,
                R.string.unable_to_get_track_info,
                Toast.LENGTH_LONG).show();
    }
}
