/*
 * Runs playlist loading, saving and expanding as queued work in an IntentService, one intent at a
 * time on its worker thread, and reports each outcome as a local broadcast. Each step records a
 * PlaylistStatus both in a field and in private SharedPreferences, so the static queries can
 * answer from any component without a running service. The loaded or expanded playlist is kept in
 * a static field, which a later save or expand intent reads. A CANCEL intent is caught in
 * onStartCommand before it is queued, so it can stop a load or expand that is already running on
 * the worker thread.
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

public class Audioplayer_1587530445_37473d0b80_PlaylistManager extends IntentService {

    /**
     * Every action and broadcast name is built on this prefix, and it also names the preferences
     * file; extras use their own separate prefix.
     */
    private static final String SVC_PREFIX = "com.appmaker.Lagu_judika_terbaru_offline.Audioplayer_1587530445_37473d0b80.PlaylistManager";
    private static final String ACTION_LOAD = SVC_PREFIX + ".action.LOAD";
    private static final String ACTION_SAVE = SVC_PREFIX + ".action.SAVE";
    private static final String ACTION_EXPAND = SVC_PREFIX + ".action.EXPAND";
    private static final String ACTION_CANCEL = SVC_PREFIX + ".action.CANCEL";
    private static final String BR_PREFIX = SVC_PREFIX + ".broadcast.";
    private static final String BR_PLAYLIST_LOADED = BR_PREFIX + "PLAYLIST_LOADED";
    private static final String BR_PLAYLIST_NOT_LOADED = BR_PREFIX + "PLAYLIST_NOT_LOADED";
    private static final String BR_PLAYLIST_EXPANDED = BR_PREFIX + "PLAYLIST_EXPANDED";
    private static final String BR_PLAYLIST_SAVED = BR_PREFIX + "PLAYLIST_SAVED";
    private static final String BR_ERROR = BR_PREFIX + "ERROR";
    private static final String EXTRA_PREFIX = "com.appmaker.Lagu_judika_terbaru_offline.PlaylistManager.extra.";
    private static final String EXTRA_FILENAME = EXTRA_PREFIX + "FILENAME";
    private static final String EXTRA_MAX_AGE_MILLISECS = EXTRA_PREFIX + "MAX_AGE_MILLISECS";
    private static final String EXTRA_STATUS = EXTRA_PREFIX + "STATUS";
    private static final String EXTRA_PLAYLIST_ID = EXTRA_PREFIX + "PLAYLIST_ID";
    private static final String EXTRA_FILES_RES_ID = EXTRA_PREFIX + "FILES_RES_ID";
    private static final String EXTRA_TITLES_RES_ID = EXTRA_PREFIX + "TITLES_RES_ID";
    private static final String EXTRA_DESCRIPTIONS_RES_ID = EXTRA_PREFIX + "DESCRIPTIONS_RES_ID";
    private static final String EXTRA_TRACK_TYPES_RES_ID = EXTRA_PREFIX + "TRACK_TYPES_RES_ID";
    private static final String EXTRA_SAVE_AFTER_EXPANDING = EXTRA_PREFIX + "SAVE_AFTER_EXPANDING";
    private static final String SHARED_PREF_NAME = SVC_PREFIX;
    private static final String SHARED_PREF_STATUS_KEY = "STATUS";

    /**
     * Mirrors the last value written to preferences; volatile because onDestroy reads it on the
     * main thread while onHandleIntent writes it on the worker thread.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

    /**
     * Static, so it outlives a single service instance and is shared by every caller of the static
     * getter and setter in the process.
     */
    private static Playlist currentPlaylist;
    private LocalBroadcastManager broadcastManager;

    /**
     * Replaced by each load, save or expand; kept as fields so onStartCommand and onDestroy on the
     * main thread can cancel the one in progress.
     */
    private volatile Playlist.PlaylistLoader loader;
    private volatile Playlist.PlaylistExpander expander;

    /**
     * Set only by onStartCommand when a CANCEL intent arrives; the load path checks it after its
     * work and the expand path before it.
     */
    private volatile boolean cancelled;

    /*──────────────────────────────────────────────────────────────────────────
        Static intent factory and status queries
      ──────────────────────────────────────────────────────────────────────────*/

    static Intent createLoadIntent(Context ctx, String filename) {
        // The zero max age makes loadPlaylist skip the staleness check, so a file of any age is
        // read.
        Intent load_intent = new Intent(ACTION_LOAD, null, ctx, Audioplayer_1587530445_37473d0b80_PlaylistManager.class);
        load_intent.putExtra(EXTRA_FILENAME, filename);
        load_intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
        return (load_intent);
    }

    static boolean isExpanding(ContextWrapper ctx) {
        return (getStatus(ctx) == PlaylistStatus.EXPANDING);
    }

    static boolean isLoadingOrExpanding(ContextWrapper ctx) {
        PlaylistStatus current_status = getStatus(ctx);
        return (current_status == PlaylistStatus.LOADING || current_status == PlaylistStatus.EXPANDING);
    }

    static boolean isSavingOrExpanding(ContextWrapper ctx) {
        PlaylistStatus current_status = getStatus(ctx);
        return (current_status == PlaylistStatus.SAVING || current_status == PlaylistStatus.EXPANDING);
    }

    /**
     * Reads the status persisted by setStatus rather than the instance field, so it works when no
     * service is running; with no stored value it returns UNKNOWN. The stored string goes through
     * valueOf, so it must match a PlaylistStatus constant name.
     */
    static PlaylistStatus getStatus(ContextWrapper ctx) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        SharedPreferences shared_prefs =
                ctx.getSharedPreferences(SHARED_PREF_NAME, Context.MODE_PRIVATE);
        if (shared_prefs != null && shared_prefs.contains(SHARED_PREF_STATUS_KEY)) {
            status = PlaylistStatus.valueOf(shared_prefs.getString(
                    SHARED_PREF_STATUS_KEY, PlaylistStatus.UNKNOWN.name()));
        }
        return (status);
    }

    /**
     * Action and broadcast names all start with this string, so callers can match them with it;
     * extra keys do not.
     */
    static public String getPrefix() {
        return SVC_PREFIX + ".";
    }

    /*──────────────────────────────────────────────────────────────────────────
        Constructor
      ──────────────────────────────────────────────────────────────────────────*/

    public Audioplayer_1587530445_37473d0b80_PlaylistManager() {
        // IntentService uses this name for its worker thread.
        super("Audioplayer_1587530445_37473d0b80_PlaylistManager");
    }

    /*──────────────────────────────────────────────────────────────────────────
        Getters/setters
      ──────────────────────────────────────────────────────────────────────────*/

    static Playlist getCurrentPlaylist() {
        return (currentPlaylist);
    }

    static void setCurrentPlaylist(Playlist playlist) {
        currentPlaylist = playlist;
    }

    /**
     * Every status change goes through here so the field and the persisted copy stay equal;
     * broadcastError reads the field, so it must run after this.
     */
    private void setStatus(PlaylistStatus new_status) {
        status = new_status;
        saveStatus(SHARED_PREF_STATUS_KEY, status);
    }

    /*──────────────────────────────────────────────────────────────────────────
        Overrides
      ──────────────────────────────────────────────────────────────────────────*/

    @Override
    public void onCreate() {
        super.onCreate();
        // Broadcasts stay inside the app's process, so receivers must register with this same
        // LocalBroadcastManager.
        broadcastManager = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy() {
        // Don't stop saving a playlist
        if (status != PlaylistStatus.SAVING) {
            // The loader field also holds a save's loader, which is why the status check above
            // guards this; setting its state to CANCELLED makes the worker's isCancelled checks
            // end the load.
            if (loader != null && (loader.isReading() || loader.isWriting())) {
                loader.state = Playlist.PlaylistLoader.LoadState.CANCELLED;
            }
        }
        // Expansion is cancelled in any status, once it is pending or running.
        if (expander != null && (expander.isPending() || expander.isRunning())) {
            expander.cancel();
        }
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // Stays null unless a load or expand produces a playlist.
        Playlist new_playlist = null;
        if (intent != null) {
            String action = intent.getAction();
            if (ACTION_LOAD.equals(action)) {
                // LOADING is persisted before any work, so isLoadingOrExpanding reports true while
                // the file is read.
                setStatus(PlaylistStatus.LOADING);
                String playlist_filename = intent.getStringExtra(EXTRA_FILENAME);
                // The default, 86400 * 1000 = 86,400,000 ms or one day, applies only when the
                // extra is missing; createLoadIntent always supplies 0, which disables the age
                // check. The product fits in an int before widening to long.
                long max_age_millisecs = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 86400 * 1000);
                if (playlist_filename != null && !"".equals(playlist_filename)) {
                    new_playlist = loadPlaylist(playlist_filename, max_age_millisecs);
                    // A result is discarded if a cancel arrived at any point, seen through the
                    // flag, the loader state or a cancelled expander.
                    if (!cancelled
                            && (loader == null || !loader.isCancelled())
                            && (expander == null || !expander.isCancelled())) {
                        if (new_playlist != null) {
                            // Send new playlist
                            if (new_playlist != null) {
                                Intent loaded_intent = new Intent();
                                loaded_intent.setAction(BR_PLAYLIST_LOADED);
                                loaded_intent.addCategory(Intent.CATEGORY_DEFAULT);
                                // currentPlaylist is replaced before the broadcast, so a receiver
                                // calling getCurrentPlaylist sees the new one.
                                currentPlaylist = new_playlist;
                                loaded_intent.putExtra(EXTRA_FILENAME, playlist_filename);
                                loaded_intent.putExtra(EXTRA_PLAYLIST_ID,
                                        new_playlist.id);
                                broadcastManager.sendBroadcast(loaded_intent);
                            }
                        } else {
                            Intent not_loaded_intent = new Intent();
                            not_loaded_intent.setAction(BR_PLAYLIST_NOT_LOADED);
                            not_loaded_intent.addCategory(Intent.CATEGORY_DEFAULT);
                            // Carries whatever loadPlaylist left: STALE, NOT_FOUND or
                            // ERROR_LOADING, also after a failed read.
                            not_loaded_intent.putExtra(EXTRA_STATUS, status.name());
                            not_loaded_intent.putExtra(EXTRA_FILENAME, playlist_filename);
                            broadcastManager.sendBroadcast(not_loaded_intent);
                        }
                    } else {
                        // A cancelled load reports through BR_ERROR with CANCELLED_LOADING as its
                        // status, not through PLAYLIST_NOT_LOADED.
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(playlist_filename, null);
                    }
                } else {
                    // A null or empty filename never reaches the loader.
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(playlist_filename, null);
                }
            } else if (ACTION_SAVE.equals(action)) {
                // The playlist saved is whatever currentPlaylist holds when this intent is
                // handled, set by an earlier load, expand or setCurrentPlaylist.
                setStatus(PlaylistStatus.SAVING);
                String playlist_filename = intent.getStringExtra(EXTRA_FILENAME);
                savePlaylist(currentPlaylist, playlist_filename);
            } else if (ACTION_EXPAND.equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);
                // Read once into a local so the whole expansion works on one playlist even if
                // currentPlaylist is replaced meanwhile.
                Playlist current_playlist = currentPlaylist;
                String playlist_id = current_playlist != null ? current_playlist.id : null;
                int files_res_id, titles_res_id, descriptions_res_id, track_types_res_id;
                String new_playlist_filename;
                boolean save_after_expanding = false;
                if (current_playlist != null) {
                    // Each id defaults to 0 when its extra is missing.
                    files_res_id = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                    titles_res_id = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                    descriptions_res_id = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                    track_types_res_id = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                    new_playlist_filename = intent.getStringExtra(EXTRA_FILENAME);
                    // Only the empty string blocks reading the flag; a null filename still reads
                    // it, and savePlaylist then reports ERROR_SAVING.
                    if (!"".equals(new_playlist_filename)) {
                        save_after_expanding = intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
                    }
                    // A cancel that arrived before this point stops the expansion before any
                    // expander is built.
                    if (cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, (current_playlist != null ? current_playlist.id : null));
                        return;
                    } else if (current_playlist != null) {
                        new_playlist = null;
                        Resources res = getResources();
                        if (res != null) {
                            // Get details from current_playlist
                            expander = new Playlist.PlaylistExpander(current_playlist.id,
                                    current_playlist.title);
                            if (expander != null) {
                                // The four arrays are read from resources and expanded together
                                // into a new playlist.
                                String[] files = res.getStringArray(files_res_id);
                                String[] titles = res.getStringArray(titles_res_id);
                                String[] descriptions = res.getStringArray(descriptions_res_id);
                                String[] track_types = res.getStringArray(track_types_res_id);

                                // The expanded playlist carries over the settings, metadata,
                                // options and extras of the current one.
                                expander.settings = current_playlist.settings;
                                expander.metadata = current_playlist.metadata;
                                expander.options = current_playlist.options;
                                expander.extras = current_playlist.extras;

                                new_playlist = expander.expand(files, titles, descriptions, track_types).build();
                            }
                        }
                    } else {
                        new_playlist = null;
                    }
                } else {
                    // With no current playlist there is nothing to expand, so the error carries
                    // neither filename nor id.
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                    return;
                }
                // Cancellation is checked first, so a playlist built by an expander cancelled
                // midway is dropped.
                if (expander != null && expander.isCancelled()) {
                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    broadcastError(null, playlist_id);
                } else if (new_playlist != null) {
                    // EXPANDED is persisted before the broadcast, so isExpanding already returns
                    // false for its receivers.
                    setStatus(PlaylistStatus.EXPANDED);
                    AudioService.onPlaylistExpanded(current_playlist);
                    if (new_playlist != null) {
                        Intent expanded_intent = new Intent();
                        expanded_intent.setAction(BR_PLAYLIST_EXPANDED);
                        expanded_intent.addCategory(Intent.CATEGORY_DEFAULT);
                        currentPlaylist = new_playlist;
                        expanded_intent.putExtra(EXTRA_PLAYLIST_ID,
                                new_playlist.id);
                        broadcastManager.sendBroadcast(expanded_intent);
                    }
                    // The save runs in this same worker call, so its SAVED or error broadcast
                    // follows the EXPANDED one.
                    if (save_after_expanding) {
                        savePlaylist(new_playlist, new_playlist_filename);
                    }
                } else {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, playlist_id);
                }
            } else if (ACTION_CANCEL.equals(action)) {
                // Do nothing
            }
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // onStartCommand runs on the main thread before the intent is queued, so cancellation
        // reaches a load or expand that is occupying the worker; the CANCEL intent itself is still
        // queued and then handled as a no-op.
        if (intent != null && ACTION_CANCEL.equals(intent.getAction())) {
            cancelled = true;
            if (loader != null) {
                loader.state = Playlist.PlaylistLoader.LoadState.CANCELLED;
            }
            if (expander != null) {
                expander.cancel();
            }
            // stopSelf leads to onDestroy, which also cancels the loader and expander.
            stopSelf();
        }
        return super.onStartCommand(intent, flags, startId);
    }

    /*──────────────────────────────────────────────────────────────────────────
        Internal methods
        THREAD: All run by onHandleIntent
      ──────────────────────────────────────────────────────────────────────────*/

    private Playlist loadPlaylist(String playlist_filename, long max_age_millisecs) {
        Playlist new_playlist = null;
        // Stored in the field before opening so onStartCommand or onDestroy can cancel this read.
        loader = new Playlist.PlaylistLoader();
        if (loader != null) {
            try {
                // now is taken before open, so the time spent opening does not count toward the
                // age.
                long now = System.currentTimeMillis();
                loader.open(this, playlist_filename);
                // A cancelled or failed read returns null; a failed one sets ERROR_LOADING.
                if (!loader.isCancelled() && !loader.hasFailed()) {
                    // With a max age of 86,400,000 and a timestamp 90,000,000 ms before now, the
                    // age exceeds the limit and the status becomes STALE without reading; a
                    // timestamp in the future gives a negative age, also STALE. A max age of 0 or
                    // less reads any file.
                    long playlist_age_millisecs = now - loader.timestamp;
                    if (max_age_millisecs > 0
                            && (playlist_age_millisecs < 0 || playlist_age_millisecs > max_age_millisecs)) {
                        setStatus(PlaylistStatus.STALE);
                    } else {
                        new_playlist = loader.readPlaylist(this);

                        setStatus(PlaylistStatus.FRESH);
                        // AudioService is told of the new playlist here, before onHandleIntent
                        // checks for cancellation.
                        AudioService.onPlaylistLoaded(new_playlist);
                    }
                } else if (loader.hasFailed()) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                }
            } catch (FileNotFoundException fnfx) {
                // FileNotFoundException is caught before its supertype IOException, so a missing
                // file gets NOT_FOUND rather than ERROR_LOADING.
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException iox) {
                iox.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return (new_playlist);
    }

    private void savePlaylist(Playlist playlist_to_save, String playlist_filename) {
        // Any path that does not reach the return below, whether a null playlist, a null or empty
        // filename or a write that throws, ends in ERROR_SAVING.
        if (playlist_to_save != null && playlist_filename != null && !"".equals(playlist_filename)) {
            // Set again because the expand path calls this directly while the status is EXPANDED.
            setStatus(PlaylistStatus.SAVING);
            // Replacing the loader field makes onDestroy see a writing loader; the SAVING status
            // keeps it from being cancelled.
            loader = new Playlist.PlaylistLoader(playlist_to_save);
            if (loader != null) {
                try {
                    loader.save(this, playlist_filename);
                    setStatus(PlaylistStatus.SAVED);
                    broadcastPlaylistSaved(playlist_filename);
                    return;
                } catch (IOException iox) {
                    iox.printStackTrace();
                }
            }
        }
        setStatus(PlaylistStatus.ERROR_SAVING);
        broadcastError(playlist_filename, null);
    }

    /*──────────────────────────────────────────────────────────────────────────
        Broadcasts
      ──────────────────────────────────────────────────────────────────────────*/

    private void broadcastPlaylistSaved(String playlist_filename) {
        Intent saved_intent = new Intent();
        saved_intent.setAction(BR_PLAYLIST_SAVED);
        saved_intent.addCategory(Intent.CATEGORY_DEFAULT);
        saved_intent.putExtra(EXTRA_FILENAME, playlist_filename);
        broadcastManager.sendBroadcast(saved_intent);
    }

    /**
     * The status extra comes from the field, so callers set the error status first; filename and
     * id are added only when not null.
     */
    private void broadcastError(String playlist_filename, String playlist_id) {
        Intent error_intent = new Intent();
        error_intent.setAction(BR_ERROR);
        error_intent.addCategory(Intent.CATEGORY_DEFAULT);
        error_intent.putExtra(EXTRA_STATUS, status.name());
        if (playlist_filename != null) {
            error_intent.putExtra(EXTRA_FILENAME, playlist_filename);
        }
        if (playlist_id != null) {
            error_intent.putExtra(EXTRA_PLAYLIST_ID, playlist_id);
        }
        broadcastManager.sendBroadcast(error_intent);
    }

    /*──────────────────────────────────────────────────────────────────────────
        Saving status
      ──────────────────────────────────────────────────────────────────────────*/

    private void saveStatus(String pref_name, PlaylistStatus status) {
        // pref_name is the key, in the same file that getStatus reads.
        SharedPreferences shared_prefs =
                getSharedPreferences(SHARED_PREF_NAME, Context.MODE_PRIVATE);
        if (shared_prefs != null) {
            SharedPreferences.Editor shared_prefs_editor = shared_prefs.edit();
            if (shared_prefs_editor != null) {
                shared_prefs_editor.putString(pref_name, status.name());
                // commit writes synchronously, so once setStatus returns, getStatus in another
                // component sees the new value.
                shared_prefs_editor.commit();
            }
        }
    }
}
