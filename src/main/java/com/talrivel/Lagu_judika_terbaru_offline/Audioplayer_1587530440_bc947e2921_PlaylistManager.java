/*
 * Runs playlist loading, expanding and saving one request at a time on a background worker, driven
 * by intents whose actions are the ACTION constants. Each step records a PlaylistStatus both in an
 * instance field and in private shared preferences, so other components can poll it through the
 * static isLoading, isExpanding, isSaving and readStatus helpers. Results are announced as local
 * broadcasts carrying the filename, the playlist id and, on failure, the status name. The latest
 * loaded or expanded playlist is kept in a static field shared with callers, and an EXPAND request
 * works on whatever that field holds when it runs, so a LOAD normally has to come first.
 */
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

public class Audioplayer_1587530440_bc947e2921_PlaylistManager extends IntentService {
	
	public static final String ACTION_LOAD = "com.example.Lagu_judika_terbaru_offline.Audioplayer_1587530440_bc947e2921.PlaylistManager.action.LOAD";
	public static final String ACTION_EXPAND = "com.example.Lagu_judika_terbaru_offline.Audioplayer_1587530440_bc947e2921.PlaylistManager.action.EXPAND";
	public static final String ACTION_SAVE = "com.example.Lagu_judika_terbaru_offline.Audioplayer_1587530440_bc947e2921.PlaylistManager.action.SAVE";
	public static final String ACTION_CANCEL = "com.example.Lagu_judika_terbaru_offline.Audioplayer_1587530440_bc947e2921.PlaylistManager.action.CANCEL";
	
	public static final String BROADCAST_PLAYLIST_LOADED = "com.example.Lagu_judika_terbaru_offline.Audioplayer_1587530440_bc947e2921.PlaylistManager.broadcast.PLAYLIST_LOADED";
	public static final String BROADCAST_PLAYLIST_EXPANDED = "com.example.Lagu_judika_terbaru_offline.Audioplayer_1587530440_bc947e2921.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
	public static final String BROADCAST_PLAYLIST_SAVED = "com.example.Lagu_judika_terbaru_offline.Audioplayer_1587530440_bc947e2921.PlaylistManager.broadcast.PLAYLIST_SAVED";
	public static final String BROADCAST_PLAYLIST_NOT_LOADED = "com.example.Lagu_judika_terbaru_offline.Audioplayer_1587530440_bc947e2921.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
	public static final String BROADCAST_ERROR = "com.example.Lagu_judika_terbaru_offline.Audioplayer_1587530440_bc947e2921.PlaylistManager.broadcast.ERROR";
	
	public static final String EXTRA_STATUS = "com.example.Lagu_judika_terbaru_offline.PlaylistManager.extra.STATUS";
	public static final String EXTRA_PLAYLIST_ID = "com.example.Lagu_judika_terbaru_offline.PlaylistManager.extra.PLAYLIST_ID";
	public static final String EXTRA_FILENAME = "com.example.Lagu_judika_terbaru_offline.PlaylistManager.extra.FILENAME";
	public static final String EXTRA_MAX_AGE_MILLISECS = "com.example.Lagu_judika_terbaru_offline.PlaylistManager.extra.MAX_AGE_MILLISECS";
	public static final String EXTRA_FILES_RES_ID = "com.example.Lagu_judika_terbaru_offline.PlaylistManager.extra.FILES_RES_ID";
	public static final String EXTRA_TITLES_RES_ID = "com.example.Lagu_judika_terbaru_offline.PlaylistManager.extra.TITLES_RES_ID";
	public static final String EXTRA_DESCRIPTIONS_RES_ID = "com.example.Lagu_judika_terbaru_offline.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
	public static final String EXTRA_TRACK_TYPES_RES_ID = "com.example.Lagu_judika_terbaru_offline.PlaylistManager.extra.TRACK_TYPES_RES_ID";
	public static final String EXTRA_SAVE_AFTER_EXPANDING = "com.example.Lagu_judika_terbaru_offline.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
	
	private static final String PREFERENCES_KEY = "com.example.Lagu_judika_terbaru_offline.Audioplayer_1587530440_bc947e2921.PlaylistManager";
	private static final String PREF_STATUS = "STATUS";
	/**
	 * Default age limit for LOAD when the intent has no max-age extra: 86,400,000 ms, which is 24
	 * hours.
	 */
	private static final long MAX_AGE_MILLISECS = 86400000;
	
	/**
	 * Static, so it outlives any one service instance and is the playlist that EXPAND and SAVE act
	 * on.
	 */
	private static Playlist currentPlaylist;
	
	/**
	 * Volatile because onStartCommand and onDestroy run on the main thread while onHandleIntent
	 * runs on the worker thread and writes these fields.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	private volatile Playlist.PlaylistLoader loader;
	private volatile Playlist.PlaylistExpander expander;
	private volatile boolean cancelled;
	private LocalBroadcastManager broadcastManager;
	
	
	public Audioplayer_1587530440_bc947e2921_PlaylistManager() {
		super("Audioplayer_1587530440_bc947e2921_PlaylistManager");
	}
	
	
	public static String getActionPrefix() {
		// Cuts the string just past "PlaylistManager" plus one more character, so the result ends
		// in "PlaylistManager." and is the prefix shared by the four ACTION and five BROADCAST
		// constants, though not by the EXTRA keys.
		return ACTION_LOAD.substring(0, (ACTION_LOAD.lastIndexOf("PlaylistManager") + "PlaylistManager".length() + 1));
	}
	
	
	static Intent createLoadIntent(Context context, String fileName) {
		Intent intent = new Intent(ACTION_LOAD, null, context, Audioplayer_1587530440_bc947e2921_PlaylistManager.class);
		
		intent.putExtra(EXTRA_FILENAME, fileName);
		// A max age of 0 turns off the freshness check in loadPlaylist, so a playlist loaded
		// through this intent is read however old it is.
		intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
		
		return intent;
	}
	
	
	static boolean isLoading(ContextWrapper context) {
		PlaylistStatus status = readStatus(context);
		
		// EXPANDING also counts as loading, because an expansion replaces the current playlist.
		return ((status == PlaylistStatus.LOADING) || (status == PlaylistStatus.EXPANDING));
	}
	
	
	static boolean isExpanding(ContextWrapper context) {
		return (readStatus(context) == PlaylistStatus.EXPANDING);
	}
	
	
	static boolean isSaving(ContextWrapper context) {
		PlaylistStatus status = readStatus(context);
		
		// EXPANDING counts as saving too, since an expansion can end in a save when
		// EXTRA_SAVE_AFTER_EXPANDING is set.
		return ((status == PlaylistStatus.SAVING) || (status == PlaylistStatus.EXPANDING));
	}
	
	
	static PlaylistStatus readStatus(ContextWrapper context) {
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		// Reads what writeStatus stored, so the result reflects the last step of the most recent
		// service run, even after that service has stopped.
		SharedPreferences preferences = context.getSharedPreferences(PREFERENCES_KEY, Context.MODE_PRIVATE);
		
		if ((preferences != null) && preferences.contains(PREF_STATUS))
			status = PlaylistStatus.valueOf(preferences.getString(PREF_STATUS, PlaylistStatus.UNKNOWN.name()));
		
		return status;
	}
	
	
	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}
	
	
	static void setCurrentPlaylist(Playlist playlist) {
		currentPlaylist = playlist;
	}
	
	
	@Override
	public void onCreate() {
		super.onCreate();
		
		broadcastManager = LocalBroadcastManager.getInstance(this);
	}
	
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Cancel is handled here on the main thread because onHandleIntent would only see it after
		// the running request has finished; the intent is still passed to super and reaches
		// onHandleIntent, where it does nothing.
		if ((intent != null) && ACTION_CANCEL.equals(intent.getAction())) {
			cancelled = true;
			
			if (loader != null)
				loader.state = Playlist.PlaylistLoader.LoadState.CANCELLED;
			
			if (expander != null)
				expander.cancel();
			
			stopSelf();
		}
		
		return super.onStartCommand(intent, flags, startId);
	}
	
	
	@Override
	public void onDestroy() {
		// While saving, the loader is left alone so a write in progress is not marked cancelled
		// when the service is destroyed.
		if (status != PlaylistStatus.SAVING) {
			if ((loader != null) && (loader.isReading() || loader.isWriting()))
				loader.state = Playlist.PlaylistLoader.LoadState.CANCELLED;
		}
		
		if ((expander != null) && (expander.isPending() || expander.isRunning()))
			expander.cancel();
		
		super.onDestroy();
	}
	
	
	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent != null) {
			final String action = intent.getAction();
			
			if (ACTION_LOAD.equals(action)) {
				// Published before any work so pollers see LOADING at once; loadPlaylist later
				// replaces it with the outcome.
				setStatus(PlaylistStatus.LOADING);
				
				String filename = intent.getStringExtra(EXTRA_FILENAME);
				long maxAgeMillis = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, MAX_AGE_MILLISECS);
				
				if ((filename != null) && !"".equals(filename)) {
					Playlist playlist = loadPlaylist(filename, maxAgeMillis);
					
					// A cancel from any of the three sources sends the ERROR broadcast, even when
					// a playlist was read.
					if (!cancelled && ((loader == null) || !loader.isCancelled()) && ((expander == null) || !expander.isCancelled())) {
						if (playlist != null) {
							if (playlist != null) {
								Intent broadcastIntent = new Intent();
								
								broadcastIntent.setAction(BROADCAST_PLAYLIST_LOADED);
								broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
								// The static field is assigned before the broadcast so receivers
								// that call getCurrentPlaylist get the new playlist.
								currentPlaylist = playlist;
								
								broadcastIntent.putExtra(EXTRA_FILENAME, filename);
								broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
								
								broadcastManager.sendBroadcast(broadcastIntent);
							}
						}
						else {
							Intent broadcastIntent = new Intent();
							
							broadcastIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
							broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
							
							// status here is whatever loadPlaylist left: STALE, NOT_FOUND,
							// ERROR_LOADING, or LOADING when the loader was cancelled during open.
							broadcastIntent.putExtra(EXTRA_STATUS, status.name());
							broadcastIntent.putExtra(EXTRA_FILENAME, filename);
							
							broadcastManager.sendBroadcast(broadcastIntent);
						}
					}
					else
					{
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(filename, null);
					}
				}
				else {
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
				}
			}
			else if (ACTION_EXPAND.equals(action)) {
				setStatus(PlaylistStatus.EXPANDING);
				
				Playlist playlist = null;
				// A local copy keeps this run tied to one playlist even though the static field is
				// reassigned further down.
				final Playlist currentPlaylist = Audioplayer_1587530440_bc947e2921_PlaylistManager.currentPlaylist;
				String playlistId = null;
				
				if (currentPlaylist != null) {
					playlistId = currentPlaylist.id;
					
					// Each of the four resource ids defaults to 0 when its extra is missing, and 0
					// is never a valid resource id, so callers have to supply all four.
					int filesResID = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
					int titlesResID = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
					int descriptionsResID = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
					int trackTypesResID = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
					String filename = intent.getStringExtra(EXTRA_FILENAME);
					
					// A null filename still yields true here; savePlaylist then rejects it and
					// reports ERROR_SAVING.
					boolean saveAfterExpanding = (!"".equals(filename) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false));
					
					if (!cancelled) {
						if (currentPlaylist != null) {
							Resources resources = getResources();
							
							if (resources != null) {
								expander = new Playlist.PlaylistExpander(currentPlaylist.id, currentPlaylist.title);
								
								if (expander != null) {
									String files[] = resources.getStringArray(filesResID);
									String titles[] = resources.getStringArray(titlesResID);
									String descriptions[] = resources.getStringArray(descriptionsResID);
									String trackTypes[] = resources.getStringArray(trackTypesResID);
									
									// These playlist-level fields are copied onto the expander so
									// the expanded playlist keeps the original's metadata.
									expander.description = currentPlaylist.description;
									expander.artworkUrl = currentPlaylist.artworkUrl;
									expander.author = currentPlaylist.author;
									expander.copyright = currentPlaylist.copyright;
									
									playlist = expander.expand(files, titles, descriptions, trackTypes).build();
								}
							}
						}
					}
					else {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, currentPlaylist.id);
						return;
					}
					
					if ((expander == null) || !expander.isCancelled()) {
						if (playlist != null) {
							setStatus(PlaylistStatus.EXPANDED);
							// Receives the playlist as it was before expansion, since the static
							// field is only replaced a few lines later.
							AudioService.onPlaylistExpanded(currentPlaylist);
							
							if (playlist != null) {
								Intent broadcastIntent = new Intent();
								
								broadcastIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
								broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
								Audioplayer_1587530440_bc947e2921_PlaylistManager.currentPlaylist = playlist;
								
								broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
								broadcastManager.sendBroadcast(broadcastIntent);
							}
							
							// The save runs in this same worker call, so status goes EXPANDED,
							// SAVING, then SAVED or ERROR_SAVING.
							if (saveAfterExpanding)
								savePlaylist(playlist, filename);
						}
						else {
							setStatus(PlaylistStatus.ERROR_EXPANDING);
							broadcastError(null, playlistId);
						}
					}
					else
					{
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlistId);
					}
				}
				else {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, playlistId);
				}
			}
			else if (ACTION_SAVE.equals(action)) {
				setStatus(PlaylistStatus.SAVING);
				// Saves whatever the static field holds right now; a null playlist or a missing
				// filename ends in ERROR_SAVING.
				savePlaylist(currentPlaylist, intent.getStringExtra(EXTRA_FILENAME));
			}
			// Cancellation itself is handled in onStartCommand.
			else if (ACTION_CANCEL.equals(action)) {}
		}
	}
	
	
	private Playlist loadPlaylist(String filename, long maxAgeMillis) {
		Playlist playlist = null;
		// Kept in a field, not a local, so onStartCommand and onDestroy can mark it cancelled
		// while open or read is running.
		loader = new Playlist.PlaylistLoader();
		
		if (loader != null) {
			try {
				// Taken before open, so the age is measured from the moment of the request.
				// Example: now 10,000, loader.timestamp 4,000, age 6,000; with maxAgeMillis 5,000
				// the playlist is STALE and null is returned.
				long now = System.currentTimeMillis();
				
				loader.open(this, filename);
			
				// If open was cancelled or failed, null is returned; a failed open gives ERROR_LOADING.
				if (!loader.isCancelled() && !loader.hasFailed()) {
					long age = (now - loader.timestamp);
					
					// A negative age, meaning a timestamp later than now, also counts as stale
					// unless the check is switched off by maxAgeMillis <= 0.
					if ((maxAgeMillis <= 0) || ((age >= 0) && (age <= maxAgeMillis))) {
						playlist = loader.readPlaylist(this);
						setStatus(PlaylistStatus.FRESH);
						
						AudioService.onPlaylistLoaded(playlist);
					}
					else
						setStatus(PlaylistStatus.STALE);
				}
				else if (loader.hasFailed())
					setStatus(PlaylistStatus.ERROR_LOADING);
			}
			catch (FileNotFoundException ex) {
				setStatus(PlaylistStatus.NOT_FOUND);
			}
			catch (IOException ex) {
				ex.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}
		
		return playlist;
	}
	
	
	private void savePlaylist(Playlist playlist, String filename) {
		if ((playlist != null) && (filename != null) && !"".equals(filename)) {
			setStatus(PlaylistStatus.SAVING);
			// Replaces the loader field with one wrapping this playlist, so a cancel arriving now
			// targets the save, not an earlier load.
			loader = new Playlist.PlaylistLoader(playlist);
			
			if (loader == null)
				return;
			
			try {
				loader.save(this, filename);
				// Success returns early; any other path, bad arguments or an IOException, falls
				// through to ERROR_SAVING and an error broadcast.
				setStatus(PlaylistStatus.SAVED);
				broadcastSaved(filename);
				
				return;
			}
			catch (IOException ex) {
				ex.printStackTrace();
			}
		}
		
		setStatus(PlaylistStatus.ERROR_SAVING);
		broadcastError(filename, null);
	}
	
	
	private void setStatus(PlaylistStatus status) {
		this.status = status;
		// Writes to preferences as well as the field, because the static helpers cannot see a
		// service instance's fields.
		writeStatus(PREF_STATUS, status);
	}
	
	
	private void broadcastError(String filename, String playlistId) {
		Intent broadcastIntent = new Intent();
		
		broadcastIntent.setAction(BROADCAST_ERROR);
		broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
		
		// The status is taken from the field, so setStatus has to be called before this method for
		// receivers to see the right reason.
		broadcastIntent.putExtra(EXTRA_STATUS, status.name());
		
		if (filename != null)
			broadcastIntent.putExtra(EXTRA_FILENAME, filename);
		
		if (playlistId != null)
			broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
		
		broadcastManager.sendBroadcast(broadcastIntent);
	}
	
	
	private void broadcastSaved(String filename) {
		Intent broadcastIntent = new Intent();
		
		broadcastIntent.setAction(BROADCAST_PLAYLIST_SAVED);
		broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
		
		broadcastIntent.putExtra(EXTRA_FILENAME, filename);
		
		broadcastManager.sendBroadcast(broadcastIntent);
	}
	
	
	private void writeStatus(String key, PlaylistStatus status) {
		SharedPreferences preferences = getSharedPreferences(PREFERENCES_KEY, Context.MODE_PRIVATE);
		
		if (preferences != null) {
			SharedPreferences.Editor editor = preferences.edit();	
			
			if (editor != null) {
				editor.putString(key, status.name());
				// commit writes synchronously, so the new status is on disk before the next step
				// or broadcast of this worker call.
				editor.commit();
			}
		}
	}
}
