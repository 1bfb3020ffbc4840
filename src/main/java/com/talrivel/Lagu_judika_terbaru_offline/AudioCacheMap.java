package com.talrivel.Lagu_judika_terbaru_offline;

import android.content.Context;
import android.net.Uri;
import android.os.Environment;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The entries of one cache file, keyed by the audio's URI. It keeps at most maxEntries entries:
 * past that the least recently used one goes, and its downloaded file is deleted.
 */
public class AudioCacheMap {

    /**
     * A map that holds nothing, standing for "no map yet".
     */
    public static final AudioCacheMap EMPTY = new AudioCacheMap(0, null);

    /**
     * The suffix of the file that a download is written to before it is complete.
     */
    static final String TEMP_SUFFIX = ".part";

    public interface CacheEventListener {
        void onFileDeleted(String aKey, String aPath, boolean aSuccess);
    }

    public CacheEventListener eventListener;
    public CacheEventSource.StatusListener statusListener;

    private final int maxEntries;
    private final LinkedHashMap<String, CacheItem> items = new LinkedHashMap<>(16, 0.75f, true);

    public AudioCacheMap(int aMaxEntries, CacheEventListener aEventListener) {
        this.maxEntries = aMaxEntries;
        this.eventListener = aEventListener;
    }

    /**
     * A folder under the public Music folder, so it needs no Context.
     */
    public String getDirectory() {
        return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC), "Lagu_judika_terbaru_offline").getPath();
    }

    /**
     * A path in getDirectory() for the audio at aUri, named after the URI's last segment.
     */
    public String createFilePath(String aUri) {
        String name = Uri.parse(aUri).getLastPathSegment();
        name = (name == null ? "audio" : name).replaceAll("[^A-Za-z0-9._-]", "_");
        return new File(getDirectory(), Integer.toHexString(aUri.hashCode()) + "_" + name).getPath();
    }

    public synchronized boolean contains(String aKey) {
        return this.items.containsKey(aKey);
    }

    /**
     * Returns an empty item for a key that the map doesn't hold.
     */
    public synchronized CacheItem getItem(String aKey) {
        CacheItem item = this.items.get(aKey);
        return item != null ? item : CacheItem.empty();
    }

    public CacheItem.CacheState getState(String aKey) {
        return getItem(aKey).state;
    }

    public boolean isDownloaded(String aKey) {
        return getItem(aKey).downloaded;
    }

    public String getFilePath(String aKey) {
        return getItem(aKey).filePath;
    }

    public String getTempPath(String aKey) {
        String path = getFilePath(aKey);
        return path.length() > 0 ? path + TEMP_SUFFIX : "";
    }

    public synchronized void setValue(String aKey, int aValue) {
        entry(aKey).value = aValue;
    }

    public synchronized void setDownloaded(String aKey, boolean aDownloaded) {
        entry(aKey).downloaded = aDownloaded;
    }

    public synchronized void setFilePath(String aKey, String aPath) {
        entry(aKey).filePath = aPath;
    }

    public void setValueAndState(String aKey, int aValue, CacheItem.CacheState aState) {
        setValue(aKey, aValue);
        setState(aKey, aState);
    }

    /**
     * Tells statusListener when the state changes.
     */
    public void setState(String aKey, CacheItem.CacheState aState) {
        boolean changed;
        synchronized (this) {
            CacheItem item = entry(aKey);
            changed = item.state != aState;
            item.state = aState;
        }
        CacheEventSource.StatusListener listener = this.statusListener;
        if (changed && listener != null) {
            listener.onStatusChanged(aKey, aState);
        }
    }

    /**
     * Takes the entries of aOther, except where it would replace a downloaded entry of this map
     * with one that is not downloaded.
     */
    public void mergeFrom(AudioCacheMap aOther) {
        Map<String, CacheItem> others;
        synchronized (aOther) {
            others = new LinkedHashMap<>(aOther.items);
        }
        synchronized (this) {
            for (Map.Entry<String, CacheItem> other : others.entrySet()) {
                CacheItem mine = this.items.get(other.getKey());
                if (mine == null || !mine.downloaded || other.getValue().downloaded) {
                    this.items.put(other.getKey(), other.getValue());
                    evict();
                }
            }
        }
    }

    /**
     * Writes the entries, least recently used first, to the app's file aFileName.
     */
    public synchronized void save(Context aContext, String aFileName) throws IOException {
        try (DataOutputStream out = new DataOutputStream(new BufferedOutputStream(aContext.openFileOutput(aFileName, Context.MODE_PRIVATE)))) {
            out.writeInt(this.items.size());
            for (Map.Entry<String, CacheItem> entry : this.items.entrySet()) {
                CacheItem item = entry.getValue();
                out.writeUTF(entry.getKey());
                out.writeInt(item.value);
                out.writeUTF(item.state.name());
                out.writeBoolean(item.downloaded);
                out.writeUTF(item.filePath);
            }
        }
    }

    /**
     * Reads a map that save wrote; a missing file throws FileNotFoundException.
     */
    public static AudioCacheMap load(Context aContext, String aFileName) throws IOException {
        AudioCacheMap map = new AudioCacheMap(AudioCacheService.getDefaultCacheSize(), null);
        try (DataInputStream in = new DataInputStream(new BufferedInputStream(aContext.openFileInput(aFileName)))) {
            for (int count = in.readInt(); count > 0; count--) {
                CacheItem item = map.entry(in.readUTF());
                item.value = in.readInt();
                item.state = CacheItem.CacheState.valueOf(in.readUTF());
                item.downloaded = in.readBoolean();
                item.filePath = in.readUTF();
            }
        } catch (IllegalArgumentException e) {
            throw new IOException(e);
        }
        return map;
    }

    private CacheItem entry(String aKey) {
        CacheItem item = this.items.get(aKey);
        if (item == null) {
            item = new CacheItem();
            this.items.put(aKey, item);
            evict();
        }
        return item;
    }

    private void evict() {
        Iterator<Map.Entry<String, CacheItem>> eldest = this.items.entrySet().iterator();
        while (this.items.size() > this.maxEntries && eldest.hasNext()) {
            Map.Entry<String, CacheItem> entry = eldest.next();
            eldest.remove();
            CacheItem item = entry.getValue();
            if (item.downloaded && item.filePath.length() > 0) {
                boolean deleted = new File(item.filePath).delete();
                if (this.eventListener != null) {
                    this.eventListener.onFileDeleted(entry.getKey(), item.filePath, deleted);
                }
            }
        }
    }
}
