package com.talrivel.Lagu_judika_terbaru_offline;

import android.app.IntentService;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import java.io.IOException;

/**
 * Records a download made for a cache file that is not the current one: marks KEY downloaded at
 * PATH in the map registered under AUDIO_CACHE_FILENAME (else in that file's map), saves it, and
 * answers SAVED or ERROR with the request's extras.
 */
public class AudioCacheUpdater extends IntentService {

    private static final String EXTRA = "com.example.Lagu_judika_terbaru_offline.extra.";

    public AudioCacheUpdater() {
        super("AudioCacheUpdater");
    }

    @Override
    protected void onHandleIntent(Intent aIntent) {
        if (aIntent == null || !"com.example.Lagu_judika_terbaru_offline.AudioCacheUpdater.action.SET_DOWNLOADED".equals(aIntent.getAction())) {
            return;
        }
        startForeground(AudioCacheSaver.NOTIFICATION_ID, AudioCacheSaver.workNotification(this));
        String fileName = aIntent.getStringExtra(EXTRA + "AUDIO_CACHE_FILENAME");
        String key = aIntent.getStringExtra(EXTRA + "KEY");
        String result = "ERROR";
        try {
            AudioCacheMap cache = AudioCacheService.getCache(fileName);
            if (cache == null) {
                cache = getFileStreamPath(fileName).exists() ? AudioCacheMap.load(this, fileName) : new AudioCacheMap(AudioCacheService.getDefaultCacheSize(), null);
            }
            cache.setFilePath(key, aIntent.getStringExtra(EXTRA + "PATH"));
            cache.setDownloaded(key, true);
            cache.setState(key, CacheItem.CacheState.DOWNLOADED);
            cache.save(this, fileName);
            result = "SAVED";
        } catch (IOException e) {
            e.printStackTrace();
        }
        stopForeground(true);
        Intent intent = new Intent("com.example.Lagu_judika_terbaru_offline.AudioCacheUpdater.broadcast." + result);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtras(aIntent);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }
}
