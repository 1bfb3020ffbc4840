package com.talrivel.Lagu_judika_terbaru_offline;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Tells whether the active network is connected. AudioCacheService hands it the application
 * context when it is created; before that it reports no connection.
 */
final class ConnectivityUtil {

    private static Context context;

    private ConnectivityUtil() {
    }

    static void setContext(Context aContext) {
        context = aContext;
    }

    static boolean isConnected() {
        if (context == null) {
            return false;
        }
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = manager != null ? manager.getActiveNetworkInfo() : null;
        return network != null && network.isConnected();
    }
}
