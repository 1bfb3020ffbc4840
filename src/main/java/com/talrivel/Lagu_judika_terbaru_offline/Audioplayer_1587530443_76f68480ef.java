package com.talrivel.Lagu_judika_terbaru_offline;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * A player screen: lists its playlist, which its PlaylistManager loads, or expands from the
 * screen's string arrays the first time. A tap on a track caches it for offline use through
 * AudioCacheService; a long press shows the track's details.
 * <p/>
 * The other screens extend this one and override what their PlaylistManager and arrays make
 * different.
 */
public class Audioplayer_1587530443_76f68480ef extends Activity {

	private static final String EXTRA_FROM_URI = "com.example.Lagu_judika_terbaru_offline.extra.FROM_URI";

	/**
	 * The message that the last lookup reported with error -1 or -3, if any.
	 */
	String lookupErrorMessage;
	boolean trackDetailsReady;
	String trackTitle = "";
	String trackArtist = "";
	String trackAlbum = "";
	String trackYear = "";
	String trackGenre = "";
	String trackComment = "";
	String trackDescription = "";
	String trackUrl = "";
	/**
	 * What dialog 2 shows, made by applyTrackDetails.
	 */
	String trackDetails = "";

	private final List<AudioItem> tracks = new ArrayList<>();
	private final TrackAdapter adapter = new TrackAdapter();

	private final BroadcastReceiver playlistReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().endsWith("PLAYLIST_NOT_LOADED")) {
				expandPlaylist();
			} else {
				showPlaylist();
			}
		}
	};

	private final ServiceConnection cacheConnection = new ServiceConnection() {
		@Override
		@SuppressWarnings("unchecked")
		public void onServiceConnected(ComponentName name, IBinder binder) {
			((CacheBinder<AudioCacheService>) binder).getService().setCurrentFile(getCacheFileName());
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
		}
	};

	/*
	 * What the screens differ in: their PlaylistManager and their arrays.
	 */

	Intent createLoadIntent(String filename) {
		return Audioplayer_1587530443_76f68480ef_PlaylistManager.createLoadIntent(this, filename);
	}

	Class<?> getManagerClass() {
		return Audioplayer_1587530443_76f68480ef_PlaylistManager.class;
	}

	/**
	 * The prefix of the manager's actions and broadcasts.
	 */
	String getManagerPrefix() {
		return Audioplayer_1587530443_76f68480ef_PlaylistManager.getPrefix();
	}

	/**
	 * The prefix of the extras that the manager reads.
	 */
	String getExtraPrefix() {
		return "com.example.Lagu_judika_terbaru_offline.PlaylistManager.extra.";
	}

	Playlist getCurrentPlaylist() {
		return Audioplayer_1587530443_76f68480ef_PlaylistManager.getCurrentPlaylist();
	}

	void setCurrentPlaylist(Playlist playlist) {
		Audioplayer_1587530443_76f68480ef_PlaylistManager.setCurrentPlaylist(playlist);
	}

	/**
	 * The string arrays of the files, titles, descriptions and track types.
	 */
	int[] getPlaylistArrays() {
		return new int[] { R.array.audioplayer_1587530443_76f68480ef_files, R.array.audioplayer_1587530443_76f68480ef_titles,
				R.array.audioplayer_1587530443_76f68480ef_descriptions, R.array.audioplayer_1587530443_76f68480ef_track_types };
	}

	/**
	 * Looks the track's tags up; the answer comes back through this screen's LookupCallback.
	 */
	void startTrackLookup(AudioItem item) {
		new TrackLookup(new Audioplayer_1587530443_76f68480ef_LookupCallback(this, item)).execute(item.url);
	}

	static void handleResult(Audioplayer_1587530443_76f68480ef activity, AudioItem item, ResultItem result) {
		showLookupResult(result, new Audioplayer_1587530443_76f68480ef_TagsFound(activity, item),
				new Audioplayer_1587530443_76f68480ef_NoTags(activity, item), new Audioplayer_1587530443_76f68480ef_Unreadable(activity));
	}

	/*
	 * The parts that all screens share.
	 */

	String getCacheFileName() {
		return getClass().getSimpleName();
	}

	String getPlaylistFileName() {
		return getClass().getSimpleName() + ".playlist";
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.audioplayer);
		RecyclerView list = findViewById(R.id.playlist);
		list.setLayoutManager(new ColumnGridLayoutManager(this, 2));
		list.setAdapter(adapter);

		IntentFilter filter = new IntentFilter();
		for (String broadcast : new String[] { "PLAYLIST_LOADED", "PLAYLIST_NOT_LOADED", "PLAYLIST_EXPANDED" }) {
			filter.addAction(getManagerPrefix() + "broadcast." + broadcast);
		}
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		LocalBroadcastManager.getInstance(this).registerReceiver(playlistReceiver, filter);
		bindService(new Intent(this, AudioCacheService.class), cacheConnection, BIND_AUTO_CREATE);
		startService(createLoadIntent(getPlaylistFileName()));
	}

	@Override
	protected void onDestroy() {
		LocalBroadcastManager.getInstance(this).unregisterReceiver(playlistReceiver);
		unbindService(cacheConnection);
		super.onDestroy();
	}

	/**
	 * There is no saved playlist yet: a simple one is expanded from the screen's arrays and saved.
	 */
	private void expandPlaylist() {
		setCurrentPlaylist(new Playlist(getClass().getSimpleName(), getTitle().toString()));
		int[] arrays = getPlaylistArrays();
		String extra = getExtraPrefix();
		Intent intent = new Intent(getManagerPrefix() + "action.EXPAND", null, this, getManagerClass());
		intent.putExtra(extra + "FILES_RES_ID", arrays[0]);
		intent.putExtra(extra + "TITLES_RES_ID", arrays[1]);
		intent.putExtra(extra + "DESCRIPTIONS_RES_ID", arrays[2]);
		intent.putExtra(extra + "TRACK_TYPES_RES_ID", arrays[3]);
		intent.putExtra(extra + "FILENAME", getPlaylistFileName());
		intent.putExtra(extra + "SAVE_AFTER_EXPANDING", true);
		startService(intent);
	}

	private void showPlaylist() {
		Playlist playlist = getCurrentPlaylist();
		tracks.clear();
		if (playlist != null) {
			tracks.addAll(playlist.tracks);
		}
		adapter.notifyDataSetChanged();
	}

	private void download(AudioItem item) {
		Intent intent = new Intent("com.example.Lagu_judika_terbaru_offline.AudioCache.action.DOWNLOAD", null, this, AudioCacheService.class);
		intent.putExtra(EXTRA_FROM_URI, item.url);
		startService(intent);
	}

	private void lookUp(AudioItem item) {
		lookupErrorMessage = null;
		showDialog(3);
		startTrackLookup(item);
	}

	/**
	 * Runs the screen's own answer to a lookup: tags found, no tags, or nothing could be read.
	 */
	static void showLookupResult(ResultItem result, TrackInfoCallback tagsFound, Runnable noTags, Runnable unreadable) {
		if (result == null) {
			unreadable.run();
		} else if (result.trackInfo != null) {
			tagsFound.onTrackInfo(result.trackInfo);
		} else {
			noTags.run();
		}
	}

	static void clearTrackInfo(Audioplayer_1587530443_76f68480ef activity) {
		activity.trackTitle = activity.trackArtist = activity.trackAlbum = activity.trackYear = "";
		activity.trackGenre = activity.trackComment = activity.trackDescription = activity.trackUrl = "";
		activity.trackDetails = "";
		activity.trackDetailsReady = false;
	}

	/**
	 * The details are the non-empty track fields, one a line, and the lookup's message if any.
	 */
	static void applyTrackDetails(Audioplayer_1587530443_76f68480ef activity) {
		StringBuilder details = new StringBuilder();
		for (String value : new String[] { activity.trackTitle, activity.trackArtist, activity.trackAlbum, activity.trackYear,
				activity.trackGenre, activity.trackComment, activity.trackDescription, activity.trackUrl, activity.lookupErrorMessage }) {
			if (value != null && value.length() > 0) {
				details.append(details.length() > 0 ? "\n" : "").append(value);
			}
		}
		activity.trackDetails = details.toString();
	}

	/**
	 * Drops an old dialog 2, so that the next showDialog(2) builds it from the new details.
	 */
	static void prepareDialog(Audioplayer_1587530443_76f68480ef activity) {
		activity.removeDialog(2);
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		if (id == 2 && trackDetailsReady) {
			return new AlertDialog.Builder(this).setMessage(trackDetails).setPositiveButton(android.R.string.ok, null).create();
		}
		if (id == 3) {
			ProgressDialog progress = new ProgressDialog(this);
			progress.setIndeterminate(true);
			return progress;
		}
		return super.onCreateDialog(id);
	}

	private final class TrackAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

		@Override
		public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			View view = getLayoutInflater().inflate(android.R.layout.simple_list_item_1, parent, false);
			return new RecyclerView.ViewHolder(view) {
			};
		}

		@Override
		public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
			final AudioItem item = tracks.get(position);
			((TextView) holder.itemView).setText(item.title);
			holder.itemView.setOnClickListener(v -> download(item));
			holder.itemView.setOnLongClickListener(v -> {
				lookUp(item);
				return true;
			});
		}

		@Override
		public int getItemCount() {
			return tracks.size();
		}
	}
}
