package com.talrivel.Lagu_judika_terbaru_offline;

/**
 * What a TrackLookup found: the track's tags, or none.
 */
public class ResultItem {

	public final TrackInfo trackInfo;

	public ResultItem(TrackInfo trackInfo) {
		this.trackInfo = trackInfo;
	}
}
