/*
 * Runs playlist load, expand and save jobs one at a time on the IntentService worker thread, and
 * reports each outcome twice: as a PlaylistStatus kept in private shared preferences and as a
 * local broadcast. A load intent reads a file through Playlist.PlaylistLoader, checks its age and,
 * on success, stores the result in the static currentPlaylist. An expand intent rebuilds that
 * current playlist from four string-array resources with Playlist.PlaylistExpander and can save it
 * afterwards, and a save intent writes currentPlaylist to a file. Cancel intents are caught in
 * onStartCommand on the main thread, which sets the volatile flags and cancels the loader or
 * expander the worker is using. Status is written before the matching broadcast is sent, so
 * receivers that call readStatus see the new value.
 */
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

public class AudioplayerPlaylistManager extends IntentService {

    /**
     * Prefix for every action and broadcast name, and also the name of the shared preferences file
     * that holds the status.
     */
    private static final String TAG = "com.example.murottal.Audioplayer_1594521878_9bc42e6f4a.PlaylistManager";
    /**
     * Extras use a different prefix from the actions, so senders and receivers must use these
     * constants rather than build the keys themselves.
     */
    private static final String EXTRA_PREFIX = "com.example.murottal.PlaylistManager";

    private static final String LOAD_ACTION = TAG + ".action.LOAD";
    private static final String EXPAND_ACTION = TAG + ".action.EXPAND";
    private static final String SAVE_ACTION = TAG + ".action.SAVE";
    private static final String CANCEL_ACTION = TAG + ".action.CANCEL";

    private static final String FILENAME_EXTRA = EXTRA_PREFIX + ".extra.FILENAME";
    private static final String MAX_AGE_MS_EXTRA = EXTRA_PREFIX + ".extra.MAX_AGE_MILLISECS";
    private static final String FILES_RES_ID_EXTRA = EXTRA_PREFIX + ".extra.FILES_RES_ID";
    private static final String TITLES_RES_ID_EXTRA = EXTRA_PREFIX + ".extra.TITLES_RES_ID";
    private static final String DESCRIPTIONS_RES_ID_EXTRA = EXTRA_PREFIX + ".extra.DESCRIPTIONS_RES_ID";
    private static final String TRACK_TYPES_RES_ID_EXTRA = EXTRA_PREFIX + ".extra.TRACK_TYPES_RES_ID";
    private static final String SAVE_AFTER_EXPANDING_EXTRA = EXTRA_PREFIX + ".extra.SAVE_AFTER_EXPANDING";
    private static final String PLAYLIST_ID_EXTRA = EXTRA_PREFIX + ".extra.PLAYLIST_ID";
    private static final String STATUS_EXTRA = EXTRA_PREFIX + ".extra.STATUS";

    private static final String ERROR_BROADCAST = TAG + ".broadcast.ERROR";
    private static final String PLAYLIST_LOADED_BROADCAST = TAG + ".broadcast.PLAYLIST_LOADED";
    private static final String PLAYLIST_NOT_LOADED_BROADCAST = TAG + ".broadcast.PLAYLIST_NOT_LOADED";
    private static final String PLAYLIST_EXPANDED_BROADCAST = TAG + ".broadcast.PLAYLIST_EXPANDED";
    private static final String PLAYLIST_SAVED_BROADCAST = TAG + ".broadcast.PLAYLIST_SAVED";

    /**
     * The worker thread assigns these fields, and onStartCommand and onDestroy read and cancel
     * them from the main thread, so they are volatile. savePlaylist also reuses loader.
     */
    private volatile Playlist.PlaylistLoader loader;
    private volatile Playlist.PlaylistExpander expander;

    /**
     * Only ever set to true, by a cancel intent; a new service instance starts again at false.
     */
    private volatile boolean cancelled;

    // Current status, also stored in shared preferences so that other components can read it.
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

    private LocalBroadcastManager broadcaster;

    /**
     * Static, so it outlives one service instance and is shared by load, expand, save and outside
     * callers through the accessors below. Access is not synchronized.
     */
    private static Playlist currentPlaylist;

    /**
     * Actions and broadcast names all start with this prefix, so receivers can use it to match
     * them.
     */
    public static String getActionPrefix() {
        return TAG + ".";
    }

    public AudioplayerPlaylistManager() {
        super("Audioplayer_1594521878_9bc42e6f4a_PlaylistManager");
    }

    /**
     * Reads the persisted status rather than the instance field, so any component can call it
     * without a running service.
     */
    static boolean isLoadingOrExpanding(ContextWrapper contextWrapper) {
        PlaylistStatus status = readStatus(contextWrapper);
        return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
    }

    static boolean isExpanding(ContextWrapper contextWrapper) {
        return readStatus(contextWrapper) == PlaylistStatus.EXPANDING;
    }

    static boolean isSavingOrExpanding(ContextWrapper contextWrapper) {
        PlaylistStatus status = readStatus(contextWrapper);
        return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
    }

    /**
     * A max age of 0 turns off the staleness check in loadPlaylist, because that check needs
     * maxAgeMillisecs > 0; the one-day default applies only when the extra is absent.
     */
    static Intent createLoadIntent(Context context, String filename) {
        Intent loadIntent = new Intent(LOAD_ACTION, null, context, AudioplayerPlaylistManager.class);
        loadIntent.putExtra(FILENAME_EXTRA, filename);
        loadIntent.putExtra(MAX_AGE_MS_EXTRA, 0L);
        return loadIntent;
    }

    static void setCurrentPlaylist(Playlist playlist) {
        currentPlaylist = playlist;
    }

    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    /**
     * A missing preferences file or key yields UNKNOWN; a stored string that is not an enum
     * constant name makes valueOf throw IllegalArgumentException.
     */
    static PlaylistStatus readStatus(ContextWrapper contextWrapper) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;

        SharedPreferences prefs = contextWrapper.getSharedPreferences(TAG, MODE_PRIVATE);
        if (prefs != null && prefs.contains("STATUS")) {
            status = PlaylistStatus.valueOf(prefs.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
        }

        return status;
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // Null intents are ignored; CANCEL reaches this method too, but it has already been
        // handled in onStartCommand.
        if (intent != null) {
            final String action = intent.getAction();
            if (LOAD_ACTION.equals(action)) {
                setStatus(PlaylistStatus.LOADING);
                final String filename = intent.getStringExtra(FILENAME_EXTRA);
                // Defaults to one day.
                final long maxAgeMillisecs = intent.getLongExtra(MAX_AGE_MS_EXTRA, 86400000L);
                // A missing or empty filename skips loading and reports ERROR_LOADING straight
                // away.
                if (filename != null && !"".equals(filename)) {
                    Playlist playlist = loadPlaylist(filename, maxAgeMillisecs);
                    // Even after a successful load, a cancel flag on the service, loader or
                    // expander discards the result and reports CANCELLED_LOADING.
                    if (!cancelled && (loader == null || !loader.isCancelled()) && (expander == null || !expander.isCancelled())) {
                        // A null playlist here means loadPlaylist has already set STALE, NOT_FOUND
                        // or ERROR_LOADING, so the broadcast carries that status.
                        if (playlist == null) {
                            Intent notLoadedIntent = new Intent();
                            notLoadedIntent.setAction(PLAYLIST_NOT_LOADED_BROADCAST);
                            notLoadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            notLoadedIntent.putExtra(STATUS_EXTRA, status.name());
                            notLoadedIntent.putExtra(FILENAME_EXTRA, filename);
                            broadcaster.sendBroadcast(notLoadedIntent);
                        } else {
                            if (playlist != null) {
                                // Send a message to indicate that a playlist has successfully been loaded.
                                Intent loadedIntent = new Intent();
                                loadedIntent.setAction(PLAYLIST_LOADED_BROADCAST);
                                loadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
                                // Stored before broadcasting, so receivers that call
                                // getCurrentPlaylist get the new playlist.
                                currentPlaylist = playlist;
                                loadedIntent.putExtra(FILENAME_EXTRA, filename);
                                loadedIntent.putExtra(PLAYLIST_ID_EXTRA, playlist.id);
                                broadcaster.sendBroadcast(loadedIntent);
                            }
                        }
                    } else {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                    }
                } else {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                }
            } else if (EXPAND_ACTION.equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);
                // Expansion works on whatever an earlier load or setCurrentPlaylist left here; a
                // null playlist reports ERROR_EXPANDING with no id.
                Playlist playlist = currentPlaylist;
                if (playlist != null) {
                    final String id = playlist.id;
                    Playlist expandedPlaylist = null;
                    // All four resource ids must be supplied; a missing one stays 0, which
                    // getStringArray rejects with Resources.NotFoundException.
                    int filesResId = intent.getIntExtra(FILES_RES_ID_EXTRA, 0);
                    int titlesResId = intent.getIntExtra(TITLES_RES_ID_EXTRA, 0);
                    int descriptionsResId = intent.getIntExtra(DESCRIPTIONS_RES_ID_EXTRA, 0);
                    int trackTypesResId = intent.getIntExtra(TRACK_TYPES_RES_ID_EXTRA, 0);
                    final String filename = intent.getStringExtra(FILENAME_EXTRA);
                    // A null filename passes this test, because "".equals(null) is false, and
                    // savePlaylist then reports ERROR_SAVING.
                    final boolean saveAfterExpanding = !"".equals(filename)
                            && intent.getBooleanExtra(SAVE_AFTER_EXPANDING_EXTRA, false);
                    // A cancel that arrives before expansion starts returns early and builds no
                    // expander.
                    if (cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlist.id);
                        return;
                    } else if (playlist != null) {
                        Resources res = getResources();
                        if (res != null) {
                            // Kept in the field so onStartCommand can cancel it while it builds;
                            // base path and resource ids are copied from the loaded playlist so
                            // the expanded one keeps them.
                            expander = new Playlist.PlaylistExpander(playlist.id, playlist.name);
                            if (expander != null) {
                                String[] files = res.getStringArray(filesResId);
                                String[] titles = res.getStringArray(titlesResId);
                                String[] descriptions = res.getStringArray(descriptionsResId);
                                String[] trackTypes = res.getStringArray(trackTypesResId);
                                expander.basePath = playlist.basePath;
                                expander.rFormatResId = playlist.rFormatResId;
                                expander.formatResId = playlist.formatResId;
                                expander.descriptionResId = playlist.descriptionResId;
                                expandedPlaylist = expander.setTracks(files, titles, descriptions, trackTypes).build();
                            }
                        }
                    }
                    // Cancellation is checked after build returns; id was taken from the original
                    // playlist so the error can still name it.
                    if (expander != null && expander.isCancelled()) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, id);
                    } else if (expandedPlaylist != null) {
                        setStatus(PlaylistStatus.EXPANDED);
                        // AudioService is told first, then currentPlaylist is replaced and the
                        // broadcast goes out.
                        AudioService.onPlaylistExpanded(expandedPlaylist);
                        if (expandedPlaylist != null) {
                            Intent expandedIntent = new Intent();
                            expandedIntent.setAction(PLAYLIST_EXPANDED_BROADCAST);
                            expandedIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            currentPlaylist = expandedPlaylist;
                            expandedIntent.putExtra(PLAYLIST_ID_EXTRA, expandedPlaylist.id);
                            broadcaster.sendBroadcast(expandedIntent);
                        }
                        // Saving runs inside the same intent and moves the status from EXPANDED
                        // through SAVING to SAVED or ERROR_SAVING.
                        if (saveAfterExpanding) {
                            savePlaylist(expandedPlaylist, filename);
                        }
                    } else {
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, id);
                    }
                } else {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }
            } else if (SAVE_ACTION.equals(action)) {
                setStatus(PlaylistStatus.SAVING);
                // Saves whatever playlist is current; if there is none, savePlaylist reports
                // ERROR_SAVING.
                final Playlist playlist = currentPlaylist;
                final String filename = intent.getStringExtra(FILENAME_EXTRA);
                savePlaylist(playlist, filename);
            } else if (CANCEL_ACTION.equals(action)) {
                // Cancelling is handled in onStartCommand.
            }
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        broadcaster = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy() {
        // A loader that is saving is left alone so the write can finish; one that is still reading
        // or writing for a load is marked cancelled.
        if (status != PlaylistStatus.SAVING && loader != null) {
            if (loader.isReading() || loader.isWriting()) {
                loader.state = Playlist.PlaylistLoader.State.CANCELLED;
            }
        }
        if (expander != null) {
            if (expander.isPending() || expander.isRunning()) {
                expander.cancel();
            }
        }
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            final String action = intent.getAction();
            // Cancel is handled here on the main thread because onHandleIntent would only see it
            // after the running job ended. stopSelf asks the system to destroy the service, which
            // runs onDestroy.
            if (CANCEL_ACTION.equals(action)) {
                cancelled = true;
                if (loader != null) {
                    loader.state = Playlist.PlaylistLoader.State.CANCELLED;
                }
                if (expander != null) {
                    expander.cancel();
                }
                stopSelf();
            }
        }

        // The superclass queues the intent for onHandleIntent, so cancel intents are queued as
        // well.
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Returns null for stale, missing, failed or cancelled loads, and sets the matching status.
     * Example: with a max age of 86,400,000 and a file timestamp 90,000,000 ms before now, the age
     * exceeds the limit and the status becomes STALE. A timestamp after now gives a negative age
     * and also counts as stale.
     */
    private Playlist loadPlaylist(String filename, final long maxAgeMillisecs) {
        Playlist result = null;

        loader = new Playlist.PlaylistLoader();
        if (loader != null) {
            try {
                // now is taken before loading, so the time spent reading does not add to the age.
                final long now = System.currentTimeMillis();
                loader.load(this, filename);
                if (!loader.isCancelled() && !loader.hasFailed()) {
                    final long age = now - loader.timestamp;
                    if (maxAgeMillisecs > 0L && (age < 0 || age > maxAgeMillisecs)) {
                        setStatus(PlaylistStatus.STALE);
                    } else {
                        result = loader.buildPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);

                        // AudioService is told before onHandleIntent broadcasts the load.
                        AudioService.onPlaylistLoaded(result);
                    }
                } else if (loader.hasFailed()) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                }
            } catch (FileNotFoundException exc) {
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException exc) {
                exc.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }

        return result;
    }

    /**
     * Wraps the playlist in a new loader stored in the shared field, which replaces any loader
     * left from loading.
     */
    private void savePlaylist(Playlist playlist, String filename) {
        if (playlist == null || filename == null || "".equals(filename)) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
        } else {
            setStatus(PlaylistStatus.SAVING);
            loader = new Playlist.PlaylistLoader(playlist);
            if (loader != null) {
                try {
                    loader.save(this, filename);
                    setStatus(PlaylistStatus.SAVED);
                    broadcastPlaylistSaved(filename);
                } catch (IOException e) {
                    e.printStackTrace();
                    setStatus(PlaylistStatus.ERROR_SAVING);
                    broadcastError(filename, null);
                }
            }
        }
    }

    /**
     * Sends the saved broadcast with only the filename; the status is already SAVED in
     * preferences.
     */
    private void broadcastPlaylistSaved(String filename) {
        Intent errorIntent = new Intent();
        errorIntent.setAction(PLAYLIST_SAVED_BROADCAST);
        errorIntent.addCategory(Intent.CATEGORY_DEFAULT);
        errorIntent.putExtra(FILENAME_EXTRA, filename);
        broadcaster.sendBroadcast(errorIntent);
    }

    /**
     * The status extra is read from the field when the broadcast is sent, so setStatus must run
     * first. Filename and id are added only when they are not null.
     */
    private void broadcastError(String filename, String id) {
        Intent errorIntent = new Intent();
        errorIntent.setAction(ERROR_BROADCAST);
        errorIntent.addCategory(Intent.CATEGORY_DEFAULT);
        errorIntent.putExtra(STATUS_EXTRA, status.name());
        if (filename != null) {
            errorIntent.putExtra(FILENAME_EXTRA, filename);
        }
        if (id != null) {
            errorIntent.putExtra(PLAYLIST_ID_EXTRA, id);
        }
        broadcaster.sendBroadcast(errorIntent);
    }

    /**
     * Updates the field for this instance and the preferences for other components together.
     */
    private void setStatus(PlaylistStatus status) {
        this.status = status;
        saveStatus("STATUS", status);
    }

    private void saveStatus(String key, PlaylistStatus status) {
        SharedPreferences prefs = getSharedPreferences(TAG, MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString(key, status.name());
                // commit writes synchronously, so the status is stored before any broadcast that
                // follows.
                editor.commit();
            }
        }
    }

}
