/*
 * Handles both halves of TrackLookup.ResultCallback for one track of its screen: answers go to
 * handleResult, and errors -1 and -3 leave their message in the screen's lookupErrorMessage.
 */
package com.talrivel.Lagu_judika_terbaru_offline;

/**
 * Forwards lookup results for one item to the outer handleResult.
 */
final class Audioplayer_1587530448_34d3198d66_LookupCallback implements TrackLookup.ResultCallback {
    final Audioplayer_1587530448_34d3198d66 outer;
    final AudioItem item;

    Audioplayer_1587530448_34d3198d66_LookupCallback(Audioplayer_1587530448_34d3198d66 activity,
                                         AudioItem audioItem) {
        outer = activity;
        item = audioItem;
    }

    @Override // TrackLookup.ResultCallback
    public final void onResult(ResultItem resultItem) {
        Audioplayer_1587530448_34d3198d66.handleResult(outer, item, resultItem);
    }

    @Override // TrackLookup.ResultCallback
    public final void onError(String message, int status_code) {
        // Any other code is ignored and leaves the last stored message in place; onError shows
        // nothing itself.
        if (status_code == -3 || status_code == -1) {
            outer.lookupErrorMessage = message;
        }
    }
}
