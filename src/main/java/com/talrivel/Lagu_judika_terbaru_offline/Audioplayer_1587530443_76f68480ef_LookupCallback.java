/*
 * Passes a TrackLookup's answer for one track back to the player screen: a result goes to
 * handleResult together with the item this callback was built for, while onError may keep the
 * message that the details dialog then shows.
 */
package com.talrivel.Lagu_judika_terbaru_offline;

final class Audioplayer_1587530443_76f68480ef_LookupCallback implements TrackLookup.ResultCallback {

	final Audioplayer_1587530443_76f68480ef outer;
	final AudioItem item;

	Audioplayer_1587530443_76f68480ef_LookupCallback(Audioplayer_1587530443_76f68480ef activity, AudioItem item) {
		this.outer = activity;
		this.item = item;

	}

	@Override
	public final void onResult(ResultItem resultItem) {
		Audioplayer_1587530443_76f68480ef.handleResult(this.outer, this.item, resultItem);
	}

	@Override
	public final void onError(String message, int errorCode) {
		// Only error codes -3 and -1 keep the message. Any other error is dropped without effect.
		if (errorCode == -3 || errorCode == -1) {
			outer.lookupErrorMessage = message;
		}
	}

}
