package com.talrivel.Lagu_judika_terbaru_offline;

/**
 * The part of the audio service that the playlist managers call: it keeps the playlist last
 * loaded. Playback itself is not part of this app's sources.
 */
public final class AudioService {

	static volatile Playlist loadedPlaylist;

	private AudioService() {
	}

	static void onPlaylistLoaded(Playlist playlist) {
		loadedPlaylist = playlist;
	}

	/**
	 * The managers pass the playlist as it was before expanding; it no longer stands for what
	 * the app plays, so it is dropped.
	 */
	static void onPlaylistExpanded(Playlist playlist) {
		if (loadedPlaylist == playlist) {
			loadedPlaylist = null;
		}
	}
}
