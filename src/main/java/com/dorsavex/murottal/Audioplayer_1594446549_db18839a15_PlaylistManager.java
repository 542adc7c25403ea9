/*
 * Runs playlist load, expand and save requests one at a time on an IntentService worker thread and
 * reports each outcome through local broadcasts. A LOAD reads a playlist file, rejects stale ones
 * and stores the result in a static field; later EXPAND and SAVE requests act on that field.
 * EXPAND builds a new playlist from four string-array resources and can chain a save. Each step
 * records a PlaylistStatus both in a volatile field and in shared preferences, so other components
 * can poll progress through the static is... queries. CANCEL is handled on the main thread in
 * onStartCommand, which flags and cancels the current loader and expander; the worker checks those
 * flags after each long step.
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

/**
 * An {@link IntentService} subclass for handling asynchronous task requests in
 * a service on a separate handler thread.
 * <p>
 */

public class Audioplayer_1594446549_db18839a15_PlaylistManager extends IntentService {

    /**
     * Actions, extras and preference names are all built from these prefixes, so senders and
     * receivers must use the same strings.
     */
    private static final String INTENT_ACTION_PREFIX =
            "com.example.murottal.Audioplayer_1594446549_db18839a15.PlaylistManager.";
    /**
     * Extra keys carry no screen-specific part, unlike the action names and the preferences file
     * name.
     */
    private static final String EXTRA_PREFIX =
            "com.example.murottal.PlaylistManager.";
    /**
     * Name of the preferences file that holds the single STATUS entry.
     */
    private static final String PREFS_NAME =
            "com.example.murottal.Audioplayer_1594446549_db18839a15.PlaylistManager";

    /**
     * Created in onCreate. Every broadcast goes through it, so broadcasts stay inside the app
     * process.
     */
    private LocalBroadcastManager broadcastManager;
    /**
     * Written on the worker thread and read by onStartCommand and onDestroy on the main thread,
     * hence volatile.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    /**
     * Replaced by each load and each save, so onDestroy and CANCEL act on the most recent one.
     */
    private volatile Playlist.PlaylistLoader loader;
    /**
     * Replaced by each EXPAND and left set after the expansion ends.
     */
    private volatile Playlist.PlaylistExpander expander;
    /**
     * Set only by CANCEL and never reset. Once set, every later LOAD on this instance reports
     * CANCELLED_LOADING, and every later EXPAND that has a playlist reports CANCELLED_EXPANDING.
     */
    private volatile boolean cancelled;
    /**
     * Static so it outlives each service instance; EXPAND and SAVE work on whatever LOAD or EXPAND
     * last stored here.
     */
    private static Playlist currentPlaylist;

    /**
     * The screen builds its action strings from this, so they match the ones tested in
     * onStartCommand and onHandleIntent.
     */
    public static String getActionPrefix() {
        return INTENT_ACTION_PREFIX;
    }

    private static final String INTENT_ACTION_BROADCAST_PLAYLIST_SAVED =
            INTENT_ACTION_PREFIX + "broadcast.PLAYLIST_SAVED";
    private static final String INTENT_ACTION_BROADCAST_ERROR =
            INTENT_ACTION_PREFIX + "broadcast.ERROR";
    private static final String INTENT_ACTION_BROADCAST_PLAYLIST_LOADED =
            INTENT_ACTION_PREFIX + "broadcast.PLAYLIST_LOADED";
    private static final String INTENT_ACTION_BROADCAST_PLAYLIST_NOT_LOADED =
            INTENT_ACTION_PREFIX + "broadcast.PLAYLIST_NOT_LOADED";
    private static final String INTENT_ACTION_BROADCAST_PLAYLIST_EXPANDED =
            INTENT_ACTION_PREFIX + "broadcast.PLAYLIST_EXPANDED";
    private static final String EXTRA_FILENAME = EXTRA_PREFIX + "extra.FILENAME";
    private static final String EXTRA_PLAYLIST_ID = EXTRA_PREFIX + "extra.PLAYLIST_ID";
    private static final String EXTRA_STATUS = EXTRA_PREFIX + "extra.STATUS";
    /**
     * A long in milliseconds. A value of 0 or less disables the age check in loadPlaylist.
     */
    private static final String EXTRA_MAX_AGE_MILLISECS = EXTRA_PREFIX + "extra.MAX_AGE_MILLISECS";
    /**
     * The four *_RES_ID extras name string-array resources that EXPAND reads with getStringArray.
     */
    private static final String EXTRA_FILES_RES_ID = EXTRA_PREFIX + "extra.FILES_RES_ID";
    private static final String EXTRA_TITLES_RES_ID = EXTRA_PREFIX + "extra.TITLES_RES_ID";
    private static final String EXTRA_DESCRIPTIONS_RES_ID = EXTRA_PREFIX + "extra.DESCRIPTIONS_RES_ID";
    private static final String EXTRA_TRACK_TYPES_RES_ID = EXTRA_PREFIX + "extra.TRACK_TYPES_RES_ID";
    /**
     * Boolean. EXPAND saves its result to EXTRA_FILENAME only when this is true and the filename
     * is not empty.
     */
    private static final String EXTRA_SAVE_AFTER_EXPANDING = EXTRA_PREFIX + "extra.SAVE_AFTER_EXPANDING";


    /**
     * A max age of 0 turns off the staleness check in loadPlaylist; without this extra,
     * onHandleIntent would use 24 hours.
     */
    static Intent createLoadIntent(Context context, String filename) {
        Intent intent = new Intent(context, Audioplayer_1594446549_db18839a15_PlaylistManager.class);
        intent.setAction(INTENT_ACTION_PREFIX + "action.LOAD");
        intent.putExtra(EXTRA_FILENAME, filename);
        // Stored as a long, which matches the getLongExtra read in onHandleIntent.
        intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0l);
        return intent;
    }

    /**
     * The screen also calls this, so the playlist can be replaced without a service request.
     */
    static void setCurrentPlaylist(Playlist playlist) {
        currentPlaylist = playlist;
    }

    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    /**
     * Returns UNKNOWN when no status has been written yet. The stored value is an enum name
     * written by writeStatus.
     */
    static PlaylistStatus readStatus(ContextWrapper context) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        if (prefs != null && prefs.contains("STATUS")) {
            // valueOf throws IllegalArgumentException for a string that is not a PlaylistStatus
            // name; writeStatus only ever writes names.
            status = PlaylistStatus.valueOf(prefs.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
        }
        return status;
    }

    static boolean isLoadingOrExpanding(ContextWrapper context) {
        // Each query reads the preferences afresh, so it reflects the last setStatus made by any
        // instance of this service.
        PlaylistStatus status = readStatus(context);
        return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
    }

    static boolean isExpanding(ContextWrapper context) {
        PlaylistStatus status = readStatus(context);
        return status == PlaylistStatus.EXPANDING;
    }

    static boolean isSavingOrExpanding(ContextWrapper context) {
        PlaylistStatus status = readStatus(context);
        return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
    }

    public Audioplayer_1594446549_db18839a15_PlaylistManager() {
        // IntentService uses this name for its worker thread.
        super("Audioplayer_1594446549_db18839a15_PlaylistManager");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Service calls onCreate before any onStartCommand, so the manager exists before
        // onHandleIntent sends anything.
        broadcastManager = LocalBroadcastManager.getInstance(this);
    }

    /**
     * A running save is left alone so the file is still written. Loading and expanding are
     * cancelled.
     */
    @Override
    public void onDestroy() {
        if (status != PlaylistStatus.SAVING) {
            // Only a loader that is still reading or writing is marked; a finished one is left as
            // it is.
            if (loader != null && (loader.isReading() || loader.isWriting())) {
                loader.state = Playlist.PlaylistLoader.State.CANCELLED;
            }
        }
        // Unlike the loader check, the expander check does not depend on status.
        if (expander != null && (expander.isPending() || expander.isRunning())) {
            expander.cancel();
        }
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            // CANCEL is acted on here, on the main thread, because the worker would only reach it
            // after the queued intents ahead of it had finished.
            final String INTENT_ACTION_ACTION_CANCEL = INTENT_ACTION_PREFIX + "action.CANCEL";
            final String action = intent.getAction();
            if (INTENT_ACTION_ACTION_CANCEL.equals(action)) {
                // Checked by the worker after a load and before an expansion.
                cancelled = true;
                if (loader != null) {
                    // Unlike onDestroy, this marks the loader whatever its state or the status,
                    // including during a save.
                    loader.state = Playlist.PlaylistLoader.State.CANCELLED;
                }
                if (expander != null) {
                    expander.cancel();
                }
                stopSelf();
            }
        }
        // CANCEL is still passed on and queued. onHandleIntent then does nothing with it.
        return super.onStartCommand(intent,flags,startId);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            final String INTENT_ACTION_ACTION_LOAD = INTENT_ACTION_PREFIX + "action.LOAD";
            if (INTENT_ACTION_ACTION_LOAD.equals(action)) {
                // LOADING is set before the filename is checked, so an empty filename still passes
                // through LOADING before ERROR_LOADING.
                setStatus(PlaylistStatus.LOADING);
                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                // 86400000 ms is 24 hours, used when the caller set no max age.
                final long maxAge = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS,
                        86400000L);
                // A null filename gives an error broadcast without a filename extra.
                if (filename == null || "".equals(filename)) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                } else {
                    // loadPlaylist sets its own status: FRESH, STALE, NOT_FOUND or ERROR_LOADING,
                    // or it leaves LOADING after a cancel.
                    Playlist playlist = loadPlaylist(filename, maxAge);
                    // Cancellation can arrive from onStartCommand at any time during the load, so
                    // it is checked only after loading returns.
                    boolean cancelled = this.cancelled ||
                            (loader != null && loader.isCancelled()) ||
                            (expander != null && expander.isCancelled());
                    // expander survives from any earlier EXPAND on this instance, so a cancelled
                    // earlier expansion also makes this load report cancelled.
                    if (cancelled) {
                        // CANCELLED_LOADING replaces whatever status loadPlaylist set, and a built
                        // playlist is dropped, although loadPlaylist has already passed it to
                        // AudioService.onPlaylistLoaded.
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                    } else  {
                        if (playlist != null) {
                            if (playlist != null) {
                                Intent i = new Intent();
                                i.setAction(INTENT_ACTION_BROADCAST_PLAYLIST_LOADED);
                                i.addCategory(Intent.CATEGORY_DEFAULT);
                                // Stored before the broadcast so receivers calling
                                // getCurrentPlaylist see the new playlist.
                                setCurrentPlaylist(playlist);
                                i.putExtra(EXTRA_FILENAME, filename);
                                // Receivers get the id and the filename; the playlist itself is
                                // read through getCurrentPlaylist.
                                i.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
                                broadcastManager.sendBroadcast(i);
                            }
                        } else {
                            // A null playlist without a cancel carries the status loadPlaylist
                            // left, such as STALE or NOT_FOUND, in the status extra.
                            Intent i = new Intent();
                            i.setAction(INTENT_ACTION_BROADCAST_PLAYLIST_NOT_LOADED);
                            i.addCategory(Intent.CATEGORY_DEFAULT);
                            i.putExtra(EXTRA_STATUS, status.name());
                            i.putExtra(EXTRA_FILENAME, filename);
                            broadcastManager.sendBroadcast(i);
                        }
                    }
                }
            } else {
                final String INTENT_ACTION_ACTION_EXPAND = INTENT_ACTION_PREFIX + "action.EXPAND";
                if (INTENT_ACTION_ACTION_EXPAND.equals(action)) {
                    // EXPAND acts on the static playlist from the last LOAD, EXPAND or
                    // setCurrentPlaylist, not on anything carried in the intent.
                    setStatus(PlaylistStatus.EXPANDING);
                    final Playlist playlist = currentPlaylist;
                    // id stays null when there is no playlist, so the error broadcast then carries
                    // no playlist id.
                    String id = null;
                    if (playlist != null) {
                        id = playlist.id;
                        // A missing array ID reads as 0, which getStringArray cannot resolve, so
                        // callers must supply all four.
                        final int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                        final int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                        final int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                        final int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                        final String filename = intent.getStringExtra(EXTRA_FILENAME);
                        // A null filename passes this test; savePlaylist then rejects it and
                        // reports ERROR_SAVING.
                        final boolean saveAfterExpanding = !"".equals(filename) &&
                                intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
                        Playlist temp = null;
                        // A cancel received earlier on this instance stops the expansion before
                        // any resources are read.
                        if (cancelled) {
                            setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                            broadcastError(null, playlist.id);
                            return;
                        } else {
                            if (playlist != null) {
                                final Resources resources = getResources();
                                if (resources != null) {
                                    // The expander goes into the field before building, so CANCEL
                                    // and onDestroy can reach it while build runs.
                                    expander = new Playlist.PlaylistExpander(playlist.id, playlist.name);
                                    if (expander != null) {
                                        final String[] files = resources.getStringArray(filesResId);
                                        final String[] titles = resources.getStringArray(titlesResId);
                                        final String[] descriptions = resources.getStringArray(descriptionsResId);
                                        final String[] trackTypes = resources.getStringArray(trackTypesResId);
                                        // The expanded playlist keeps the base path and resource
                                        // ids of the loaded one; only its tracks come from the
                                        // four arrays.
                                        expander.basePath = playlist.basePath;
                                        expander.rFormatResId = playlist.rFormatResId;
                                        expander.formatResId = playlist.formatResId;
                                        expander.descriptionResId = playlist.descriptionResId;
                                        // temp stays null when getResources returns null, which
                                        // leads to ERROR_EXPANDING below.
                                        temp = expander.setTracks(files, titles, descriptions, trackTypes).build();
                                    }
                                }
                            }
                        }
                        // The expander can be cancelled from the main thread while it builds, so
                        // this is checked after build returns.
                        if (expander != null && expander.isCancelled()) {
                            setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                            broadcastError(null, playlist.id);
                        } else {
                            if (temp != null) {
                                // EXPANDED is already written to preferences when AudioService is
                                // told about the new playlist.
                                setStatus(PlaylistStatus.EXPANDED);
                                // AudioService and the receivers of the broadcast get the expanded
                                // playlist.
                                AudioService.onPlaylistExpanded(temp);
                                if (temp != null) {
                                    Intent i = new Intent();
                                    i.setAction(INTENT_ACTION_BROADCAST_PLAYLIST_EXPANDED);
                                    i.addCategory(Intent.CATEGORY_DEFAULT);
                                    // Stored before the broadcast so receivers read the expanded
                                    // playlist.
                                    setCurrentPlaylist(temp);
                                    i.putExtra(EXTRA_PLAYLIST_ID, temp.id);
                                    broadcastManager.sendBroadcast(i);
                                }
                                // Saving after the broadcast moves status on from EXPANDED to
                                // SAVING, then to SAVED or ERROR_SAVING.
                                if (saveAfterExpanding) {
                                    savePlaylist(temp, filename);
                                }
                            } else {
                                // No result and no cancel, for example because getResources
                                // returned null.
                                setStatus(PlaylistStatus.ERROR_EXPANDING);
                                broadcastError(null, id);
                            }
                        }
                    } else {
                        // There is no current playlist to expand, so the broadcast carries neither
                        // a filename nor an id.
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, id);
                    }
                } else {
                    final String INTENT_ACTION_ACTION_SAVE = INTENT_ACTION_PREFIX + "action.SAVE";
                    if (INTENT_ACTION_ACTION_SAVE.equals(action)) {
                        // SAVE writes the static current playlist to the file named in the intent.
                        // The cancelled flag is not consulted.
                        setStatus(PlaylistStatus.SAVING);
                        final Playlist playlist = currentPlaylist;
                        final String filename = intent.getStringExtra(EXTRA_FILENAME);
                        savePlaylist(playlist, filename);
                    } else {
                        final String INTENT_ACTION_ACTION_CANCEL = INTENT_ACTION_PREFIX + "action.CANCEL";
                        // A CANCEL only reaches this point after onStartCommand has acted on it.
                        // Any other action is ignored and the status does not change.
                        if (INTENT_ACTION_ACTION_CANCEL.equals(action)) {
                            // handled in onStartCommand
                        }
                    }
                }
            }
        }
    }

    /**
     * Reads only the header first, so a stale file is rejected without reading the whole playlist.
     * Example: with a maxAge of 86400000 and a timestamp 25 hours old, fileAge is 90000000, which
     * exceeds maxAge, so the result is STALE.
     */
    private Playlist loadPlaylist(String filename, long maxAge) {
        Playlist playlist = null;
        // The loader goes into the field before loading starts, so CANCEL or onDestroy on the main
        // thread can mark it while it reads.
        loader = new Playlist.PlaylistLoader();
        if (loader != null) {
            try {
                // The clock is read before loading, so the file's age is measured from when the
                // request began, not from when reading ended.
                long now = System.currentTimeMillis();
                loader.load(this, filename);
                // Null is returned. A cancel leaves the status at LOADING, a failure sets
                // ERROR_LOADING.
                if (loader.isCancelled() || loader.hasFailed()) {
                    if (loader.hasFailed()) {
                        setStatus(PlaylistStatus.ERROR_LOADING);
                    }
                } else {
                    long fileAge = now - loader.timestamp;
                    // A timestamp in the future gives a negative age and also counts as stale.
                    if (maxAge > 0l && (fileAge < 0 || fileAge > maxAge)) {
                        playlist = null;
                        setStatus(PlaylistStatus.STALE);
                    } else {
                        playlist = loader.buildPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                        // AudioService hears of every fresh playlist before onHandleIntent decides
                        // whether a cancel discards it.
                        AudioService.onPlaylistLoaded(playlist);
                    }
                }
            } catch (FileNotFoundException e) {
                // A missing file gives NOT_FOUND, not ERROR_LOADING. FileNotFoundException is a
                // subclass of IOException, so its catch must come first.
                playlist = null;
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException e) {
                e.printStackTrace();
                playlist = null;
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return playlist;
    }

    /**
     * A null playlist or an empty or null filename skips the write and reports ERROR_SAVING. The
     * new loader is kept in the field so onDestroy can see that a save is running.
     */
    private void savePlaylist(Playlist playlist, String filename) {
        boolean saved = false;
        if (playlist != null &&
                filename != null && !"".equals(filename)) {
            // Set again here because the EXPAND path arrives with status EXPANDED.
            setStatus(PlaylistStatus.SAVING);
            loader = new Playlist.PlaylistLoader(playlist);
            if (loader != null) {
                try {
                    loader.save(this, filename);
                    // saved becomes true only when save returns without throwing.
                    saved = true;
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        if (saved) {
            setStatus(PlaylistStatus.SAVED);
            broadcastPlaylistSaved(filename);
        } else {
            setStatus(PlaylistStatus.ERROR_SAVING);
            // The filename, possibly null, is passed on; broadcastError leaves it out when it is
            // null.
            broadcastError(filename, null);
        }
    }

    /**
     * The field and the preferences change together. The field feeds the broadcast extras; the
     * preferences serve the static is... queries from other components.
     */
    private void setStatus(PlaylistStatus s) {
        status = s;
        writeStatus("STATUS", s);
    }

    private void broadcastPlaylistSaved(String filename) {
        Intent i = new Intent();
        // The saved broadcast carries only the filename, with no status extra.
        i.setAction(INTENT_ACTION_BROADCAST_PLAYLIST_SAVED);
        i.addCategory(Intent.CATEGORY_DEFAULT);
        i.putExtra(EXTRA_FILENAME, filename);
        broadcastManager.sendBroadcast(i);
    }

    /**
     * The status extra comes from the field, so setStatus must be called before this.
     */
    private void broadcastError(String filename, String playlistId) {
        Intent i = new Intent();
        i.setAction(INTENT_ACTION_BROADCAST_ERROR);
        i.addCategory(Intent.CATEGORY_DEFAULT);
        i.putExtra(EXTRA_STATUS, status.name());
        // Null arguments are left out of the intent rather than stored as null extras.
        if (filename != null) {
            i.putExtra(EXTRA_FILENAME, filename);
        }
        if (playlistId != null) {
            i.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        }
        broadcastManager.sendBroadcast(i);
    }

    private void writeStatus(String key, PlaylistStatus value) {
        // The preferences file is private to the app, and only the one key passed in is written.
        SharedPreferences prefs = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString(key, value.name());
                // commit writes synchronously, so readStatus already sees the value when setStatus
                // returns.
                editor.commit();
            }
        }
    }

}
