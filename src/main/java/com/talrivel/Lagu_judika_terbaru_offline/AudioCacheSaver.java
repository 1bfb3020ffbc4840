package com.talrivel.Lagu_judika_terbaru_offline;

import android.app.IntentService;
import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;

import java.io.IOException;

/**
 * Writes the map registered under FILENAME (AudioCacheService.getCache) to the app's file of that
 * name, and answers SAVED or ERROR.
 */
public class AudioCacheSaver extends IntentService {

    static final String EXTRA_FILENAME = "com.example.Lagu_judika_terbaru_offline.extra.FILENAME";

    /**
     * The id of the notification that the saver and the updater show while they work.
     */
    static final int NOTIFICATION_ID = 2;

    public AudioCacheSaver() {
        super("AudioCacheSaver");
    }

    /**
     * Both services are started with startForegroundService, so each shows this while it works.
     */
    static Notification workNotification(Context aContext) {
        return new NotificationCompat.Builder(aContext, "audio_cache").setContentTitle(aContext.getString(R.string.app_name)).setSmallIcon(android.R.drawable.stat_sys_download).setOngoing(true).setShowWhen(false).build();
    }

    @Override
    protected void onHandleIntent(Intent aIntent) {
        if (aIntent == null) {
            return;
        }
        startForeground(NOTIFICATION_ID, workNotification(this));
        String fileName = aIntent.getStringExtra(EXTRA_FILENAME);
        String result = "ERROR";
        AudioCacheMap cache = AudioCacheService.getCache(fileName);
        if (cache != null) {
            try {
                cache.save(this, fileName);
                result = "SAVED";
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        stopForeground(true);
        Intent intent = new Intent("com.example.Lagu_judika_terbaru_offline.AudioCacheSaver.broadcast." + result);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_FILENAME, fileName);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }
}
