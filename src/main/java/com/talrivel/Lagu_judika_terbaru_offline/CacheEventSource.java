package com.talrivel.Lagu_judika_terbaru_offline;

/**
 * Something that reports the state changes of its cache entries.
 */
public interface CacheEventSource {

    interface StatusListener {
        /**
         * @param aFileName the key of the entry whose state changed
         */
        void onStatusChanged(String aFileName, CacheItem.CacheState aNewState);
    }
}
