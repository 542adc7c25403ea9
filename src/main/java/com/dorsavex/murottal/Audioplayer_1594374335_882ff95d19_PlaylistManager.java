/*
 * Runs playlist work on a background worker: it loads a playlist from a file, expands the current
 * playlist with track lists taken from string-array resources, and saves a playlist to a file,
 * handling one queued intent at a time. Each outcome is written as a PlaylistStatus to a volatile
 * field and to private shared preferences, so the static status helpers can read it from other
 * components, and is then announced by a local broadcast. The last playlist loaded or expanded is
 * kept in a static field, and save and expand requests work from it, so one of those must have
 * succeeded, or setLoadedPlaylist been called, first. Cancel requests are caught in onStartCommand
 * on the main thread, where they set a flag and mark the current loader or expander cancelled
 * while the worker is still busy.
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
 * An {@link android.app.IntentService} subclass for handling asynchronous task requests in
 * a service on a separate handler thread.
 * <p/>
 */
public class Audioplayer_1594374335_882ff95d19_PlaylistManager extends IntentService
{
    /**
     * Actions that onHandleIntent dispatches on; CANCEL is instead acted on at once in
     * onStartCommand.
     */
    public static final String ACTION_LOAD   = "com.sampledev.murottal.Audioplayer_1594374335_882ff95d19.PlaylistManager.action.LOAD";
    public static final String ACTION_CANCEL = "com.sampledev.murottal.Audioplayer_1594374335_882ff95d19.PlaylistManager.action.CANCEL";
    public static final String ACTION_SAVE   = "com.sampledev.murottal.Audioplayer_1594374335_882ff95d19.PlaylistManager.action.SAVE";
    public static final String ACTION_EXPAND = "com.sampledev.murottal.Audioplayer_1594374335_882ff95d19.PlaylistManager.action.EXPAND";

    /**
     * Actions of the local broadcasts sent when a request ends; NOT_LOADED and ERROR also carry
     * EXTRA_STATUS with the status name.
     */
    public static final String BROADCAST_PLAYLIST_LOADED     = "com.sampledev.murottal.Audioplayer_1594374335_882ff95d19.PlaylistManager.broadcast.PLAYLIST_LOADED";
    public static final String BROADCAST_PLAYLIST_NOT_LOADED = "com.sampledev.murottal.Audioplayer_1594374335_882ff95d19.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
    public static final String BROADCAST_PLAYLIST_SAVED      = "com.sampledev.murottal.Audioplayer_1594374335_882ff95d19.PlaylistManager.broadcast.PLAYLIST_SAVED";
    public static final String BROADCAST_PLAYLIST_EXPANDED   = "com.sampledev.murottal.Audioplayer_1594374335_882ff95d19.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
    public static final String BROADCAST_ERROR               = "com.sampledev.murottal.Audioplayer_1594374335_882ff95d19.PlaylistManager.broadcast.ERROR";

    public static final String EXTRA_FILENAME    = "com.sampledev.murottal.PlaylistManager.extra.FILENAME";
    public static final String EXTRA_PLAYLIST_ID = "com.sampledev.murottal.PlaylistManager.extra.PLAYLIST_ID";

    public static final String EXTRA_STATUS = "com.sampledev.murottal.PlaylistManager.extra.STATUS";

    /**
     * Upper bound on the age of the stored playlist, measured from the loader's timestamp; zero or
     * less accepts any age, and when the extra is absent DEFAULT_MAX_AGE_MILLISECS applies.
     */
    public static final String EXTRA_MAX_AGE_MILLISECS = "com.sampledev.murottal.PlaylistManager.extra.MAX_AGE_MILLISECS";

    /**
     * Resource ids of the string arrays for an expand; they default to 0 when absent, so each must
     * be supplied with a real array id.
     */
    public static final String EXTRA_FILES_RES_ID        = "com.sampledev.murottal.PlaylistManager.extra.FILES_RES_ID";
    public static final String EXTRA_TITLES_RES_ID       = "com.sampledev.murottal.PlaylistManager.extra.TITLES_RES_ID";
    public static final String EXTRA_DESCRIPTIONS_RES_ID = "com.sampledev.murottal.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    public static final String EXTRA_TRACK_TYPES_RES_ID  = "com.sampledev.murottal.PlaylistManager.extra.TRACK_TYPES_RES_ID";

    /**
     * Asks the expand step to also write the expanded playlist to EXTRA_FILENAME; an empty
     * filename turns this off.
     */
    public static final String EXTRA_SAVE_AFTER_EXPANDING = "com.sampledev.murottal.PlaylistManager.extra.SAVE_AFTER_EXPANDING";

    /**
     * With its trailing dot dropped this is also the name of the shared preferences file that
     * holds the status; getPrefix hands out the dotted form.
     */
    private static final String PREFIX     = "com.sampledev.murottal.Audioplayer_1594374335_882ff95d19.PlaylistManager.";
    private static final String PREF_KEY_STATUS = "STATUS";

    /**
     * 86,400,000 ms; used only when a load intent carries no max-age extra.
     */
    private static final long DEFAULT_MAX_AGE_MILLISECS = 1000 * 60 * 60 * 24; // 24 hours
    /**
     * Shared across service instances and with callers through the static accessors; set on a
     * successful load or expand and read by the save and expand branches.
     */
    private static       Playlist    loadedPlaylist     = null;

    /**
     * Volatile because the worker thread writes it while onDestroy reads it on the main thread;
     * broadcasts report its name.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

    private LocalBroadcastManager broadcaster;
    /**
     * The loader or expander of the running request; volatile so a cancel on the main thread
     * reaches the object the worker is using. savePlaylist also puts its writer in loader.
     */
    private volatile Playlist.PlaylistLoader    loader;
    private volatile Playlist.PlaylistExpander  expander;
    /**
     * Set when a cancel request arrives and read by the load and expand branches of
     * onHandleIntent.
     */
    private volatile boolean           cancelled;

    public Audioplayer_1594374335_882ff95d19_PlaylistManager()
    {
        super("Audioplayer_1594374335_882ff95d19_PlaylistManager");
    }

    /**
     * These checks read the persisted status rather than a live instance, so they answer from the
     * last status written, even when no service is running.
     */
    static boolean isLoadingOrExpanding(ContextWrapper contextWrapper)
    {
        PlaylistStatus status = readStatus(contextWrapper);
        return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
    }

    static boolean isSavingOrExpanding(ContextWrapper contextWrapper)
    {
        PlaylistStatus status = readStatus(contextWrapper);
        return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
    }

    /**
     * Builds a load request with a max age of 0, which loadPlaylist treats as no age limit, so the
     * 24-hour default never applies to these intents.
     */
    static Intent createLoadIntent(Context context, String filename)
    {
        Intent intent = new Intent(ACTION_LOAD, null, context,
          Audioplayer_1594374335_882ff95d19_PlaylistManager.class);
        intent.putExtra(EXTRA_FILENAME, filename);
        intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
        return intent;
    }

    /**
     * Returns UNKNOWN when no status has been stored; a stored name is turned back into the enum
     * with valueOf, which throws IllegalArgumentException for a name that matches no constant.
     */
    static PlaylistStatus readStatus(ContextWrapper contextWrapper)
    {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        // Same preferences file that saveStatus writes: PREFIX without its final dot.
        SharedPreferences prefs = contextWrapper.getSharedPreferences(
          PREFIX.substring(0, PREFIX.length() - 1), Context.MODE_PRIVATE);
        if (prefs != null)
        {
            if (prefs.contains(PREF_KEY_STATUS))
            {
                String statusName = prefs.getString(PREF_KEY_STATUS,
                  PlaylistStatus.UNKNOWN.name());
                status = PlaylistStatus.valueOf(statusName);
            }
        }
        return status;
    }

    static boolean isExpanding(ContextWrapper contextWrapper)
    {
        PlaylistStatus status = readStatus(contextWrapper);
        return status == PlaylistStatus.EXPANDING;
    }

    /**
     * Accessors for the shared static playlist; setting it from outside gives a later expand or
     * save request a playlist to work on.
     */
    static Playlist getLoadedPlaylist()
    {
        return loadedPlaylist;
    }

    static void setLoadedPlaylist(Playlist playlist)
    {
        loadedPlaylist = playlist;
    }

    public static String getPrefix()
    {
        return PREFIX;
    }

    @Override
    public void onCreate()
    {
        super.onCreate();
        // Broadcasts go through LocalBroadcastManager, so only receivers registered in this app
        // process get them.
        broadcaster = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy()
    {
        // A loader is left alone while SAVING so a write in progress is not marked cancelled;
        // otherwise a loader still reading or writing is flagged CANCELLED, and a pending or
        // running expander is cancelled.
        if (status != PlaylistStatus.SAVING && loader != null)
        {
            if (loader.isReading() || loader.isWriting())
            {
                loader.state = Playlist.PlaylistLoader.State.CANCELLED;
            }
        }
        if (expander != null)
            if (expander.isPending() || expander.isRunning())
                expander.cancel();
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        // Runs on the main thread when the intent is delivered, before it is queued for the
        // worker, so a cancel takes effect while an earlier request is still being handled.
        if (intent != null)
        {
            final String action = intent.getAction();
            if (ACTION_CANCEL.equals(action))
            {
                cancelled = true;
                if (loader != null)
                {
                    loader.state = Playlist.PlaylistLoader.State.CANCELLED;
                }
                if (expander != null)
                {
                    expander.cancel();
                }
                // The stop is requested right away; the cancel intent is still passed on below and
                // queued, and onHandleIntent does nothing with it.
                stopSelf();
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    protected void onHandleIntent(Intent intent)
    {
        if (intent != null)
        {
            final String action = intent.getAction();
            if (ACTION_LOAD.equals(action))
            {
                // LOADING is stored before any check, so status readers see the load as started
                // even when the filename is then rejected.
                setStatus(PlaylistStatus.LOADING);
                String filename = intent.getStringExtra(EXTRA_FILENAME);
                long maxAgeMillisecs = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS,
                  DEFAULT_MAX_AGE_MILLISECS);
                // A null or empty filename reports ERROR_LOADING without creating a loader.
                if (filename == null || "".equals(filename))
                {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                }
                else
                {
                    Playlist loaded = loadPlaylist(filename, maxAgeMillisecs);
                    // A cancel wins over the load result: the outcome is CANCELLED_LOADING even
                    // when a playlist was built. The expander is checked too, as one may remain
                    // from an earlier expand on this instance.
                    if (cancelled || (loader != null && loader.isCancelled()) ||
                      (expander != null && expander.isCancelled()))
                    {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                    }
                    else if (loaded != null)
                    {
                        // Status stays FRESH as loadPlaylist left it; the broadcast also stores
                        // the playlist in loadedPlaylist.
                        broadcastPlaylistLoaded(filename, loaded);
                    }
                    else
                    {
                        // The broadcast carries the status loadPlaylist left, such as STALE,
                        // NOT_FOUND or ERROR_LOADING.
                        broadcastPlaylistNotLoaded(filename);
                    }
                }
            }
            else if (ACTION_EXPAND.equals(action))
            {
                setStatus(PlaylistStatus.EXPANDING);
                // Expanding works on whatever loadedPlaylist holds now; with none, the request
                // ends as ERROR_EXPANDING with neither filename nor id.
                Playlist basePlaylist = loadedPlaylist;
                if (basePlaylist != null)
                {
                    Playlist expandedPlaylist = null;
                    String playlistId = basePlaylist.id;
                    int filesResourceId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                    int titlesResourceId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                    int descriptionsResourceId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                    int trackTypesResourceId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                    String filename = intent.getStringExtra(EXTRA_FILENAME);
                    // Only an empty filename disables saving: a null filename with the flag set
                    // still reaches savePlaylist, which then reports ERROR_SAVING.
                    boolean saveAfterExpanding =
                      (!"".equals(filename) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false));
                    // A cancel seen before work starts ends the request here with
                    // CANCELLED_EXPANDING.
                    if (cancelled)
                    {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, basePlaylist.id);
                        return;
                    }
                    else
                    {
                        Resources resources = getResources();
                        if (resources != null)
                        {
                            // The expander takes the base playlist's id and name, and below its
                            // base path and format and description resource ids, so the expanded
                            // playlist keeps them; only the tracks come from the resource arrays.
                            expander = new Playlist.PlaylistExpander(basePlaylist.id, basePlaylist.name);
                            if (expander != null)
                            {
                                // The four arrays are read from the ids in the intent and handed
                                // to setTracks together, in the order files, titles, descriptions,
                                // track types.
                                String[] files = resources.getStringArray(filesResourceId);
                                String[] titles = resources.getStringArray(titlesResourceId);
                                String[] descriptions = resources.getStringArray(descriptionsResourceId);
                                String[] trackTypes = resources.getStringArray(trackTypesResourceId);
                                Playlist.PlaylistExpander builder = expander;
                                builder.basePath = basePlaylist.basePath;
                                builder.rFormatResId = basePlaylist.rFormatResId;
                                builder.formatResId = basePlaylist.formatResId;
                                builder.descriptionResId = basePlaylist.descriptionResId;
                                expandedPlaylist = builder.setTracks(files, titles, descriptions, trackTypes).build();
                            }
                        }
                    }
                    // Checked after build, so a cancel from onStartCommand during expansion
                    // discards the result even when build returned a playlist.
                    if (expander != null && expander.isCancelled())
                    {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlistId);
                    }
                    else if (expandedPlaylist != null)
                    {
                        setStatus(PlaylistStatus.EXPANDED);
                        // Receives the expanded playlist, which reaches listeners through
                        // loadedPlaylist.
                        AudioService.onPlaylistExpanded(expandedPlaylist);
                        broadcastPlaylistExpanded(expandedPlaylist);
                        // The save runs after listeners were told of the expansion and leaves the
                        // status SAVED or ERROR_SAVING.
                        if (saveAfterExpanding)
                            savePlaylist(expandedPlaylist, filename);
                    }
                    else
                    {
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, playlistId);
                    }
                }
                else
                {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }
            }
            else if (ACTION_SAVE.equals(action))
            {
                // Saves whatever loadedPlaylist holds; when it is null savePlaylist reports
                // ERROR_SAVING.
                setStatus(PlaylistStatus.SAVING);
                String filename = intent.getStringExtra(EXTRA_FILENAME);
                savePlaylist(loadedPlaylist, filename);
            }
            else if (ACTION_CANCEL.equals(action))
            {
                // Cancellation is handled in onStartCommand
            }
        }
    }

    /**
     * Reads the file through a new PlaylistLoader and builds a playlist only when the read was
     * neither cancelled nor failed and the data is young enough; other outcomes return null with
     * the status set to say why. A fresh playlist is passed to AudioService before the caller
     * broadcasts it.
     */
    private Playlist loadPlaylist(String filename, long maxAgeMillisecs)
    {
        Playlist playlist = null;

        loader = new Playlist.PlaylistLoader();
        if (loader != null)
        {
            try
            {
                // The clock is read before the load, so the measured age does not include the time
                // spent reading.
                long now = System.currentTimeMillis();
                loader.load(this, filename);
                if (!loader.isCancelled() && !loader.hasFailed())
                {
                    long ageMillisecs = now - loader.timestamp;
                    // Example: with the 24-hour default of 86,400,000 ms and a timestamp
                    // 90,000,000 ms before now, the age exceeds the limit and the result is STALE;
                    // a timestamp after now gives a negative age, also STALE unless the limit is 0
                    // or less.
                    if (maxAgeMillisecs <= 0 || (ageMillisecs >= 0 && ageMillisecs <= maxAgeMillisecs))
                    {
                        playlist = loader.buildPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                        AudioService.onPlaylistLoaded(playlist);
                    }
                    else
                    {
                        playlist = null;
                        setStatus(PlaylistStatus.STALE);
                    }
                }
                else
                {
                    // A cancel leaves the status as it was; a failure is ERROR_LOADING.
                    playlist = null;
                    if (loader.hasFailed())
                        setStatus(PlaylistStatus.ERROR_LOADING);
                }
            }
            catch (FileNotFoundException e)
            {
                playlist = null;
                // A missing file gets its own NOT_FOUND status, apart from other read errors; this
                // catch has to precede the one for its superclass IOException.
                setStatus(PlaylistStatus.NOT_FOUND);
            }
            catch (IOException e)
            {
                e.printStackTrace();
                playlist = null;
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }

        return playlist;
    }

    /**
     * Writes the playlist through a PlaylistLoader built around it; a null playlist, a null or
     * empty filename, or an IOException all fall through to ERROR_SAVING and an error broadcast.
     */
    private void savePlaylist(Playlist playlist, String filename)
    {
        if (playlist != null && filename != null && !"".equals(filename))
        {
            setStatus(PlaylistStatus.SAVING);

            // Stored in the field so onDestroy sees the writer, and with status SAVING leaves it
            // uncancelled.
            loader = new Playlist.PlaylistLoader(playlist);
            if (loader == null)
            {
                return;
            }
            try
            {
                loader.save(this, filename);
                setStatus(PlaylistStatus.SAVED);
                broadcastPlaylistSaved(filename);
                // Returning here skips the error reporting below.
                return;
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }
        }
        setStatus(PlaylistStatus.ERROR_SAVING);
        broadcastError(filename, null);
    }

    /**
     * Each status change goes to the field and then to preferences, so the broadcast that follows
     * and readStatus callers see the same value.
     */
    private void setStatus(PlaylistStatus status)
    {
        this.status = status;
        saveStatus(PREF_KEY_STATUS, status);
    }

    private void broadcastPlaylistLoaded(String filename, Playlist playlist)
    {
        if (playlist != null)
        {
            Intent intent = new Intent();
            intent.setAction(BROADCAST_PLAYLIST_LOADED);
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            // The playlist becomes the shared loadedPlaylist before the broadcast goes out, so
            // receivers can fetch it with getLoadedPlaylist.
            loadedPlaylist = playlist;
            intent.putExtra(EXTRA_FILENAME, filename);
            intent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
            broadcaster.sendBroadcast(intent);
        }
    }

    private void broadcastPlaylistNotLoaded(String filename)
    {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        // Receivers learn from the status name why the load produced nothing, for example STALE or
        // NOT_FOUND.
        intent.putExtra(EXTRA_STATUS, status.name());
        intent.putExtra(EXTRA_FILENAME, filename);
        broadcaster.sendBroadcast(intent);
    }

    private void broadcastPlaylistSaved(String filename)
    {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_PLAYLIST_SAVED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_FILENAME, filename);
        broadcaster.sendBroadcast(intent);
    }

    private void broadcastPlaylistExpanded(Playlist playlist)
    {
        if (playlist != null)
        {
            Intent intent = new Intent();
            intent.setAction(BROADCAST_PLAYLIST_EXPANDED);
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            // Replaces the base playlist in loadedPlaylist before the broadcast, so a later expand
            // or save works on the expanded one.
            loadedPlaylist = playlist;
            intent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
            broadcaster.sendBroadcast(intent);
        }
    }

    /**
     * Shared by the failure and cancel paths; the current status name tells which case it was, and
     * the filename and playlist id are added only when given.
     */
    private void broadcastError(String filename, String playlistId)
    {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_ERROR);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_STATUS, status.name());
        if (filename != null)
            intent.putExtra(EXTRA_FILENAME, filename);
        if (playlistId != null)
            intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        broadcaster.sendBroadcast(intent);
    }

    private void saveStatus(String key, PlaylistStatus status)
    {
        SharedPreferences prefs = getSharedPreferences(PREFIX.substring(0, PREFIX.length() - 1),
          Context.MODE_PRIVATE);
        if (prefs != null)
        {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null)
            {
                editor.putString(key, status.name());
                // commit writes synchronously on the worker thread, so the status is stored before
                // the broadcast that follows setStatus.
                editor.commit();
            }
        }
    }
}
