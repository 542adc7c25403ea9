/*
 * Runs playlist load, expand and save jobs on an IntentService worker thread and reports each
 * outcome through local broadcasts. Callers start it with an action intent, and onHandleIntent
 * dispatches on that action: LOAD goes through loadPlaylist, EXPAND builds a new playlist from
 * string-array resources and may chain into savePlaylist, and SAVE writes the current playlist.
 * Each step's status is kept in a field and is also committed to shared preferences, so static
 * helpers such as isLoading can read it without a service instance. The loaded or expanded
 * playlist lives in a static field shared with callers. A CANCEL intent is acted on in
 * onStartCommand, which flags the loader and expander that the worker thread checks.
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

public class Audioplayer_1594556282_468c016c31_PlaylistManager extends IntentService {
    static final String PREFIX = "com.example.murottal.Audioplayer_1594556282_468c016c31.PlaylistManager.";
    /**
     * Extra keys use their own prefix, shared by intents sent to the service and by the broadcasts
     * it sends back.
     */
    static final String EXTRA_PREFIX = "com.example.murottal.PlaylistManager.extra.";
    static final String ACTION_LOAD = PREFIX + "action.LOAD";
    static final String ACTION_EXPAND = PREFIX + "action.EXPAND";
    static final String ACTION_SAVE = PREFIX + "action.SAVE";
    static final String ACTION_CANCEL = PREFIX + "action.CANCEL";

    static final String EXTRA_FILENAME = EXTRA_PREFIX + "FILENAME";
    static final String EXTRA_STATUS = EXTRA_PREFIX + "STATUS";
    static final String EXTRA_PLAYLIST_ID = EXTRA_PREFIX + "PLAYLIST_ID";
    static final String EXTRA_DESCRIPTIONS_RES_ID = EXTRA_PREFIX + "DESCRIPTIONS_RES_ID";
    static final String EXTRA_TITLES_RES_ID = EXTRA_PREFIX + "TITLES_RES_ID";
    static final String EXTRA_FILES_RES_ID = EXTRA_PREFIX + "FILES_RES_ID";
    static final String EXTRA_TRACK_TYPES_RES_ID = EXTRA_PREFIX + "TRACK_TYPES_RES_ID";
    static final String EXTRA_SAVE_AFTER_EXPANDING = EXTRA_PREFIX + "SAVE_AFTER_EXPANDING";
    static final String EXTRA_MAX_AGE_MILLISECS = EXTRA_PREFIX + "MAX_AGE_MILLISECS";

    /**
     * Outcome broadcasts go out through LocalBroadcastManager, so only receivers in this process
     * get them.
     */
    static final String BROADCAST_ERROR = PREFIX + "broadcast.ERROR";
    static final String BROADCAST_PLAYLIST_LOADED = PREFIX + "broadcast.PLAYLIST_LOADED";
    static final String BROADCAST_PLAYLIST_SAVED = PREFIX + "broadcast.PLAYLIST_SAVED";
    static final String BROADCAST_PLAYLIST_NOT_LOADED = PREFIX + "broadcast.PLAYLIST_NOT_LOADED";
    static final String BROADCAST_PLAYLIST_EXPANDED = PREFIX + "broadcast.PLAYLIST_EXPANDED";
    /**
     * Name of the private preferences file whose STATUS key holds the last PlaylistStatus name,
     * written by setStatus and read by readStatus.
     */
    static final String SHARED_PREFS = "com.example.murottal.Audioplayer_1594556282_468c016c31.PlaylistManager";
    static final String SHARED_PREFS_STATUS = "STATUS";
    private LocalBroadcastManager broadcaster;
    /**
     * Static so it outlives service instances: it is set after a successful load or expand, and
     * EXPAND and SAVE read it as their input.
     */
    private static Playlist currentPlaylist;
    /**
     * These three fields are volatile because onStartCommand and onDestroy run on the main thread
     * while onHandleIntent, which writes them, runs on the worker thread.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    private volatile Playlist.PlaylistLoader playlistFile;
    private volatile Playlist.PlaylistExpander expander;

    /**
     * Set by a CANCEL intent in onStartCommand; the worker checks it after loading and before
     * expanding.
     */
    private volatile boolean cancelled;

    public Audioplayer_1594556282_468c016c31_PlaylistManager() {
        // The name passed to IntentService labels its worker thread.
        super(Audioplayer_1594556282_468c016c31_PlaylistManager.class.getSimpleName());
    }

    public static String getPrefix() {
        return PREFIX;
    }

    /**
     * A max age of 0 turns off the staleness check in loadPlaylist, so a file of any age is
     * accepted; an intent that lacks the extra gets the 24 hour default instead.
     */
    static Intent createLoadIntent(Context context, String filename) {
        Intent intent = new Intent(ACTION_LOAD, null,
                context, Audioplayer_1594556282_468c016c31_PlaylistManager.class);
        intent.putExtra(EXTRA_FILENAME, filename);
        intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
        return intent;
    }

    /**
     * Returns null when the file is missing, unreadable, stale, cancelled or failed. When it is
     * cancelled, the status is left at what the caller set, LOADING; when it failed, it is
     * ERROR_LOADING.
     */
    private Playlist loadPlaylist(String filename, long maxAge) {
        Playlist result = null;
        playlistFile = new Playlist.PlaylistLoader();


        if (playlistFile != null) {
            try {
                // The time is taken before the load, so the age is measured against the moment the
                // load began.
                long now = System.currentTimeMillis();
                playlistFile.load(this,filename);
                if (playlistFile.hasFailed()) setStatus(PlaylistStatus.ERROR_LOADING);
                if (playlistFile.isCancelled() || playlistFile.hasFailed()) return null;
                long age = now - playlistFile.timestamp;
                // A maxAge of zero or less accepts any age. With maxAge 86,400,000 ms, a file
                // stamped 90,000,000 ms before now is STALE, and a timestamp after now gives a
                // negative age, which is also STALE.
                if (maxAge > 0 && (age < 0 || age > maxAge)) {
                    setStatus(PlaylistStatus.STALE);
                } else {
                    result = playlistFile.buildPlaylist(this);
                    setStatus(PlaylistStatus.FRESH);
                    // AudioService is told about the new playlist before onHandleIntent broadcasts
                    // it.
                    AudioService.onPlaylistLoaded(result);
                }
            } catch (FileNotFoundException e) {
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return result;
    }

    /**
     * Reads the status persisted by setStatus and returns UNKNOWN when none is stored; it needs
     * only a context, so other components can poll progress.
     */
    static PlaylistStatus readStatus(ContextWrapper context) {
        PlaylistStatus result = PlaylistStatus.UNKNOWN;
        SharedPreferences settings = context.getSharedPreferences(SHARED_PREFS, MODE_PRIVATE);
        if (settings != null) {
            if (settings.contains(SHARED_PREFS_STATUS)) {
                result = PlaylistStatus.valueOf(settings.getString(SHARED_PREFS_STATUS, PlaylistStatus.UNKNOWN.name()));
            }
        }
        return result;
    }

    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    static void setCurrentPlaylist(Playlist value) {
        currentPlaylist = value;
    }

    static boolean isExpanding(ContextWrapper context) {
        return readStatus(context) == PlaylistStatus.EXPANDING;
    }

    /**
     * EXPANDING counts as both loading and saving, since an expand run can go on to save.
     */
    static boolean isLoading(ContextWrapper context) {
        PlaylistStatus status = readStatus(context);
        return (status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING);
    }

    static boolean isSaving(ContextWrapper context) {
        PlaylistStatus status = readStatus(context);
        return (status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING);
    }

    /**
     * Needs a non-null playlist and a non-empty filename. Otherwise, or when the write throws
     * IOException, the status ends at ERROR_SAVING and an error broadcast carries the filename. On
     * success the status is SAVED and a saved broadcast follows.
     */
    private void savePlaylist(Playlist pl, String filename) {
        // SAVE playlist
        if (pl != null && filename != null && !"".equals(filename)) {
            setStatus(PlaylistStatus.SAVING);
            playlistFile = new Playlist.PlaylistLoader(pl);
            if (playlistFile == null) {
                return;
            }
            try {
                playlistFile.save(this,filename);
                setStatus(PlaylistStatus.SAVED);
                sendPlaylistSaved(filename);
                return;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        setStatus(PlaylistStatus.ERROR_SAVING);
        sendError(filename, null);
    }

    /**
     * The field is set first and then committed to preferences; sendError reads the field, so each
     * error path calls this before sending.
     */
    private void setStatus(PlaylistStatus value) {
        status = value;
        storeStatus(SHARED_PREFS_STATUS, value);
    }

    private void sendPlaylistSaved(String filename) {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_PLAYLIST_SAVED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_FILENAME, filename);
        broadcaster.sendBroadcast(intent);
    }

    private void storeStatus(String key, PlaylistStatus value) {
        SharedPreferences settings = getSharedPreferences(SHARED_PREFS, MODE_PRIVATE);
        if (settings != null) {
            SharedPreferences.Editor editor = settings.edit();
            if (editor != null) {
                editor.putString(key, value.name());
                // commit writes synchronously, so the stored status is persisted before the next
                // step or broadcast.
                editor.commit();
            }
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set here because onCreate runs before any intent is handled, and every send path uses
        // it.
        broadcaster = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy() {
        // A job whose status is SAVING is left to finish. Otherwise a read or write in progress is
        // marked CANCELLED, and a pending or running expander is cancelled.
        if (status != PlaylistStatus.SAVING) {
            if (playlistFile != null && (playlistFile.isReading() || playlistFile.isWriting())) {
                playlistFile.state = Playlist.PlaylistLoader.State.CANCELLED;
            }
        }
        if (expander != null && (expander.isPending() || expander.isRunning())) {
            expander.cancel();
        }
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // Intents arrive here one at a time on the worker thread, in the order they were started.
        if (intent == null) {
            return;
        }
        final String action = intent.getAction();

        if (ACTION_LOAD.equals(action)) {
            setStatus(PlaylistStatus.LOADING);
            String filename = intent.getStringExtra(EXTRA_FILENAME);
            // Without the extra, files older than 24 hours (86,400,000 ms) are treated as stale.
            long maxAge = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 24 * 3600 * 1000L);
            Playlist pl = null;
            if (filename != null && !"".equals(filename)) {
                pl = loadPlaylist(filename, maxAge);
            } else {
                setStatus(PlaylistStatus.ERROR_LOADING);
                sendError(filename, null);
                return;
            }
            // Cancellation wins over any load result: a set flag, a cancelled loader or a
            // cancelled expander is reported as CANCELLED_LOADING through the error broadcast.
            if (cancelled || (playlistFile != null && playlistFile.isCancelled())
                    || (expander != null && expander.isCancelled())
                    ) {
                setStatus(PlaylistStatus.CANCELLED_LOADING);
                sendError(filename, null);
                return;
            }
            // The not-loaded broadcast carries the status that says why: STALE, NOT_FOUND
            // or ERROR_LOADING, the last also when the loader failed.
            if (pl == null) {
                Intent notloadedintent = new Intent();
                notloadedintent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
                notloadedintent.addCategory(Intent.CATEGORY_DEFAULT);
                notloadedintent.putExtra(EXTRA_STATUS, status.name());
                notloadedintent.putExtra(EXTRA_FILENAME, filename);
                broadcaster.sendBroadcast(notloadedintent);
                return;
            }

            if (pl != null) {
                Intent broadcast = new Intent();
                broadcast.setAction(BROADCAST_PLAYLIST_LOADED);
                broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                // The static current playlist is replaced before the broadcast, so receivers can
                // read it through getCurrentPlaylist.
                setCurrentPlaylist(pl);
                broadcast.putExtra(EXTRA_FILENAME, filename);
                broadcast.putExtra(EXTRA_PLAYLIST_ID, pl.id);
                broadcaster.sendBroadcast(broadcast);
            }
        } else if (ACTION_EXPAND.equals(action)) {
            setStatus(PlaylistStatus.EXPANDING);
            Playlist pl = getCurrentPlaylist();
            String playlistId;
            Playlist expanded = null;
            if (pl != null) {
                playlistId = pl.id;
                // Each resource id defaults to 0 when its extra is absent.
                final int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                final int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                final int fileNamesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                final int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                // Saving after expansion needs the extra set to true and a filename that is not
                // the empty string.
                final boolean saveAfterExpanding = (!"".equals(filename)) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING,false);
                if (cancelled) {
                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    sendError(null, pl.id);
                    return;
                } else if (pl != null) {
                    Resources resources = getResources();
                    if (resources != null) {
                        expander = new Playlist.PlaylistExpander(pl.id, pl.name);
                        if (expander != null) {
                            final String[] titles = resources.getStringArray(titlesResId);
                            final String[] descriptions = resources.getStringArray(descriptionsResId);
                            final String[] fileNames = resources.getStringArray(fileNamesResId);
                            final String[] trackTypes = resources.getStringArray(trackTypesResId);
                            // The expanded playlist keeps the source playlist's id, name, base
                            // path and format resources; only the tracks come from the four string
                            // arrays.
                            expander.basePath = pl.basePath;
                            expander.rFormatResId = pl.rFormatResId;
                            expander.formatResId = pl.formatResId;
                            expander.descriptionResId = pl.descriptionResId;
                            expanded = expander.setTracks(fileNames, titles, descriptions, trackTypes).build();
                        }
                    }
                }
                // A cancel that lands during build is reported as CANCELLED_EXPANDING, and nothing
                // is stored or broadcast.
                if (expander != null && expander.isCancelled()) {
                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    sendError(null, pl.id);
                    return;
                }
                // On success AudioService is told first, then the new playlist replaces the
                // current one and is broadcast; a chained save then moves the status on to SAVED
                // or ERROR_SAVING.
                if (expanded != null) {
                    setStatus(PlaylistStatus.EXPANDED);
                    AudioService.onPlaylistExpanded(expanded);
                    if (expanded != null) {
                        Intent broadcast = new Intent();
                        broadcast.setAction(BROADCAST_PLAYLIST_EXPANDED);
                        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                        setCurrentPlaylist(expanded);
                        broadcast.putExtra(EXTRA_PLAYLIST_ID, expanded.id);
                        broadcaster.sendBroadcast(broadcast);
                    }
                    // save the expanded playlist
                    if ( saveAfterExpanding ) {
                        savePlaylist(expanded, filename);
                    }
                } else {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    sendError(null, playlistId);
                }
            } else {
                // With no current playlist to expand, the error carries neither a filename nor an
                // id.
                setStatus(PlaylistStatus.ERROR_EXPANDING);
                sendError(null, null);
            }
        } else if (ACTION_SAVE.equals(action)) {
            // SAVE writes whatever getCurrentPlaylist holds; when it holds nothing, savePlaylist
            // reports ERROR_SAVING.
            setStatus(PlaylistStatus.SAVING);
            savePlaylist(getCurrentPlaylist(), intent.getStringExtra(EXTRA_FILENAME));
        } else if (ACTION_CANCEL.equals(action)) {
            // cancellation is handled in onStartCommand
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // This runs on the main thread as soon as an intent is started, so a CANCEL reaches the
        // job the worker is running instead of waiting in the queue. stopSelf leads on to
        // onDestroy. The cancel intent is still queued by super and does nothing in
        // onHandleIntent.
        if (intent != null && ACTION_CANCEL.equals(intent.getAction())) {
            cancelled = true;
            if (playlistFile != null) {
                playlistFile.state = Playlist.PlaylistLoader.State.CANCELLED;
            }
            if (expander != null) {
                expander.cancel();
            }
            this.stopSelf();
        }
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * The status comes from the field, and the filename and id are added only when non-null, so
     * receivers must allow either to be absent.
     */
    private void sendError(String filename, String playlistId) {
        Intent broadcast = new Intent();
        broadcast.setAction(BROADCAST_ERROR);
        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
        broadcast.putExtra(EXTRA_STATUS, status.name());
        if (filename != null) {
            broadcast.putExtra(EXTRA_FILENAME, filename);
        }
        if (playlistId != null) {
            broadcast.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        }
        broadcaster.sendBroadcast(broadcast);
    }
}
