/*
 * Keeps an in-memory map of audio downloads keyed by source URI and drives the background services
 * that download files and save, load or update that map on disk. Requests arrive as start intents,
 * bound calls or public methods; work is handed to FileDownloader, AudioCacheSaver,
 * AudioCacheLoader and AudioCacheUpdater, whose results come back as local broadcasts to four
 * inner receivers. Those receivers update entry states, a set of pending URIs and a running
 * download count; when the count reaches zero the map is saved if it changed and the foreground
 * notification is removed. Maps are passed between components through a static registry keyed by
 * file name, and each state change is re-broadcast locally and forwarded to an optional listener.
 */
package com.talrivel.Lagu_judika_terbaru_offline;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.util.ArraySet;

import java.io.File;
import java.util.ArrayList;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Lives from onCreate, which creates the notification channel and registers the four receivers, to
 * onDestroy, which unregisters them, saves unsaved changes and releases the map. Every public
 * method that reads or writes the map checks for null because the field is null after onDestroy.
 */
public class AudioCacheService extends Service implements CacheEventSource {

    /**
     * Capacity given to every AudioCacheMap this service creates, whether at construction, in
     * onCreate or when switchCache has nothing registered under a name.
     */
    private static final int DEFAULT_CACHE_SIZE = 1024;

    /**
     * Process-wide registry from cache file name to map, shared by all instances. It stays null
     * until the first registerCache call, so getCache returns null before then. The saver is given
     * only a file name, so a map must be registered under that name before the saver starts.
     */
    private static Map<String, AudioCacheMap> cacheMaps;

    /**
     * Built lazily and reused, so progress updates change the same builder and the notification
     * keeps its title, icon and channel.
     */
    private NotificationCompat.Builder notificationBuilder;
    private NotificationManager notificationManager;
    private LocalBroadcastManager localBroadcastManager;
    private FileDownloaderReceiver fileDownloaderReceiver;
    private AudioCacheSaverReceiver saverReceiver;
    private AudioCacheLoaderReceiver loaderReceiver;
    private AudioCacheUpdaterReceiver updaterReceiver;
    /**
     * URIs handed to the downloader whose end event has not yet been handled. Every handler that
     * removes the last URI sets the field back to null, so null and empty mean the same thing and
     * isPending checks for null first.
     */
    private Set<String> pendingUris;
    /**
     * Raised once by each download call that starts the downloader and lowered by end events for
     * pending or current-file URIs. Each decrement clamps it at zero; on reaching zero the service
     * saves if changed and leaves the foreground.
     */
    private int activeDownloadCount;
    /**
     * Name under which the active map is registered and saved. Empty means no name has been chosen
     * yet; setCurrentFile then merges the unnamed entries into the first named map instead of
     * saving them.
     */
    private String currentCacheFileName = "";
    /**
     * Name of the save in flight. startSave refuses a second save of the same name, and each saver
     * outcome (saved, cancelled or error) clears it, so a later save of that name can start.
     */
    private String savingFileName;
    /**
     * Name of the load in flight. startLoad refuses to start the same name twice; the loader
     * receiver clears it when a load ends, provided the report's name matches.
     */
    private String loadingFileName;
    /**
     * Name waiting to be loaded after the save in progress ends. Each saver outcome handler starts
     * it and clears it, and startLoad clears it when it starts that name itself.
     */
    private String pendingLoadFileName = "";
    /**
     * Set on every status change and after a load or merge. hasUnsavedChanges compares it with
     * lastSaveTime: with activity at 5000 and lastSaveTime at 4000, a save is due.
     */
    private long lastActivityTime;
    /**
     * Becomes the start time of the last save that reported SAVED, not the time that save ended.
     */
    private long lastSaveTime;
    /**
     * When the save in progress started; changes made after it are not in its file.
     */
    private long saveStartTime;

    /**
     * When non-null, gets each status change from the active map after the local STATUS_CHANGE
     * broadcast has gone out.
     */
    private CacheEventSource.StatusListener statusListener;
    
    /**
     * Attached to each map the service adopts, so a deletion done by the map becomes a DELETED
     * broadcast on success, or an ERROR broadcast carrying the unable_to_delete_file message with
     * the path on failure.
     */
    private AudioCacheMap.CacheEventListener cacheEventListener = new AudioCacheMap.CacheEventListener() {
        @Override
        public final void onFileDeleted(String aKey, String aPath, boolean aSuccess) {
            if (aSuccess) {
                AudioCacheService.this.broadcastDeleted(aKey, aPath);
            } else {
                AudioCacheService.this.broadcastErrorMessage(aKey, AudioCacheService.this.getString(R.string.unable_to_delete_file, aPath));
            }
        }
    };

    /**
     * Active map. switchCache and the merge branch of the loader receiver replace it, and
     * onDestroy sets it to null.
     */
    private AudioCacheMap cache = new AudioCacheMap(DEFAULT_CACHE_SIZE, cacheEventListener);
    
    /**
     * Stamping lastActivityTime here is what marks the map dirty: any setState or setValueAndState
     * that reaches this listener makes hasUnsavedChanges true until a save that started later
     * reports SAVED.
     */
    private CacheEventSource.StatusListener cacheStatusListener = new CacheEventSource.StatusListener() {
        @Override
        public final void onStatusChanged(String aFileName, CacheItem.CacheState aNewState) {
            AudioCacheService.this.lastActivityTime = System.currentTimeMillis();
            AudioCacheService.this.broadcastStatusChange(aFileName, aNewState);
            if (AudioCacheService.this.statusListener != null) {
                AudioCacheService.this.statusListener.onStatusChanged(aFileName, aNewState);
            }
        }
    };

    /**
     * Package-level access to the capacity used for new maps.
     */
    static int getDefaultCacheSize() {
        return DEFAULT_CACHE_SIZE;
    }

    /**
     * The state is sent by enum name, so a receiver can turn the STATUS extra back into
     * CacheItem.CacheState with valueOf.
     */
    private void broadcastStatusChange(String aFileName, CacheItem.CacheState aState) {
        Intent intent = new Intent();
        intent.setAction("com.example.Lagu_judika_terbaru_offline.AudioCache.broadcast.STATUS_CHANGE");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.example.Lagu_judika_terbaru_offline.extra.STATUS", aState.name());
        intent.putExtra("com.example.Lagu_judika_terbaru_offline.extra.FILE", aFileName);
        this.localBroadcastManager.sendBroadcast(intent);
    }

    /**
     * Every call counts one download and reuses one notification id, so repeated calls replace the
     * same foreground notification rather than adding new ones.
     */
    private void startForegroundNotification(Notification aNotification) {
        this.activeDownloadCount++;
        startForeground(R.id.audio_download_notification, aNotification);
    }

    /**
     * Ignores a null or empty name; a null map removes the entry for that name instead of storing
     * null, which ConcurrentHashMap would reject.
     */
    public static void registerCache(String aFileName, AudioCacheMap aCache) {
        if (aFileName != null && aFileName.length() > 0) {
            if (cacheMaps == null) {
                cacheMaps = new ConcurrentHashMap<>();
            }
            if (cacheMaps != null) {
                if (aCache != null) {
                    cacheMaps.put(aFileName, aCache);
                } else {
                    cacheMaps.remove(aFileName);
                }
            }
        }
    }

    /**
     * Returns null for a null or empty name, before any registration, or when nothing is stored
     * under the name.
     */
    public static AudioCacheMap getCache(String aFileName) {
        if (aFileName == null || aFileName.length() <= 0 || cacheMaps == null) {
            return null;
        }
        return cacheMaps.get(aFileName);
    }

    /**
     * Stores the flag notfound_<name> in the private AudioCacheService preferences; requestLoad
     * reads it and skips loading any name so flagged. apply writes asynchronously, so the call
     * does not wait for disk.
     */
    private static void markNotFound(Context aContext, String aFileName) {
        if (aFileName != null && aFileName.length() > 0) {
            SharedPreferences prefs = aContext.getSharedPreferences("AudioCacheService", Context.MODE_PRIVATE);
            if (prefs != null) {
                SharedPreferences.Editor editor = prefs.edit();
                if (editor != null) {
                    editor.putBoolean("notfound_" + aFileName, true);
                    editor.apply();
                }
            }
        }
    }

    /**
     * The map is registered under the name before the saver starts so the saver can look it up.
     * saveStartTime is taken before the service starts so that changes made while it runs still
     * count as unsaved. ContextCompat uses startForegroundService from API 26 and startService
     * below that.
     */
    private void startSave(String aFileName, AudioCacheMap aCache) {
        if (aFileName != null && aFileName.length() > 0 && aCache != null && !aFileName.equals(this.savingFileName)) {
            Intent intent = new Intent(this, AudioCacheSaver.class);
            registerCache(aFileName, aCache);
            intent.putExtra("com.example.Lagu_judika_terbaru_offline.extra.FILENAME", aFileName);
            this.savingFileName = aFileName;
            this.saveStartTime = System.currentTimeMillis();
            ContextCompat.startForegroundService(this, intent);
        }
    }

    /**
     * Adopts the map registered under the name, or, when none is registered, creates an empty one,
     * registers it and starts an asynchronous load. When that load reports LOADED for the current
     * name, the loader receiver calls this again with merging on, so if the registry then holds a
     * different map under the name, entries added meanwhile are merged into it.
     */
    private void switchCache(String aFileName, boolean aMergeCurrent) {
        AudioCacheMap loadedCache = getCache(aFileName);
        if (loadedCache != null) {
            // Listeners are rewired because an adopted map may have been built elsewhere; without
            // this its status changes and deletions would not reach this service.
            loadedCache.eventListener = this.cacheEventListener;
            loadedCache.statusListener = this.cacheStatusListener;
            // The identity check stops a map from being merged into itself when the registry
            // already holds the active map.
            if (aMergeCurrent && this.cache != null && loadedCache != this.cache) {
                loadedCache.mergeFrom(this.cache);
            }
            this.cache = loadedCache;
        } else {
            this.cache = new AudioCacheMap(getDefaultCacheSize(), this.cacheEventListener);
            this.cache.statusListener = this.cacheStatusListener;
            registerCache(aFileName, this.cache);
            startLoad(aFileName);
        }
        // Set in both branches, so downloads queued from now on are tagged with the new name even
        // while its load is still running.
        this.currentCacheFileName = aFileName;
    }

    /**
     * Saves under the current name only; with an empty name startSave ignores the call, so an
     * unnamed map is never written.
     */
    private void saveIfChanged() {
        if (hasUnsavedChanges()) {
            startSave(this.currentCacheFileName, this.cache);
        }
    }

    private void broadcastAlreadyInCache(String aFromUri, String aToPath) {
        Intent intent = new Intent();
        intent.setAction("com.example.Lagu_judika_terbaru_offline.AudioCache.broadcast.ALREADY_IN_CACHE");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.example.Lagu_judika_terbaru_offline.extra.FROM_URI", aFromUri);
        intent.putExtra("com.example.Lagu_judika_terbaru_offline.extra.TO_PATH", aToPath);
        this.localBroadcastManager.sendBroadcast(intent);
    }

    private void broadcastDownloading(String aFromUri, String aToPath) {
        Intent intent = new Intent();
        intent.setAction("com.example.Lagu_judika_terbaru_offline.AudioCache.broadcast.DOWNLOADING");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.example.Lagu_judika_terbaru_offline.extra.FROM_URI", aFromUri);
        intent.putExtra("com.example.Lagu_judika_terbaru_offline.extra.TO_PATH", aToPath);
        this.localBroadcastManager.sendBroadcast(intent);
    }

    private void broadcastSaved(String aFileName) {
        Intent intent = new Intent();
        intent.setAction("com.example.Lagu_judika_terbaru_offline.AudioCache.broadcast.SAVED");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.example.Lagu_judika_terbaru_offline.extra.FILENAME", aFileName);
        this.localBroadcastManager.sendBroadcast(intent);
    }

    /**
     * True when the latest activity is newer than the start of the last successful save. Activity
     * at 7000 and a save that started at 6500 and finished at 7200 leave lastSaveTime at 6500, so
     * another save is due.
     */
    private boolean hasUnsavedChanges() {
        return this.lastActivityTime > this.lastSaveTime;
    }

    /**
     * The channel id audio_cache matches the channel made in onCreate. Ongoing keeps the user from
     * swiping it away, and only-alert-once keeps each progress update from alerting again.
     */
    private NotificationCompat.Builder getNotificationBuilder() {
        if (this.notificationBuilder == null) {
            this.notificationBuilder = new NotificationCompat.Builder(getApplicationContext(), "audio_cache").setContentTitle(getString(R.string.status_downloading)).setCategory(NotificationCompat.CATEGORY_SERVICE).setSmallIcon(android.R.drawable.stat_sys_download).setTicker("").setOnlyAlertOnce(true).setOngoing(true).setShowWhen(false);
        }
        return this.notificationBuilder;
    }

    /**
     * A set holds each URI once, so a DOWNLOADING event for a URI already added by download
     * changes nothing.
     */
    private void addPendingUri(String aUri) {
        if (this.pendingUris == null) {
            this.pendingUris = new ArraySet<>();
        }
        this.pendingUris.add(aUri);
    }

    /**
     * Always saves the active map, whatever name is given; SAVE_CACHE and setCurrentFile rely on
     * this.
     */
    private void saveCache(String aFileName) {
        startSave(aFileName, this.cache);
    }

    /**
     * A plain load, not a merge, started with startService. A name equal to loadingFileName is
     * dropped until the loader receiver clears that field.
     */
    final void startLoad(String aFileName) {
        if (aFileName != null && aFileName.length() > 0 && !aFileName.equals(this.loadingFileName)) {
            Intent intent = new Intent(this, AudioCacheLoader.class);
            intent.putExtra("com.example.Lagu_judika_terbaru_offline.extra.FILENAME", aFileName);
            this.loadingFileName = aFileName;
            startService(intent);
            if (aFileName.equals(this.pendingLoadFileName)) {
                this.pendingLoadFileName = "";
            }
        }
    }

    /**
     * Each setter is a no-op once onDestroy has released the map. A setter that changes state
     * reaches cacheStatusListener and so marks the map dirty.
     */
    public final void setEntryValue(String key, int value) {
        if (this.cache != null) {
            this.cache.setValue(key, value);
        }
    }

    public final void setEntryValueAndState(String key, int value, CacheItem.CacheState state) {
        if (this.cache != null) {
            this.cache.setValueAndState(key, value, state);
        }
    }

    public final void setEntryState(String aKey, CacheItem.CacheState aState) {
        if (this.cache != null) {
            this.cache.setState(aKey, aState);
        }
    }

    /**
     * Sent both when the downloader reports a finished file for the active map and when the
     * updater confirms a file for another map.
     */
    final void broadcastDownloaded(String aFromUri, String aToPath) {
        Intent intent = new Intent();
        intent.setAction("com.example.Lagu_judika_terbaru_offline.AudioCache.broadcast.DOWNLOADED");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.example.Lagu_judika_terbaru_offline.extra.FROM_URI", aFromUri);
        intent.putExtra("com.example.Lagu_judika_terbaru_offline.extra.TO_PATH", aToPath);
        this.localBroadcastManager.sendBroadcast(intent);
    }

    /**
     * Sets the map's downloaded flag, which isDownloaded and the cached-file check in download
     * read.
     */
    public final void setEntryFlag(String key, boolean value) {
        if (this.cache != null) {
            this.cache.setDownloaded(key, value);
        }
    }

    /**
     * Returns true when the URI is already pending, already cached or newly queued. Returns false
     * when there is no map, the URI is empty or there is no connection. Only a call that starts
     * the downloader raises activeDownloadCount, which the downloader's end event lowers.
     */
    public final boolean download(String aFromUri, boolean aOverwrite, boolean aAutoPlay, PendingIntent aAutoPlayIntent) {
        // Checked before the null and empty checks, so a URI already in flight returns true
        // without queuing again or raising the download count.
        if (isPending(aFromUri)) {
            return true;
        }
        if (this.cache == null || aFromUri == null || aFromUri.length() <= 0) {
            return false;
        }
        // The cached shortcut needs both the downloaded flag and an existing file; if the flag is
        // set but the file is gone, the call goes on to download it again. Setting READY fires the
        // status listener and so marks the map dirty.
        if (!aOverwrite && this.cache.isDownloaded(aFromUri)) {
            String fromUriPath = this.cache.getFilePath(aFromUri);
            if (new File(fromUriPath).exists()) {
                this.cache.setState(aFromUri, CacheItem.CacheState.READY);
                broadcastAlreadyInCache(aFromUri, fromUriPath);
                return true;
            }
        }
        // Nothing is queued or counted while offline, so a false result leaves the count and
        // pending set untouched.
        if (!ConnectivityUtil.isConnected()) {
            return false;
        }
        // The foreground start comes first and raises activeDownloadCount; from here the call
        // always returns true and the downloader's end event is expected to lower the count again.
        startForegroundNotification(getNotificationBuilder().setContentText("").build());
        this.cache.setState(aFromUri, CacheItem.CacheState.QUEUED);
        // The directory is created before the downloader runs. The path from createFilePath is
        // stored on the entry and read back for TO_PATH, so the intent and the map hold the same
        // path.
        new File(this.cache.getDirectory()).mkdirs();
        String tempPath = this.cache.createFilePath(aFromUri);
        this.cache.setFilePath(aFromUri, tempPath);
        Intent downloadIntent = new Intent(this, FileDownloader.class);
        downloadIntent.putExtra("com.example.Lagu_judika_terbaru_offline.extra.FROM_URI", aFromUri);
        downloadIntent.putExtra("com.example.Lagu_judika_terbaru_offline.extra.TO_PATH", this.cache.getFilePath(aFromUri));
        downloadIntent.putExtra("com.example.Lagu_judika_terbaru_offline.extra.ACCEPT_HEADER", "audio/*");
        downloadIntent.putExtra("com.example.Lagu_judika_terbaru_offline.extra.AUTOPLAY", aAutoPlay);
        // Tags the job with the map name at queue time. When results arrive, receivers compare it
        // with currentCacheFileName to tell whether the result belongs to the map now in use or
        // must go to AudioCacheUpdater.
        downloadIntent.putExtra("com.example.Lagu_judika_terbaru_offline.extra.AUDIO_CACHE_FILENAME", this.currentCacheFileName);
        downloadIntent.putExtra("com.example.Lagu_judika_terbaru_offline.extra.TIMESTAMP", System.currentTimeMillis());
        if (aAutoPlayIntent != null) {
            downloadIntent.putExtra("com.example.Lagu_judika_terbaru_offline.extra.AUTOPLAY_INTENT", aAutoPlayIntent);
        }
        // aOverwrite only decides whether the cached check above runs; the downloader itself is
        // always sent false.
        downloadIntent.putExtra("com.example.Lagu_judika_terbaru_offline.extra.OVERWRITE", false);
        // Rejecting text/html sends an HTML page served in place of audio, such as an error page,
        // to the ERROR path instead of storing it as the file.
        ArrayList<String> unacceptableMimeTypes = new ArrayList<>();
        unacceptableMimeTypes.add("text/html");
        downloadIntent.putStringArrayListExtra("com.example.Lagu_judika_terbaru_offline.extra.UNACCEPTABLE_MIME_TYPES", unacceptableMimeTypes);
        startService(downloadIntent);
        // Added after the downloader is started; isPending now returns true for the URI until an
        // end event removes it.
        addPendingUri(aFromUri);
        return true;
    }

    /**
     * Returns an empty string after onDestroy instead of null.
     */
    public final String getCacheDirectory() {
        if (this.cache != null) {
            return this.cache.getDirectory();
        }
        return "";
    }

    final void broadcastDeleted(String aFromUri, String aToPath) {
        Intent intent = new Intent();
        intent.setAction("com.example.Lagu_judika_terbaru_offline.AudioCache.broadcast.DELETED");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.example.Lagu_judika_terbaru_offline.extra.FROM_URI", aFromUri);
        intent.putExtra("com.example.Lagu_judika_terbaru_offline.extra.TO_PATH", aToPath);
        this.localBroadcastManager.sendBroadcast(intent);
    }

    /**
     * Generic error with an empty FILE extra and no message, sent when no message is available.
     */
    final void broadcastError() {
        Intent intent = new Intent();
        intent.setAction("com.example.Lagu_judika_terbaru_offline.AudioCache.broadcast.ERROR");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.example.Lagu_judika_terbaru_offline.extra.FILE", "");
        this.localBroadcastManager.sendBroadcast(intent);
    }

    /**
     * Asks the loader to read another named cache file and merge it into the active map. The
     * request is skipped for the current name and for any name flagged not found, and it does not
     * set loadingFileName, so repeated calls each start the loader; the result is handled by the
     * merge branch of the loader receiver.
     */
    public final void requestLoad(String aFileName) {
        if (aFileName.length() > 0) {
            boolean savedAsNotFound = false;
            if (aFileName.length() > 0) {
                SharedPreferences prefs = getSharedPreferences("AudioCacheService", Context.MODE_PRIVATE);
                if (prefs != null) {
                    savedAsNotFound = prefs.getBoolean("notfound_" + aFileName, false);
                }
            }
            if (!savedAsNotFound && !aFileName.equals(this.currentCacheFileName)) {
                Intent intent = new Intent(this, AudioCacheLoader.class);
                intent.putExtra("com.example.Lagu_judika_terbaru_offline.extra.FILENAME", aFileName);
                intent.putExtra("com.example.Lagu_judika_terbaru_offline.extra.MERGE_AND_DELETE", true);
                startService(intent);
            }
        }
    }

    /**
     * Same ERROR action as broadcastError, with the key or file name in FILE and a readable
     * message.
     */
    final void broadcastErrorMessage(String aFileName, String aMessage) {
        Intent intent = new Intent();
        intent.setAction("com.example.Lagu_judika_terbaru_offline.AudioCache.broadcast.ERROR");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.example.Lagu_judika_terbaru_offline.extra.ERROR_MESSAGE", aMessage);
        intent.putExtra("com.example.Lagu_judika_terbaru_offline.extra.FILE", aFileName);
        this.localBroadcastManager.sendBroadcast(intent);
    }

    /**
     * The same name does nothing. With no current name, the switch merges so entries gathered
     * under no name move into the named map. Otherwise the outgoing map is registered and saved
     * under its old name before switching without merging, keeping each map's entries in its own
     * file. With no active map, the switch happens directly.
     */
    public final void setCurrentFile(String aFileName) {
        if (aFileName.length() > 0) {
            if (this.cache != null) {
                if (aFileName.equals(this.currentCacheFileName)) {
                    return;
                }
                if (this.currentCacheFileName == null || this.currentCacheFileName.length() <= 0) {
                    switchCache(aFileName, true);
                    return;
                }
                registerCache(this.currentCacheFileName, this.cache);
                saveCache(this.currentCacheFileName);
            }
            switchCache(aFileName, false);
        }
    }

    /**
     * Null-safe in both the set and the URI.
     */
    final boolean isPending(String aUri) {
        return this.pendingUris != null && aUri != null && this.pendingUris.contains(aUri);
    }

    /**
     * Plain download: no overwrite, no autoplay.
     */
    public final boolean downloadUri(String aUri) {
        return download(aUri, false, false, null);
    }

    /**
     * Only QUEUED or DOWNLOADING entries are cancelled. This only asks the downloader to stop;
     * state, pending set and count change when its CANCELLED broadcast arrives.
     */
    public final void cancelDownload(final String aUri) {
        if (this.cache != null && aUri != null && aUri.length() > 0) {
            CacheItem.CacheState state = this.cache.getState(aUri);
            if (state == CacheItem.CacheState.QUEUED || state == CacheItem.CacheState.DOWNLOADING) {
                final Intent cancelIntent = new Intent("com.example.Lagu_judika_terbaru_offline.FileDownloader.action.CANCEL", null, getApplicationContext(), FileDownloader.class);
                cancelIntent.putExtra("com.example.Lagu_judika_terbaru_offline.extra.FROM_URI", aUri);
                cancelIntent.putExtra("com.example.Lagu_judika_terbaru_offline.extra.TIMESTAMP", System.currentTimeMillis());
                cancelIntent.putExtra("com.example.Lagu_judika_terbaru_offline.extra.AUDIO_CACHE_FILENAME", this.currentCacheFileName);
                startService(cancelIntent);
            }
        }
    }

    /**
     * Returns false when offline or when the entry is not flagged downloaded. Returns true once a
     * deletion is started, when the file was already gone, and also when the stored path is empty,
     * where nothing changes.
     */
    public final boolean deleteCache(final String aUri) {
        if (this.cache == null || aUri == null || aUri.length() <= 0 || !ConnectivityUtil.isConnected()) {
            return false;
        }
        if (this.cache.isDownloaded(aUri)) {
            final String toPath = this.cache.getFilePath(aUri);
            if (toPath != null && toPath.length() > 0) {
                if (new File(toPath).exists()) {
                    // Deletion runs through CacheFileDeleter and reports back via onDeleted; only
                    // a successful delete clears the flag, resets the state to READY and sends
                    // DELETED, while a failure leaves the entry as it was.
                    new CacheFileDeleter(new CacheFileDeleter.DeleteCallback() {
                        @Override
                        public final void onDeleted(boolean success) {
                            if (success) {
                                AudioCacheService.this.cache.setDownloaded(aUri, false);
                                AudioCacheService.this.cache.setState(aUri, CacheItem.CacheState.READY);
                                AudioCacheService.this.broadcastDeleted(aUri, toPath);
                                return;
                            }
                            AudioCacheService.this.broadcastErrorMessage(aUri, AudioCacheService.this.getString(R.string.unable_to_delete_file, toPath));
                        }
                    }).execute(toPath);
                } else {
                    // The file is already missing, so only the entry is reset, without a DELETED
                    // broadcast.
                    this.cache.setDownloaded(aUri, false);
                    this.cache.setState(aUri, CacheItem.CacheState.READY);
                }
            }
            return true;
        }
        return false;
    }

    /**
     * After onDestroy this returns CacheItem.empty() instead of null.
     */
    public final CacheItem getCacheItem(String aKey) {
        if (this.cache != null) {
            return this.cache.getItem(aKey);
        }
        return CacheItem.empty();
    }

    /**
     * The remaining lookups return false or an empty string once the map has been released.
     */
    public final boolean hasEntry(String aKey) {
        if (this.cache != null) {
            return this.cache.contains(aKey);
        }
        return false;
    }

    public final boolean isDownloaded(String aKey) {
        if (this.cache != null) {
            return this.cache.isDownloaded(aKey);
        }
        return false;
    }

    public final String getFilePath(String aKey) {
        if (this.cache != null) {
            return this.cache.getFilePath(aKey);
        }
        return "";
    }

    public final String getTempPath(String aKey) {
        if (this.cache != null) {
            return this.cache.getTempPath(aKey);
        }
        return "";
    }

    /**
     * Sent after a plain load of the current name and after another file has been merged in.
     */
    final void broadcastLoaded(String aFileName) {
        Intent intent = new Intent();
        intent.setAction("com.example.Lagu_judika_terbaru_offline.AudioCache.broadcast.LOADED");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.example.Lagu_judika_terbaru_offline.extra.FILENAME", aFileName);
        this.localBroadcastManager.sendBroadcast(intent);
    }

    /**
     * Used for both saver and loader cancellations; the FILENAME extra tells which file it was.
     */
    final void broadcastCancelled(String aFileName) {
        Intent intent = new Intent();
        intent.setAction("com.example.Lagu_judika_terbaru_offline.AudioCache.broadcast.CANCELLED");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.example.Lagu_judika_terbaru_offline.extra.FILENAME", aFileName);
        this.localBroadcastManager.sendBroadcast(intent);
    }

    /**
     * Each bind gets a new CacheBinder around this service.
     */
    @Override
    public IBinder onBind(Intent aIntent) {
        return new CacheBinder<>(this);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // ConnectivityUtil gets the application context here, before download or deleteCache can
        // call isConnected.
        this.localBroadcastManager = LocalBroadcastManager.getInstance(this);
        ConnectivityUtil.setContext(getApplicationContext());
        this.notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Notification channels exist only from API 26. IMPORTANCE_LOW has no sound, and
        // VISIBILITY_SECRET hides the notification on the lock screen.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel notificationChannel = new NotificationChannel("audio_cache", getString(R.string.audio_manager_notification_channel), NotificationManager.IMPORTANCE_LOW);
            notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_SECRET);
            notificationChannel.setShowBadge(false);
            notificationChannel.enableLights(false);
            notificationChannel.enableVibration(false);
            this.notificationManager.createNotificationChannel(notificationChannel);
        }
        // The field initializer normally supplies a map; a new one is made only if it is null or
        // the EMPTY sentinel.
        if (this.cache == null || this.cache == AudioCacheMap.EMPTY) {
            this.cache = new AudioCacheMap(getDefaultCacheSize(), this.cacheEventListener);
        }
        // The initializer sets only the event listener, so the status listener is attached here;
        // without it state changes would never be broadcast or mark the map dirty.
        this.cache.statusListener = this.cacheStatusListener;
        // Each receiver is created and registered once; the null guards stop a second registration
        // of the same kind.
        if (this.fileDownloaderReceiver == null) {
            IntentFilter filter = new IntentFilter("com.example.Lagu_judika_terbaru_offline.FileDownloader.broadcast.DOWNLOADED");
            filter.addAction("com.example.Lagu_judika_terbaru_offline.FileDownloader.broadcast.DOWNLOADING");
            filter.addAction("com.example.Lagu_judika_terbaru_offline.FileDownloader.broadcast.PROGRESS");
            filter.addAction("com.example.Lagu_judika_terbaru_offline.FileDownloader.broadcast.CANCELLED");
            filter.addAction("com.example.Lagu_judika_terbaru_offline.FileDownloader.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            this.fileDownloaderReceiver = new FileDownloaderReceiver();
            if (this.fileDownloaderReceiver != null) {
                this.localBroadcastManager.registerReceiver(this.fileDownloaderReceiver, filter);
            }
        }
        if (this.saverReceiver == null) {
            IntentFilter filter = new IntentFilter("com.example.Lagu_judika_terbaru_offline.AudioCacheSaver.broadcast.SAVED");
            filter.addAction("com.example.Lagu_judika_terbaru_offline.AudioCacheSaver.broadcast.CANCELLED");
            filter.addAction("com.example.Lagu_judika_terbaru_offline.AudioCacheSaver.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            this.saverReceiver = new AudioCacheSaverReceiver();
            if (this.saverReceiver != null) {
                this.localBroadcastManager.registerReceiver(this.saverReceiver, filter);
                // No save can be in flight for a freshly created service, so the dedupe field
                // starts empty.
                this.savingFileName = "";
            }
        }
        if (this.loaderReceiver == null) {
            IntentFilter filter = new IntentFilter("com.example.Lagu_judika_terbaru_offline.AudioCacheLoader.broadcast.LOADED");
            filter.addAction("com.example.Lagu_judika_terbaru_offline.AudioCacheLoader.broadcast.FILE_NOT_FOUND");
            filter.addAction("com.example.Lagu_judika_terbaru_offline.AudioCacheLoader.broadcast.CANCELLED");
            filter.addAction("com.example.Lagu_judika_terbaru_offline.AudioCacheLoader.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            this.loaderReceiver = new AudioCacheLoaderReceiver();
            if (this.loaderReceiver != null) {
                this.localBroadcastManager.registerReceiver(this.loaderReceiver, filter);
                this.loadingFileName = "";
            }
        }
        if (this.updaterReceiver == null) {
            IntentFilter filter = new IntentFilter("com.example.Lagu_judika_terbaru_offline.AudioCacheUpdater.broadcast.SAVED");
            filter.addAction("com.example.Lagu_judika_terbaru_offline.AudioCacheUpdater.broadcast.CANCELLED");
            filter.addAction("com.example.Lagu_judika_terbaru_offline.AudioCacheUpdater.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            this.updaterReceiver = new AudioCacheUpdaterReceiver();
            if (this.updaterReceiver != null) {
                this.localBroadcastManager.registerReceiver(this.updaterReceiver, filter);
            }
        }
    }

    /**
     * Applies downloader results to the active map. An event is used when its job was queued under
     * the current name or when the active map already has the URI; otherwise DOWNLOADED results
     * are handed to AudioCacheUpdater and other events are dropped.
     */
    public class FileDownloaderReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context aContext, Intent aIntent) {
            String action = aIntent.getAction();
            String intentFileName = aIntent.getStringExtra("com.example.Lagu_judika_terbaru_offline.extra.AUDIO_CACHE_FILENAME");
            // A null or missing file name tag counts as not current.
            boolean isCurrentFile = intentFileName != null && intentFileName.equals(AudioCacheService.this.currentCacheFileName);
            if ("com.example.Lagu_judika_terbaru_offline.FileDownloader.broadcast.DOWNLOADING".equals(action)) {
                String fromUri = aIntent.getStringExtra("com.example.Lagu_judika_terbaru_offline.extra.FROM_URI");
                // Adds the URI to the pending set as well, so a download started before the map
                // switch is still counted when it ends.
                if (fromUri != null && fromUri.length() > 0 && (isCurrentFile || AudioCacheService.this.cache.contains(fromUri))) {
                    String toPath = aIntent.getStringExtra("com.example.Lagu_judika_terbaru_offline.extra.TO_PATH");
                    AudioCacheService.this.cache.setState(fromUri, CacheItem.CacheState.DOWNLOADING);
                    AudioCacheService.this.addPendingUri(fromUri);
                    AudioCacheService.this.broadcastDownloading(fromUri, toPath);
                }
            }
            if ("com.example.Lagu_judika_terbaru_offline.FileDownloader.broadcast.DOWNLOADED".equals(action)) {
                String fromUri = aIntent.getStringExtra("com.example.Lagu_judika_terbaru_offline.extra.FROM_URI");
                if (fromUri != null && fromUri.length() > 0) {
                    if (isCurrentFile || AudioCacheService.this.cache.contains(fromUri)) {
                        String toPath = aIntent.getStringExtra("com.example.Lagu_judika_terbaru_offline.extra.TO_PATH");
                        // The flag is set before the state so listeners that react to DOWNLOADED
                        // already see the flag; the state change also stamps lastActivityTime so
                        // the final save includes it.
                        AudioCacheService.this.cache.setDownloaded(fromUri, true);
                        AudioCacheService.this.cache.setState(fromUri, CacheItem.CacheState.DOWNLOADED);
                        // A cancelled PendingIntent is ignored; the download still counts as
                        // finished.
                        if (aIntent.getBooleanExtra("com.example.Lagu_judika_terbaru_offline.extra.AUTOPLAY", false)) {
                            PendingIntent autoPlayIntent = aIntent.getParcelableExtra("com.example.Lagu_judika_terbaru_offline.extra.AUTOPLAY_INTENT");
                            if (autoPlayIntent != null) {
                                try {
                                    autoPlayIntent.send();
                                } catch (PendingIntent.CanceledException ignored) {
                                }
                            }
                        }
                        // Read before the URI is removed, since removal would make isPending false
                        // and the count would not be lowered.
                        boolean wasPending = isCurrentFile || AudioCacheService.this.isPending(fromUri);
                        if (AudioCacheService.this.pendingUris != null) {
                            AudioCacheService.this.pendingUris.remove(fromUri);
                            if (AudioCacheService.this.pendingUris.isEmpty()) {
                                AudioCacheService.this.pendingUris = null;
                            }
                        }
                        AudioCacheService.this.broadcastDownloaded(fromUri, toPath);
                        if (wasPending) {
                            AudioCacheService.this.activeDownloadCount--;
                            // When the last download ends, the map is saved if it changed and
                            // stopForeground(true) removes the notification.
                            if (AudioCacheService.this.activeDownloadCount <= 0) {
                                AudioCacheService.this.activeDownloadCount = 0;
                                AudioCacheService.this.saveIfChanged();
                                AudioCacheService.this.stopForeground(true);
                            }
                        }
                    }
                    // For a job queued under another file name, AudioCacheUpdater is asked to mark
                    // the entry downloaded in that file. All original extras, including autoplay,
                    // are copied, and the updater's reply is handled by AudioCacheUpdaterReceiver.
                    // When the active map also has the URI, both the update above and this request
                    // happen.
                    if (!isCurrentFile) {
                        String toPath = aIntent.getStringExtra("com.example.Lagu_judika_terbaru_offline.extra.TO_PATH");
                        if (intentFileName != null && intentFileName.length() > 0 && fromUri != null && fromUri.length() > 0 && toPath != null && toPath.length() > 0) {
                            Intent updateIntent = new Intent("com.example.Lagu_judika_terbaru_offline.AudioCacheUpdater.action.SET_DOWNLOADED", null, AudioCacheService.this.getApplicationContext(), AudioCacheUpdater.class);
                            if (aIntent != null) {
                                updateIntent.putExtras(aIntent.getExtras());
                            }
                            updateIntent.putExtra("com.example.Lagu_judika_terbaru_offline.extra.AUDIO_CACHE_FILENAME", intentFileName);
                            updateIntent.putExtra("com.example.Lagu_judika_terbaru_offline.extra.KEY", fromUri);
                            updateIntent.putExtra("com.example.Lagu_judika_terbaru_offline.extra.PATH", toPath);
                            ContextCompat.startForegroundService(AudioCacheService.this, updateIntent);
                        }
                    }
                }
            }
            // Progress only updates the notification; the map and the count stay unchanged.
            if ("com.example.Lagu_judika_terbaru_offline.FileDownloader.broadcast.PROGRESS".equals(action)) {
                String fromUri = aIntent.getStringExtra("com.example.Lagu_judika_terbaru_offline.extra.FROM_URI");
                if (fromUri != null && fromUri.length() > 0 && (isCurrentFile || AudioCacheService.this.cache.contains(fromUri))) {
                    long progress = aIntent.getLongExtra("com.example.Lagu_judika_terbaru_offline.extra.PROGRESS_BYTES", 0L);
                    long total = aIntent.getLongExtra("com.example.Lagu_judika_terbaru_offline.extra.TOTAL_BYTES", 0L);
                    String toPath = aIntent.getStringExtra("com.example.Lagu_judika_terbaru_offline.extra.TO_PATH");
                    String displayName = "";
                    if (toPath != null) {
                        // The name shown is the last segment of the path; for /data/music/song.mp3
                        // it is song.mp3. A path with neither separator is shown whole.
                        int separator = toPath.lastIndexOf('/');
                        if (separator < 0) {
                            separator = toPath.lastIndexOf('\\');
                        }
                        displayName = separator >= 0 ? toPath.substring(separator + 1) : toPath;
                    }
                    Notification progressNotification = AudioCacheService.this.getNotificationBuilder().setContentText(displayName).setProgress((int) total, (int) progress, false).build();
                    // Same id as startForeground, so the foreground notification is updated in
                    // place.
                    AudioCacheService.this.notificationManager.notify(R.id.audio_download_notification, progressNotification);
                }
            }
            if ("com.example.Lagu_judika_terbaru_offline.FileDownloader.broadcast.CANCELLED".equals(action)) {
                String fromUri = aIntent.getStringExtra("com.example.Lagu_judika_terbaru_offline.extra.FROM_URI");
                if (fromUri != null && fromUri.length() > 0 && (isCurrentFile || AudioCacheService.this.cache.contains(fromUri))) {
                    // The state is set even when the URI is not pending, but the count is lowered
                    // only for current-file or pending URIs, so a URI the count never included
                    // does not lower it.
                    AudioCacheService.this.cache.setState(fromUri, CacheItem.CacheState.CANCELLED);
                    if (isCurrentFile || AudioCacheService.this.isPending(fromUri)) {
                        if (AudioCacheService.this.pendingUris != null) {
                            AudioCacheService.this.pendingUris.remove(fromUri);
                            if (AudioCacheService.this.pendingUris.isEmpty()) {
                                AudioCacheService.this.pendingUris = null;
                            }
                        }
                        AudioCacheService.this.activeDownloadCount--;
                        if (AudioCacheService.this.activeDownloadCount <= 0) {
                            AudioCacheService.this.activeDownloadCount = 0;
                            AudioCacheService.this.saveIfChanged();
                            AudioCacheService.this.stopForeground(true);
                        }
                    }
                }
            }
            // The state becomes ERROR and the downloader's message is passed on when present,
            // otherwise a generic error; the count follows the same rules as a cancellation.
            if ("com.example.Lagu_judika_terbaru_offline.FileDownloader.broadcast.ERROR".equals(action)) {
                String fromUri = aIntent.getStringExtra("com.example.Lagu_judika_terbaru_offline.extra.FROM_URI");
                if (fromUri != null && fromUri.length() > 0 && (isCurrentFile || AudioCacheService.this.cache.contains(fromUri))) {
                    AudioCacheService.this.cache.setState(fromUri, CacheItem.CacheState.ERROR);
                    String errorMessage = aIntent.getStringExtra("com.example.Lagu_judika_terbaru_offline.extra.ERROR_MESSAGE");
                    if (errorMessage != null && errorMessage.length() > 0) {
                        AudioCacheService.this.broadcastErrorMessage(fromUri, errorMessage);
                    } else {
                        AudioCacheService.this.broadcastError();
                    }
                    if (isCurrentFile || AudioCacheService.this.isPending(fromUri)) {
                        if (AudioCacheService.this.pendingUris != null) {
                            AudioCacheService.this.pendingUris.remove(fromUri);
                            if (AudioCacheService.this.pendingUris.isEmpty()) {
                                AudioCacheService.this.pendingUris = null;
                            }
                        }
                        AudioCacheService.this.activeDownloadCount--;
                        if (AudioCacheService.this.activeDownloadCount <= 0) {
                            AudioCacheService.this.activeDownloadCount = 0;
                            AudioCacheService.this.saveIfChanged();
                            AudioCacheService.this.stopForeground(true);
                        }
                    }
                }
            }
        }
    }

    /**
     * Reacts only to reports whose name matches savingFileName, so a report for an older or
     * unrelated save is ignored. Every accepted outcome clears savingFileName and starts any
     * waiting load.
     */
    public class AudioCacheSaverReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context aContext, Intent aIntent) {
            String action = aIntent.getAction();
            if ("com.example.Lagu_judika_terbaru_offline.AudioCacheSaver.broadcast.SAVED".equals(action)) {
                String intentFileName = aIntent.getStringExtra("com.example.Lagu_judika_terbaru_offline.extra.FILENAME");
                if (intentFileName != null && intentFileName.equals(AudioCacheService.this.savingFileName)) {
                    // lastSaveTime advances only on SAVED, to when that save started, so changes
                    // made while it ran stay unsaved. After a cancel or an error,
                    // hasUnsavedChanges stays true and the next saveIfChanged retries.
                    AudioCacheService.this.lastSaveTime = AudioCacheService.this.saveStartTime;
                    AudioCacheService.this.broadcastSaved(intentFileName);
                    AudioCacheService.this.savingFileName = "";
                    if (AudioCacheService.this.pendingLoadFileName != null && AudioCacheService.this.pendingLoadFileName.length() > 0) {
                        AudioCacheService.this.startLoad(AudioCacheService.this.pendingLoadFileName);
                        AudioCacheService.this.pendingLoadFileName = "";
                    }
                }
            } else if ("com.example.Lagu_judika_terbaru_offline.AudioCacheSaver.broadcast.CANCELLED".equals(action)) {
                String intentFileName = aIntent.getStringExtra("com.example.Lagu_judika_terbaru_offline.extra.FILENAME");
                if (intentFileName != null && intentFileName.equals(AudioCacheService.this.savingFileName)) {
                    AudioCacheService.this.broadcastCancelled(intentFileName);
                    AudioCacheService.this.savingFileName = "";
                    if (AudioCacheService.this.pendingLoadFileName != null && AudioCacheService.this.pendingLoadFileName.length() > 0) {
                        AudioCacheService.this.startLoad(AudioCacheService.this.pendingLoadFileName);
                        AudioCacheService.this.pendingLoadFileName = "";
                    }
                }
            } else if ("com.example.Lagu_judika_terbaru_offline.AudioCacheSaver.broadcast.ERROR".equals(action)) {
                String intentFileName = aIntent.getStringExtra("com.example.Lagu_judika_terbaru_offline.extra.FILENAME");
                if (intentFileName != null && intentFileName.equals(AudioCacheService.this.savingFileName)) {
                    AudioCacheService.this.broadcastError();
                    AudioCacheService.this.savingFileName = "";
                    if (AudioCacheService.this.pendingLoadFileName != null && AudioCacheService.this.pendingLoadFileName.length() > 0) {
                        AudioCacheService.this.startLoad(AudioCacheService.this.pendingLoadFileName);
                        AudioCacheService.this.pendingLoadFileName = "";
                    }
                }
            }
        }
    }

    /**
     * Handles both plain loads started by startLoad and merge loads started by requestLoad; the
     * MERGE_AND_DELETE extra tells them apart.
     */
    public class AudioCacheLoaderReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context aContext, Intent aIntent) {
            String action = aIntent.getAction();
            if ("com.example.Lagu_judika_terbaru_offline.AudioCacheLoader.broadcast.LOADED".equals(action)) {
                String intentFileName = aIntent.getStringExtra("com.example.Lagu_judika_terbaru_offline.extra.FILENAME");
                if (intentFileName == null || intentFileName.length() <= 0) {
                    return;
                }
                // Merge branch: the loaded map taken from the registry absorbs the active map and
                // becomes active under the current name. Its file is then deleted, its name
                // flagged not found and its registry entry dropped, so the other file's entries
                // now live only in the current file. Nothing happens if the loaded map is not
                // registered or the name is the current one.
                if (aIntent.getBooleanExtra("com.example.Lagu_judika_terbaru_offline.extra.MERGE_AND_DELETE", false)) {
                    boolean shouldNotify = false;
                    if (intentFileName.length() > 0 && !intentFileName.equals(AudioCacheService.this.currentCacheFileName)) {
                        AudioCacheMap mergedCache = AudioCacheService.getCache(intentFileName);
                        if (mergedCache != null) {
                            mergedCache.eventListener = AudioCacheService.this.cacheEventListener;
                            mergedCache.statusListener = AudioCacheService.this.cacheStatusListener;
                            if (mergedCache != AudioCacheService.this.cache && AudioCacheService.this.cache != null) {
                                mergedCache.mergeFrom(AudioCacheService.this.cache);
                            }
                            AudioCacheService.this.cache = mergedCache;
                            // Registering under the current name is what makes the next save write
                            // the merged result to the current file.
                            AudioCacheService.registerCache(AudioCacheService.this.currentCacheFileName, AudioCacheService.this.cache);
                            File cacheFile = AudioCacheService.this.getFileStreamPath(intentFileName);
                            String cacheFilePath = cacheFile.getAbsolutePath();
                            if (cacheFile.exists()) {
                                new CacheFileDeleter(new CacheFileDeleter.DeleteCallback() {
                                    @Override
                                    public final void onDeleted(boolean aSuccess) {
                                        // The result of removing the merged cache file is not used.
                                    }
                                }).execute(cacheFilePath);
                            }
                            // The flag makes requestLoad skip this name from now on, since its
                            // entries now live in the current file.
                            AudioCacheService.markNotFound(AudioCacheService.this, intentFileName);
                            if (AudioCacheService.cacheMaps != null) {
                                AudioCacheService.cacheMaps.remove(intentFileName);
                            }
                            shouldNotify = true;
                        }
                    }
                    if (shouldNotify) {
                        // The merge changes entries without going through the status listener, so
                        // the timestamp is set by hand to make the merged map count as unsaved.
                        AudioCacheService.this.lastActivityTime = System.currentTimeMillis();
                        AudioCacheService.this.broadcastLoaded(intentFileName);
                    }
                } else if (intentFileName.equals(AudioCacheService.this.currentCacheFileName)) {
                    // Adopts the loaded map from the registry and merges in any entries added to
                    // the interim map while the load ran.
                    AudioCacheService.this.switchCache(intentFileName, true);
                    if (intentFileName.equals(AudioCacheService.this.pendingLoadFileName)) {
                        AudioCacheService.this.pendingLoadFileName = "";
                    }
                    AudioCacheService.this.lastActivityTime = System.currentTimeMillis();
                    AudioCacheService.this.broadcastLoaded(intentFileName);
                    AudioCacheService.this.loadingFileName = "";
                }
            } else if ("com.example.Lagu_judika_terbaru_offline.AudioCacheLoader.broadcast.CANCELLED".equals(action)) {
                String intentFileName = aIntent.getStringExtra("com.example.Lagu_judika_terbaru_offline.extra.FILENAME");
                // Only the load in flight is cancelled; a stale report is ignored.
                if (intentFileName != null && intentFileName.equals(AudioCacheService.this.loadingFileName)) {
                    AudioCacheService.this.broadcastCancelled(intentFileName);
                    AudioCacheService.this.loadingFileName = "";
                }
            } else if ("com.example.Lagu_judika_terbaru_offline.AudioCacheLoader.broadcast.FILE_NOT_FOUND".equals(action)) {
                String intentFileName = aIntent.getStringExtra("com.example.Lagu_judika_terbaru_offline.extra.FILENAME");
                // For a merge request, a missing file is flagged so requestLoad stops asking for
                // it. For the plain load in flight, a generic error is sent and the interim map
                // stays active.
                if (aIntent.getBooleanExtra("com.example.Lagu_judika_terbaru_offline.extra.MERGE_AND_DELETE", false)) {
                    AudioCacheService.markNotFound(AudioCacheService.this, intentFileName);
                } else if (intentFileName != null && intentFileName.equals(AudioCacheService.this.loadingFileName)) {
                    AudioCacheService.this.broadcastError();
                    AudioCacheService.this.loadingFileName = "";
                }
            } else if ("com.example.Lagu_judika_terbaru_offline.AudioCacheLoader.broadcast.ERROR".equals(action)) {
                String intentFileName = aIntent.getStringExtra("com.example.Lagu_judika_terbaru_offline.extra.FILENAME");
                // Errors from merge requests are dropped without a broadcast; only the plain load
                // in flight reports one.
                if (!aIntent.getBooleanExtra("com.example.Lagu_judika_terbaru_offline.extra.MERGE_AND_DELETE", false) && intentFileName != null && intentFileName.equals(AudioCacheService.this.loadingFileName)) {
                    AudioCacheService.this.broadcastError();
                    AudioCacheService.this.loadingFileName = "";
                }
            }
        }
    }

    @Override
    public void onDestroy() {
        // Receivers are unregistered first so no late broadcast touches the map after it has been
        // released below.
        if (this.fileDownloaderReceiver != null) {
            this.localBroadcastManager.unregisterReceiver(this.fileDownloaderReceiver);
            this.fileDownloaderReceiver = null;
        }
        if (this.saverReceiver != null) {
            this.localBroadcastManager.unregisterReceiver(this.saverReceiver);
            this.saverReceiver = null;
            this.savingFileName = "";
        }
        if (this.loaderReceiver != null) {
            this.localBroadcastManager.unregisterReceiver(this.loaderReceiver);
            this.loaderReceiver = null;
            this.loadingFileName = "";
        }
        if (this.updaterReceiver != null) {
            this.localBroadcastManager.unregisterReceiver(this.updaterReceiver);
            this.updaterReceiver = null;
        }
        // Saving comes before the map is released, and the saver reads the map from the registry
        // rather than this field, so setting the field to null below does not stop a save from
        // running.
        saveIfChanged();
        if (this.cache != null) {
            // Listeners are detached because the registry may keep this map alive, and callbacks
            // would otherwise reach a destroyed service.
            this.cache.statusListener = null;
            this.cache.eventListener = null;
        }
        this.cache = null;
        super.onDestroy();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
    }

    /**
     * START_NOT_STICKY: the system does not restart the service with a null intent after killing
     * it.
     */
    @Override
    public int onStartCommand(Intent aIntent, int aFlags, int aStartId) {
        // START only brings the service up and does nothing else. SET_ITEM is recognised but does
        // nothing, and unknown actions are ignored.
        String action = aIntent.getAction();
        if (action.equals("com.example.Lagu_judika_terbaru_offline.AudioCache.action.START")) {
            return START_NOT_STICKY;
        }
        if (action.equals("com.example.Lagu_judika_terbaru_offline.AudioCache.action.SAVE_CACHE")) {
            String saveFileName = aIntent.getStringExtra("com.example.Lagu_judika_terbaru_offline.extra.FILENAME");
            // With no name in the intent, the current name is used; if both are empty, startSave
            // drops the request.
            if ((saveFileName == null || saveFileName.length() == 0) && this.currentCacheFileName != null && this.currentCacheFileName.length() > 0) {
                saveFileName = this.currentCacheFileName;
            }
            // ONLY_IF_CHANGED set to true saves only when hasUnsavedChanges is true; otherwise the
            // save starts regardless.
            if (!aIntent.getBooleanExtra("com.example.Lagu_judika_terbaru_offline.extra.ONLY_IF_CHANGED", false)) {
                saveCache(saveFileName);
            } else if (hasUnsavedChanges()) {
                saveCache(saveFileName);
            }
        } else if (action.equals("com.example.Lagu_judika_terbaru_offline.AudioCache.action.LOAD_CACHE")) {
            String loadFileName = aIntent.getStringExtra("com.example.Lagu_judika_terbaru_offline.extra.FILENAME");
            // The name falls back to the current one in the same way; startLoad ignores a name
            // still empty or already loading.
            if ((loadFileName == null || loadFileName.length() == 0) && this.currentCacheFileName != null && this.currentCacheFileName.length() > 0) {
                loadFileName = this.currentCacheFileName;
            }
            startLoad(loadFileName);
        } else if (!action.equals("com.example.Lagu_judika_terbaru_offline.AudioCache.action.SET_ITEM")) {
            // The boolean result of download is not used here; success or failure is reported only
            // through broadcasts.
            if (action.equals("com.example.Lagu_judika_terbaru_offline.AudioCache.action.DOWNLOAD")) {
                String downloadUrl = aIntent.getStringExtra("com.example.Lagu_judika_terbaru_offline.extra.FROM_URI");
                boolean overwrite = aIntent.getBooleanExtra("com.example.Lagu_judika_terbaru_offline.extra.OVERWRITE", false);
                boolean isAutoPlay = aIntent.getBooleanExtra("com.example.Lagu_judika_terbaru_offline.extra.AUTOPLAY", false);
                PendingIntent autoPlayIntent = aIntent.getParcelableExtra("com.example.Lagu_judika_terbaru_offline.extra.AUTOPLAY_INTENT");
                download(downloadUrl, overwrite, isAutoPlay, autoPlayIntent);
            } else if (action.equals("com.example.Lagu_judika_terbaru_offline.AudioCache.action.DELETE")) {
                String deleteUrl = aIntent.getStringExtra("com.example.Lagu_judika_terbaru_offline.extra.FROM_URI");
                deleteCache(deleteUrl);
            }
        }
        return START_NOT_STICKY;
    }

    @Override
    public void onTaskRemoved(Intent aIntent) {
        super.onTaskRemoved(aIntent);
    }

    @Override
    public boolean onUnbind(Intent aIntent) {
        // Returning true makes the system call onRebind, not onBind, when clients bind again.
        return true;
    }

    /**
     * Handles replies from AudioCacheUpdater started for downloads whose job belonged to another
     * file name. Only SAVED sends autoplay and a DOWNLOADED broadcast; all three outcomes lower
     * the count for a URI still pending.
     */
    public class AudioCacheUpdaterReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context aContext, Intent aIntent) {
            String action = aIntent.getAction();
            if ("com.example.Lagu_judika_terbaru_offline.AudioCacheUpdater.broadcast.SAVED".equals(action)) {
                String key = aIntent.getStringExtra("com.example.Lagu_judika_terbaru_offline.extra.KEY");
                if (key != null && key.length() > 0) {
                    String toPath = aIntent.getStringExtra("com.example.Lagu_judika_terbaru_offline.extra.PATH");
                    if (aIntent.getBooleanExtra("com.example.Lagu_judika_terbaru_offline.extra.AUTOPLAY", false)) {
                        PendingIntent autoPlayIntent = aIntent.getParcelableExtra("com.example.Lagu_judika_terbaru_offline.extra.AUTOPLAY_INTENT");
                        if (autoPlayIntent != null) {
                            try {
                                autoPlayIntent.send();
                            } catch (PendingIntent.CanceledException ignored) {
                            }
                        }
                    }
                    // The pending check stops a second decrement when FileDownloaderReceiver
                    // already removed the URI; either way the DOWNLOADED broadcast is sent.
                    if (AudioCacheService.this.isPending(key)) {
                        if (AudioCacheService.this.pendingUris != null) {
                            AudioCacheService.this.pendingUris.remove(key);
                            if (AudioCacheService.this.pendingUris.isEmpty()) {
                                AudioCacheService.this.pendingUris = null;
                            }
                        }
                        AudioCacheService.this.broadcastDownloaded(key, toPath);
                        AudioCacheService.this.activeDownloadCount--;
                        if (AudioCacheService.this.activeDownloadCount <= 0) {
                            AudioCacheService.this.activeDownloadCount = 0;
                            AudioCacheService.this.saveIfChanged();
                            AudioCacheService.this.stopForeground(true);
                        }
                    } else {
                        AudioCacheService.this.broadcastDownloaded(key, toPath);
                    }
                }
            } else if ("com.example.Lagu_judika_terbaru_offline.AudioCacheUpdater.broadcast.CANCELLED".equals(action)) {
                String key = aIntent.getStringExtra("com.example.Lagu_judika_terbaru_offline.extra.KEY");
                // A cancelled or failed update sends no broadcast of its own; only the pending set
                // and the count are settled.
                if (key != null && key.length() > 0 && AudioCacheService.this.isPending(key)) {
                    if (AudioCacheService.this.pendingUris != null) {
                        AudioCacheService.this.pendingUris.remove(key);
                        if (AudioCacheService.this.pendingUris.isEmpty()) {
                            AudioCacheService.this.pendingUris = null;
                        }
                    }
                    AudioCacheService.this.activeDownloadCount--;
                    if (AudioCacheService.this.activeDownloadCount <= 0) {
                        AudioCacheService.this.activeDownloadCount = 0;
                        AudioCacheService.this.saveIfChanged();
                        AudioCacheService.this.stopForeground(true);
                    }
                }
            } else if ("com.example.Lagu_judika_terbaru_offline.AudioCacheUpdater.broadcast.ERROR".equals(action)) {
                String key = aIntent.getStringExtra("com.example.Lagu_judika_terbaru_offline.extra.KEY");
                if (key != null && key.length() > 0 && AudioCacheService.this.isPending(key)) {
                    if (AudioCacheService.this.pendingUris != null) {
                        AudioCacheService.this.pendingUris.remove(key);
                        if (AudioCacheService.this.pendingUris.isEmpty()) {
                            AudioCacheService.this.pendingUris = null;
                        }
                    }
                    AudioCacheService.this.activeDownloadCount--;
                    if (AudioCacheService.this.activeDownloadCount <= 0) {
                        AudioCacheService.this.activeDownloadCount = 0;
                        AudioCacheService.this.saveIfChanged();
                        AudioCacheService.this.stopForeground(true);
                    }
                }
            }
        }
    }
}
