/*
 * Each call starts a new thread, so every callback runs off the UI thread. A failure reports
 * onError first and then onLoaded(null), so the callback always gets exactly one onLoaded.
 */
package com.dorsavex.murottal;

import java.io.File;

/**
 * Resolves a track's source off the UI thread: its downloaded file when it is cached, else its
 * URL. A failure is reported with a negative code and then as onLoaded(null).
 */
final class MediaLoader {
    /** The track has no URL. */
    static final int NO_SOURCE = -1;
    /** The track's downloaded file is gone. */
    static final int FILE_MISSING = -3;

    interface LoadCallback {
        void onLoaded(TrackInfo2 trackInfo);

        void onError(String message, int code);
    }

    private MediaLoader() {
    }

    static void load(final AudioItem item, final String cachedPath, final LoadCallback callback) {
        new Thread(() -> {
            if (cachedPath != null && cachedPath.length() > 0) {
                if (new File(cachedPath).exists()) {
                    callback.onLoaded(new TrackInfo2(cachedPath));
                    return;
                }
                // A missing cached file does not fall back to item.path.
                callback.onError(cachedPath, FILE_MISSING);
            } else if (item.path != null && item.path.length() > 0) {
                callback.onLoaded(new TrackInfo2(item.path));
                return;
            } else {
                callback.onError(item.title, NO_SOURCE);
            }
            // Reached only after an onError, so handleTrackInfo-style callers still get a result,
            // namely null.
            callback.onLoaded(null);
        }).start();
    }
}
