package com.talrivel.Lagu_judika_terbaru_offline;

public interface TrackInfoCallback {

	/**
	 * @param trackInfo the tags found, or null when there are none
	 */
	void onTrackInfo(TrackInfo trackInfo);
}
