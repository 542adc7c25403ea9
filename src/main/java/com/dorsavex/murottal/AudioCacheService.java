/*
 * Bound and started Android service that tracks cached audio downloads in an AudioCacheMap keyed
 * by source URI, hands downloads, cache loads and cache saves to other services through intents,
 * and learns their results from local broadcasts that its four receivers handle. State shared by
 * these paths: currentFilename and cacheMap for the active map, savingFilename and loadingFilename
 * for the in-flight save and load, pendingDownloads and foregroundCount for how long the service
 * stays in the foreground, and lastChangeTime against lastSaveTime for unsaved changes. onCreate
 * must run first, since it sets broadcastManager and registers the receivers, and onDestroy
 * unregisters them and saves if anything is unsaved. A static registry maps cache file names to
 * map instances and is filled before each save is started.
 */
package com.dorsavex.murottal;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.util.ArraySet;

import com.dorsavex.murottal.CacheItem.Status;

import java.io.File;
import java.util.ArrayList;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The AudioCacheApi methods mostly forward to cacheMap. Each result comes back later as a
 * broadcast rather than a return value, so callers listen for the actions sent here.
 */
public class AudioCacheService extends Service implements AudioCacheApi {
    /**
     * Name of the cache file whose map is active. It is empty until switchCache or setCurrentCache
     * sets it. Download and cancel intents carry it, so a result can be matched back against it
     * even after the active cache has changed.
     */
    private String currentFilename = "";

    /**
     * Name whose save is in flight. saveCache drops a second request for the same name until the
     * saver reports SAVED, CANCELLED or ERROR for it, and each of those resets it to empty.
     */
    private String savingFilename;
    /**
     * Set only when AudioCacheSaver reports SAVED for the name in savingFilename, to the time that
     * save was started, so a change made while it ran still counts as unsaved.
     */
    private long lastSaveTime;
    /**
     * Wall-clock time at which the most recent save was started. It is only copied into
     * lastSaveTime once that save is confirmed.
     */
    private long saveStartTime;

    /**
     * Name whose load is in flight. loadCache ignores a repeat request for it. It is reset on
     * LOADED for the current name, on CANCELLED, and on FILE_NOT_FOUND or ERROR outside
     * merge-and-delete.
     */
    private String loadingFilename;
    /**
     * When non-empty, any saver result for the save in flight starts loading this name and then
     * clears it. loadCache also clears it when it starts that same name.
     */
    private String pendingFilename = "";

    /**
     * Active map. It becomes null after onDestroy, which is why each forwarding method checks it
     * and returns a default.
     */
    private AudioCacheMap cacheMap;

    /**
     * Assigned in onCreate. Every broadcast this class sends goes through it, so none of the
     * senders may run before onCreate.
     */
    LocalBroadcastManager broadcastManager;

    private NotificationManager notificationManager;

    /**
     * Built once and reused. Later setContentText and setProgress calls modify this same builder,
     * which is why downloadFile clears the text that progress updates leave behind.
     */
    private NotificationCompat.Builder notificationBuilder;
    /**
     * Counts downloadFile calls that got past the pending check and put the service in the
     * foreground. A call that queues nothing takes its own off again before it returns. Each
     * DOWNLOADED, CANCELLED or ERROR result for a current or pending key takes one off, and the
     * count is clamped at 0. On reaching 0, unsaved changes are saved and the
     * foreground notification is removed. Example: two downloads give 2, and after the first
     * completes the count is 1 and the notification stays.
     */
    private int foregroundCount;

    /**
     * A null receiver field means that receiver is not registered. onCreate registers each
     * receiver only while its field is null, and onDestroy unregisters it and nulls the field
     * again.
     */
    private AudioCacheSaverReceiver saverReceiver;
    private FileDownloaderReceiver downloaderReceiver;
    private AudioCacheLoaderReceiver loaderReceiver;
    private AudioCacheUpdaterReceiver updaterReceiver;

    /**
     * When non-null, this listener gets every status change after the STATUS_CHANGE broadcast has
     * been sent.
     */
    private StatusListener statusListener;
    /**
     * Given to every map this service creates or adopts. It turns the map's delete outcome into a
     * DELETED broadcast, or into an ERROR broadcast carrying a formatted message that names the
     * path.
     */
    private AudioCacheMap.FileDeleteListener deleteListener = new AudioCacheMap.FileDeleteListener() {
        @Override
        public void onFileDeleted(String key, String path, boolean deleted) {
            if (deleted) {
                broadcastDeleted(key, path);
            } else {
                broadcastErrorWithMessage(key, getString(R.string.unable_to_delete_file, path));
            }
        }
    };

    /**
     * Keys whose download is queued or running. The set is created on the first add and set back
     * to null whenever it becomes empty, so each reader null-checks it first. ArraySet keeps each
     * key only once.
     */
    private Set<String> pendingDownloads;

    /**
     * Wall-clock millis of the last status change, or of the last load or merge. hasUnsavedChanges
     * compares it with lastSaveTime.
     */
    private long lastChangeTime;

    /**
     * Static, so it is shared by every instance in the process. It stays null until the first
     * registerCache call and is then created as a ConcurrentHashMap.
     */
    private static Map<String, AudioCacheMap> caches;

    /**
     * Every AudioCacheMap this service creates is given this same size.
     */
    static int getDefaultCacheSize() {
        return 1024;
    }

    /**
     * Each call uses the same notification id, so repeated calls replace the one foreground
     * notification rather than stacking new ones.
     */
    private void showForeground(Notification notification) {
        foregroundCount++;
        startForeground(R.id.audio_download_notification, notification);
    }

    /**
     * The receivers repeat this same decrement-and-clamp inline. Saving before leaving the
     * foreground flushes changes made by the finished downloads.
     */
    private void releaseForeground() {
        foregroundCount--;
        if (foregroundCount <= 0) {
            foregroundCount = 0;
            saveIfModified();
            stopForeground(true);
        }
    }

    /**
     * ConcurrentHashMap rejects null keys and values. For that reason a null cache becomes a
     * removal, and a null or empty name is dropped without effect.
     */
    public static void registerCache(String file, AudioCacheMap cache) {
        if (file != null && file.length() > 0) {
            if (caches == null) {
                caches = new ConcurrentHashMap<>();
            }
            if (caches != null) {
                if (cache != null) {
                    caches.put(file, cache);
                } else {
                    caches.remove(file);
                }
            }
        }
    }

    /**
     * Returns null for a null or empty name, for a name that was never registered, or when nothing
     * has been registered yet.
     */
    public static AudioCacheMap getCache(String file) {
        if (file != null && file.length() > 0 && caches != null) {
            return caches.get(file);
        }
        return null;
    }

    /**
     * The map exists before onCreate runs, but its status listener is only attached in onCreate.
     */
    public AudioCacheService() {
        cacheMap = new AudioCacheMap(getDefaultCacheSize(), deleteListener);
    }

    /**
     * Sets the flag notfound_ plus the file name in the private AudioCacheService preferences, and
     * mergeAndDeleteCache skips any name that carries it. apply writes the change asynchronously.
     */
    private static void markNotFound(Context context, String filename) {
        if (filename != null && filename.length() > 0) {
            SharedPreferences prefs = context.getSharedPreferences("AudioCacheService",
                    Context.MODE_PRIVATE);
            if (prefs != null) {
                SharedPreferences.Editor editor = prefs.edit();
                if (editor != null) {
                    editor.putBoolean("notfound_" + filename, true);
                    editor.apply();
                }
            }
        }
    }

    /**
     * The map is registered under the name before AudioCacheSaver starts, then the name is marked
     * as saving and the start time is stamped. A second request for the same name is dropped
     * rather than queued, so changes made while that save runs remain unsaved until the next
     * saveIfModified.
     */
    private void saveCache(String file, AudioCacheMap cache) {
        if (file != null && file.length() > 0 && cache != null) {
            if (!file.equals(savingFilename)) {
                Intent intent = new Intent(this, AudioCacheSaver.class);
                registerCache(file, cache);
                intent.putExtra("com.example.murottal.extra.FILENAME", file);
                savingFilename = file;
                saveStartTime = System.currentTimeMillis();
                // From Android O on, the started service has to call startForeground itself. Below
                // O, ContextCompat falls back to plain startService.
                ContextCompat.startForegroundService(this, intent);
            }
        }
    }

    /**
     * When no map is registered for file, a fresh map becomes current at once and a load is
     * started. Its LOADED result comes back into this method with merging on. When a map is
     * registered, its listeners are reattached because it may carry none or another instance's.
     * With mergeFromCurrent, the outgoing map's entries are copied into the new or registered map
     * first.
     */
    private void setCurrentCache(String file, boolean mergeFromCurrent) {
        // If the cache does not already exist, create a new empty one
        AudioCacheMap cache = getCache(file);
        if (cache == null) {
            // Kept so that its entries can be copied into the fresh map when merging is requested.
            AudioCacheMap outgoing = cacheMap;
            cacheMap = new AudioCacheMap(getDefaultCacheSize(), deleteListener);
            if (mergeFromCurrent && outgoing != null) {
                cacheMap.mergeFrom(outgoing);
            }
            // The listener is attached before the map is registered and the load starts, so status
            // changes made during the load are broadcast and counted as changes.
            cacheMap.statusListener = cacheStatusListener;
            registerCache(file, cacheMap);
            // When the LOADED result comes back, the handler calls this method again. If the
            // registry still holds the map registered here, cache and cacheMap are the same object
            // and nothing is merged.
            loadCache(file);
        } else {
            cache.deleteListener = deleteListener;
            cache.statusListener = cacheStatusListener;
            // The identity check stops a map from being merged into itself.
            if (mergeFromCurrent && cacheMap != null && cache != cacheMap) {
                cache.mergeFrom(cacheMap);
            }
            cacheMap = cache;
        }
        // Set after the load has been started. The LOADED result arrives later through a
        // broadcast, finds this name equal to its own and is applied.
        currentFilename = file;
    }

    /**
     * Saves under currentFilename. saveCache ignores an empty name, so nothing is saved until a
     * cache name has been set.
     */
    private void saveIfModified() {
        if (hasUnsavedChanges()) {
            saveCache(currentFilename, cacheMap);
        }
    }

    /**
     * Carries the same extras as the DOWNLOADED broadcast but a different action, so listeners can
     * tell an immediate cache hit from a finished download.
     */
    private void broadcastAlreadyInCache(String key, String path) {
        Intent intent = new Intent();
        intent.setAction("com.example.murottal.AudioCache.broadcast.ALREADY_IN_CACHE");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.example.murottal.extra.FROM_URI", key);
        intent.putExtra("com.example.murottal.extra.TO_PATH", path);
        broadcastManager.sendBroadcast(intent);
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Each bind gets a new ServiceBinder built around this instance.
        return new ServiceBinder<>(this);
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // LocalBroadcastManager keeps every broadcast, incoming and outgoing, inside this app
        // process.
        broadcastManager = LocalBroadcastManager.getInstance(this);
        // Initialised here, before the network check that downloadFile makes.
        NetworkUtils.init(this);
        // Static, so this applies to every AudioCacheMap: downloads go under an audio folder in
        // the app's internal files directory.
        AudioCacheMap.cacheDirectory = new File(getFilesDir(), "audio").getPath();

        notificationManager = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
        // Notification channels exist only from API 26 on. The id audio_cache must match the one
        // getNotificationBuilder uses, and low importance with no lights, vibration or badge keeps
        // download progress quiet.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(
                    "audio_cache",
                    getString(R.string.audio_manager_notification_channel),
                    NotificationManager.IMPORTANCE_LOW);
            channel.setLockscreenVisibility(Notification.VISIBILITY_SECRET);
            channel.setShowBadge(false);
            channel.enableLights(false);
            channel.enableVibration(false);
            notificationManager.createNotificationChannel(channel);
        }

        // Replaces a null map, or the static AudioCacheMap.EMPTY instance, with a fresh map, so
        // that the listener attached next never lands on EMPTY.
        if (cacheMap == null || cacheMap == AudioCacheMap.EMPTY) {
            cacheMap = new AudioCacheMap(getDefaultCacheSize(), deleteListener);
        }
        cacheMap.statusListener = cacheStatusListener;

        // The null checks keep a receiver from being registered twice if onCreate runs again on
        // this instance.
        if (downloaderReceiver == null) {
            IntentFilter downloaderFilter = new IntentFilter("com.example.murottal.FileDownloader.broadcast.DOWNLOADED");
            downloaderFilter.addAction("com.example.murottal.FileDownloader.broadcast.DOWNLOADING");
            downloaderFilter.addAction("com.example.murottal.FileDownloader.broadcast.PROGRESS");
            downloaderFilter.addAction("com.example.murottal.FileDownloader.broadcast.CANCELLED");
            downloaderFilter.addAction("com.example.murottal.FileDownloader.broadcast.ERROR");
            downloaderFilter.addCategory(Intent.CATEGORY_DEFAULT);
            downloaderReceiver = new FileDownloaderReceiver();
            if (downloaderReceiver != null) {
                broadcastManager.registerReceiver(downloaderReceiver, downloaderFilter);
            }
        }

        if (saverReceiver == null) {
            IntentFilter filter = new IntentFilter("com.example.murottal.AudioCacheSaver.broadcast.SAVED");
            filter.addAction("com.example.murottal.AudioCacheSaver.broadcast.CANCELLED");
            filter.addAction("com.example.murottal.AudioCacheSaver.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            saverReceiver = new AudioCacheSaverReceiver();
            if (saverReceiver != null) {
                broadcastManager.registerReceiver(saverReceiver, filter);
                // Clears the save guard, so the first saveCache after start is never dropped.
                savingFilename = "";
            }
        }

        if (loaderReceiver == null) {
            IntentFilter filter = new IntentFilter("com.example.murottal.AudioCacheLoader.broadcast.LOADED");
            filter.addAction("com.example.murottal.AudioCacheLoader.broadcast.FILE_NOT_FOUND");
            filter.addAction("com.example.murottal.AudioCacheLoader.broadcast.CANCELLED");
            filter.addAction("com.example.murottal.AudioCacheLoader.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            loaderReceiver = new AudioCacheLoaderReceiver();
            if (loaderReceiver != null) {
                broadcastManager.registerReceiver(loaderReceiver, filter);
                // Clears the load guard, so the first loadCache after start is never ignored.
                loadingFilename = "";
            }
        }

        // Receives the results of background SET_DOWNLOADED updates, which the service queues for
        // cache files that are not the current one.
        if (updaterReceiver == null) {
            IntentFilter filter = new IntentFilter("com.example.murottal.AudioCacheUpdater.broadcast.SAVED");
            filter.addAction("com.example.murottal.AudioCacheUpdater.broadcast.CANCELLED");
            filter.addAction("com.example.murottal.AudioCacheUpdater.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            updaterReceiver = new AudioCacheUpdaterReceiver();
            if (updaterReceiver != null) {
                broadcastManager.registerReceiver(updaterReceiver, filter);
            }
        }
    }

    @Override
    public boolean onUnbind(Intent intent) {
        // Returning true makes Android call onRebind, rather than onBind, when clients bind again
        // later.
        return true;
    }

    @Override
    public void onDestroy() {
        if (downloaderReceiver != null) {
            broadcastManager.unregisterReceiver(downloaderReceiver);
            downloaderReceiver = null;
        }
        if (saverReceiver != null) {
            broadcastManager.unregisterReceiver(saverReceiver);
            saverReceiver = null;
            savingFilename = "";
        }
        if (loaderReceiver != null) {
            broadcastManager.unregisterReceiver(loaderReceiver);
            loaderReceiver = null;
            loadingFilename = "";
        }
        if (updaterReceiver != null) {
            broadcastManager.unregisterReceiver(updaterReceiver);
            updaterReceiver = null;
        }
        // Starts a save when something is unsaved. The receivers are already unregistered by this
        // point, so this instance does not see the result of that save.
        saveIfModified();
        // Maps can stay in the static registry after this service is gone. Detaching the listeners
        // stops them from calling back into a destroyed service.
        if (cacheMap != null) {
            cacheMap.statusListener = null;
            cacheMap.deleteListener = null;
        }
        cacheMap = null;
        super.onDestroy();
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        super.onTaskRemoved(rootIntent);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The action must be non-null. With START_NOT_STICKY the system never restarts the service
        // with a null intent.
        String action = intent.getAction();
        if (action.equals("com.example.murottal.AudioCache.action.START")) {
        } else if (action.equals("com.example.murottal.AudioCache.action.SAVE_CACHE")) {
            String filename = intent.getStringExtra("com.example.murottal.extra.FILENAME");
            // An empty name falls back to currentFilename. If both are empty, saveCache ignores
            // the request.
            if ((filename == null || filename.length() == 0) &&
                    currentFilename != null && currentFilename.length() > 0) {
                filename = currentFilename;
            }
            // ONLY_IF_CHANGED defaults to false, which forces a save even when nothing has
            // changed. Even then, saveCache drops the request while a save of the same name is
            // running.
            boolean onlyIfChanged = intent.getBooleanExtra("com.example.murottal.extra.ONLY_IF_CHANGED", false);
            if (!onlyIfChanged || hasUnsavedChanges()) {
                saveCacheFile(filename);
            }
        } else if (action.equals("com.example.murottal.AudioCache.action.LOAD_CACHE")) {
            String filename = intent.getStringExtra("com.example.murottal.extra.FILENAME");
            // The same fallback to currentFilename as for SAVE_CACHE. When both names are empty,
            // loadCache does nothing.
            if ((filename == null || filename.length() == 0) &&
                    currentFilename != null && currentFilename.length() > 0) {
                filename = currentFilename;
            }
            loadCache(filename);
        } else if (action.equals("com.example.murottal.AudioCache.action.SET_ITEM")) {
        } else if (action.equals("com.example.murottal.AudioCache.action.DOWNLOAD")) {
            String key = intent.getStringExtra("com.example.murottal.extra.FROM_URI");
            // Missing extras default to no overwrite, no autoplay and a null PendingIntent.
            boolean overwrite = intent.getBooleanExtra("com.example.murottal.extra.OVERWRITE", false);
            boolean autoplay = intent.getBooleanExtra("com.example.murottal.extra.AUTOPLAY", false);
            PendingIntent autoplayIntent = intent.getParcelableExtra("com.example.murottal.extra.AUTOPLAY_INTENT");
            downloadFile(key, overwrite, autoplay, autoplayIntent);
        } else if (action.equals("com.example.murottal.AudioCache.action.DELETE")) {
            String key = intent.getStringExtra("com.example.murottal.extra.FROM_URI");
            deleteCache(key);
        }
        // A killed service is not recreated for these commands.
        return START_NOT_STICKY;
    }

    /**
     * Both times are wall-clock millis. A status change at 1000 and an acknowledged save started
     * at 1500 leave nothing to save. A further change at 1600 makes the cache unsaved again.
     */
    private boolean hasUnsavedChanges() {
        return (lastChangeTime > lastSaveTime);
    }

    /**
     * Every status change from the active map comes through here. Stamping lastChangeTime is what
     * later makes saveIfModified start a save.
     */
    private StatusListener cacheStatusListener = new StatusListener() {
        @Override
        public void onStatusChanged(String key, Status status) {
            lastChangeTime = System.currentTimeMillis();

            // Broadcast the status change event to the UI
            Intent intent = new Intent();
            intent.setAction("com.example.murottal.AudioCache.broadcast.STATUS_CHANGE");
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            // The enum name is sent as a string, so a receiver can turn it back into a value with
            // Status.valueOf.
            intent.putExtra("com.example.murottal.extra.STATUS", status.name());
            intent.putExtra("com.example.murottal.extra.FILE", key);
            broadcastManager.sendBroadcast(intent);

            if (statusListener != null) {
                statusListener.onStatusChanged(key, status);
            }
        }
    };

    /**
     * Like the forwarders after it, this does nothing once cacheMap is null. The query forwarders
     * below return false, an empty string or CacheItem.empty() in that case.
     */
    public final void setItemProgress(String key, int progress) {
        if (cacheMap != null) {
            cacheMap.setItemProgress(key, progress);
        }
    }

    public final void updateItem(String key, int progress, Status status) {
        if (cacheMap != null) {
            cacheMap.updateItem(key, progress, status);
        }
    }

    public final void setItemStatus(String key, Status status) {
        if (cacheMap != null) {
            cacheMap.setItemStatus(key, status);
        }
    }

    public final void setItemDownloaded(String key, boolean downloaded) {
        if (cacheMap != null) {
            cacheMap.setItemDownloaded(key, downloaded);
        }
    }

    public final boolean isCached(String key) {
        if (cacheMap != null) {
            return cacheMap.isCached(key);
        }
        return false;
    }

    public final String getFilePath(String key) {
        if (cacheMap != null) {
            return cacheMap.getFilePath(key);
        }
        return "";
    }

    public final String getTempPath(String key) {
        if (cacheMap != null) {
            return cacheMap.getTempPath(key);
        }
        return "";
    }

    /**
     * Returns CacheItem.empty(), rather than null, when no map is present.
     */
    public final CacheItem getCacheItem(String key) {
        if (cacheMap != null) {
            return cacheMap.getCacheItem(key);
        }
        return CacheItem.empty();
    }

    public final boolean hasItem(String key) {
        if (cacheMap != null) {
            return cacheMap.hasItem(key);
        }
        return false;
    }

    public final String getCacheDirectory() {
        if (cacheMap != null) {
            return cacheMap.getCacheDirectory();
        }
        return "";
    }

    final void broadcastDownloaded(String key, String path) {
        Intent intent = new Intent();
        intent.setAction("com.example.murottal.AudioCache.broadcast.DOWNLOADED");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.example.murottal.extra.FROM_URI", key);
        intent.putExtra("com.example.murottal.extra.TO_PATH", path);
        broadcastManager.sendBroadcast(intent);
    }

    final void broadcastDeleted(String key, String path) {
        Intent intent = new Intent();
        intent.setAction("com.example.murottal.AudioCache.broadcast.DELETED");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.example.murottal.extra.FROM_URI", key);
        intent.putExtra("com.example.murottal.extra.TO_PATH", path);
        broadcastManager.sendBroadcast(intent);
    }

    final void broadcastLoaded(String filename) {
        Intent intent = new Intent();
        intent.setAction("com.example.murottal.AudioCache.broadcast.LOADED");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.example.murottal.extra.FILENAME", filename);
        broadcastManager.sendBroadcast(intent);
    }

    final void broadcastCancelled(String filename) {
        Intent intent = new Intent();
        intent.setAction("com.example.murottal.AudioCache.broadcast.CANCELLED");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.example.murottal.extra.FILENAME", filename);
        broadcastManager.sendBroadcast(intent);
    }

    /**
     * Used for saver and loader errors, and for downloader errors that arrive without a message.
     * The FILE extra is empty because no single key applies.
     */
    final void broadcastError() {
        Intent intent = new Intent();
        intent.setAction("com.example.murottal.AudioCache.broadcast.ERROR");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.example.murottal.extra.FILE", "");
        broadcastManager.sendBroadcast(intent);
    }

    /**
     * The extra named FILE holds a cache key here, not a cache file name.
     */
    final void broadcastErrorWithMessage(String file, String message) {
        Intent intent = new Intent();
        intent.setAction("com.example.murottal.AudioCache.broadcast.ERROR");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.example.murottal.extra.ERROR_MESSAGE", message);
        intent.putExtra("com.example.murottal.extra.FILE", file);
        broadcastManager.sendBroadcast(intent);
    }

    /**
     * Created lazily from the application context on the audio_cache channel. It is ongoing and
     * alerts only once, so progress updates replace the notification silently.
     */
    private NotificationCompat.Builder getNotificationBuilder() {
        if (notificationBuilder == null) {
            notificationBuilder =
                    new NotificationCompat.Builder(getApplicationContext(), "audio_cache")
                            .setContentTitle(getString(R.string.status_downloading))
                            .setCategory(Notification.CATEGORY_SERVICE)
                            .setSmallIcon(android.R.drawable.stat_sys_download)
                            .setTicker("")
                            .setOnlyAlertOnce(true)
                            .setOngoing(true)
                            .setShowWhen(false);
        }
        return notificationBuilder;
    }

    /**
     * Safe to call before any download has been queued, and safe with a null key.
     */
    final boolean isPending(String key) {
        return (pendingDownloads != null && key != null && pendingDownloads.contains(key));
    }

    private void addPending(String key) {
        if (pendingDownloads == null) {
            pendingDownloads = new ArraySet<>();
        }
        pendingDownloads.add(key);
    }

    /**
     * Returns true when the key is already pending, already cached with its file present, or newly
     * queued. Returns false when the key is null or empty, the service has no map, or no network
     * is available. Every call past the pending check takes one foreground slot, and one that
     * queues nothing gives it back before returning.
     */
    public final boolean downloadFile(String key, boolean overwrite, boolean autoplay, PendingIntent autoplayIntent) {
        // A key already pending returns before any foreground slot is taken, so a repeated request
        // neither adds to the count nor queues a second download.
        if (isPending(key)) {
            return true;
        }
        // Clears any file name left by an earlier PROGRESS update on the shared builder.
        Notification notification = getNotificationBuilder()
                .setContentText("")
                .build();
        // Taken before the checks. Each later exit either keeps the slot for the queued download
        // or gives it back.
        showForeground(notification);

        boolean queued = false;
        if (cacheMap != null && key != null && key.length() > 0) {
            // If file exists in cache, don't download it again unless we're overwriting the cache.
            if (!overwrite && cacheMap.isCached(key)) {
                String path = cacheMap.getFilePath(key);
                File f = new File(path);
                if (f.exists()) {
                    // Setting READY fires the status listener, so the entry counts as changed and
                    // is saved when the slot is released.
                    cacheMap.setItemStatus(key, Status.READY);
                    broadcastAlreadyInCache(key, path);
                    releaseForeground();
                    return true;
                }
            }
            if (NetworkUtils.isNetworkAvailable()) {
                // Get an unused file name to download into.
                cacheMap.setItemStatus(key, Status.QUEUED);
                File parent = new File(cacheMap.getCacheDirectory());
                // mkdirs returns false if the directory already exists, and that result is not
                // checked.
                parent.mkdirs();
                String path = cacheMap.allocateTempPath(key);
                // The path is stored on the item and then read back from the map for the intent.
                cacheMap.setFilePath(key, path);

                Intent intent = new Intent(this, FileDownloader.class);
                intent.putExtra("com.example.murottal.extra.FROM_URI", key);
                intent.putExtra("com.example.murottal.extra.TO_PATH", cacheMap.getFilePath(key));
                intent.putExtra("com.example.murottal.extra.ACCEPT_HEADER", "audio/*");

                intent.putExtra("com.example.murottal.extra.AUTOPLAY", autoplay);
                // Lets FileDownloaderReceiver tell whether a result belongs to the active cache,
                // even if the cache is switched before the download finishes.
                intent.putExtra("com.example.murottal.extra.AUDIO_CACHE_FILENAME", currentFilename);
                intent.putExtra("com.example.murottal.extra.TIMESTAMP", System.currentTimeMillis());
                if (autoplayIntent != null) {
                    intent.putExtra("com.example.murottal.extra.AUTOPLAY_INTENT", autoplayIntent);
                }
                // The downloader is always told not to overwrite. The overwrite argument only
                // decides whether the cache-hit shortcut above is taken.
                intent.putExtra("com.example.murottal.extra.OVERWRITE", false);

                // No text/html pages!
                ArrayList<String> unacceptableTypes = new ArrayList<>();
                unacceptableTypes.add("text/html");
                intent.putStringArrayListExtra("com.example.murottal.extra.UNACCEPTABLE_MIME_TYPES", unacceptableTypes);

                startService(intent);
                queued = true;
                // The key stays pending until a DOWNLOADED, CANCELLED or ERROR result removes it,
                // and that result also frees its foreground slot.
                addPending(key);
            }
        }
        // Reached for a null or empty key, when no map is present, or when there is no network.
        // Each of these gives back the slot that was taken above.
        if (!queued) {
            releaseForeground();
        }
        return queued;
    }

    public final boolean queueDownload(String key) {
        // The same as downloadFile with no overwrite, no autoplay and no PendingIntent.
        return downloadFile(key, false, false, null);
    }

    public final void cancelDownload(String key) {
        if (cacheMap != null && key != null && key.length() > 0) {
            Status status = cacheMap.getItemStatus(key);
            // Only keys in QUEUED or DOWNLOADING state are cancelled. Pending and foreground
            // bookkeeping is left to the CANCELLED result sent back by the downloader.
            if (status == Status.QUEUED || status == Status.DOWNLOADING) {
                Intent intent = new Intent("com.example.murottal.FileDownloader.action.CANCEL",
                        null, getApplicationContext(), FileDownloader.class);
                intent.putExtra("com.example.murottal.extra.FROM_URI", key);
                intent.putExtra("com.example.murottal.extra.TIMESTAMP", System.currentTimeMillis());
                // Carries the current cache name so the CANCELLED result can be matched to it.
                intent.putExtra("com.example.murottal.extra.AUDIO_CACHE_FILENAME", currentFilename);
                startService(intent);
            }
        }
    }

    /**
     * Needs no network. Returns true for any cached key, even when the path is empty or the
     * removal is still running on FileDeleter. The outcome of that removal is reported by a
     * DELETED or ERROR broadcast.
     */
    public final boolean deleteCache(String key) {
        boolean deleted = false;
        if (cacheMap != null && key != null && key.length() > 0) {
            if (cacheMap.isCached(key)) {
                final String path = cacheMap.getFilePath(key);
                if (path != null && path.length() > 0) {
                    File file = new File(path);
                    // When the file is already gone, the item is reset at once and no DELETED
                    // broadcast is sent.
                    if (file.exists()) {
                        // FileDeleter reports its outcome later through this callback. Only then
                        // is the item marked not downloaded and the DELETED broadcast sent.
                        FileDeleter deleter = new FileDeleter(new FileDeleter.DeleteResultListener() {
                            @Override
                            public void onDeleted(boolean deleted) {
                                if (deleted) {
                                    cacheMap.setItemDownloaded(key, false);
                                    cacheMap.setItemStatus(key, Status.READY);
                                    broadcastDeleted(key, path);
                                } else {
                                    broadcastErrorWithMessage(key, getString(R.string.unable_to_delete_file, path));
                                }
                            }
                        });
                        deleter.execute(path);
                    } else {
                        cacheMap.setItemDownloaded(key, false);
                        cacheMap.setItemStatus(key, Status.READY);
                    }
                }
                // Set for any cached key, including one whose path is empty and on which nothing
                // else is done.
                deleted = true;
            }
        }
        return deleted;
    }

    final void loadCache(String filename) {
        if (filename != null && filename.length() > 0) {
            // A request for the name already loading is ignored. A different name replaces the
            // guard, so only the newest load is tracked.
            if (!filename.equals(loadingFilename)) {
                Intent intent = new Intent(this, AudioCacheLoader.class);
                intent.putExtra("com.example.murottal.extra.FILENAME", filename);
                loadingFilename = filename;
                startService(intent);
                // Starting a load for the waiting name fulfils it, so a later saver result does
                // not load it a second time.
                if (filename.equals(pendingFilename)) {
                    pendingFilename = "";
                }
            }
        }
    }

    public final void mergeAndDeleteCache(String filename) {
        // The filename must be non-null, since length is called on it.
        if (filename.length() > 0) {
            boolean proceed = true;
            if (filename.length() > 0) {
                SharedPreferences prefs = getSharedPreferences("AudioCacheService",
                        Context.MODE_PRIVATE);
                if (prefs != null) {
                    // A name flagged by markNotFound is skipped, so a cache file already merged,
                    // or found to be absent, is not requested again.
                    proceed = !prefs.getBoolean("notfound_" + filename, false);
                }
            }
            // The current cache is never merged and deleted. The loader's LOADED result with
            // MERGE_AND_DELETE set is handled in AudioCacheLoaderReceiver.
            if (proceed && !filename.equals(currentFilename)) {
                Intent intent = new Intent(this, AudioCacheLoader.class);
                intent.putExtra("com.example.murottal.extra.FILENAME", filename);
                intent.putExtra("com.example.murottal.extra.MERGE_AND_DELETE", true);
                startService(intent);
            }
        }
    }

    private void saveCacheFile(String fileName) {
        // Always saves the active map, whichever name is given.
        saveCache(fileName, cacheMap);
    }

    /**
     * Example: with current name a and a request for b, the map is registered and saved under a,
     * then b is adopted if registered, or a fresh map is made and b is loaded. A request for a
     * returns at once.
     */
    public final void switchCache(String filename) {
        if (filename.length() > 0) {
            if (cacheMap != null) {
                if (filename.equals(currentFilename)) {
                    return;
                }
                // With no current name yet, entries gathered so far are merged into the named
                // cache instead of being saved under an empty name.
                if (currentFilename == null || currentFilename.length() <= 0) {
                    setCurrentCache(filename, true);
                    return;
                }
                registerCache(currentFilename, cacheMap);
                saveCacheFile(currentFilename);
            }
            // Without merging, the saved map for the old name stays separate from the new one.
            setCurrentCache(filename, false);
        }
    }

    /**
     * Each downloader action is applied only for a non-empty key that either belongs to the
     * current cache name or is already in the active map. Results for other caches are otherwise
     * ignored, except DOWNLOADED, which queues a background update.
     */
    public class FileDownloaderReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            String filename = intent.getStringExtra("com.example.murottal.extra.AUDIO_CACHE_FILENAME");
            // A null name in the extras makes the result non-current.
            boolean isCurrent = (filename != null && filename.equals(currentFilename));

            if ("com.example.murottal.FileDownloader.broadcast.DOWNLOADING".equals(action)) {
                String key = intent.getStringExtra("com.example.murottal.extra.FROM_URI");
                if (key != null && key.length() > 0 && (isCurrent || cacheMap.hasItem(key))) {
                    String path = intent.getStringExtra("com.example.murottal.extra.TO_PATH");
                    cacheMap.setItemStatus(key, Status.DOWNLOADING);
                    // Puts the key back among the pending ones, so its final result still finds
                    // it.
                    addPending(key);
                    Intent downloadingIntent = new Intent();
                    downloadingIntent.setAction("com.example.murottal.AudioCache.broadcast.DOWNLOADING");
                    downloadingIntent.addCategory(Intent.CATEGORY_DEFAULT);
                    downloadingIntent.putExtra("com.example.murottal.extra.FROM_URI", key);
                    downloadingIntent.putExtra("com.example.murottal.extra.TO_PATH", path);
                    broadcastManager.sendBroadcast(downloadingIntent);
                }
            }
            if ("com.example.murottal.FileDownloader.broadcast.DOWNLOADED".equals(action)) {
                String key = intent.getStringExtra("com.example.murottal.extra.FROM_URI");
                if (key != null && key.length() > 0) {
                    if (isCurrent || cacheMap.hasItem(key)) {
                        String path = intent.getStringExtra("com.example.murottal.extra.TO_PATH");
                        // The downloaded flag is set before the status, so listeners of the
                        // DOWNLOADED status change see the item as downloaded.
                        cacheMap.setItemDownloaded(key, true);
                        cacheMap.setItemStatus(key, Status.DOWNLOADED);
                        boolean autoplay = intent.getBooleanExtra("com.example.murottal.extra.AUTOPLAY", false);
                        if (autoplay) {
                            PendingIntent autoplayIntent = intent.getParcelableExtra("com.example.murottal.extra.AUTOPLAY_INTENT");
                            if (autoplayIntent != null) {
                                try {
                                    // A CanceledException means the PendingIntent is no longer
                                    // valid, and it is ignored.
                                    autoplayIntent.send();
                                } catch (PendingIntent.CanceledException e) {
                                }
                            }
                        }
                        // Computed before the key is removed from the pending set, because
                        // isPending would report false afterwards.
                        boolean pending = isCurrent || isPending(key);
                        if (pendingDownloads != null) {
                            pendingDownloads.remove(key);
                            if (pendingDownloads.isEmpty()) {
                                pendingDownloads = null;
                            }
                        }
                        broadcastDownloaded(key, path);
                        // Only a current or pending result gives back a slot. Example: with two
                        // downloads the count is 2, and one DOWNLOADED result leaves 1 with the
                        // notification still shown.
                        if (pending) {
                            foregroundCount--;
                            if (foregroundCount <= 0) {
                                foregroundCount = 0;
                                saveIfModified();
                                stopForeground(true);
                            }
                        }
                    }
                    // For another cache file, AudioCacheUpdater marks the item as downloaded in
                    // that file. A key also present in the active map has already been updated
                    // above, so both updates run.
                    if (!isCurrent) {
                        // Queue it to update in the background.
                        String path = intent.getStringExtra("com.example.murottal.extra.TO_PATH");
                        // The update is only queued when the cache name, key and path are all
                        // non-empty.
                        if (filename != null && !filename.isEmpty() &&
                                key != null && !key.isEmpty() &&
                                path != null && !path.isEmpty()) {
                            Intent updateIntent = new Intent("com.example.murottal.AudioCacheUpdater.action.SET_DOWNLOADED",
                                    null, getApplicationContext(), AudioCacheUpdater.class);
                            if (intent != null) {
                                // Copies every downloader extra, including AUTOPLAY and
                                // AUTOPLAY_INTENT, which AudioCacheUpdaterReceiver reads from the
                                // updater's SAVED result.
                                updateIntent.putExtras(intent.getExtras());
                            }
                            updateIntent.putExtra("com.example.murottal.extra.AUDIO_CACHE_FILENAME", filename);
                            updateIntent.putExtra("com.example.murottal.extra.KEY", key);
                            updateIntent.putExtra("com.example.murottal.extra.PATH", path);
                            ContextCompat.startForegroundService(AudioCacheService.this, updateIntent);
                        }
                    }
                }
            }
            // Progress only changes the notification. Neither the map nor the change time is
            // touched, so progress never makes the cache unsaved.
            if ("com.example.murottal.FileDownloader.broadcast.PROGRESS".equals(action)) {
                String key = intent.getStringExtra("com.example.murottal.extra.FROM_URI");
                if (key != null && key.length() > 0 && (isCurrent || cacheMap.hasItem(key))) {
                    long bytesProgress = intent.getLongExtra("com.example.murottal.extra.PROGRESS_BYTES", 0);
                    long bytesTotal = intent.getLongExtra("com.example.murottal.extra.TOTAL_BYTES", 0);
                    String path = intent.getStringExtra("com.example.murottal.extra.TO_PATH");
                    if (path != null) {
                        // Keeps only the file name. Example: a path ending in /audio/a.mp3 shows
                        // as a.mp3. A backslash is tried when there is no forward slash.
                        int slash = path.lastIndexOf('/');
                        if (slash < 0) {
                            slash = path.lastIndexOf('\\');
                        }
                        if (slash >= 0) {
                            path = path.substring(slash + 1);
                        }
                    } else {
                        path = "";
                    }
                    // Both byte counts are narrowed to int for setProgress.
                    Notification notification = getNotificationBuilder()
                            .setContentText(path)
                            .setProgress((int)bytesTotal, (int)bytesProgress, false)
                            .build();
                    // Uses the foreground notification's id, so this updates that notification
                    // rather than adding a new one.
                    notificationManager.notify(R.id.audio_download_notification, notification);
                }
            }
            if ("com.example.murottal.FileDownloader.broadcast.CANCELLED".equals(action)) {
                String key = intent.getStringExtra("com.example.murottal.extra.FROM_URI");
                if (key != null && key.length() > 0) {
                    if (isCurrent || cacheMap.hasItem(key)) {
                        // The status is set for any matching key, but the slot is given back only
                        // for a current or pending one.
                        cacheMap.setItemStatus(key, Status.CANCELLED);
                        if (isCurrent || isPending(key)) {
                            if (pendingDownloads != null) {
                                pendingDownloads.remove(key);
                                if (pendingDownloads.isEmpty()) {
                                    pendingDownloads = null;
                                }
                            }
                            foregroundCount--;
                            if (foregroundCount <= 0) {
                                foregroundCount = 0;
                                saveIfModified();
                                stopForeground(true);
                            }
                        }
                    }
                }
            }
            if ("com.example.murottal.FileDownloader.broadcast.ERROR".equals(action)) {
                String key = intent.getStringExtra("com.example.murottal.extra.FROM_URI");
                if (key != null && key.length() > 0) {
                    if (isCurrent || cacheMap.hasItem(key)) {
                        cacheMap.setItemStatus(key, Status.ERROR);
                        String message = intent.getStringExtra("com.example.murottal.extra.ERROR_MESSAGE");
                        // Forwards the downloader's message when there is one. Otherwise a generic
                        // error with an empty FILE extra is sent.
                        if (message != null && message.length() > 0) {
                            Intent errorIntent = new Intent();
                            errorIntent.setAction("com.example.murottal.AudioCache.broadcast.ERROR");
                            errorIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            errorIntent.putExtra("com.example.murottal.extra.ERROR_MESSAGE", message);
                            errorIntent.putExtra("com.example.murottal.extra.FILE", key);
                            broadcastManager.sendBroadcast(errorIntent);
                        } else {
                            broadcastError();
                        }
                        // Same bookkeeping as for CANCELLED: the key leaves the pending set and
                        // one foreground slot is given back.
                        if (isCurrent || isPending(key)) {
                            if (pendingDownloads != null) {
                                pendingDownloads.remove(key);
                                if (pendingDownloads.isEmpty()) {
                                    pendingDownloads = null;
                                }
                            }
                            foregroundCount--;
                            if (foregroundCount <= 0) {
                                foregroundCount = 0;
                                saveIfModified();
                                stopForeground(true);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Results for any name other than savingFilename are ignored, so an outdated result cannot
     * mark the current save as done.
     */
    public class AudioCacheSaverReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.example.murottal.AudioCacheSaver.broadcast.SAVED".equals(action)) {
                String filename = intent.getStringExtra("com.example.murottal.extra.FILENAME");
                if (filename != null && filename.equals(savingFilename)) {
                    // Uses the save's start time, not the time the result arrives, so changes made
                    // while the save ran still count as unsaved.
                    lastSaveTime = saveStartTime;
                    Intent savedIntent = new Intent();
                    savedIntent.setAction("com.example.murottal.AudioCache.broadcast.SAVED");
                    savedIntent.addCategory(Intent.CATEGORY_DEFAULT);
                    savedIntent.putExtra("com.example.murottal.extra.FILENAME", filename);
                    broadcastManager.sendBroadcast(savedIntent);
                    // Clears the guard so the next save of this name can start.
                    savingFilename = "";
                    if (pendingFilename != null && pendingFilename.length() > 0) {
                        loadCache(pendingFilename);
                        pendingFilename = "";
                    }
                }
            } else if ("com.example.murottal.AudioCacheSaver.broadcast.CANCELLED".equals(action)) {
                String filename = intent.getStringExtra("com.example.murottal.extra.FILENAME");
                if (filename != null && filename.equals(savingFilename)) {
                    broadcastCancelled(filename);
                    savingFilename = "";
                    if (pendingFilename != null && pendingFilename.length() > 0) {
                        loadCache(pendingFilename);
                        pendingFilename = "";
                    }
                }
            } else if ("com.example.murottal.AudioCacheSaver.broadcast.ERROR".equals(action)) {
                String filename = intent.getStringExtra("com.example.murottal.extra.FILENAME");
                if (filename != null && filename.equals(savingFilename)) {
                    broadcastError();
                    savingFilename = "";
                    if (pendingFilename != null && pendingFilename.length() > 0) {
                        loadCache(pendingFilename);
                        pendingFilename = "";
                    }
                }
            }
        }
    }

    /**
     * Results for a normal load are applied only while the name is still current, and
     * merge-and-delete results only for a name other than the current one.
     */
    public class AudioCacheLoaderReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.example.murottal.AudioCacheLoader.broadcast.LOADED".equals(action)) {
                String filename = intent.getStringExtra("com.example.murottal.extra.FILENAME");
                if (filename != null && filename.length() > 0) {
                    if (intent.getBooleanExtra("com.example.murottal.extra.MERGE_AND_DELETE", false)) {
                        // If we're currently using the cache, we can't delete it.
                        boolean done = false;
                        // The cache in use is never merged away and deleted.
                        if (filename.length() > 0 && !filename.equals(currentFilename)) {
                            AudioCacheMap cache = getCache(filename);
                            // Runs only when a map is registered under the loaded name.
                            if (cache != null) {
                                // Set the delete listener
                                if (cache != null) {
                                    // The loaded map gets this service's listeners, takes in the
                                    // active map's entries and becomes the active map, registered
                                    // under the current name.
                                    cache.deleteListener = deleteListener;
                                    cache.statusListener = cacheStatusListener;
                                    if (cache != cacheMap && cacheMap != null) {
                                        cache.mergeFrom(cacheMap);
                                    }
                                    cacheMap = cache;
                                    registerCache(currentFilename, cacheMap);
                                }
                                // The old cache file sits in the app's private files directory
                                // under the same name. The outcome of deleting it is ignored.
                                File file = getFileStreamPath(filename);
                                final String path = file.getAbsolutePath();
                                if (file.exists()) {
                                    FileDeleter deleter = new FileDeleter(new FileDeleter.DeleteResultListener() {
                                        @Override
                                        public void onDeleted(boolean deleted) {
                                        }
                                    });
                                    deleter.execute(path);
                                }
                                // Flagged so mergeAndDeleteCache will not request this name again,
                                // and dropped from the registry since it is now merged.
                                markNotFound(AudioCacheService.this, filename);
                                done = true;
                                if (filename.length() > 0 && caches != null) {
                                    caches.remove(filename);
                                }
                            }
                        }
                        if (done) {
                            // Marks the merged data as unsaved, so the next saveIfModified writes
                            // it under the current name.
                            lastChangeTime = System.currentTimeMillis();
                            broadcastLoaded(filename);
                        }
                    } else {
                        if (filename.equals(currentFilename)) {
                            // Merges the map that was active while loading into the loaded one, so
                            // statuses recorded during the load are kept.
                            setCurrentCache(filename, true);
                            if (filename.equals(pendingFilename)) {
                                pendingFilename = "";
                            }
                            // Counts the loaded and merged map as changed, so it is saved again.
                            lastChangeTime = System.currentTimeMillis();
                            broadcastLoaded(filename);
                            loadingFilename = "";
                        }
                    }
                }
            } else if ("com.example.murottal.AudioCacheLoader.broadcast.CANCELLED".equals(action)) {
                String filename =
                        intent.getStringExtra("com.example.murottal.extra.FILENAME");
                // Only the load being tracked is reported and cleared.
                if (filename != null && filename.equals(loadingFilename)) {
                    broadcastCancelled(filename);
                    loadingFilename = "";
                }
            } else if ("com.example.murottal.AudioCacheLoader.broadcast.FILE_NOT_FOUND".equals(action)) {
                String filename =
                        intent.getStringExtra("com.example.murottal.extra.FILENAME");
                // For a merge-and-delete source that does not exist, the name is flagged so that
                // it is not requested again. No error is broadcast.
                if (intent.getBooleanExtra("com.example.murottal.extra.MERGE_AND_DELETE", false)) {
                    // If the file disappeared, mark it as not found
                    markNotFound(AudioCacheService.this, filename);
                } else if (filename != null && filename.equals(loadingFilename)) {
                    broadcastError();
                    loadingFilename = "";
                }
            } else if ("com.example.murottal.AudioCacheLoader.broadcast.ERROR".equals(action)) {
                String filename =
                        intent.getStringExtra("com.example.murottal.extra.FILENAME");
                // Errors from merge-and-delete loads are dropped. Only the tracked normal load
                // reports an error.
                if (!intent.getBooleanExtra("com.example.murottal.extra.MERGE_AND_DELETE", false)
                        && filename != null && filename.equals(loadingFilename)) {
                    broadcastError();
                    loadingFilename = "";
                }
            }
        }
    }
    
    /**
     * Handles the results of background updates that were queued for downloads belonging to a
     * non-current cache file.
     */
    public class AudioCacheUpdaterReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.example.murottal.AudioCacheUpdater.broadcast.SAVED".equals(action)) {
                String key = intent.getStringExtra("com.example.murottal.extra.KEY");
                if (key != null && key.length() > 0) {
                    String path = intent.getStringExtra("com.example.murottal.extra.PATH");
                    boolean autoplay = intent.getBooleanExtra("com.example.murottal.extra.AUTOPLAY", false);
                    // The autoplay request made with the download is honoured here once the
                    // updater has saved the item.
                    if (autoplay) {
                        PendingIntent autoplayIntent = intent.getParcelableExtra("com.example.murottal.extra.AUTOPLAY_INTENT");
                        if (autoplayIntent != null) {
                            try {
                                autoplayIntent.send();
                            } catch (PendingIntent.CanceledException e) {
                            }
                        }
                    }
                    // A pending key also gives back its foreground slot. The DOWNLOADED broadcast
                    // is sent either way.
                    if (isPending(key)) {
                        pendingDownloads.remove(key);
                        if (pendingDownloads.isEmpty()) {
                            pendingDownloads = null;
                        }
                        broadcastDownloaded(key, path);
                        foregroundCount--;
                        if (foregroundCount <= 0) {
                            foregroundCount = 0;
                            saveIfModified();
                            stopForeground(true);
                        }
                    } else {
                        broadcastDownloaded(key, path);
                    }
                }
            } else if ("com.example.murottal.AudioCacheUpdater.broadcast.CANCELLED".equals(action)) {
                String key = intent.getStringExtra("com.example.murottal.extra.KEY");
                if (key != null && key.length() > 0) {
                    // Nothing is broadcast here. Only the pending entry and its foreground slot
                    // are released.
                    if (isPending(key)) {
                        if (pendingDownloads != null) {
                            pendingDownloads.remove(key);
                            if (pendingDownloads.isEmpty()) {
                                pendingDownloads = null;
                            }
                        }
                        foregroundCount--;
                        if (foregroundCount <= 0) {
                            foregroundCount = 0;
                            saveIfModified();
                            stopForeground(true);
                        }
                    }
                }
            } else if ("com.example.murottal.AudioCacheUpdater.broadcast.ERROR".equals(action)) {
                String key = intent.getStringExtra("com.example.murottal.extra.KEY");
                if (key != null && key.length() > 0) {
                    // Handled the same way as the updater's CANCELLED result: no broadcast, only
                    // the pending entry and its foreground slot are released.
                    if (isPending(key)) {
                        if (pendingDownloads != null) {
                            pendingDownloads.remove(key);
                            if (pendingDownloads.isEmpty()) {
                                pendingDownloads = null;
                            }
                        }
                        foregroundCount--;
                        if (foregroundCount <= 0) {
                            foregroundCount = 0;
                            saveIfModified();
                            stopForeground(true);
                        }
                    }
                }
            }
        }
    }
}
