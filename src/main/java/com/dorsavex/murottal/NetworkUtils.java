/*
 * Keeps the app's ConnectivityManager in a static field for a quick connectivity check; until init
 * runs, isNetworkAvailable returns false.
 */
package com.dorsavex.murottal;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

final class NetworkUtils {
    private static ConnectivityManager connectivity;

    private NetworkUtils() {
    }

    static void init(Context context) {
        // The application context is used so the static field holds no Activity.
        connectivity = (ConnectivityManager) context.getApplicationContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    static boolean isNetworkAvailable() {
        NetworkInfo info = connectivity != null ? connectivity.getActiveNetworkInfo() : null;
        return info != null && info.isConnected();
    }
}
