/*
 * Downloads a URI into a file on the IntentService worker thread and reports each step as a local
 * broadcast. Both requests and cancels arrive as intents. onStartCommand records cancel times on
 * the main thread in a concurrent map, and the worker checks that map through isCancelled before
 * it connects and after each chunk. Data goes to a temporary file next to the target and is
 * renamed into place only after a full download. A cancel or failure deletes the temporary file
 * instead. send builds each broadcast by merging the request's extras with the event's.
 */
package com.talrivel.Lagu_judika_terbaru_offline;

import android.app.IntentService;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Downloads FROM_URI into TO_PATH, one request at a time, and reports DOWNLOADING, PROGRESS and
 * then DOWNLOADED, CANCELLED or ERROR. Every report carries the request's extras.
 */
public class FileDownloader extends IntentService {

    /**
     * A caller cancels with this action and the download's FROM_URI, plus an optional TIMESTAMP.
     */
    private static final String ACTION_CANCEL = "com.example.Lagu_judika_terbaru_offline.FileDownloader.action.CANCEL";
    private static final String BROADCAST = "com.example.Lagu_judika_terbaru_offline.FileDownloader.broadcast.";
    private static final String EXTRA = "com.example.Lagu_judika_terbaru_offline.extra.";

    /**
     * The time of the latest cancel of each URI. A download requested at or before that time is
     * cancelled.
     */
    private final Map<String, Long> cancelTimes = new ConcurrentHashMap<>();

    public FileDownloader() {
        super("FileDownloader");
    }

    /**
     * A cancel is taken here, on the main thread, so that it reaches a download in progress.
     */
    @Override
    public int onStartCommand(Intent aIntent, int aFlags, int aStartId) {
        if (aIntent != null && ACTION_CANCEL.equals(aIntent.getAction())) {
            String fromUri = aIntent.getStringExtra(EXTRA + "FROM_URI");
            if (fromUri != null) {
                // Without a TIMESTAMP the cancel time is now. A later cancel for the same URI
                // replaces the earlier one. Example: a request stamped 1000 and a cancel stamped
                // 1200 mean the request is cancelled, while a request stamped 1500 still runs.
                this.cancelTimes.put(fromUri, aIntent.getLongExtra(EXTRA + "TIMESTAMP", System.currentTimeMillis()));
            }
        }
        // The cancel intent is still passed on to the queue, and onHandleIntent then skips it.
        return super.onStartCommand(aIntent, aFlags, aStartId);
    }

    @Override
    protected void onHandleIntent(Intent aIntent) {
        if (aIntent == null || ACTION_CANCEL.equals(aIntent.getAction())) {
            return;
        }
        // TO_PATH is required, because new File throws on a null path.
        File target = new File(aIntent.getStringExtra(EXTRA + "TO_PATH"));
        File part = new File(target.getPath() + AudioCacheMap.TEMP_SUFFIX);
        // DOWNLOADING is sent before the cancel check, so a cancelled request reports DOWNLOADING
        // and then CANCELLED.
        broadcast("DOWNLOADING", aIntent);
        HttpURLConnection connection = null;
        try {
            if (isCancelled(aIntent)) {
                broadcast("CANCELLED", aIntent);
                return;
            }
            connection = (HttpURLConnection) new URL(aIntent.getStringExtra(EXTRA + "FROM_URI")).openConnection();
            String accept = aIntent.getStringExtra(EXTRA + "ACCEPT_HEADER");
            if (accept != null) {
                connection.setRequestProperty("Accept", accept);
            }
            int code = connection.getResponseCode();
            // Integer division keeps only the hundreds digit, so codes 200 to 299 pass; for
            // example 404/100 = 4 is an error.
            if (code / 100 != 2) {
                throw new IOException("HTTP " + code + " " + connection.getResponseMessage());
            }
            String type = connection.getContentType();
            // Parameters are dropped and the case is folded before the check: "text/HTML;
            // charset=utf-8" becomes "text/html".
            type = type == null ? "" : type.split(";")[0].trim().toLowerCase(Locale.ROOT);
            ArrayList<String> unacceptable = aIntent.getStringArrayListExtra(EXTRA + "UNACCEPTABLE_MIME_TYPES");
            if (unacceptable != null && unacceptable.contains(type)) {
                throw new IOException("Unacceptable content type " + type);
            }
            // This is -1 when the server sends no length, and it is passed on unchanged in
            // TOTAL_BYTES.
            long total = connection.getContentLengthLong();
            long received = 0;
            boolean cancelled = false;
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(part)) {
                byte[] buffer = new byte[65536];
                // The loop ends at end of stream or after the chunk in which a cancel was seen;
                // that chunk has already been written.
                for (int n; !cancelled && (n = in.read(buffer)) > 0; ) {
                    out.write(buffer, 0, n);
                    received += n;
                    Intent progress = new Intent(BROADCAST + "PROGRESS");
                    progress.putExtra(EXTRA + "PROGRESS_BYTES", received);
                    progress.putExtra(EXTRA + "TOTAL_BYTES", total);
                    // One PROGRESS goes out per chunk; 200000 bytes read at most 65536 at a time
                    // give at least four.
                    send(progress, aIntent);
                    cancelled = isCancelled(aIntent);
                }
            }
            if (cancelled) {
                // The output stream is closed by try-with-resources before this delete runs.
                part.delete();
                broadcast("CANCELLED", aIntent);
            } else if (part.renameTo(target)) {
                broadcast("DOWNLOADED", aIntent);
            } else {
                // A failed rename is thrown here so the catch below deletes the temporary file and
                // reports ERROR.
                throw new IOException("Unable to write " + target);
            }
        } catch (IOException e) {
            part.delete();
            Intent error = new Intent(BROADCAST + "ERROR");
            // Falls back to toString when the exception has no message.
            error.putExtra(EXTRA + "ERROR_MESSAGE", e.getMessage() != null ? e.getMessage() : e.toString());
            send(error, aIntent);
        } finally {
            if (connection != null) {
                // Runs on every path once a connection exists, including cancel and error.
                connection.disconnect();
            }
        }
    }

    private boolean isCancelled(Intent aIntent) {
        Long cancelTime = this.cancelTimes.get(aIntent.getStringExtra(EXTRA + "FROM_URI"));
        // With >=, a cancel stamped the same as the request still cancels it. A request without a
        // TIMESTAMP counts as 0, so any recorded cancel for its URI stops it.
        return cancelTime != null && cancelTime >= aIntent.getLongExtra(EXTRA + "TIMESTAMP", 0L);
    }

    private void broadcast(String aEvent, Intent aRequest) {
        send(new Intent(BROADCAST + aEvent), aRequest);
    }

    /**
     * The request's extras go first, so the event's own extras are not overwritten.
     */
    private void send(Intent aEvent, Intent aRequest) {
        // An intent's categories must all appear in a receiver's filter, so listeners must add
        // CATEGORY_DEFAULT to their filters.
        Intent event = new Intent(aEvent.getAction()).addCategory(Intent.CATEGORY_DEFAULT);
        event.putExtras(aRequest);
        event.putExtras(aEvent);
        LocalBroadcastManager.getInstance(this).sendBroadcast(event);
    }
}
