package com.talrivel.Lagu_judika_terbaru_offline;

import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;

import java.io.IOException;
import java.util.HashMap;

/**
 * Reads the tags of the track at a url off the main thread, and answers on the main thread:
 * onError first when something went wrong (-1 the audio holds no tags, -3 it could not be read),
 * then onResult (without track info after -1, null after -3).
 */
public class TrackLookup extends AsyncTask<String, Void, ResultItem> {

	public interface ResultCallback {
		void onResult(ResultItem resultItem);

		void onError(String message, int errorCode);
	}

	static final int ERROR_NO_TAGS = -1;
	static final int ERROR_UNREADABLE = -3;

	private final ResultCallback callback;
	private String errorMessage;
	private int errorCode;

	public TrackLookup(ResultCallback callback) {
		this.callback = callback;
	}

	@Override
	protected ResultItem doInBackground(String... urls) {
		MediaMetadataRetriever retriever = new MediaMetadataRetriever();
		try {
			retriever.setDataSource(urls[0], new HashMap<String, String>());
			TrackInfo info = new TrackInfo(tag(retriever, MediaMetadataRetriever.METADATA_KEY_ARTIST),
					tag(retriever, MediaMetadataRetriever.METADATA_KEY_ALBUM),
					tag(retriever, MediaMetadataRetriever.METADATA_KEY_YEAR),
					tag(retriever, MediaMetadataRetriever.METADATA_KEY_GENRE));
			if ((info.artist + info.album + info.year + info.genre).isEmpty()) {
				errorCode = ERROR_NO_TAGS;
				errorMessage = "No tags in " + urls[0];
				return new ResultItem(null);
			}
			return new ResultItem(info);
		} catch (RuntimeException e) {
			errorCode = ERROR_UNREADABLE;
			errorMessage = e.getMessage() != null ? e.getMessage() : e.toString();
			return null;
		} finally {
			try {
				retriever.release();
			} catch (IOException | RuntimeException ignored) {
			}
		}
	}

	@Override
	protected void onPostExecute(ResultItem result) {
		if (errorCode != 0)
			callback.onError(errorMessage, errorCode);
		callback.onResult(result);
	}

	private static String tag(MediaMetadataRetriever retriever, int key) {
		String value = retriever.extractMetadata(key);
		return value != null ? value : "";
	}
}
