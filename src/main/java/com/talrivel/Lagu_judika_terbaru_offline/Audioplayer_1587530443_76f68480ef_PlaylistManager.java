package com.talrivel.Lagu_judika_terbaru_offline;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.support.v4.content.LocalBroadcastManager;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Runs load, expand and save requests one at a time on the IntentService worker thread. Every
 * status change is also written to shared preferences, so other components can poll it through
 * readStatus without binding to the service.
 */
public class Audioplayer_1587530443_76f68480ef_PlaylistManager extends IntentService {

	/**
	 * Playlist most recently loaded or expanded
	 */
	private static Playlist currentPlaylist;

	static final String ACTION_CANCEL = getPrefix() + "action.CANCEL";
	static final String ACTION_EXPAND = getPrefix() + "action.EXPAND";
	static final String ACTION_LOAD = getPrefix() + "action.LOAD";
	static final String ACTION_SAVE = getPrefix() + "action.SAVE";

	/**
	 * Broadcast to indicate an error. The status and, if available, filename or playlist id
	 * is sent as an extra.
	 */
	static final String BROADCAST_ERROR = getPrefix() + "broadcast.ERROR";

	/**
	 * Broadcast to indicate a playlist identified by playlist id has been expanded.
	 */
	public static final String BROADCAST_PLAYLIST_EXPANDED = getPrefix() + "broadcast.PLAYLIST_EXPANDED";

	/**
	 * Broadcast to indicate a saved playlist identified by filename has been loaded.
	 */
	static final String BROADCAST_PLAYLIST_LOADED = getPrefix() + "broadcast.PLAYLIST_LOADED";

	/**
	 * Broadcast to indicate a playlist identified by filename could not be loaded.
	 */
	static final String BROADCAST_PLAYLIST_NOT_LOADED = getPrefix() + "broadcast.PLAYLIST_NOT_LOADED";

	/**
	 * Broadcast to indicate a playlist identified by filename has been saved.
	 */
	static final String BROADCAST_PLAYLIST_SAVED = getPrefix() + "broadcast.PLAYLIST_SAVED";

	/**
	 * 86400000 ms is 24 hours. It applies only when a load intent carries no max-age extra.
	 */
	private static final long DEFAULT_MAX_PLAYLIST_AGE_MILLISECS = 86400000L;

	/**
	 * Intent extras
	 */
	private static final String EXTRA_DESCRIPTIONS_RES_ID = "com.example.Lagu_judika_terbaru_offline.PlaylistManager.extra.DESCRIPTIONS_RES_ID";

	private static final String EXTRA_FILENAME = "com.example.Lagu_judika_terbaru_offline.PlaylistManager.extra.FILENAME";

	private static final String EXTRA_FILES_RES_ID = "com.example.Lagu_judika_terbaru_offline.PlaylistManager.extra.FILES_RES_ID";

	private static final String EXTRA_MAX_AGE_MILLISECS = "com.example.Lagu_judika_terbaru_offline.PlaylistManager.extra.MAX_AGE_MILLISECS";

	private static final String EXTRA_PLAYLIST_ID = "com.example.Lagu_judika_terbaru_offline.PlaylistManager.extra.PLAYLIST_ID";

	private static final String EXTRA_SAVE_AFTER_EXPANDING = "com.example.Lagu_judika_terbaru_offline.PlaylistManager.extra.SAVE_AFTER_EXPANDING";

	private static final String EXTRA_STATUS = "com.example.Lagu_judika_terbaru_offline.PlaylistManager.extra.STATUS";

	private static final String EXTRA_TITLES_RES_ID = "com.example.Lagu_judika_terbaru_offline.PlaylistManager.extra.TITLES_RES_ID";

	private static final String EXTRA_TRACK_TYPES_RES_ID = "com.example.Lagu_judika_terbaru_offline.PlaylistManager.extra.TRACK_TYPES_RES_ID";

	private static final String NAME = "Audioplayer_1587530443_76f68480ef_PlaylistManager";

	private static final String PREFS_NAME = "com.example.Lagu_judika_terbaru_offline.Audioplayer_1587530443_76f68480ef.PlaylistManager";

	private static final String STATUS_KEY = "STATUS";

	/**
	 * A max age of 0 makes loadPlaylist skip the age check, so a file loaded through this intent
	 * is never reported STALE.
	 */
	static Intent createLoadIntent(Context context, String filename) {
		Intent intent = new Intent(ACTION_LOAD, null, context, Audioplayer_1587530443_76f68480ef_PlaylistManager.class);
		intent.putExtra(EXTRA_FILENAME, filename);
		intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
		return intent;
	}

	/**
	 * Set to true if the user cancels loading
	 */
	private volatile boolean cancelled;

	private LocalBroadcastManager broadcaster;

	private volatile Playlist.PlaylistExpander expander;

	private volatile Playlist.PlaylistLoader loader;

	/**
	 * Change this only through setStatus, so the field and the stored preference stay equal.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

	/**
	 * Constructor
	 */
	public Audioplayer_1587530443_76f68480ef_PlaylistManager() {
		super(NAME);
	}

	/**
	 * Loads saved playlist.
	 * If expanding and saving, saves the expanded playlist.
	 * <p/>
	 * If loading a saved playlist is successful, sends BROADCAST_PLAYLIST_LOADED with playlist filename
	 * and playlist id as extras.
	 * <p/>
	 * If expanding a playlist is successful, sends BROADCAST_PLAYLIST_EXPANDED with
	 * playlist id as extra.
	 * <p/>
	 * If both expanding and saving, sends one expanded playlist broadcast and one save playlist broadcast
	 * <p/>
	 * If saving, sends BROADCAST_PLAYLIST_SAVED broadcast with filename as extra.
	 * <p/>
	 * If an error occurs, sends BROADCAST_ERROR with playlist filename, if available,
	 * playlist id, if available,
	 * and load status as extras.
	 *
	 * @param intent describes work to do
	 *
	 */
	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent == null)
			return;
		final String action = intent.getAction();
		if (ACTION_LOAD.equals(action)) {
			setStatus(PlaylistStatus.LOADING);
			String filename = intent.getStringExtra(EXTRA_FILENAME);
			long maxAgeMillisecs = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS,
					DEFAULT_MAX_PLAYLIST_AGE_MILLISECS);
			if (filename == null || "".equals(filename)) {
				setStatus(PlaylistStatus.ERROR_LOADING);
				broadcastError(filename, null);
				return;
			}
			Playlist playlist = loadPlaylist(filename, maxAgeMillisecs);
			// A load counts as cancelled if the cancel flag is set or either the loader or the
			// expander reports cancellation. In that case it sends BROADCAST_ERROR with
			// CANCELLED_LOADING, never a loaded or not-loaded broadcast.
			if (!cancelled && (loader == null || !loader.isCancelled())
					&& (expander == null || !expander.isCancelled())) {

				if (playlist != null) {
					if (playlist != null) {
						Intent loadedIntent = new Intent();
						loadedIntent.setAction(BROADCAST_PLAYLIST_LOADED);
						loadedIntent.addCategory(Intent.CATEGORY_DEFAULT);

						// currentPlaylist is replaced only by a load that succeeded and was not
						// cancelled.
						currentPlaylist = playlist;

						loadedIntent.putExtra(EXTRA_FILENAME, filename);
						loadedIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
						broadcaster.sendBroadcast(loadedIntent);
					}
				} else {
					Intent notLoadedIntent = new Intent();
					notLoadedIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
					notLoadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
					// status holds the reason loadPlaylist left behind, such as STALE, NOT_FOUND
					// or ERROR_LOADING, also when the loader failed without throwing.
					notLoadedIntent.putExtra(EXTRA_STATUS, status.name());
					// ***** NOTE: May not be reloadable (not saved,
					// saved file too
					// old) *****
					notLoadedIntent.putExtra(EXTRA_FILENAME, filename);
					broadcaster.sendBroadcast(notLoadedIntent);
				}
			} else {
				setStatus(PlaylistStatus.CANCELLED_LOADING);
				broadcastError(filename, null);
			}
		} else if (ACTION_EXPAND.equals(action)) {
			setStatus(PlaylistStatus.EXPANDING);
			// Expanding works on the playlist from the last load, expansion or setCurrentPlaylist
			// call. If there is none, it fails with ERROR_EXPANDING.
			Playlist simplePlaylist = currentPlaylist;
			if (simplePlaylist == null) {
				setStatus(PlaylistStatus.ERROR_EXPANDING);
				broadcastError(null, null);
				return;
			}
			String simplePlaylistId = simplePlaylist.id;
			// All four array resource ids must be supplied. getStringArray throws
			// Resources.NotFoundException for the default id 0.
			int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
			int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
			int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
			int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
			String filename = intent.getStringExtra(EXTRA_FILENAME);
			// An empty filename turns saving off. A null filename with the flag set still reaches
			// savePlaylist, which reports ERROR_SAVING.
			boolean saveAfterExpanding = "".equals(filename) ? false : intent.getBooleanExtra(
					EXTRA_SAVE_AFTER_EXPANDING, false);

			Playlist expandedPlaylist = null;
			if (cancelled) {
				setStatus(PlaylistStatus.CANCELLED_EXPANDING);
				broadcastError(null, simplePlaylist.id);
				return;
			} else if (simplePlaylist != null) {
				Resources resources = getResources();
				if (resources != null) {
					expander = new Playlist.PlaylistExpander(simplePlaylist.id, simplePlaylist.title);
					if (expander != null) {
						String[] files = resources.getStringArray(filesResId);
						String[] titles = resources.getStringArray(titlesResId);
						String[] descriptions = resources.getStringArray(descriptionsResId);
						String[] trackTypes = resources.getStringArray(trackTypesResId);
						// Carry the playback state across, so the expanded playlist resumes at the
						// same track, position, repeat and shuffle.
						expander.lastPlayedIndex = simplePlaylist.lastPlayedIndex;
						expander.repeat = simplePlaylist.repeat;
						expander.lastPlayedPosition = simplePlaylist.lastPlayedPosition;
						expander.shuffle = simplePlaylist.shuffle;
						expandedPlaylist = expander.expand(files, titles, descriptions, trackTypes).build();
					}
				}
			}
			// Cancellation is checked after expansion and takes precedence even if an expanded
			// playlist was produced.
			if (expander != null && expander.isCancelled()) {
				setStatus(PlaylistStatus.CANCELLED_EXPANDING);
				broadcastError(null, simplePlaylistId);
				return;
			} else {
				if (expandedPlaylist != null) {
					setStatus(PlaylistStatus.EXPANDED);
					// AudioService receives the playlist as it was before expansion, before
					// currentPlaylist is replaced.
					AudioService.onPlaylistExpanded(simplePlaylist);

					if (expandedPlaylist != null) {
						Intent expandedIntent = new Intent();
						expandedIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
						expandedIntent.addCategory(Intent.CATEGORY_DEFAULT);

						currentPlaylist = expandedPlaylist;

						expandedIntent.putExtra(EXTRA_PLAYLIST_ID, expandedPlaylist.id);
						broadcaster.sendBroadcast(expandedIntent);
					}
				} else {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, simplePlaylistId);
					return;
				}
			}
			// This point is reached only after a successful expansion, so one request yields both
			// an EXPANDED broadcast and a save broadcast.
			if (saveAfterExpanding) {
				savePlaylist(expandedPlaylist, filename);
				/* Save will broadcast the results. */
			}
		} else if (ACTION_SAVE.equals(action)) {
			setStatus(PlaylistStatus.SAVING);
			String filename = intent.getStringExtra(EXTRA_FILENAME);
			// Saves whatever playlist was last loaded or expanded. If there is none, savePlaylist
			// reports ERROR_SAVING.
			savePlaylist(currentPlaylist, filename);
		} else if (ACTION_CANCEL.equals(action)) {
			// Cancelling is handled in onStartCommand
		}
	}

	/**
	 * Called once when service is created
	 */
	@Override
	public void onCreate() {
		super.onCreate();
		// Broadcasts go through LocalBroadcastManager, so only receivers inside this app process
		// see them.
		broadcaster = LocalBroadcastManager.getInstance(this);
	}

	/**
	 * Called when the service is being destroyed
	 * Cancels loader or expander.
	 */
	@Override
	public void onDestroy() {
		// Don't cancel the loader while saving
		if (status != PlaylistStatus.SAVING && loader != null && (loader.isReading() || loader.isWriting())) {
			loader.state = Playlist.PlaylistLoader.LoadState.CANCELLED;
		}

		// Only an expander that is pending or still running is cancelled.
		if (expander != null && (expander.isPending() || expander.isRunning())) {
			expander.cancel();
		}
		super.onDestroy();
	}

	/**
	 * We check for and respond here to a cancel request.
	 *
	 * @param intent control
	 * @param flags start flags
	 * @param startId id
	 * @return value returned by the superclass
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// onStartCommand runs on the main thread before the intent is queued. This lets a cancel
		// take effect while the worker is still busy with an earlier request.
		if (intent != null && ACTION_CANCEL.equals(intent.getAction())) {
			cancelled = true;
			if (loader != null) {
				loader.state = Playlist.PlaylistLoader.LoadState.CANCELLED;
			}
			if (expander != null) {
				expander.cancel();
			}
			// Stopping the service leads to onDestroy, which cancels the loader and expander
			// again.
			stopSelf();
		}
		return super.onStartCommand(intent, flags, startId);
	}

	/**
	 * Returns UNKNOWN when no status was ever stored. The stored name must match a PlaylistStatus
	 * constant, or valueOf throws IllegalArgumentException.
	 */
	static PlaylistStatus readStatus(ContextWrapper context) {
		PlaylistStatus result = PlaylistStatus.UNKNOWN;
		final SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
		if (prefs != null) {
			if (prefs.contains(STATUS_KEY)) {
				String status = prefs.getString(STATUS_KEY,
						PlaylistStatus.UNKNOWN.name());
				result = PlaylistStatus.valueOf(status);
			}
		}
		return result;
	}

	private void broadcastError(String filename, String playlistId) {
		Intent intent = new Intent();
		intent.setAction(BROADCAST_ERROR);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(EXTRA_STATUS, status.name());
		if (filename != null)
			intent.putExtra(EXTRA_FILENAME, filename);
		if (playlistId != null)
			intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
		broadcaster.sendBroadcast(intent);
	}

	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}

	public static String getPrefix() {
		return "com.example.Lagu_judika_terbaru_offline.Audioplayer_1587530443_76f68480ef.PlaylistManager.";
	}

	static boolean isExpanding(ContextWrapper context) {
		return readStatus(context) == PlaylistStatus.EXPANDING;
	}

	static boolean isLoading(ContextWrapper context) {
		PlaylistStatus loadStatus = readStatus(context);
		// EXPANDING counts as loading here, and also as saving in isSaving.
		return loadStatus == PlaylistStatus.LOADING
				|| loadStatus == PlaylistStatus.EXPANDING;
	}

	static boolean isSaving(ContextWrapper context) {
		PlaylistStatus loadStatus = readStatus(context);
		return loadStatus == PlaylistStatus.SAVING
				|| loadStatus == PlaylistStatus.EXPANDING;
	}

	/**
	 * Loads playlist from file which location is provided as argument.
	 *
	 * @param filename filename of file to load
	 * @param maxAgeMillisecs max age of playlist to load, if not positive, don't check age
	 * @return Playlist object or null
	 */
	private Playlist loadPlaylist(String filename, long maxAgeMillisecs) {
		Playlist playlist = null;
		loader = new Playlist.PlaylistLoader();
		if (loader != null) {
			try {
				// The time is taken before loading, so the time spent loading does not add to the
				// playlist's age.
				long now = System.currentTimeMillis();
				loader.open(this, filename);
				if (!loader.isCancelled() && !loader.hasFailed()) {
					long age = now - loader.timestamp;
					// Example: with a limit of 86400000, a file stamped 90000000 ms before now is
					// STALE. A timestamp in the future gives a negative age, which also counts as
					// STALE whenever a limit applies.
					if (maxAgeMillisecs <= 0L || (age >= 0L && age <= maxAgeMillisecs)) {
						playlist = loader.readPlaylist(this);
						setStatus(PlaylistStatus.FRESH);
						AudioService.onPlaylistLoaded(playlist);
					} else {
						setStatus(PlaylistStatus.STALE);
					}
				} else if (loader.hasFailed()) {
					setStatus(PlaylistStatus.ERROR_LOADING);
				}
			} catch (FileNotFoundException e) {
				setStatus(PlaylistStatus.NOT_FOUND);
			} catch (IOException e) {
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}
		return playlist;
	}

	private void putStatus(String key, PlaylistStatus statusValue) {
		SharedPreferences preferences = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		if (preferences != null) {
			SharedPreferences.Editor editor = preferences.edit();
			if (editor != null) {
				editor.putString(key, statusValue.name());
				// commit writes synchronously, so readStatus sees the new value before the
				// broadcast that follows is sent.
				editor.commit();
			}
		}
	}

	static void setCurrentPlaylist(Playlist playlist) {
		currentPlaylist = playlist;
	}

	private void savePlaylist(Playlist playlist, String filename) {
		if (playlist == null || filename == null || "".equals(filename)) {
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
			return;
		}
		setStatus(PlaylistStatus.SAVING);
		// Replacing loader lets onStartCommand and onDestroy reach the save in progress.
		loader = new Playlist.PlaylistLoader(playlist);
		if (loader == null)
			return;
		try {
			loader.save(this, filename);
			// Status becomes SAVED before the broadcast, so receivers that call readStatus see the
			// final state.
			setStatus(PlaylistStatus.SAVED);
			broadcastSaved(filename);
		} catch (IOException e) {
			e.printStackTrace();
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
		}
	}

	private void broadcastSaved(String filename) {
		Intent intent = new Intent();
		intent.setAction(BROADCAST_PLAYLIST_SAVED);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(EXTRA_FILENAME, filename);
		broadcaster.sendBroadcast(intent);
	}

	private void setStatus(PlaylistStatus statusValue) {
		status = statusValue;
		putStatus(STATUS_KEY, statusValue);
	}
}
