package com.talrivel.Lagu_judika_terbaru_offline;

/**
 * The steps a PlaylistManager goes through. The managers store the name of the current one in
 * their shared preferences.
 */
public enum PlaylistStatus {
	UNKNOWN, LOADING, FRESH, STALE, NOT_FOUND, ERROR_LOADING, CANCELLED_LOADING, EXPANDING,
	EXPANDED, ERROR_EXPANDING, CANCELLED_EXPANDING, SAVING, SAVED, ERROR_SAVING
}
