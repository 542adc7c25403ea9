package com.dorsavex.murottal;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.support.v4.content.LocalBroadcastManager;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Audioplayer_1594443890_58d339a557_PlaylistManager extends IntentService {
    /**
     * Serves as the preferences file name, and getPrefix builds a key prefix from it.
     */
    private static final String PREFS_NAME = "com.example.murottal.Audioplayer_1594443890_58d339a557.PlaylistManager";
    private static final String ACTION_LOAD = "com.example.murottal.Audioplayer_1594443890_58d339a557.PlaylistManager.action.LOAD";
    private static final String ACTION_EXPAND = "com.example.murottal.Audioplayer_1594443890_58d339a557.PlaylistManager.action.EXPAND";
    private static final String ACTION_SAVE = "com.example.murottal.Audioplayer_1594443890_58d339a557.PlaylistManager.action.SAVE";
    private static final String ACTION_CANCEL = "com.example.murottal.Audioplayer_1594443890_58d339a557.PlaylistManager.action.CANCEL";
    private static final String BROADCAST_PLAYLIST_LOADED = "com.example.murottal.Audioplayer_1594443890_58d339a557.PlaylistManager.broadcast.PLAYLIST_LOADED";
    private static final String BROADCAST_PLAYLIST_NOT_LOADED = "com.example.murottal.Audioplayer_1594443890_58d339a557.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
    private static final String BROADCAST_PLAYLIST_EXPANDED = "com.example.murottal.Audioplayer_1594443890_58d339a557.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
    private static final String BROADCAST_PLAYLIST_SAVED = "com.example.murottal.Audioplayer_1594443890_58d339a557.PlaylistManager.broadcast.PLAYLIST_SAVED";
    private static final String BROADCAST_ERROR = "com.example.murottal.Audioplayer_1594443890_58d339a557.PlaylistManager.broadcast.ERROR";

    /**
     * Static, so it outlives any one service instance in the process; it is written only on a
     * successful LOAD or EXPAND, or through setCurrentPlaylist.
     */
    private static Playlist currentPlaylist;

    /**
     * These fields are volatile because the worker thread writes them while onStartCommand and
     * onDestroy read them on the main thread.
     */
    private volatile Playlist.PlaylistLoader loader;
    private volatile Playlist.PlaylistExpander expander;
    /**
     * Nothing in this class clears this flag once set, so later LOAD and EXPAND jobs handled by
     * the same instance take their cancelled branches.
     */
    private volatile boolean cancelled;
    private LocalBroadcastManager broadcastManager;
    /**
     * broadcastError copies this value into its STATUS extra, so setStatus must run before each
     * error broadcast.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

    public Audioplayer_1594443890_58d339a557_PlaylistManager() {
        super("Audioplayer_1594443890_58d339a557_PlaylistManager");
    }

    /**
     * A max age of 0 turns off the freshness check in loadPlaylist. An intent without this extra
     * gets the one-day default (86400000 ms) in onHandleIntent instead.
     */
    static Intent createLoadIntent(Context context, String str) {
        Intent intent = new Intent(ACTION_LOAD, null, context, Audioplayer_1594443890_58d339a557_PlaylistManager.class);
        intent.putExtra("com.example.murottal.PlaylistManager.extra.FILENAME", str);
        intent.putExtra("com.example.murottal.PlaylistManager.extra.MAX_AGE_MILLISECS", 0L);
        return intent;
    }

    /**
     * Returns a built playlist only when reading succeeded and the data is fresh enough; otherwise
     * it returns null and leaves the reason in status. If the loader reports cancellation, status
     * stays LOADING.
     */
    private Playlist loadPlaylist(String fileName, long maxAgeMillis) {
        this.loader = new Playlist.PlaylistLoader();
        Playlist playlist = null;
        if (this.loader != null) {
            try {
                // The clock is read before load, so the time spent reading does not count toward
                // the age.
                long currentTimeMillis = System.currentTimeMillis();
                this.loader.load(this, fileName);
                if (!this.loader.isCancelled()) {
                    if (!this.loader.hasFailed()) {
                        long age = currentTimeMillis - this.loader.timestamp;
                        // Example: maxAgeMillis 86400000 with a timestamp two days old gives age
                        // 172800000, which is too old, so the result is STALE. A timestamp in the
                        // future gives a negative age, which is also STALE when a limit is set.
                        if (maxAgeMillis <= 0 || (age >= 0 && age <= maxAgeMillis)) {
                            playlist = this.loader.buildPlaylist(this);
                            setStatus(PlaylistStatus.FRESH);
                            // AudioService hears about the playlist before the LOADED broadcast is
                            // sent from onHandleIntent.
                            AudioService.onPlaylistLoaded(playlist);
                        } else {
                            setStatus(PlaylistStatus.STALE);
                        }
                    } else if (this.loader.hasFailed()) {
                        setStatus(PlaylistStatus.ERROR_LOADING);
                    }
                }
            } catch (FileNotFoundException e) {
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return playlist;
    }

    /**
     * Reads the status persisted by setStatus; UNKNOWN when nothing has been stored. Enum.valueOf
     * throws IllegalArgumentException if the stored string is not a PlaylistStatus name.
     */
    static PlaylistStatus getStatus(ContextWrapper contextWrapper) {
        PlaylistStatus playlistStatus = PlaylistStatus.UNKNOWN;
        SharedPreferences sharedPreferences = contextWrapper.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        if (sharedPreferences == null) {
            return playlistStatus;
        }
        if (sharedPreferences.contains("STATUS")) {
            return PlaylistStatus.valueOf(sharedPreferences.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
        }
        return playlistStatus;
    }

    public static String getPrefix() {
        return PREFS_NAME + ".";
    }

    static void setCurrentPlaylist(Playlist playlist) {
        currentPlaylist = playlist;
    }

    /**
     * Rejects a null playlist, a null file name and an empty file name up front with ERROR_SAVING.
     * Otherwise it replaces the current loader with one that wraps the playlist, and ends in SAVED
     * or ERROR_SAVING, each with its own broadcast.
     */
    private void savePlaylist(Playlist playlist, String fileName) {
        if (playlist == null || fileName == null || "".equals(fileName)) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(fileName, null);
            return;
        }
        setStatus(PlaylistStatus.SAVING);
        this.loader = new Playlist.PlaylistLoader(playlist);
        if (this.loader != null) {
            try {
                this.loader.save(this, fileName);
            } catch (IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_SAVING);
                broadcastError(fileName, null);
                return;
            }
            setStatus(PlaylistStatus.SAVED);
            broadcastSaved(fileName);
        }
    }

    // The status is persisted so that other components can query it through getStatus().
    private void setStatus(PlaylistStatus playlistStatus) {
        this.status = playlistStatus;
        putStatusPref("STATUS", playlistStatus);
    }

    private void broadcastSaved(String fileName) {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_PLAYLIST_SAVED);
        intent.addCategory("android.intent.category.DEFAULT");
        intent.putExtra("com.example.murottal.PlaylistManager.extra.FILENAME", fileName);
        this.broadcastManager.sendBroadcast(intent);
    }

    /**
     * commit writes synchronously, so the new status is stored before the caller goes on to
     * broadcast it.
     */
    private void putStatusPref(String key, PlaylistStatus value) {
        SharedPreferences sharedPreferences = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        if (sharedPreferences != null) {
            SharedPreferences.Editor edit = sharedPreferences.edit();
            if (edit != null) {
                edit.putString(key, value.name());
                edit.commit();
            }
        }
    }

    private void broadcastError(String fileName, String playlistId) {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_ERROR);
        intent.addCategory("android.intent.category.DEFAULT");
        intent.putExtra("com.example.murottal.PlaylistManager.extra.STATUS", this.status.name());
        if (fileName != null) {
            intent.putExtra("com.example.murottal.PlaylistManager.extra.FILENAME", fileName);
        }
        if (playlistId != null) {
            intent.putExtra("com.example.murottal.PlaylistManager.extra.PLAYLIST_ID", playlistId);
        }
        this.broadcastManager.sendBroadcast(intent);
    }

    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    /**
     * isLoading and isSaving below also count EXPANDING as busy, so all three report true while an
     * expand job runs.
     */
    static boolean isExpanding(ContextWrapper contextWrapper) {
        if (getStatus(contextWrapper) == PlaylistStatus.EXPANDING) {
            return true;
        }
        return false;
    }

    static boolean isLoading(ContextWrapper contextWrapper) {
        PlaylistStatus playlistStatus = getStatus(contextWrapper);
        if (playlistStatus == PlaylistStatus.LOADING || playlistStatus == PlaylistStatus.EXPANDING) {
            return true;
        }
        return false;
    }

    static boolean isSaving(ContextWrapper contextWrapper) {
        PlaylistStatus playlistStatus = getStatus(contextWrapper);
        if (playlistStatus == PlaylistStatus.SAVING || playlistStatus == PlaylistStatus.EXPANDING) {
            return true;
        }
        return false;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Every broadcast helper uses this manager, and onCreate runs before any intent is
        // delivered to onHandleIntent.
        this.broadcastManager = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy() {
        // A loader that is still reading or writing is marked cancelled, unless the status is
        // SAVING, so an in-progress save is not flagged as cancelled.
        if (this.status != PlaylistStatus.SAVING && this.loader != null
                && (this.loader.isReading() || this.loader.isWriting())) {
            this.loader.state = Playlist.PlaylistLoader.State.CANCELLED;
        }
        if (this.expander != null && (this.expander.isPending() || this.expander.isRunning())) {
            this.expander.cancel();
        }
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // This runs on the main thread, before the intent is queued, so a CANCEL reaches a job
        // that is running right now rather than waiting behind it in the queue.
        if (intent != null && ACTION_CANCEL.equals(intent.getAction())) {
            this.cancelled = true;
            if (this.loader != null) {
                this.loader.state = Playlist.PlaylistLoader.State.CANCELLED;
            }
            if (this.expander != null) {
                this.expander.cancel();
            }
            stopSelf();
        }
        // The CANCEL intent is still passed on and queued; onHandleIntent has no branch for it.
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent == null) {
            return;
        }
        String action = intent.getAction();
        if (ACTION_LOAD.equals(action)) {
            // LOADING is persisted first, so isLoading reports true during the read.
            setStatus(PlaylistStatus.LOADING);
            String fileName = intent.getStringExtra("com.example.murottal.PlaylistManager.extra.FILENAME");
            long longExtra = intent.getLongExtra("com.example.murottal.PlaylistManager.extra.MAX_AGE_MILLISECS", 86400000L);
            if (fileName == null || "".equals(fileName)) {
                setStatus(PlaylistStatus.ERROR_LOADING);
                broadcastError(fileName, null);
                return;
            }
            Playlist loaded = loadPlaylist(fileName, longExtra);
            // A cancel from any source (the flag, the loader or the expander) turns the result
            // into CANCELLED_LOADING, even if a playlist was built.
            if (!this.cancelled && (this.loader == null || !this.loader.isCancelled())
                    && (this.expander == null || !this.expander.isCancelled())) {
                if (loaded != null) {
                    Intent intent2 = new Intent();
                    intent2.setAction(BROADCAST_PLAYLIST_LOADED);
                    intent2.addCategory("android.intent.category.DEFAULT");
                    // The static is updated before the broadcast, so receivers that call
                    // getCurrentPlaylist get the new playlist.
                    currentPlaylist = loaded;
                    intent2.putExtra("com.example.murottal.PlaylistManager.extra.FILENAME", fileName);
                    intent2.putExtra("com.example.murottal.PlaylistManager.extra.PLAYLIST_ID", loaded.id);
                    this.broadcastManager.sendBroadcast(intent2);
                } else {
                    Intent intent2 = new Intent();
                    intent2.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
                    intent2.addCategory("android.intent.category.DEFAULT");
                    // The status here is what loadPlaylist left: STALE, NOT_FOUND or
                    // ERROR_LOADING, also when the loader reported failure.
                    intent2.putExtra("com.example.murottal.PlaylistManager.extra.STATUS", this.status.name());
                    intent2.putExtra("com.example.murottal.PlaylistManager.extra.FILENAME", fileName);
                    this.broadcastManager.sendBroadcast(intent2);
                }
            } else {
                setStatus(PlaylistStatus.CANCELLED_LOADING);
                broadcastError(fileName, null);
            }
        } else if (ACTION_EXPAND.equals(action)) {
            setStatus(PlaylistStatus.EXPANDING);
            Playlist playlist = currentPlaylist;
            // EXPAND works only on a playlist already held in memory from a LOAD, an earlier
            // EXPAND or setCurrentPlaylist.
            if (playlist == null) {
                setStatus(PlaylistStatus.ERROR_EXPANDING);
                broadcastError(null, null);
                return;
            }
            String playlistId = playlist.id;
            boolean saveAfterExpanding = false;
            // All four array ids must be supplied. With the default 0, Resources.getStringArray
            // throws Resources.NotFoundException.
            int filesResId = intent.getIntExtra("com.example.murottal.PlaylistManager.extra.FILES_RES_ID", 0);
            int titlesResId = intent.getIntExtra("com.example.murottal.PlaylistManager.extra.TITLES_RES_ID", 0);
            int descriptionsResId = intent.getIntExtra("com.example.murottal.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
            int trackTypesResId = intent.getIntExtra("com.example.murottal.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
            String fileName = intent.getStringExtra("com.example.murottal.PlaylistManager.extra.FILENAME");
            // A missing file name (null) still passes this test, so savePlaylist later rejects it
            // with ERROR_SAVING. An empty name skips saving altogether.
            if (!"".equals(fileName)
                    && intent.getBooleanExtra("com.example.murottal.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false)) {
                saveAfterExpanding = true;
            }
            Playlist expanded;
            // A cancel received before this point stops the job before any resources are read.
            if (this.cancelled) {
                setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                broadcastError(null, playlist.id);
                expanded = null;
                return;
            } else if (playlist != null) {
                Resources resources = getResources();
                if (resources != null) {
                    this.expander = new Playlist.PlaylistExpander(playlist.id, playlist.name);
                    if (this.expander != null) {
                        String[] stringArray = resources.getStringArray(filesResId);
                        String[] stringArray2 = resources.getStringArray(titlesResId);
                        String[] stringArray3 = resources.getStringArray(descriptionsResId);
                        String[] stringArray4 = resources.getStringArray(trackTypesResId);
                        Playlist.PlaylistExpander currentExpander = this.expander;
                        // The expanded playlist keeps the source playlist's base path and format
                        // and description resource ids.
                        currentExpander.basePath = playlist.basePath;
                        currentExpander.rFormatResId = playlist.rFormatResId;
                        currentExpander.formatResId = playlist.formatResId;
                        currentExpander.descriptionResId = playlist.descriptionResId;
                        expanded = currentExpander.setTracks(stringArray, stringArray2, stringArray3, stringArray4).build();
                    } else {
                        expanded = null;
                    }
                } else {
                    expanded = null;
                }
            } else {
                expanded = null;
            }
            // A cancel during building wins over a successful build, so no EXPANDED broadcast
            // follows it.
            if (this.expander != null && this.expander.isCancelled()) {
                setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                broadcastError(null, playlistId);
                return;
            }
            if (expanded != null) {
                // The order is: status, AudioService, the static, the broadcast, then an optional
                // save. The save then moves the status on to SAVING and then SAVED or
                // ERROR_SAVING.
                setStatus(PlaylistStatus.EXPANDED);
                AudioService.onPlaylistExpanded(expanded);
                Intent intent2 = new Intent();
                intent2.setAction(BROADCAST_PLAYLIST_EXPANDED);
                intent2.addCategory("android.intent.category.DEFAULT");
                currentPlaylist = expanded;
                intent2.putExtra("com.example.murottal.PlaylistManager.extra.PLAYLIST_ID", expanded.id);
                this.broadcastManager.sendBroadcast(intent2);
                if (saveAfterExpanding) {
                    savePlaylist(expanded, fileName);
                }
            } else {
                setStatus(PlaylistStatus.ERROR_EXPANDING);
                broadcastError(null, playlistId);
            }
        } else if (ACTION_SAVE.equals(action)) {
            // Saves whatever currentPlaylist holds at this moment; if it is null, savePlaylist
            // ends in ERROR_SAVING.
            setStatus(PlaylistStatus.SAVING);
            savePlaylist(currentPlaylist, intent.getStringExtra("com.example.murottal.PlaylistManager.extra.FILENAME"));
        }
        // ACTION_CANCEL is handled in onStartCommand.
    }
}
