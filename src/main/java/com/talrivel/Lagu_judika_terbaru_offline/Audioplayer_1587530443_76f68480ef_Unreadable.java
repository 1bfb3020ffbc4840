/*
 * Answers a lookup that read nothing: closes the progress dialog and shows a long toast, leaving
 * the track fields and dialog 2 as they were.
 */
package com.talrivel.Lagu_judika_terbaru_offline;

import android.widget.Toast;

final class Audioplayer_1587530443_76f68480ef_Unreadable implements Runnable {

    final Audioplayer_1587530443_76f68480ef outer;

    Audioplayer_1587530443_76f68480ef_Unreadable(Audioplayer_1587530443_76f68480ef activity) {
        this.outer = activity;

    }

    @Override
    public final void run() {
        outer.removeDialog(3);
        Toast.makeText(outer, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
