/*
 * Loads, expands and saves a Playlist on an IntentService worker thread, and reports each outcome
 * through local broadcasts. onHandleIntent dispatches on the intent action. Load reads a file
 * through a Playlist.PlaylistLoader and checks its age. Expand builds a fuller playlist from four
 * string-array resources with a Playlist.PlaylistExpander. Save writes the static current playlist
 * to a file. Each phase is recorded both in the volatile status field and in private
 * SharedPreferences, so the static helpers can report progress to other components, while cancel
 * intents are acted on from the main thread through the shared loader and expander fields.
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

public class Audioplayer_1587530448_34d3198d66_PlaylistManager extends IntentService
{
	private static final String ACTION_PREFIX = "com.talrivel.Lagu_judika_terbaru_offline.Audioplayer_1587530448_34d3198d66.PlaylistManager.";
	static final String ACTION_CANCEL = ACTION_PREFIX + "action.CANCEL";
	static final String ACTION_LOAD = ACTION_PREFIX + "action.LOAD";
	public static final String ACTION_SAVE = ACTION_PREFIX + "action.SAVE";

	protected static final String PLAYLIST_LOADED = ACTION_PREFIX + "broadcast.PLAYLIST_LOADED";

	private static final String EXTRA_PREFIX = "com.talrivel.Lagu_judika_terbaru_offline.PlaylistManager.extra.";
	private static final String EXTRA_FILENAME = EXTRA_PREFIX + "FILENAME";
	private static final String EXTRA_MAX_AGE_MILLISECS = EXTRA_PREFIX + "MAX_AGE_MILLISECS";
	private static final String EXTRA_STATUS = EXTRA_PREFIX + "STATUS";
	private static final String EXTRA_PLAYLIST_ID = EXTRA_PREFIX + "PLAYLIST_ID";
	private static final String EXTRA_FILES_RES_ID = EXTRA_PREFIX + "FILES_RES_ID";
	private static final String EXTRA_TITLES_RES_ID = EXTRA_PREFIX + "TITLES_RES_ID";
	private static final String EXTRA_DESCRIPTIONS_RES_ID = EXTRA_PREFIX + "DESCRIPTIONS_RES_ID";
	private static final String EXTRA_TRACK_TYPES_RES_ID = EXTRA_PREFIX + "TRACK_TYPES_RES_ID";
	private static final String EXTRA_SAVE_AFTER_EXPANDING = EXTRA_PREFIX + "SAVE_AFTER_EXPANDING";

	// Default maximum playlist file age: one day
	private static final long MAX_ALLOWED_AGE_MILLISECS = 86400000L;

	private static final String PREFS_NAME = "com.talrivel.Lagu_judika_terbaru_offline.Audioplayer_1587530448_34d3198d66.PlaylistManager";
	private static final String PREF_STATUS = "STATUS";
    /**
     * Static, so it outlives any one service instance and is shared with callers through
     * getCurrentPlaylist and setCurrentPlaylist; a successful load or expand replaces it, and
     * expand and save both read it.
     */
    private static Playlist currentPlaylist;
    private LocalBroadcastManager broadcastManager;
    /**
     * Volatile because onStartCommand and onDestroy run on the main thread while onHandleIntent
     * runs on the worker thread.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	private volatile boolean cancelled;
    /**
     * Replaced by every load and every save, so the cancel paths only ever reach the most recent
     * loader.
     */
    private volatile Playlist.PlaylistLoader loader;
    private volatile Playlist.PlaylistExpander expander;

	public Audioplayer_1587530448_34d3198d66_PlaylistManager() 
	{
        super("Audioplayer_1587530448_34d3198d66_PlaylistManager");
    }

	/**
	 * A max age of 0 turns off the staleness check in loadPlaylist, which only applies when the
	 * age is above 0; an intent without this extra would fall back to one day.
	 */
	static Intent createLoadIntent(Context context, String filename)
	{
		Intent intent = new Intent(ACTION_LOAD, null, context, Audioplayer_1587530448_34d3198d66_PlaylistManager.class);
		intent.putExtra(EXTRA_FILENAME, filename);
        intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
		return intent;
	}

	public static String getActionPrefix()
	{
		return ACTION_PREFIX;
	} 

    /**
     * These checks read the persisted status, not the field, so they work from any component and
     * without a running service instance.
     */
    static boolean isLoadingOrExpanding(ContextWrapper context)
    {
		PlaylistStatus currentStatus = readStatus(context);
		return currentStatus == PlaylistStatus.LOADING || currentStatus == PlaylistStatus.EXPANDING; 
    }

    static boolean isExpanding(ContextWrapper context)
    {
        return readStatus(context) == PlaylistStatus.EXPANDING;
    }

	static boolean isSavingOrExpanding(ContextWrapper context)
	{
		PlaylistStatus currentStatus = readStatus(context);
		return currentStatus == PlaylistStatus.SAVING || currentStatus == PlaylistStatus.EXPANDING; 
	}

	static Playlist getCurrentPlaylist()
	{
		return currentPlaylist;
	}

    static void setCurrentPlaylist(Playlist playlist)
    {
        currentPlaylist = playlist;
    }

    /**
     * Returns UNKNOWN when nothing was stored yet; the stored string is always an enum name
     * written by putStatus, so valueOf can map it back.
     */
    static PlaylistStatus readStatus(ContextWrapper context)
    {
        PlaylistStatus result = PlaylistStatus.UNKNOWN;
        SharedPreferences preferences = context.getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        if (preferences != null)
        {
            if (preferences.contains(PREF_STATUS))
            {
                result = PlaylistStatus.valueOf(preferences.getString(PREF_STATUS, PlaylistStatus.UNKNOWN.name()));
            }
        }
        return result;
    }

	@Override
    public void onCreate() 
	{
        super.onCreate();
        // onHandleIntent sends every result through this manager, and onCreate runs before any
        // intent is handled.
        broadcastManager = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) 
	{
		if (intent != null)
        {
        	String action = intent.getAction();
        	// Cancel is handled here because the worker thread takes intents one at a time, so a
        	// queued cancel would only be seen after the running load or expand had finished.
        	if (ACTION_CANCEL.equals(action))
        	{
        		cancelled = true;
                if (loader != null)
                {
                    // The worker thread later checks isCancelled on this same loader, and on the
                    // expander, and drops the result.
                    loader.state = Playlist.PlaylistLoader.LoadState.CANCELLED;
                }
                if (expander != null)
                {
	               	expander.cancel();
	            }   
                stopSelf();
            }
        }
        // The intent is still passed on and queued, cancel included; onHandleIntent matches none
        // of its branches for a cancel action.
        return super.onStartCommand(intent, flags, startId);
    }

	@Override
	public void onDestroy()
	{
		// A save in progress is deliberately left alone here, so a playlist file that is being
		// written is not cut off.
		if (status != PlaylistStatus.SAVING && loader != null && (loader.isReading() || loader.isWriting()))
		{
			loader.state = Playlist.PlaylistLoader.LoadState.CANCELLED;
		}
        if (expander != null && (expander.isPending() || expander.isRunning()))
        {
	       	expander.cancel();
	    }   
		super.onDestroy();
	}

	@Override
    protected void onHandleIntent(Intent intent) 
	{
        if (intent != null)
        {
        	String action = intent.getAction();
			if (ACTION_LOAD.equals(action))
			{
				setStatus(PlaylistStatus.LOADING);
				String filename = intent.getStringExtra(EXTRA_FILENAME);
                // Defaults to one day when the extra is missing; createLoadIntent always passes 0
                // instead.
                long maxAgeMilliSecs = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, MAX_ALLOWED_AGE_MILLISECS);
				if (filename != null && !"".equals(filename))
				{
					Playlist playlist = loadPlaylist(filename, maxAgeMilliSecs);
					// Cancellation is checked before the result, so a playlist that was read just
					// before a cancel is discarded and never becomes the current playlist.
					if (cancelled || (loader != null && loader.isCancelled()) || (expander != null && expander.isCancelled()))
					{
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						sendErrorBroadcast(filename, null);
					}
                    else if (playlist != null)
                    {
	                    // sendLoadedBroadcast also installs the playlist as the static current
	                    // playlist.
	                    sendLoadedBroadcast(playlist, filename);
                    }
                    else
					{
						// The status sent here is whatever loadPlaylist left: STALE, NOT_FOUND or
						// ERROR_LOADING, also when open failed without an exception.
						Intent result = new Intent();
						result.setAction(ACTION_PREFIX + "broadcast.PLAYLIST_NOT_LOADED");
						result.addCategory(Intent.CATEGORY_DEFAULT);
						result.putExtra(EXTRA_STATUS, status.name());
						result.putExtra(EXTRA_FILENAME, filename);
						broadcastManager.sendBroadcast(result);
					}
                }
				else
				{
					// Reached for a null or empty filename, before any loader is created.
					setStatus(PlaylistStatus.ERROR_LOADING);
					sendErrorBroadcast(filename, null);
				} 
			}
			
			else if ((ACTION_PREFIX + "action.EXPAND").equals(action))
			{
				// Expansion works on the static current playlist; on success the expanded playlist
				// replaces it.
				setStatus(PlaylistStatus.EXPANDING);
				Playlist unexpandedPlaylist = currentPlaylist;
				Playlist expandedPlaylist = null;
				if (unexpandedPlaylist != null)
				{
					String unexpandedPlaylistId = unexpandedPlaylist.id;
					boolean saveAfterExpanding = false;
					// All four ids must be supplied by the caller, because each one is passed to
					// getStringArray.
					int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
					int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
					int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);	
					int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
					String filename = intent.getStringExtra(EXTRA_FILENAME);
					// A null filename passes this check; savePlaylist then rejects it and reports
					// ERROR_SAVING.
					if (!"".equals(filename))
					{
						saveAfterExpanding = intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
					}
                    // A cancel that arrived before expansion began ends the request here, without
                    // building anything.
                    if (cancelled)
                    {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        sendErrorBroadcast(null, unexpandedPlaylist.id);
                        return;
                    }
					else if (unexpandedPlaylist != null)
                    {
		              	Resources resources = getResources();
		               	if (resources != null)
        				{
                            // Kept in the field so that onStartCommand and onDestroy can cancel it
                            // while expand runs.
                            expander = new Playlist.PlaylistExpander(unexpandedPlaylist.id, unexpandedPlaylist.title);
                            if (expander != null)
                            {
		                        String[] files = resources.getStringArray(filesResId);
		                        String[] titles = resources.getStringArray(titlesResId);
		                        String[] descriptions = resources.getStringArray(descriptionsResId);
		                        String[] trackTypes = resources.getStringArray(trackTypesResId);
		                        // Playlist-level metadata is copied over, so the expanded playlist
		                        // differs from the original only in its tracks.
		                        expander.description = unexpandedPlaylist.description;
		                        expander.author = unexpandedPlaylist.author;
		                        expander.artworkUrl = unexpandedPlaylist.artworkUrl;
		                        expander.category = unexpandedPlaylist.category;
		                        expandedPlaylist = expander.expand(files, titles, descriptions, trackTypes).build();
                            }
		                }
             
                    }
					// Checked after expand returns, so a result built during a cancel is thrown
					// away.
					if (expander != null && expander.isCancelled())
					{
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						sendErrorBroadcast(null, unexpandedPlaylistId);

					}	
					else 
					{
	                    if (expandedPlaylist != null)
	                    {
		                    setStatus(PlaylistStatus.EXPANDED);
		                    // AudioService gets the unexpanded playlist, before
		                    // sendExpandedBroadcast switches currentPlaylist to the expanded one.
		                    AudioService.onPlaylistExpanded(unexpandedPlaylist);
		                    sendExpandedBroadcast(expandedPlaylist);
		                    if (saveAfterExpanding)
		                    {
		                        // The save runs after the expanded broadcast, so the status moves
		                        // on to SAVING and then to SAVED or ERROR_SAVING.
		                        savePlaylist(expandedPlaylist, filename);
		                    }
	                    }
	                    else
	                    {
	                        setStatus(PlaylistStatus.ERROR_EXPANDING);
	                        sendErrorBroadcast(null, unexpandedPlaylist.id);
	                    }
	                }
				}
				else
				{
					// There is no current playlist to expand.
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					sendErrorBroadcast(null, null);					
				}
			}
			
			else if (ACTION_SAVE.equals(action))
			{
				setStatus(PlaylistStatus.SAVING);
				// Saves whatever playlist is current when the intent is handled; if it is null,
				// savePlaylist reports ERROR_SAVING.
				Playlist playlistToSave = currentPlaylist;
				String filename = intent.getStringExtra(EXTRA_FILENAME);
				savePlaylist(playlistToSave, filename);
			}
        }
	}

	/**
	 * Returns null on every failure and leaves the reason in status for onHandleIntent. The order
	 * is fixed: open the file, then check its timestamp, and only read the tracks when the file is
	 * fresh enough.
	 */
	private Playlist loadPlaylist(String filename, long maxAgeMilliSecs)
	{
		Playlist playlist = null;
        loader = new Playlist.PlaylistLoader();
        if (loader == null)
        {
            return null;
        }
        try
        {
            long currentTimeMillis = System.currentTimeMillis();
            loader.open(this, filename);
			// When open was cancelled or failed, the playlist stays null. A failed open gives
			// ERROR_LOADING.
			if (loader.isCancelled() || loader.hasFailed())
            {
               if (loader.hasFailed())
                   setStatus(PlaylistStatus.ERROR_LOADING);
            }
            else
            {
                // For example, a timestamp 90,000,000 ms before now against the one-day limit of
                // 86,400,000 gives STALE. A negative age means a timestamp in the future, and it
                // is also treated as stale.
                long playlistFileAgeMillis = currentTimeMillis - loader.timestamp; 
        
                if (maxAgeMilliSecs > 0 &&  (playlistFileAgeMillis < 0 || playlistFileAgeMillis > maxAgeMilliSecs)) 
                {
                    setStatus(PlaylistStatus.STALE);
                }
                else
                {
                    // FRESH is only set once readPlaylist returns; if it throws an IOException,
                    // the status becomes ERROR_LOADING.
                    playlist = loader.readPlaylist(this);
                    setStatus(PlaylistStatus.FRESH);
					AudioService.onPlaylistLoaded(playlist);
                }
            }
        }
        catch (FileNotFoundException e) 
        {
            // This catch must come before the IOException catch, since FileNotFoundException is a
            // subclass and would otherwise be unreachable.
            setStatus(PlaylistStatus.NOT_FOUND);
        } 
        catch (IOException e) 
        {
            e.printStackTrace();
            setStatus(PlaylistStatus.ERROR_LOADING);
        }
		return playlist;
	}

	/**
	 * Only a successful save returns early. A null playlist, an empty or null filename, or an
	 * IOException all fall through to ERROR_SAVING and an error broadcast.
	 */
	private void savePlaylist(Playlist playlist, String filename)
	{
        if (playlist != null && filename != null && !"".equals(filename))
        {
            setStatus(PlaylistStatus.SAVING);
            // Because status is SAVING, onDestroy will not cancel this loader.
            loader = new Playlist.PlaylistLoader(playlist);
            if (loader == null)
            {
                return;
            }
            try
            {
                loader.save(this, filename);
                setStatus(PlaylistStatus.SAVED);
                sendSavedBroadcast(filename);
                return;
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }
        }
        setStatus(PlaylistStatus.ERROR_SAVING);
        sendErrorBroadcast(filename, null);
	}

    private void sendLoadedBroadcast(Playlist playlist, String filename)
    {
        if (playlist != null)
        {
            Intent intent = new Intent();
            intent.setAction(PLAYLIST_LOADED);
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            // Installing the playlist here means every successful load replaces the static current
            // playlist.
            currentPlaylist = playlist;
            intent.putExtra(EXTRA_FILENAME, filename);
            intent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
			broadcastManager.sendBroadcast(intent);
        }
    }

    private void sendExpandedBroadcast(Playlist playlist)
    {
        if (playlist != null)
        {
            Intent intent = new Intent();
            intent.setAction(ACTION_PREFIX + "broadcast.PLAYLIST_EXPANDED");
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            currentPlaylist = playlist;
            intent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
			broadcastManager.sendBroadcast(intent);
        }
    }

    private void sendSavedBroadcast(String filename)
    {
        Intent intent = new Intent();
		intent.setAction(ACTION_PREFIX + "broadcast.PLAYLIST_SAVED");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_FILENAME, filename);
		broadcastManager.sendBroadcast(intent);
    }

    private void sendErrorBroadcast(String filename, String playlistId)
    {
        Intent intent = new Intent();
		intent.setAction(ACTION_PREFIX + "broadcast.ERROR");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		// Receivers tell which operation failed from this status name, so setStatus must run
		// before each call.
		intent.putExtra(EXTRA_STATUS, status.name());
        if (filename != null)
        {
            intent.putExtra(EXTRA_FILENAME, filename);
        }
		if (playlistId != null)
		{
			intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
		}
		broadcastManager.sendBroadcast(intent);
    }

	/**
	 * The field serves this instance; the persisted copy serves readStatus in other components.
	 */
	private void setStatus(PlaylistStatus newStatus)
	{
		status = newStatus;
		putStatus(PREF_STATUS, newStatus);
	}

	private void putStatus(String key, PlaylistStatus value)
	{
		SharedPreferences preferences = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        if (preferences != null)
        {
            SharedPreferences.Editor editor = preferences.edit();
            if (editor != null)
            {
                editor.putString(key, value.name());
                // commit writes synchronously on the worker thread, so readStatus sees the new
                // value as soon as setStatus returns.
                editor.commit();
			}
        }
    }
}
