package com.talrivel.Lagu_judika_terbaru_offline;

/**
 * The tags read off a track; a tag that the audio lacks is empty.
 */
public class TrackInfo {

	public final String artist;
	public final String album;
	public final String year;
	public final String genre;

	public TrackInfo(String artist, String album, String year, String genre) {
		this.artist = artist;
		this.album = album;
		this.year = year;
		this.genre = genre;
	}
}
