package com.talrivel.Lagu_judika_terbaru_offline;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * A playlist: its id and title, its tracks, and the fields that the playlist managers carry
 * across an expansion.
 */
public class Playlist {

	public final String id;
	public final String title;
	public final List<AudioItem> tracks = new ArrayList<>();

	public String description;
	public String artworkUrl;
	public String author;
	public String copyright;
	public String category;
	public int lastPlayedIndex;
	public long lastPlayedPosition;
	public boolean repeat;
	public boolean shuffle;
	public String settings;
	public String metadata;
	public String options;
	public String extras;

	public Playlist(String id, String title) {
		this.id = id;
		this.title = title;
	}

	Playlist(Playlist other) {
		this(other.id, other.title);
		tracks.addAll(other.tracks);
		description = other.description;
		artworkUrl = other.artworkUrl;
		author = other.author;
		copyright = other.copyright;
		category = other.category;
		lastPlayedIndex = other.lastPlayedIndex;
		lastPlayedPosition = other.lastPlayedPosition;
		repeat = other.repeat;
		shuffle = other.shuffle;
		settings = other.settings;
		metadata = other.metadata;
		options = other.options;
		extras = other.extras;
	}

	/**
	 * Reads a saved playlist from, or saves one to, a file in the app's files dir. The file holds
	 * the playlist as JSON together with the time it was saved.
	 */
	public static class PlaylistLoader {

		public enum LoadState { IDLE, READING, WRITING, DONE, FAILED, CANCELLED }

		/**
		 * Set to CANCELLED from another thread to stop a read in progress.
		 */
		public volatile LoadState state = LoadState.IDLE;

		/**
		 * When the file that open read was saved, in milliseconds since the epoch.
		 */
		public long timestamp;

		private Playlist playlist;

		public PlaylistLoader() {
		}

		public PlaylistLoader(Playlist playlist) {
			this.playlist = playlist;
		}

		public boolean isReading() {
			return state == LoadState.READING;
		}

		public boolean isWriting() {
			return state == LoadState.WRITING;
		}

		public boolean isCancelled() {
			return state == LoadState.CANCELLED;
		}

		public boolean hasFailed() {
			return state == LoadState.FAILED;
		}

		/**
		 * Throws FileNotFoundException when there is no such file, and IOException when it can't
		 * be read or parsed. A cancel during the read returns with state CANCELLED.
		 */
		public void open(Context context, String filename) throws IOException {
			state = LoadState.READING;
			try (InputStream in = context.openFileInput(filename)) {
				ByteArrayOutputStream bytes = new ByteArrayOutputStream();
				byte[] buffer = new byte[8192];
				for (int n; (n = in.read(buffer)) > 0; ) {
					if (isCancelled())
						return;
					bytes.write(buffer, 0, n);
				}
				JSONObject json = new JSONObject(bytes.toString("UTF-8"));
				timestamp = json.getLong("timestamp");
				playlist = fromJson(json);
			} catch (IOException | JSONException e) {
				finish(LoadState.READING, LoadState.FAILED);
				throw e instanceof IOException ? (IOException) e : new IOException(e);
			}
			finish(LoadState.READING, LoadState.DONE);
		}

		public Playlist readPlaylist(Context context) {
			return playlist;
		}

		public void save(Context context, String filename) throws IOException {
			state = LoadState.WRITING;
			try (OutputStream out = context.openFileOutput(filename, Context.MODE_PRIVATE)) {
				timestamp = System.currentTimeMillis();
				out.write(toJson(playlist).put("timestamp", timestamp).toString().getBytes("UTF-8"));
			} catch (IOException | JSONException e) {
				finish(LoadState.WRITING, LoadState.FAILED);
				throw e instanceof IOException ? (IOException) e : new IOException(e);
			}
			finish(LoadState.WRITING, LoadState.DONE);
		}

		/**
		 * Leaves a CANCELLED state that another thread set in place.
		 */
		private synchronized void finish(LoadState from, LoadState to) {
			if (state == from)
				state = to;
		}

		private static JSONObject toJson(Playlist p) throws JSONException {
			JSONArray tracks = new JSONArray();
			for (AudioItem item : p.tracks) {
				tracks.put(new JSONObject().put("title", item.title).put("url", item.url)
						.put("description", item.description).put("type", item.type));
			}
			return new JSONObject().put("id", p.id).put("title", p.title).put("tracks", tracks)
					.put("description", p.description).put("artworkUrl", p.artworkUrl)
					.put("author", p.author).put("copyright", p.copyright).put("category", p.category)
					.put("lastPlayedIndex", p.lastPlayedIndex).put("lastPlayedPosition", p.lastPlayedPosition)
					.put("repeat", p.repeat).put("shuffle", p.shuffle).put("settings", p.settings)
					.put("metadata", p.metadata).put("options", p.options).put("extras", p.extras);
		}

		private static Playlist fromJson(JSONObject json) throws JSONException {
			Playlist p = new Playlist(json.getString("id"), json.optString("title", null));
			JSONArray tracks = json.getJSONArray("tracks");
			for (int i = 0; i < tracks.length(); i++) {
				JSONObject t = tracks.getJSONObject(i);
				p.tracks.add(new AudioItem(t.optString("title", null), t.optString("url", null),
						t.optString("description", null), t.optString("type", null)));
			}
			p.description = json.optString("description", null);
			p.artworkUrl = json.optString("artworkUrl", null);
			p.author = json.optString("author", null);
			p.copyright = json.optString("copyright", null);
			p.category = json.optString("category", null);
			p.lastPlayedIndex = json.optInt("lastPlayedIndex");
			p.lastPlayedPosition = json.optLong("lastPlayedPosition");
			p.repeat = json.optBoolean("repeat");
			p.shuffle = json.optBoolean("shuffle");
			p.settings = json.optString("settings", null);
			p.metadata = json.optString("metadata", null);
			p.options = json.optString("options", null);
			p.extras = json.optString("extras", null);
			return p;
		}
	}

	/**
	 * Makes a full playlist from a simple one (id and title) and the track arrays of a screen's
	 * resources. The fields that a manager sets on the expander are carried into the playlist
	 * that build returns.
	 */
	public static class PlaylistExpander extends Playlist {

		private enum Step { PENDING, RUNNING, DONE, CANCELLED }

		private volatile Step step = Step.PENDING;

		public PlaylistExpander(String id, String title) {
			super(id, title);
		}

		/**
		 * Adds one track per file, in order. A title, description or type that the arrays lack is
		 * left empty.
		 */
		public PlaylistExpander expand(String[] files, String[] titles, String[] descriptions, String[] trackTypes) {
			synchronized (this) {
				if (step == Step.PENDING)
					step = Step.RUNNING;
			}
			for (int i = 0; i < files.length && !isCancelled(); i++) {
				tracks.add(new AudioItem(at(titles, i), files[i], at(descriptions, i), at(trackTypes, i)));
			}
			return this;
		}

		/**
		 * Returns null once the expander was cancelled.
		 */
		public synchronized Playlist build() {
			if (isCancelled())
				return null;
			step = Step.DONE;
			return new Playlist(this);
		}

		public synchronized void cancel() {
			step = Step.CANCELLED;
		}

		public boolean isCancelled() {
			return step == Step.CANCELLED;
		}

		public boolean isPending() {
			return step == Step.PENDING;
		}

		public boolean isRunning() {
			return step == Step.RUNNING;
		}

		private static String at(String[] values, int index) {
			return values != null && index < values.length ? values[index] : "";
		}
	}
}
