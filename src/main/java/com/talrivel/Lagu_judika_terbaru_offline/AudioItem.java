/*
 * Immutable track record: the screens list its title, download and look up tags by its url, and
 * can show its description.
 */
package com.talrivel.Lagu_judika_terbaru_offline;

/**
 * One track of a playlist.
 */
public class AudioItem {

	public final String title;
	public final String url;
	public final String description;
	public final String type;

	public AudioItem(String title, String url, String description, String type) {
		this.title = title;
		this.url = url;
		this.description = description;
		this.type = type;
	}
}
