package com.talrivel.Lagu_judika_terbaru_offline;

/**
 * One entry of an AudioCacheMap: a value, the download state, whether the file was downloaded and
 * where it is kept.
 */
public class CacheItem {

    public enum CacheState { READY, QUEUED, DOWNLOADING, DOWNLOADED, CANCELLED, ERROR }

    public int value;
    public CacheState state = CacheState.READY;
    public boolean downloaded;
    public String filePath = "";

    public static CacheItem empty() {
        return new CacheItem();
    }
}
