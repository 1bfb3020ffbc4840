package com.talrivel.Lagu_judika_terbaru_offline;

import android.os.AsyncTask;

import java.io.File;

/**
 * Deletes the given files off the main thread and answers on it; success means every file was
 * deleted.
 */
public class CacheFileDeleter extends AsyncTask<String, Void, Boolean> {

    public interface DeleteCallback {
        void onDeleted(boolean success);
    }

    private final DeleteCallback callback;

    public CacheFileDeleter(DeleteCallback aCallback) {
        this.callback = aCallback;
    }

    @Override
    protected Boolean doInBackground(String... aPaths) {
        boolean success = true;
        for (String path : aPaths) {
            success &= new File(path).delete();
        }
        return success;
    }

    @Override
    protected void onPostExecute(Boolean aSuccess) {
        this.callback.onDeleted(aSuccess);
    }
}
