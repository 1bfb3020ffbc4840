/*
 * Two stateless helpers that read the context's current resources: one tells whether the
 * configuration is landscape, the other gives the display's shorter side in pixels.
 */
package com.talrivel.Lagu_judika_terbaru_offline;

import android.content.Context;
import android.content.res.Configuration;
import android.util.DisplayMetrics;

final class ScreenUtils {

	private ScreenUtils() {
	}

	static boolean isLandscape(Context context) {
		return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
	}

	/**
	 * The screen's width in portrait: its shorter side, in pixels.
	 */
	static int getPortraitWidth(Context context) {
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		// A 1920×1080 display gives 1080 in either orientation.
		return Math.min(metrics.widthPixels, metrics.heightPixels);
	}
}
