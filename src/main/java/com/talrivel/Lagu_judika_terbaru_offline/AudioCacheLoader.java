package com.talrivel.Lagu_judika_terbaru_offline;

import android.app.IntentService;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Reads the app's cache file FILENAME into a new AudioCacheMap, registers it under that name and
 * answers LOADED, FILE_NOT_FOUND or ERROR, with the request's extras (MERGE_AND_DELETE among them).
 */
public class AudioCacheLoader extends IntentService {

    public AudioCacheLoader() {
        super("AudioCacheLoader");
    }

    @Override
    protected void onHandleIntent(Intent aIntent) {
        if (aIntent == null) {
            return;
        }
        String fileName = aIntent.getStringExtra(AudioCacheSaver.EXTRA_FILENAME);
        String result;
        try {
            AudioCacheService.registerCache(fileName, AudioCacheMap.load(this, fileName));
            result = "LOADED";
        } catch (FileNotFoundException e) {
            result = "FILE_NOT_FOUND";
        } catch (IOException e) {
            e.printStackTrace();
            result = "ERROR";
        }
        Intent intent = new Intent("com.example.Lagu_judika_terbaru_offline.AudioCacheLoader.broadcast." + result);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtras(aIntent);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }
}
