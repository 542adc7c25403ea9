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

/**
 * Runs LOAD, EXPAND and SAVE intents one at a time on the IntentService worker thread. Each status
 * change is written to shared preferences so the static helpers below can read it without a
 * running instance.
 */
public class Audioplayer_1594343632_78d05a29a1_PlaylistManager
        extends IntentService {
    /**
     * Static so it outlives each service instance. It is replaced when a load or expand is
     * broadcast, or through setLoadedPlaylist, and EXPAND and SAVE act on whatever it holds at
     * that moment.
     */
    private static Playlist loadedPlaylist;
    private LocalBroadcastManager localBroadcast;
    /**
     * These fields are volatile because onStartCommand writes them on the main thread while
     * onHandleIntent reads them on the worker thread.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    private volatile boolean cancelled;
    private volatile Playlist.PlaylistLoader loader;
    private volatile Playlist.PlaylistExpander expander;

    private static final String prefix = "com.example.murottal.Audioplayer_1594343632_78d05a29a1.PlaylistManager.";
    public static String getPrefix() {
        return prefix;
    }

    public Audioplayer_1594343632_78d05a29a1_PlaylistManager() {
        super(Audioplayer_1594343632_78d05a29a1_PlaylistManager.class.getSimpleName());
    }
    @Override
    public void onCreate() {
        super.onCreate();

        // Local broadcasts for communication to other components in the app
        localBroadcast = LocalBroadcastManager.getInstance(this);
    }
    /**
     * The loader is left alone while SAVING, because savePlaylist reuses the loader field for the
     * save. Expansion is cancelled in every state.
     */
    @Override
    public void onDestroy()
    {
        // If we're not in the middle of saving, cancel any in-progress load
        if (status != PlaylistStatus.SAVING) {
            if (loader != null) {
                // Any in-progress loads should be cancelled
                if (loader.isReading() || loader.isWriting()) {
                    loader.state = Playlist.PlaylistLoader.State.CANCELLED;
                }
            }
        }
        // Cancel any in-progress expansion
        if (expander != null) {
            if (expander.isPending() || expander.isRunning()) {
                expander.cancel();
            }
        }
        super.onDestroy();
    }

    /**
     * This runs on the main thread before the intent is queued, so CANCEL takes effect at once
     * instead of waiting behind queued work. The CANCEL intent is still queued by super, and
     * onHandleIntent ignores it.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_CANCEL.equals(action)) {
                this.cancelled = true;
                if (loader != null) {
                    // Any in-progress loads should be cancelled
                    loader.state = Playlist.PlaylistLoader.State.CANCELLED;
                }
                if (this.expander != null) {
                    // Any in-progress expansions should be cancelled
                    this.expander.cancel();
                }
                // Stop the service
                stopSelf();
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_LOAD.equals(action)) {
                // Loading
                setStatus(PlaylistStatus.LOADING);
                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                // Default maximum age is one day
                final long maxAge = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 86400000L);
                Playlist playlist = null;
                // A null or empty filename ends with ERROR_LOADING. An empty name is still put on
                // the error broadcast, but a null one is left off.
                if (!(filename == null || "".equals(filename))) {
                    // Load playlist
                    playlist = loadPlaylist(filename, maxAge);
                } else {
                    // No filename to load
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                    return;
                }
                // If we were cancelled by the user, don't broadcast a loaded event
                if (this.cancelled ||
                        (loader != null && loader.isCancelled()) ||
                        (expander != null && expander.isCancelled())) {
                    setStatus(PlaylistStatus.CANCELLED_LOADING);
                    broadcastError(filename, null);
                    return;
                }
                // A null result covers STALE, NOT_FOUND and ERROR_LOADING, the last also for a
                // loader that failed without throwing.
                if (playlist != null) {
                    broadcastPlaylistLoaded(filename, playlist);
                }
                else {
                    // Couldn't load it somehow, broadcast an event with the error status
                    broadcastPlaylistNotLoaded(filename);
                }
            }
            else if (ACTION_EXPAND.equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);
                Playlist expandResult = null;
                // Expansion needs an earlier load or expand, or a setLoadedPlaylist call. Without
                // one it reports ERROR_EXPANDING with no ids.
                Playlist playlist = loadedPlaylist;
                String playlistId = null;
                boolean saveAfterExpanding = false;
                String filename = null;
                if (playlist != null) {
                    playlistId = playlist.id;
                    // All four resource ids default to 0. getStringArray throws
                    // Resources.NotFoundException for id 0, so callers must supply every one of
                    // them.
                    final int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                    final int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                    final int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                    final int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                    filename = intent.getStringExtra(EXTRA_FILENAME);
                    // A missing filename still passes this test. If saving was requested,
                    // savePlaylist then reports ERROR_SAVING for the null name.
                    if (!"".equals(filename)) {
                        saveAfterExpanding = intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
                    }

                    // If we were cancelled, don't expand
                    if (this.cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlist.id);
                        return;
                    }
                    else if (playlist != null) {
                        final Resources res = this.getResources();
                        if (res != null) {
                            this.expander = new Playlist.PlaylistExpander(playlist.id, playlist.name);
                            if (this.expander != null) {
                                // Read the string arrays from the resources
                                final String[] files = res.getStringArray(filesResId);
                                final String[] titles = res.getStringArray(titlesResId);
                                final String[] descriptions = res.getStringArray(descriptionsResId);
                                final String[] trackTypes = res.getStringArray(trackTypesResId);
                                this.expander.basePath = playlist.basePath;
                                this.expander.rFormatResId = playlist.rFormatResId;
                                this.expander.formatResId = playlist.formatResId;
                                this.expander.descriptionResId = playlist.descriptionResId;
                                expandResult = this.expander.setTracks(files, titles, descriptions, trackTypes).build();
                            }
                        }
                    }
                    // Checked after expand returns, since onStartCommand or onDestroy may cancel
                    // the expander while it runs.
                    if (this.expander != null && this.expander.isCancelled()) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlistId);
                        return;
                    }
                    if (expandResult != null) {
                        setStatus(PlaylistStatus.EXPANDED);
                        // AudioService gets the expanded playlist, which the broadcast below also
                        // makes the loaded playlist.
                        AudioService.onPlaylistExpanded(expandResult);
                        broadcastPlaylistExpanded(expandResult);
                        // The save runs after the EXPANDED broadcast, so listeners see the
                        // expansion first and the status then moves on to SAVING and SAVED or
                        // ERROR_SAVING.
                        if (saveAfterExpanding) {
                            savePlaylist(expandResult, filename);
                        }
                    }
                    else {
                        // Couldn't expand it somehow, broadcast an event with the error status
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, playlistId);
                    }
                }
                else {
                    // No loaded playlist to expand
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }
            }
            else if (ACTION_SAVE.equals(action)) {
                setStatus(PlaylistStatus.SAVING);
                // This saves whatever playlist is loaded now. A null playlist or filename gives
                // ERROR_SAVING.
                Playlist playlist = loadedPlaylist;
                String filename = intent.getStringExtra(EXTRA_FILENAME);
                savePlaylist(playlist, filename);
            }
            else if (ACTION_CANCEL.equals(action)) {
                // Cancelled, do nothing
            }
        }
    }

    /**
     * The playlist becomes the loaded one only here, at the moment it is announced.
     */
    private void broadcastPlaylistLoaded(final String filename, final Playlist playlist) {
        if (playlist != null) {
            final Intent broadcast = new Intent();
            broadcast.setAction(ACTION_PLAYLIST_LOADED);
            broadcast.addCategory(Intent.CATEGORY_DEFAULT);

            loadedPlaylist = playlist;

            broadcast.putExtra(EXTRA_FILENAME, filename);
            broadcast.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
            localBroadcast.sendBroadcast(broadcast);
        }
    }

    private void broadcastPlaylistSaved(final String filename) {
        final Intent broadcast = new Intent();
        broadcast.setAction(ACTION_PLAYLIST_SAVED);
        broadcast.addCategory(Intent.CATEGORY_DEFAULT);

        broadcast.putExtra(EXTRA_FILENAME, filename);
        localBroadcast.sendBroadcast(broadcast);
    }

    private void broadcastPlaylistExpanded(final Playlist playlist) {
        if (playlist != null) {
            final Intent broadcast = new Intent();
            broadcast.setAction(ACTION_PLAYLIST_EXPANDED);
            broadcast.addCategory(Intent.CATEGORY_DEFAULT);

            loadedPlaylist = playlist;

            broadcast.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
            localBroadcast.sendBroadcast(broadcast);
        }
    }
    private void broadcastPlaylistNotLoaded(final String filename) {
        final Intent broadcast = new Intent();
        broadcast.setAction(ACTION_PLAYLIST_NOT_LOADED);
        broadcast.addCategory(Intent.CATEGORY_DEFAULT);

        broadcast.putExtra(EXTRA_STATUS, this.status.name());
        broadcast.putExtra(EXTRA_FILENAME, filename);
        localBroadcast.sendBroadcast(broadcast);
    }
    /**
     * EXTRA_STATUS carries the status at broadcast time, so callers must call setStatus before
     * this.
     */
    private void broadcastError(final String filename, final String playlistId) {
        final Intent broadcast = new Intent();
        broadcast.setAction(ACTION_ERROR);
        broadcast.addCategory(Intent.CATEGORY_DEFAULT);

        broadcast.putExtra(EXTRA_STATUS, this.status.name());
        if (filename != null) {
            broadcast.putExtra(EXTRA_FILENAME, filename);
        }
        if (playlistId != null) {
            broadcast.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        }
        localBroadcast.sendBroadcast(broadcast);
    }

    /**
     * Returns null unless the file loads, is neither cancelled nor failed, and passes the age
     * check.
     */
    private Playlist loadPlaylist(final String filename, final long maxAgeMillis) {
        this.loader = new Playlist.PlaylistLoader();
        Playlist playlist = null;
        if (loader != null) {
            try {
                // The time is taken before the load, so time spent loading does not count toward
                // the age.
                final long now = System.currentTimeMillis();
                loader.load(this, filename);
                if (!loader.isCancelled() && !loader.hasFailed()) {
                    long diff = now - loader.timestamp;
                    // A maxAgeMillis of 0 or less disables the check. A timestamp in the future,
                    // where diff is below 0, counts as stale. Example: with a maximum age of
                    // 86400000 and a timestamp 25 hours old, diff is 90000000, which exceeds the
                    // maximum and gives STALE.
                    if (maxAgeMillis > 0 && (diff < 0L || diff > maxAgeMillis)) {
                        playlist = null;
                        setStatus(PlaylistStatus.STALE);
                    }
                    else {
                        playlist = loader.buildPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                        AudioService.onPlaylistLoaded(playlist);
                    }
                } else if (loader.hasFailed()) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                }
            } catch (FileNotFoundException fnfe) {
                playlist = null;
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException ie) {
                ie.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return playlist;
    }

    /**
     * Replaces the loader field with a saving loader. Because of that, onDestroy skips cancelling
     * it while the status is SAVING.
     */
    private void savePlaylist(Playlist playlist, final String filename) {
        if (playlist == null || filename == null || "".equals(filename)) {
            // No playlist or no filename to save
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
        }
        else {
            setStatus(PlaylistStatus.SAVING);
            this.loader = new Playlist.PlaylistLoader(playlist);
            if (loader != null) {
                try {
                    loader.save(this, filename);
                    setStatus(PlaylistStatus.SAVED);
                    broadcastPlaylistSaved(filename);
                } catch (IOException ie) {
                    ie.printStackTrace();
                    setStatus(PlaylistStatus.ERROR_SAVING);
                    broadcastError(filename, null);
                }
            }
        }
    }

    /**
     * commit() writes synchronously, so readStatus in another component sees the new value as soon
     * as this returns. The disk write happens on the worker thread.
     */
    private void setStatus(PlaylistStatus newStatus) {
        this.status = newStatus;
        writeStatusPreference("STATUS", this.status);
    }

    private void writeStatusPreference(final String key, final PlaylistStatus status) {
        // This preference file name and the STATUS key must match those in readStatus.
        final SharedPreferences sharedPref = this.getSharedPreferences("com.example.murottal.Audioplayer_1594343632_78d05a29a1.PlaylistManager", Context.MODE_PRIVATE);
        if (sharedPref != null) {
            final SharedPreferences.Editor edit = sharedPref.edit();
            if (edit != null) {
                edit.putString(key, status.name());
                edit.commit();
            }
        }
    }
    // These are the actions that this service supports
    final static String ACTION_LOAD = prefix + "action.LOAD",
            ACTION_EXPAND = prefix + "action.EXPAND",
            ACTION_SAVE = prefix + "action.SAVE",
            ACTION_CANCEL = prefix + "action.CANCEL";

    // These are the broadcasts that we send out when things get done
    public final static String ACTION_PLAYLIST_LOADED = prefix + "broadcast.PLAYLIST_LOADED",
            ACTION_PLAYLIST_NOT_LOADED = prefix + "broadcast.PLAYLIST_NOT_LOADED",
            ACTION_PLAYLIST_SAVED = prefix + "broadcast.PLAYLIST_SAVED",
            ACTION_PLAYLIST_EXPANDED = prefix + "broadcast.PLAYLIST_EXPANDED",
            ACTION_ERROR = prefix + "broadcast.ERROR";

    // Extras used with actions and broadcasts
    public final static String EXTRA_FILENAME = "com.example.murottal.PlaylistManager.extra.FILENAME",
            EXTRA_MAX_AGE_MILLISECS = "com.example.murottal.PlaylistManager.extra.MAX_AGE_MILLISECS",
            EXTRA_SAVE_AFTER_EXPANDING = "com.example.murottal.PlaylistManager.extra.SAVE_AFTER_EXPANDING",
            EXTRA_FILES_RES_ID = "com.example.murottal.PlaylistManager.extra.FILES_RES_ID",
            EXTRA_TRACK_TYPES_RES_ID = "com.example.murottal.PlaylistManager.extra.TRACK_TYPES_RES_ID",
            EXTRA_TITLES_RES_ID = "com.example.murottal.PlaylistManager.extra.TITLES_RES_ID",
            EXTRA_DESCRIPTIONS_RES_ID = "com.example.murottal.PlaylistManager.extra.DESCRIPTIONS_RES_ID";

    public final static String EXTRA_STATUS = "com.example.murottal.PlaylistManager.extra.STATUS",
            EXTRA_PLAYLIST_ID = "com.example.murottal.PlaylistManager.extra.PLAYLIST_ID";

    /**
     * Create an intent that loads a playlist in the background
     * @param c Context used to create the intent
     * @param filename Filename to load
     * @return Intent suitable to pass to Context.startService() to begin the load
     */
    static Intent createLoadIntent(final Context c, final String filename) {
        // A max age of 0 means the staleness check is skipped, so any saved copy is accepted.
        final Intent load = new Intent(ACTION_LOAD, null,
                c, Audioplayer_1594343632_78d05a29a1_PlaylistManager.class);
        load.putExtra(EXTRA_FILENAME, filename);
        // Always load if there was no specific age
        load.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
        return load;
    }

    /**
     * Return the last known status of the playlist
     * @param c Context used to read the stored status
     * @return PlaylistStatus of known playlist state
     */
    static PlaylistStatus readStatus(final ContextWrapper c) {
        // Returns UNKNOWN when nothing has been stored yet. valueOf throws
        // IllegalArgumentException if the stored text is not a PlaylistStatus name.
        String statusBlob = PlaylistStatus.UNKNOWN.name();
        final SharedPreferences sharedPref = c.getSharedPreferences("com.example.murottal.Audioplayer_1594343632_78d05a29a1.PlaylistManager", Context.MODE_PRIVATE);
        if (sharedPref != null && sharedPref.contains("STATUS")) {
            statusBlob = sharedPref.getString("STATUS", statusBlob);
        }
        return PlaylistStatus.valueOf(statusBlob);
    }
    /**
     * Return true if we're currently expanding
     * @param c Context used to read the stored status
     * @return true if still expanding, false otherwise
     */
    static boolean isExpanding(final ContextWrapper c) {
        // This reflects the last status written, not whether the service is running, so it can
        // stay EXPANDING if the process dies mid-expansion.
        return (readStatus(c) == PlaylistStatus.EXPANDING);
    }
    /**
     * Return true if we're currently loading or expanding
     * @param c Context used to read the stored status
     * @return true if still loading or expanding, false otherwise
     */
    static boolean isLoadingOrExpanding(final ContextWrapper c) {
        PlaylistStatus status = readStatus(c);
        return (status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING);
    }
    /**
     * Return true if we're currently saving or expanding
     * @param c Context used to read the stored status
     * @return true if still saving or expanding, false otherwise
     */
    static boolean isSavingOrExpanding(final ContextWrapper c) {
        PlaylistStatus status = readStatus(c);
        return (status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING);
    }
    /**
     * Return the last loaded playlist
     * @return loaded playlist
     */
    static Playlist getLoadedPlaylist() {
        return (loadedPlaylist);
    }
    /**
     * Set the loaded playlist
     * @param playlist currently loaded playlist
     */
    static void setLoadedPlaylist(Playlist playlist) {
        loadedPlaylist = playlist;
    }

}
