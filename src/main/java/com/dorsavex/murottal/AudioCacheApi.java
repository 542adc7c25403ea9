/*
 * Audioplayer calls these through the bound service with a track's URL as key, after switchCache
 * has named the screen's cache file.
 */
package com.dorsavex.murottal;

import android.app.PendingIntent;

/**
 * What a screen asks of the bound AudioCacheService.
 */
interface AudioCacheApi {
    void switchCache(String filename);

    boolean downloadFile(String key, boolean overwrite, boolean autoplay, PendingIntent autoplayIntent);

    boolean queueDownload(String key);

    void cancelDownload(String key);

    boolean deleteCache(String key);

    boolean isCached(String key);

    String getFilePath(String key);
}
