/*
 * Runs playlist load, expand and save requests one at a time on an IntentService worker thread,
 * each chosen by the action of the intent that started the service. Every step records a
 * PlaylistStatus both in a field and in shared preferences, so the static readStatus helpers can
 * answer from outside the service. Each outcome is sent as a local broadcast that carries a file
 * name, a playlist id or a status name. The static currentPlaylist is shared by all requests: LOAD
 * and EXPAND replace it on success, and EXPAND and SAVE read it, so one of them needs a prior LOAD
 * or setCurrentPlaylist. A CANCEL intent is handled at once in onStartCommand, which sets volatile
 * flags that the worker checks after its long steps.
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

public class Audioplayer_1594554095_398014e380_PlaylistManager extends IntentService {
    private static final String PACKAGE_NAME = "com.example.murottal.Audioplayer_1594554095_398014e380";
    private static final String PREFERENCES_NAME = (PACKAGE_NAME + ".PlaylistManager");
    /**
     * Request actions use the ".action." sub-prefix and broadcast actions use ".broadcast.", so a
     * receiver filtering on one set never matches the other.
     */
    private static final String PLAYLIST_ACTION_PREFIX = (PACKAGE_NAME + ".PlaylistManager.");
    /**
     * Extra keys are built from this prefix and action names from PLAYLIST_ACTION_PREFIX, so
     * senders and receivers must build their strings from the matching constant.
     */
    private static final String EXTRA_PREFIX = "com.example.murottal.PlaylistManager.";
    private static final String ACTION_BROADCAST_PREFIX = (PLAYLIST_ACTION_PREFIX + "broadcast.");
    private static final String ACTION_BROADCAST_PLAYLIST_LOADED = (ACTION_BROADCAST_PREFIX + "PLAYLIST_LOADED");
    private static final String ACTION_BROADCAST_PLAYLIST_EXPANDED = (ACTION_BROADCAST_PREFIX + "PLAYLIST_EXPANDED");
    private static final String ACTION_BROADCAST_PLAYLIST_SAVED = (ACTION_BROADCAST_PREFIX + "PLAYLIST_SAVED");
    private static final String ACTION_BROADCAST_PLAYLIST_NOT_LOADED = (ACTION_BROADCAST_PREFIX + "PLAYLIST_NOT_LOADED");
    private static final String ACTION_BROADCAST_ERROR = (ACTION_BROADCAST_PREFIX + "ERROR");
    private static final String ACTION_LOAD_PLAYLIST = (PLAYLIST_ACTION_PREFIX + "action.LOAD");
    private static final String ACTION_EXPAND_PLAYLIST = (PLAYLIST_ACTION_PREFIX + "action.EXPAND");
    private static final String ACTION_SAVE_PLAYLIST = (PLAYLIST_ACTION_PREFIX + "action.SAVE");
    private static final String ACTION_CANCEL = (PLAYLIST_ACTION_PREFIX + "action.CANCEL");
    private static final String EXTRA_FILENAME = (EXTRA_PREFIX + "extra.FILENAME");
    private static final String EXTRA_TRACK_TYPES_RES_ID = (EXTRA_PREFIX + "extra.TRACK_TYPES_RES_ID");
    private static final String EXTRA_DESCRIPTIONS_RES_ID = (EXTRA_PREFIX + "extra.DESCRIPTIONS_RES_ID");
    private static final String EXTRA_TITLES_RES_ID = (EXTRA_PREFIX + "extra.TITLES_RES_ID");
    private static final String EXTRA_FILES_RES_ID = (EXTRA_PREFIX + "extra.FILES_RES_ID");
    private static final String EXTRA_SAVE_AFTER_EXPANDING = (EXTRA_PREFIX + "extra.SAVE_AFTER_EXPANDING");
    private static final String EXTRA_MAX_AGE_IN_MILLISECS = (EXTRA_PREFIX + "extra.MAX_AGE_MILLISECS");
    private static final String EXTRA_STATUS = (EXTRA_PREFIX + "extra.STATUS");
    private static final String EXTRA_PLAYLIST_ID = (EXTRA_PREFIX + "extra.PLAYLIST_ID");
    /**
     * The one preferences key, holding the status as its enum name.
     */
    private static final String STATUS_KEY = "STATUS";
    /**
     * 24 × 60 × 60 × 1000 = 86,400,000; the max age used when a LOAD intent has no max-age extra.
     */
    private static final long ONE_DAY_IN_MILLISECS = 86400000;
    /**
     * Static, so a playlist loaded by one service instance is still there for a later EXPAND or
     * SAVE in the same process.
     */
    private static Playlist currentPlaylist;
    /**
     * Volatile because the worker writes it while onDestroy reads it on the main thread.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    private LocalBroadcastManager broadcaster;
    /**
     * Kept in a field, not a local, so the main thread can mark an in-progress load as cancelled.
     */
    private volatile Playlist.PlaylistLoader playlistStore;
    private volatile Playlist.PlaylistExpander expander;
    /**
     * Set on CANCEL and not cleared anywhere in this class, so later LOAD or EXPAND requests on
     * the same instance also report cancellation.
     */
    private volatile boolean cancelled;

    public Audioplayer_1594554095_398014e380_PlaylistManager() {
        // The name given to the IntentService worker thread.
        super("Audioplayer_1594554095_398014e380_PlaylistManager");
    }

    static Intent createLoadIntent(Context context, String sourceFileName) {
        Intent i = new Intent(ACTION_LOAD_PLAYLIST, null, context, Audioplayer_1594554095_398014e380_PlaylistManager.class);
        i.putExtra(EXTRA_FILENAME, sourceFileName);
        // A max age of 0 lets loadPlaylist accept a stored playlist of any age.
        i.putExtra(EXTRA_MAX_AGE_IN_MILLISECS, 0L);
        return i;
    }

    /**
     * Returns null unless the load finished uncancelled, did not fail, and passed the age check. A
     * cancelled load leaves the status unchanged, for example still LOADING; a failed one sets
     * ERROR_LOADING.
     */
    private Playlist loadPlaylist(String sourceFileName, long maxAgeMillisecs) {
        Playlist playlist = null;
        playlistStore = new Playlist.PlaylistLoader();
        if (playlistStore != null) {
            try {
                // The time is taken before the load, so age counts from the start of the request.
                long now = System.currentTimeMillis();
                playlistStore.load(this, sourceFileName);
                if (!playlistStore.isCancelled() && !playlistStore.hasFailed()) {
                    // Example: timestamp 1,000 and now 90,000,000 give an age of 89,999,000; with
                    // the one-day limit of 86,400,000 that is STALE. A timestamp later than now
                    // gives a negative age, which is also STALE when a limit applies.
                    long age = now - playlistStore.timestamp;
                    // A max age of zero or less accepts a playlist of any age.
                    if (maxAgeMillisecs <= 0 || (age >= 0L && age <= maxAgeMillisecs)) {
                        playlist = playlistStore.buildPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                        // AudioService hears of the playlist before onHandleIntent makes it the
                        // current one.
                        AudioService.onPlaylistLoaded(playlist);
                    } else {
                        setStatus(PlaylistStatus.STALE);
                    }
                } else if (playlistStore.hasFailed()) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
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
     * Reads the persisted status and returns UNKNOWN when the key is absent. The stored string
     * must be a PlaylistStatus constant name, which valueOf requires.
     */
    static PlaylistStatus readStatus(ContextWrapper context) {
        PlaylistStatus status;
        status = PlaylistStatus.UNKNOWN;
        SharedPreferences settings = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
        if (settings != null && settings.contains(STATUS_KEY)) {
            status = PlaylistStatus.valueOf(settings.getString(STATUS_KEY, PlaylistStatus.UNKNOWN.name()));
        }
        return status;
    }

    public static String getActionPrefix() {
        return PLAYLIST_ACTION_PREFIX;
    }

    /**
     * Lets a caller supply the playlist for EXPAND or SAVE without running a LOAD.
     */
    static void setCurrentPlaylist(Playlist currentPlaylist) {
        Audioplayer_1594554095_398014e380_PlaylistManager.currentPlaylist = currentPlaylist;
    }

    private void savePlaylist(Playlist playlistToSave, String destinationFileName) {
        // A null or empty name also triggers the error broadcast, with no file-name extra when the
        // name is null.
        if ((playlistToSave == null) || (destinationFileName == null) || ("".equals(destinationFileName))) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(destinationFileName, null);
            return;
        }
        setStatus(PlaylistStatus.SAVING);
        // Stored in the shared field, but onDestroy skips cancelling it while status is SAVING.
        playlistStore = new Playlist.PlaylistLoader(playlistToSave);
        if (playlistStore == null) {
            return;
        }
        try {
            playlistStore.save(this, destinationFileName);
            setStatus(PlaylistStatus.SAVED);
            broadcastPlaylistSaved(destinationFileName);
            return;
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Reached only after an IOException, because the success path returns.
        setStatus(PlaylistStatus.ERROR_SAVING);
        broadcastError(destinationFileName, null);
    }

    private void setStatus(final PlaylistStatus status) {
        this.status = status;
        // The field changes first, then the preferences, so the broadcast helpers and readStatus
        // agree once this returns.
        saveStatus(STATUS_KEY, status);
    }

    private void broadcastPlaylistSaved(String fileName) {
        Intent intent = new Intent();
        intent.setAction(ACTION_BROADCAST_PLAYLIST_SAVED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_FILENAME, fileName);
        broadcaster.sendBroadcast(intent);
    }

    private void saveStatus(final String key, final PlaylistStatus status) {
        SharedPreferences prefs = getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString(key, status.name());
                // commit() writes synchronously, which blocks the worker thread, not the UI, so
                // readStatus sees the new value at once.
                editor.commit();
            }
        }
    }

    private void broadcastError(String filename, String playlistId) {
        Intent intent = new Intent();
        intent.setAction(ACTION_BROADCAST_ERROR);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        // The status name tells receivers which failure or cancellation happened; the file name
        // and playlist id are attached only when non-null.
        intent.putExtra(EXTRA_STATUS, status.name());
        if (filename != null) {
            intent.putExtra(EXTRA_FILENAME, filename);
        }
        if (playlistId != null) {
            intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        }
        broadcaster.sendBroadcast(intent);
    }

    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    static boolean isExpanding(ContextWrapper context) {
        // These checks read preferences, not the field, so they reflect the last status written by
        // any instance. A status such as LOADING stays there until the next setStatus.
        return readStatus(context) == PlaylistStatus.EXPANDING;
    }

    static boolean isLoadingOrExpanding(ContextWrapper context) {
        final PlaylistStatus playlistStatus = readStatus(context);
        return (playlistStatus == PlaylistStatus.LOADING) || (playlistStatus == PlaylistStatus.EXPANDING);
    }

    static boolean isSavingOrExpanding(ContextWrapper context) {
        final PlaylistStatus playlistStatus = readStatus(context);
        return (playlistStatus == PlaylistStatus.SAVING) || (playlistStatus == PlaylistStatus.EXPANDING);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Every broadcast helper uses this, so they need onCreate to have run.
        broadcaster = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy() {
        // Reads and writes in progress are marked cancelled unless a save is running, so a save
        // can finish while the service shuts down.
        if ((status != PlaylistStatus.SAVING) && (playlistStore != null)
                && (playlistStore.isReading() || playlistStore.isWriting())) {
            playlistStore.state = Playlist.PlaylistLoader.State.CANCELLED;
        }
        if ((expander != null) && (expander.isPending() || expander.isRunning())) {
            expander.cancel();
        }
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_LOAD_PLAYLIST.equals(action)) {
                // LOADING is written before the file name is checked, so a missing name goes
                // LOADING then ERROR_LOADING.
                setStatus(PlaylistStatus.LOADING);
                final String sourceFileName = intent.getStringExtra(EXTRA_FILENAME);
                final long maxAge = intent.getLongExtra(EXTRA_MAX_AGE_IN_MILLISECS, ONE_DAY_IN_MILLISECS);
                if (sourceFileName != null && !"".equals(sourceFileName)) {
                    Playlist loadedPlaylist = loadPlaylist(sourceFileName, maxAge);
                    // Checked after the load returns. This catches a CANCEL flag, a loader marked
                    // cancelled, or an expander cancelled earlier on this instance.
                    if (cancelled || (playlistStore != null && playlistStore.isCancelled())
                            || (expander != null && expander.isCancelled())) {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(sourceFileName, null);
                        return;
                    } else if (loadedPlaylist == null) {
                        Intent resultIntent = new Intent();
                        resultIntent.setAction(ACTION_BROADCAST_PLAYLIST_NOT_LOADED);
                        resultIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        resultIntent.putExtra(EXTRA_STATUS, this.status.name());
                        resultIntent.putExtra(EXTRA_FILENAME, sourceFileName);
                        broadcaster.sendBroadcast(resultIntent);
                        return;
                    } else {
                        if (loadedPlaylist != null) {
                            Intent resultIntent = new Intent();
                            resultIntent.setAction(ACTION_BROADCAST_PLAYLIST_LOADED);
                            resultIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            // The shared playlist is replaced only on a successful load.
                            currentPlaylist = loadedPlaylist;
                            resultIntent.putExtra(EXTRA_FILENAME, sourceFileName);
                            resultIntent.putExtra(EXTRA_PLAYLIST_ID, loadedPlaylist.id);
                            broadcaster.sendBroadcast(resultIntent);
                        }
                        return;
                    }
                }
                // Reached only when the file name is null or empty.
                setStatus(PlaylistStatus.ERROR_LOADING);
                broadcastError(sourceFileName, null);
                return;
            } else if (ACTION_EXPAND_PLAYLIST.equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);
                // Copied into a local so a concurrent setCurrentPlaylist can't change the source
                // halfway through.
                final Playlist playlist = currentPlaylist;
                if (playlist != null) {
                    final String playlistId = playlist.id;
                    // The four resource ids default to 0, which getStringArray does not accept, so
                    // an EXPAND intent must carry all four.
                    final int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                    final int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                    final int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                    final int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                    final String saveAs = intent.getStringExtra(EXTRA_FILENAME);
                    // Saving needs the flag and a name that isn't empty. A null name passes this
                    // test, and savePlaylist then records ERROR_SAVING.
                    final boolean saveAfterExpanding = (!"".equals(saveAs) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false));
                    Playlist expandedPlaylist = null;
                    if (cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlist.id);
                        return;
                    } else if (playlist != null) {
                        final Resources resources = this.getResources();
                        if (resources != null) {
                            // Assigned to the field before the slow work so onStartCommand or
                            // onDestroy can cancel it.
                            expander = new Playlist.PlaylistExpander(playlist.id, playlist.name);
                            if (expander != null) {
                                final String[] audioFileNames = resources.getStringArray(filesResId);
                                final String[] titles = resources.getStringArray(titlesResId);
                                final String[] descriptions = resources.getStringArray(descriptionsResId);
                                final String[] trackTypes = resources.getStringArray(trackTypesResId);
                                // Base path and format resource ids are copied from the source
                                // playlist onto the expander before build.
                                expander.basePath = playlist.basePath;
                                expander.rFormatResId = playlist.rFormatResId;
                                expander.formatResId = playlist.formatResId;
                                expander.descriptionResId = playlist.descriptionResId;
                                expandedPlaylist = expander.setTracks(audioFileNames,
                                        titles, descriptions, trackTypes).build();
                            }
                        }
                    }
                    // Cancellation is checked before the result, so a cancelled expander reports
                    // CANCELLED_EXPANDING even if build returned a playlist.
                    if (expander != null && expander.isCancelled()) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlist.id);
                    } else if (expandedPlaylist != null) {
                        setStatus(PlaylistStatus.EXPANDED);
                        AudioService.onPlaylistExpanded(expandedPlaylist);
                        if (expandedPlaylist != null) {
                            Intent resultIntent = new Intent();
                            resultIntent.setAction(ACTION_BROADCAST_PLAYLIST_EXPANDED);
                            resultIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            currentPlaylist = expandedPlaylist;
                            resultIntent.putExtra(EXTRA_PLAYLIST_ID, expandedPlaylist.id);
                            broadcaster.sendBroadcast(resultIntent);
                        }
                        // The save runs inside the same request after the EXPANDED broadcast,
                        // moving the status on to SAVING and then SAVED or ERROR_SAVING.
                        if (saveAfterExpanding) {
                            savePlaylist(expandedPlaylist, saveAs);
                        }
                    } else {
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, playlistId);
                    }
                    return;
                } else {
                    // No current playlist, so there is no playlist id for the broadcast.
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                    return;
                }
            } else if (ACTION_SAVE_PLAYLIST.equals(action)) {
                // savePlaylist sets SAVING again, or ERROR_SAVING if its checks fail.
                setStatus(PlaylistStatus.SAVING);
                savePlaylist(currentPlaylist, intent.getStringExtra(EXTRA_FILENAME));
                return;
            } else {
                // By now onStartCommand has already handled the cancel, so the queued CANCEL
                // intent does nothing here.
                if (ACTION_CANCEL.equals(action)) {
                    return;
                }
            }
        }
    }

    @Override
    public int onStartCommand(Intent intent, final int flags,
                              final int startId) {
        // Cancel requests are handled here so they don't wait behind the queued work.
        if (intent != null && ACTION_CANCEL.equals(intent.getAction())) {
            // This runs on the main thread while the worker may be mid-request; the flags are
            // volatile so the worker sees them after its current step.
            cancelled = true;
            if (playlistStore != null) {
                playlistStore.state = Playlist.PlaylistLoader.State.CANCELLED;
            }
            if (expander != null) {
                expander.cancel();
            }
            // Stopping the service leads to onDestroy, which cancels the loader or expander again
            // if either is still busy.
            stopSelf();
        }
        // The CANCEL intent is still passed to the superclass and queued, which is why
        // onHandleIntent treats it as a no-op.
        return super.onStartCommand(intent, flags, startId);
    }
}
