/*
 * Runs one cache load per request on the IntentService worker thread. It reads the file into a
 * fresh AudioCacheMap, hands the map to AudioCacheService only if the load wasn't cancelled, and
 * broadcasts the outcome locally. onDestroy runs on the main thread and cancels the running load
 * through the shared token.
 */
package com.dorsavex.murottal;

import android.app.IntentService;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Loads the audio cache saved under FILENAME, registers it with AudioCacheService and reports
 * LOADED, FILE_NOT_FOUND, CANCELLED or ERROR with the request's extras.
 */
public class AudioCacheLoader extends IntentService {
    /**
     * Volatile because onDestroy reads it on the main thread while onHandleIntent sets and clears
     * it on the worker thread.
     */
    private volatile SaveTask loadTask;

    public AudioCacheLoader() {
        super("AudioCacheLoader");
    }

    @Override
    public void onDestroy() {
        if (loadTask != null) {
            loadTask.cancel();
        }
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String filename = intent.getStringExtra("com.example.murottal.extra.FILENAME");
        String result;
        AudioCacheMap cache = new AudioCacheMap();
        loadTask = new CancellationToken();
        try {
            cache.load(this, filename, loadTask);
            if (loadTask.isCancelled()) {
                result = "CANCELLED";
            } else {
                AudioCacheService.registerCache(filename, cache);
                result = "LOADED";
            }
        } catch (FileNotFoundException e) {
            result = "FILE_NOT_FOUND";
        } catch (IOException | RuntimeException e) {
            result = "ERROR";
        }
        // Cleared before the broadcast so a later onDestroy finds no finished task to cancel.
        loadTask = null;
        Intent broadcast = new Intent("com.example.murottal.AudioCacheLoader.broadcast." + result);
        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
        // Copying the request's extras, FILENAME among them, lets a receiver tell which load the
        // result belongs to.
        broadcast.putExtras(intent.getExtras());
        LocalBroadcastManager.getInstance(this).sendBroadcast(broadcast);
    }
}
