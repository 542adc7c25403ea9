/*
 * Exercises AudioCacheService and AudioCacheMap against a local AudioServer: downloads, errors,
 * cancelling, deleting, switching and merging cache files, conditional saves and map size limits.
 * Each test gets a fresh App and server. A receiver collects the last part of every cache
 * broadcast into received, and tests wait on that list through app.runUntil. Saved files are
 * checked by loading them into a new AudioCacheMap.
 */
package com.dorsavex.murottal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.RecyclerView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CacheTest {
    private final App app = new App();
    private final AudioServer server;
    /**
     * Field initializers run in order, so App has reset static state and bound the cache service
     * before this line reads it.
     */
    private final AudioCacheService cache = app.cacheService();
    /**
     * Each entry is the text after the last dot of a broadcast action, so a SAVED broadcast adds
     * "SAVED".
     */
    private final List<String> received = new ArrayList<>();

    public CacheTest() throws Exception {
        server = new AudioServer();
        IntentFilter filter = new IntentFilter();
        for (String name : new String[] {"DOWNLOADED", "DELETED", "ERROR", "ALREADY_IN_CACHE", "SAVED", "LOADED"}) {
            filter.addAction(Audioplayer.CACHE + name);
        }
        filter.addAction("com.example.murottal.AudioCacheSaver.broadcast.CANCELLED");
        filter.addAction("com.example.murottal.AudioCacheUpdater.broadcast.CANCELLED");
        // Broadcasts carrying CATEGORY_DEFAULT match only a filter that lists that category.
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        LocalBroadcastManager.getInstance(app.app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                received.add(intent.getAction().substring(intent.getAction().lastIndexOf('.') + 1));
            }
        }, filter);
    }

    @After
    public void stopServer() {
        server.close();
    }

    private String download(String file) {
        String key = server.url(file);
        assertTrue(cache.queueDownload(key));
        // Waits until the item has left both QUEUED and DOWNLOADING, however it ends.
        app.runUntil(() -> cache.getCacheItem(key).status != CacheItem.Status.QUEUED
                && cache.getCacheItem(key).status != CacheItem.Status.DOWNLOADING);
        return key;
    }

    @Test
    public void downloadFromTheScreenMenuIsCachedShownAndSaved() throws Exception {
        // The screen loads this one-track playlist from Audioplayer.playlist, and its only track
        // is served by the local server.
        Playlist playlist = new Playlist("Audioplayer", "Murottal 1");
        playlist.tracks.add(new AudioItem("Al-Fatihah", "Surah 1", server.url("001.mp3"), "audio/mpeg"));
        new Playlist.PlaylistLoader(playlist).save(app.app, "Audioplayer.playlist");
        Audioplayer screen = Robolectric.setupActivity(Audioplayer.class);
        app.runUntil(() -> !App.rows(screen).isEmpty() && screen.cache != null);
        RecyclerView list = screen.findViewById(R.id.tracks);
        list.getChildAt(0).performLongClick();
        // Menu item 1 starts the download, and the row's status text ends in DOWNLOADED once it
        // finishes.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        app.runUntil(() -> App.rows(screen).get(0).endsWith("| DOWNLOADED"));

        String key = server.url("001.mp3");
        assertEquals(AudioServer.SIZE, new File(cache.getFilePath(key)).length());
        // A SAVE_CACHE start writes the map to Audioplayer.cache; loading that file back checks
        // that the key and its file path were recorded.
        app.app.startService(new Intent("com.example.murottal.AudioCache.action.SAVE_CACHE", null, app.app, AudioCacheService.class));
        app.runUntil(() -> received.contains("SAVED"));
        AudioCacheMap saved = new AudioCacheMap();
        saved.load(app.app, "Audioplayer.cache", new CancellationToken());
        assertTrue(saved.isCached(key));
        assertEquals(cache.getFilePath(key), saved.getFilePath(key));
    }

    @Test
    public void htmlAnswerEndsInError() {
        // page.html is served as text/html, and the download ends in ERROR.
        String key = download("page.html");
        assertEquals(CacheItem.Status.ERROR, cache.getCacheItem(key).status);
        assertFalse(cache.isCached(key));
        assertTrue(received.contains("ERROR"));
    }

    @Test
    public void cancelStopsARunningDownload() {
        cache.switchCache("c");
        String key = server.url("held.mp3");
        cache.queueDownload(key);
        NotificationManager notifications = app.app.getSystemService(NotificationManager.class);
        // held.mp3 pauses after 1000 bytes, so a progress of 1000 shows the download is under way
        // and waiting; the maximum is the 40000 bytes the fixed response length announces.
        app.runUntil(() -> cache.getCacheItem(key).status == CacheItem.Status.DOWNLOADING
                && shadowOf(notifications).getNotification(R.id.audio_download_notification)
                        .extras.getInt(Notification.EXTRA_PROGRESS) == 1000);
        assertEquals(AudioServer.SIZE, shadowOf(notifications).getNotification(R.id.audio_download_notification)
                .extras.getInt(Notification.EXTRA_PROGRESS_MAX));
        // The path is read while the download is running, so the partial file can be checked after
        // cancelling.
        String path = cache.getFilePath(key);
        cache.cancelDownload(key);
        // One round processes the cancel before release lets the server send the remaining bytes.
        app.runUntil(() -> true);
        server.release();
        app.runUntil(() -> cache.getCacheItem(key).status == CacheItem.Status.CANCELLED);
        assertFalse(cache.isCached(key));
        assertFalse(new File(path).exists());
    }

    @Test
    public void deleteRemovesTheFileAndADownloadedKeyIsAlreadyInCache() {
        cache.switchCache("c");
        String key = download("112.mp3");
        // Queueing a key that is already cached still returns true, but only broadcasts
        // ALREADY_IN_CACHE: no service is started and the cache service leaves the foreground.
        assertTrue(cache.queueDownload(key));
        app.runUntil(() -> received.contains("ALREADY_IN_CACHE"));
        assertNull(shadowOf(app.app).peekNextStartedService());
        assertTrue(shadowOf(cache).isForegroundStopped());

        String path = cache.getFilePath(key);
        assertTrue(cache.deleteCache(key));
        app.runUntil(() -> received.contains("DELETED"));
        assertFalse(new File(path).exists());
        assertFalse(cache.isCached(key));
    }

    @Test
    public void downloadEndingAfterASwitchIsRecordedInItsOwnFile() throws Exception {
        cache.switchCache("first");
        app.runUntil(() -> true);
        String key = server.url("held.mp3");
        cache.queueDownload(key);
        app.runUntil(() -> cache.getCacheItem(key).status == CacheItem.Status.DOWNLOADING);
        // The switch happens mid-download, and its SAVED is awaited before the server sends the
        // rest.
        cache.switchCache("second");
        app.runUntil(() -> received.contains("SAVED"));
        server.release();
        app.runUntil(() -> received.contains("DOWNLOADED"));

        // The finished download is recorded in first, the map it started under, and not in the
        // current map.
        assertFalse(cache.isCached(key));
        AudioCacheMap first = new AudioCacheMap();
        first.load(app.app, "first", new CancellationToken());
        assertTrue(first.isCached(key));
        assertEquals(CacheItem.Status.DOWNLOADED, first.getCacheItem(key).status);
    }

    @Test
    public void mergeAndDeleteTakesAnOldCacheFileOver() throws Exception {
        cache.switchCache("current");
        app.runUntil(() -> true);
        AudioCacheMap old = new AudioCacheMap();
        // The map saved as file old holds one downloaded entry; merging must add that entry to the
        // current map and then delete the file.
        old.setFilePath("old-key", "/old/path");
        old.setItemDownloaded("old-key", true);
        old.save(app.app, "old", new CancellationToken());

        cache.mergeAndDeleteCache("old");
        app.runUntil(() -> received.contains("LOADED") && !app.app.getFileStreamPath("old").exists());
        assertTrue(cache.isCached("old-key"));
        assertEquals("/old/path", cache.getFilePath("old-key"));
        received.clear();
        // Once old is gone, a second merge starts no service.
        cache.mergeAndDeleteCache("old");
        app.runUntil(() -> true);
        assertNull(shadowOf(app.app).peekNextStartedService());
    }

    @Test
    public void saveOnlyIfChangedSkipsAnUnchangedCache() {
        cache.switchCache("changes");
        app.runUntil(() -> true);
        Intent save = new Intent("com.example.murottal.AudioCache.action.SAVE_CACHE", null, app.app, AudioCacheService.class);
        // With ONLY_IF_CHANGED set and nothing changed since the switch, the save writes no file.
        save.putExtra("com.example.murottal.extra.ONLY_IF_CHANGED", true);
        app.app.startService(save);
        app.runUntil(() -> true);
        assertFalse(app.app.getFileStreamPath("changes").exists());

        // A status change marks the map changed, so the same request now saves.
        cache.setItemStatus("key", CacheItem.Status.READY);
        app.app.startService(save);
        app.runUntil(() -> received.contains("SAVED"));
        assertTrue(app.app.getFileStreamPath("changes").exists());
    }

    @Test
    public void aFullMapDropsItsOldestEntryAndDeletesItsFile() throws Exception {
        File oldest = new File(app.app.getFilesDir(), "oldest.mp3");
        assertTrue(oldest.createNewFile());
        List<String> deleted = new ArrayList<>();
        // With 1 as the first argument, adding second drops first; the listener receives "first"
        // with true, and the file of first is deleted.
        AudioCacheMap map = new AudioCacheMap(1, (key, path, ok) -> deleted.add(key + " " + ok));
        map.setFilePath("first", oldest.getPath());
        map.setItemStatus("second", CacheItem.Status.QUEUED);
        assertEquals(List.of("first true"), deleted);
        assertFalse(oldest.exists() || map.hasItem("first"));
    }

    @Test
    public void noNetworkQueuesNothing() {
        ConnectivityManager connectivity = (ConnectivityManager) app.app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network means no connection, so queueDownload refuses and starts nothing.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        assertFalse(cache.queueDownload(server.url("113.mp3")));
        assertNull(shadowOf(app.app).peekNextStartedService());
        assertTrue(shadowOf(cache).isForegroundStopped());
    }

    @Test
    public void theFirstSwitchKeepsWhatWasGatheredBeforeIt() throws Exception {
        AudioCacheMap saved = new AudioCacheMap();
        saved.setItemDownloaded("saved-key", true);
        saved.save(app.app, "first-use", new CancellationToken());
        cache.setItemDownloaded("early-key", true);
        // saved-key exists only in the file and early-key only in memory; after the first switch
        // the map holds both.
        cache.switchCache("first-use");
        app.runUntil(() -> received.contains("LOADED"));
        assertTrue(cache.isCached("saved-key"));
        assertTrue(cache.isCached("early-key"));
    }

    @Test
    public void aChangeMadeWhileASaveRunsIsSavedNext() throws Exception {
        cache.switchCache("during");
        app.runUntil(() -> true);
        cache.setItemStatus("before", CacheItem.Status.READY);
        app.app.startService(new Intent("com.example.murottal.AudioCache.action.SAVE_CACHE", null, app.app, AudioCacheService.class));
        // Delivering the start without running the looper lets the save proceed while the test
        // polls for the file, at most 3000 times at 5 ms each.
        app.startServices();
        for (int i = 0; i < 3000 && !app.app.getFileStreamPath("during").exists(); i++) {
            Thread.sleep(5);
        }
        assertTrue(app.app.getFileStreamPath("during").exists());
        Thread.sleep(5);
        // This change lands while the first save runs or after it, and the ONLY_IF_CHANGED save
        // below must still find it and save a second time.
        cache.setItemStatus("while", CacheItem.Status.READY);
        app.runUntil(() -> received.contains("SAVED"));

        Intent save = new Intent("com.example.murottal.AudioCache.action.SAVE_CACHE", null, app.app, AudioCacheService.class);
        save.putExtra("com.example.murottal.extra.ONLY_IF_CHANGED", true);
        app.app.startService(save);
        app.runUntil(() -> received.stream().filter("SAVED"::equals).count() == 2);
        AudioCacheMap saved = new AudioCacheMap();
        saved.load(app.app, "during", new CancellationToken());
        assertTrue(saved.hasItem("while"));
    }

    /** Runs onDestroy, as a CANCEL request does on the main thread, once the save is under way. */
    public static class SaverStoppedWhileSaving extends AudioCacheSaver {
        @Override
        public File getFileStreamPath(String name) {
            // onDestroy runs as the save asks for its file, and the test expects nothing to be
            // written after it.
            onDestroy();
            return super.getFileStreamPath(name);
        }
    }

    /**
     * Does the same as SaverStoppedWhileSaving, for AudioCacheUpdater.
     */
    public static class UpdaterStoppedWhileSaving extends AudioCacheUpdater {
        @Override
        public File getFileStreamPath(String name) {
            onDestroy();
            return super.getFileStreamPath(name);
        }
    }

    @Test
    public void aSaveStoppedWhileItRunsEndsCancelledAndWritesNothing() {
        AudioCacheService.registerCache("stopped", new AudioCacheMap());
        Intent intent = new Intent("com.example.murottal.AudioCacheUpdater.action.SET_DOWNLOADED");
        intent.putExtra("com.example.murottal.extra.FILENAME", "stopped");
        intent.putExtra("com.example.murottal.extra.AUDIO_CACHE_FILENAME", "stopped");
        intent.putExtra("com.example.murottal.extra.KEY", "key");
        intent.putExtra("com.example.murottal.extra.PATH", "/path");
        // onHandleIntent runs on the test thread; each service is stopped on reaching its file, so
        // both broadcast CANCELLED and stopped is never written.
        Robolectric.buildService(SaverStoppedWhileSaving.class).create().get().onHandleIntent(intent);
        Robolectric.buildService(UpdaterStoppedWhileSaving.class).create().get().onHandleIntent(intent);
        app.runUntil(() -> received.size() == 2);
        assertEquals(List.of("CANCELLED", "CANCELLED"), received);
        assertFalse(app.app.getFileStreamPath("stopped").exists());
    }
}
