/*
 * Runs playlist loading, expansion and saving on the IntentService worker thread, one queued
 * intent at a time, and reports each outcome as a local broadcast whose action is built from
 * getActionPrefix. A LOAD intent reads the named file through a PlaylistLoader, rejects it if it
 * is older than the allowed age, and makes the result the shared static current playlist. EXPAND
 * rebuilds current from four string-array resources with a PlaylistExpander and can then save it,
 * while SAVE writes current to a file. Each step records a PlaylistStatus both in a volatile field
 * and in private shared preferences, so the static isLoading, isExpanding and isSaving checks can
 * read it from another component. A CANCEL intent is acted on in onStartCommand on the main
 * thread, where it sets a flag and cancels the live loader or expander, and the worker checks for
 * this when its current step returns.
 */
package com.dorsavex.murottal;

import android.support.v4.content.LocalBroadcastManager;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Audioplayer_1594397303_8e2c86131a_PlaylistManager extends android.app.IntentService {
    /**
     * Static, so it outlives a single service instance and is what getCurrent, setCurrent and the
     * EXPAND and SAVE actions read; LOAD and EXPAND replace it only on success.
     */
    private static Playlist current;
    private LocalBroadcastManager broadcastManager;
    /**
     * Volatile because the worker thread writes it through setStatus while onDestroy reads it on
     * the main thread.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    /**
     * Written by the worker and read or cancelled from the main thread in onStartCommand and
     * onDestroy; savePlaylist also reuses it for the save loader.
     */
    private volatile Playlist.PlaylistLoader loader;
    private volatile Playlist.PlaylistExpander expander;
    private volatile boolean cancelled;

    public Audioplayer_1594397303_8e2c86131a_PlaylistManager ( ) {
        super (Audioplayer_1594397303_8e2c86131a_PlaylistManager.class.getSimpleName( ));
    }

    @Override
    public void onCreate ( ) {
        super.onCreate( );
        broadcastManager = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public int onStartCommand ( android.content.Intent intent, int flags, int startId ) {
        if ((intent != null)
            && String.valueOf(getActionPrefix( )).concat("action.CANCEL").equals(intent.getAction( )))
        {
            // This runs before the intent is queued, so a cancel reaches a load or expansion that
            // the worker is busy with; the CANCEL intent itself still goes to super and is later
            // ignored by onHandleIntent.
            cancelled = true;
            if (loader != null) { loader.state = Playlist.PlaylistLoader.State.CANCELLED; }
            if (expander != null) { expander.cancel( ); }
            stopSelf( );
        }
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * A max age of 0 turns off the staleness check in loadPlaylist, so a load started by this
     * intent never ends as STALE; a LOAD intent without this extra gets one day (86400000 ms)
     * instead.
     */
    static android.content.Intent createLoadIntent ( android.content.Context context, String fileName ) {
        android.content.Intent intent =
            new android.content.Intent(String.valueOf(getActionPrefix( )).concat("action.LOAD"), null, context,
                                       Audioplayer_1594397303_8e2c86131a_PlaylistManager.class);
        intent.putExtra("com.sampledev.murottal.PlaylistManager.extra.FILENAME", fileName);
        intent.putExtra("com.sampledev.murottal.PlaylistManager.extra.MAX_AGE_MILLISECS", 0L);
        return intent;
    }

    @Override
    public void onDestroy ( ) {
        // While saving, the loader is left alone so a write in progress is not marked cancelled;
        // otherwise a reading or writing loader is cancelled.
        if (status != PlaylistStatus.SAVING) {
            if ((loader != null) && (loader.isReading( ) || loader.isWriting( ))) {
                loader.state = Playlist.PlaylistLoader.State.CANCELLED;
            }
        }

        if ((expander != null) && (expander.isPending( ) || expander.isRunning( ))) { expander.cancel( ); }

        super.onDestroy( );
    }

    @Override
    protected void onHandleIntent ( android.content.Intent intent ) {
        if (intent != null) {
            String action = intent.getAction( );
            // An empty or missing file name fails at once with ERROR_LOADING and an error
            // broadcast, without creating a loader.
            if (String.valueOf(getActionPrefix( )).concat("action.LOAD").equals(action)) {
                Playlist playlist;
                setStatus(PlaylistStatus.LOADING);
                String fileName = intent.getStringExtra("com.sampledev.murottal.PlaylistManager.extra.FILENAME");
                long maxAgeMilliseconds =
                    intent.getLongExtra("com.sampledev.murottal.PlaylistManager.extra.MAX_AGE_MILLISECS", 86400000L);
                if ((fileName != null) && !"".equals(fileName)) {
                    playlist = loadPlaylist(fileName, maxAgeMilliseconds);
                }
                else {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(fileName, null);
                    return;
                }

                // The cancel checks come before the null check on the result, so a cancelled load
                // reports CANCELLED_LOADING instead of a not-loaded broadcast with a failure
                // status.
                if ((cancelled)
                    || ((loader != null) && loader.isCancelled( ))
                    || ((expander != null) && expander.isCancelled( )))
                {
                    setStatus(PlaylistStatus.CANCELLED_LOADING);
                    broadcastError(fileName, null);
                }
                else if (playlist != null) {
                    if (playlist != null) {
                        android.content.Intent broadcast = new android.content.Intent( );
                        broadcast.setAction(String.valueOf(getActionPrefix( ))
                                                   .concat("broadcast.PLAYLIST_LOADED"));
                        broadcast.addCategory(android.content.Intent.CATEGORY_DEFAULT);
                        // current is assigned before the broadcast is sent, so receivers that call
                        // getCurrent see the playlist just loaded.
                        current = playlist;
                        broadcast.putExtra("com.sampledev.murottal.PlaylistManager.extra.FILENAME", fileName);
                        broadcast.putExtra("com.sampledev.murottal.PlaylistManager.extra.PLAYLIST_ID", playlist.id);
                        broadcastManager.sendBroadcast(broadcast);
                    }
                }
                else {
                    // The status extra carries the reason for the failure, such as STALE,
                    // NOT_FOUND or ERROR_LOADING, also when the loader itself reports failure.
                    android.content.Intent broadcast = new android.content.Intent( );
                    broadcast.setAction(String.valueOf(getActionPrefix( ))
                                               .concat("broadcast.PLAYLIST_NOT_LOADED"));
                    broadcast.addCategory(android.content.Intent.CATEGORY_DEFAULT);
                    broadcast.putExtra("com.sampledev.murottal.PlaylistManager.extra.STATUS", status.name( ));
                    broadcast.putExtra("com.sampledev.murottal.PlaylistManager.extra.FILENAME", fileName);
                    broadcastManager.sendBroadcast(broadcast);
                }
            }
            else {
                String expandAction = String.valueOf(getActionPrefix( )).concat("action.EXPAND");
                if (expandAction.equals(action)) {
                    setStatus(PlaylistStatus.EXPANDING);
                    // Expansion always works on the shared current playlist; if nothing has been
                    // loaded or set, it ends with ERROR_EXPANDING and an error broadcast without a
                    // file name or id.
                    Playlist playlist = current;
                    if (playlist != null) {
                        // The id is kept before expansion so failure broadcasts name the playlist
                        // that was being expanded.
                        String origPlaylistId = playlist.id;
                        int filesResId = intent.getIntExtra("com.sampledev.murottal.PlaylistManager.extra.FILES_RES_ID", 0);
                        int titlesResId = intent.getIntExtra("com.sampledev.murottal.PlaylistManager.extra.TITLES_RES_ID", 0);
                        int descriptionsResId =
                            intent.getIntExtra("com.sampledev.murottal.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
                                               0);
                        int trackTypesResId =
                            intent.getIntExtra("com.sampledev.murottal.PlaylistManager.extra.TRACK_TYPES_RES_ID",
                                               0);
                        String fileName = intent.getStringExtra("com.sampledev.murottal.PlaylistManager.extra.FILENAME");
                        boolean saveAfterExpanding;
                        // Only an empty file name turns saving off; a null name still reads the
                        // extra, and if that is true, savePlaylist then fails with ERROR_SAVING.
                        if ("".equals(fileName)) { saveAfterExpanding = false; }
                        else {
                            saveAfterExpanding =
                                intent.getBooleanExtra("com.sampledev.murottal.PlaylistManager.extra.SAVE_AFTER_EXPANDING",
                                                       false);
                        }

                        Playlist expandedPlaylist;
                        // A cancel that arrived before expansion starts ends the intent here,
                        // before any resources are read.
                        if (cancelled) {
                            setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                            broadcastError(null, playlist.id);
                            expandedPlaylist = null;
                            return;
                        }
                        else if ((playlist != null)
                                 && (getResources( ) != null))
                        {
                            // The expander is stored in the field before it builds, so
                            // onStartCommand or onDestroy can cancel it while build runs.
                            expander = new Playlist.PlaylistExpander(playlist.id, playlist.name);
                            if (expander != null) {
                                String[] files = getResources( ).getStringArray(filesResId);
                                String[] titles = getResources( ).getStringArray(titlesResId);
                                String[] descriptions = getResources( ).getStringArray(descriptionsResId);
                                String[] trackTypes = getResources( ).getStringArray(trackTypesResId);
                                // The base path and format resource ids are copied from the source
                                // playlist so the expanded playlist keeps them; only the tracks
                                // come from the four resource arrays.
                                expander.basePath = playlist.basePath;
                                expander.rFormatResId = playlist.rFormatResId;
                                expander.formatResId = playlist.formatResId;
                                expander.descriptionResId = playlist.descriptionResId;
                                expandedPlaylist = expander.setTracks(files, titles, descriptions, trackTypes).build( );
                            }
                            else { expandedPlaylist = null; }
                        }
                        else { expandedPlaylist = null; }

                        // This is checked after build returns because a cancel can arrive from the
                        // main thread while it is running.
                        if ((expander != null) && expander.isCancelled( )) {
                            setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                            broadcastError(null, origPlaylistId);
                        }
                        else if (expandedPlaylist != null) {
                            setStatus(PlaylistStatus.EXPANDED);
                            // AudioService gets the expanded playlist; current is replaced after
                            // this call.
                            AudioService.onPlaylistExpanded(expandedPlaylist);
                            if (expandedPlaylist != null) {
                                android.content.Intent broadcast = new android.content.Intent( );
                                broadcast.setAction(String.valueOf(getActionPrefix( ))
                                                           .concat("broadcast.PLAYLIST_EXPANDED"));
                                broadcast.addCategory(android.content.Intent.CATEGORY_DEFAULT);
                                current = expandedPlaylist;
                                broadcast.putExtra("com.sampledev.murottal.PlaylistManager.extra.PLAYLIST_ID",
                                                   expandedPlaylist.id);
                                broadcastManager.sendBroadcast(broadcast);
                            }

                            // The save runs only after the EXPANDED broadcast has been sent, so a
                            // save failure adds an ERROR_SAVING broadcast after the success
                            // broadcast instead of replacing it.
                            if (saveAfterExpanding) {
                                savePlaylist(expandedPlaylist, fileName);
                                return;
                            }
                        }
                        else {
                            setStatus(PlaylistStatus.ERROR_EXPANDING);
                            broadcastError(null, origPlaylistId);
                        }
                    }
                    else {
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, null);
                    }
                }
                else if (String.valueOf(getActionPrefix( )).concat("action.SAVE").equals(action)) {
                    setStatus(PlaylistStatus.SAVING);
                    // Saves whatever current holds; if current is null or the name is missing or
                    // empty, savePlaylist reports ERROR_SAVING.
                    savePlaylist(current, intent.getStringExtra("com.sampledev.murottal.PlaylistManager.extra.FILENAME"));
                }
                else if (String.valueOf(getActionPrefix( )).concat("action.CANCEL").equals(action)) {
                    // Cancellation is handled in onStartCommand.
                }
            }
        }
    }

    private Playlist loadPlaylist ( String fileName, long maxAgeMilliseconds ) {
        // A new loader replaces any earlier one for each load, so a cancel always targets the load
        // now running.
        loader = new Playlist.PlaylistLoader( );
        Playlist playlist = null;
        if ((loader != null)) {
            try {
                // The time is taken before reading, so the age is measured from when loading
                // began.
                long currentTimestamp = System.currentTimeMillis( );
                loader.load(this, fileName);
                // A failure is recorded here; the caller tells a cancel apart itself.
                if (loader.isCancelled( ) || loader.hasFailed( )) {
                    if (loader.hasFailed( )) { setStatus(PlaylistStatus.ERROR_LOADING); }
                    return playlist;
                }
                // For example, a start time of 1,000,000 and a stored timestamp of 900,000 give an
                // age of 100,000 ms, which is fresh under a one-day limit; with a limit of 0 the
                // age is not checked at all.
                long playlistAge = currentTimestamp - loader.timestamp;
                // A negative age means the stored timestamp lies in the future; treat it as stale too.
                if ((maxAgeMilliseconds > 0L)
                    && ((playlistAge < 0L) || (playlistAge > maxAgeMilliseconds)))
                {
                    // A stale playlist is not built, so null is returned and the caller sends
                    // PLAYLIST_NOT_LOADED with STATUS set to STALE.
                    setStatus(PlaylistStatus.STALE);
                }
                else {
                    playlist = loader.buildPlaylist(this);
                    setStatus(PlaylistStatus.FRESH);
                    // AudioService is told about the new playlist before the caller updates
                    // current and sends the loaded broadcast.
                    AudioService.onPlaylistLoaded(playlist);
                }
            } catch (FileNotFoundException fileNotFoundEx) { setStatus(PlaylistStatus.NOT_FOUND); } catch (IOException e) {
                e.printStackTrace( );
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }

        return playlist;
    }

    /**
     * Reads the status that setStatus wrote to the same preferences file, and gives UNKNOWN if
     * nothing has been stored yet; a stored name that is not a PlaylistStatus constant makes
     * valueOf throw.
     */
    static PlaylistStatus readStatus ( android.content.ContextWrapper ctxtWrapper ) {
        PlaylistStatus retval = PlaylistStatus.UNKNOWN;
        android.content.SharedPreferences prefs =
            ctxtWrapper.getSharedPreferences("com.sampledev.murottal.Audioplayer_1594397303_8e2c86131a.PlaylistManager",
                                             android.content.Context.MODE_PRIVATE);
        if ((prefs != null) && prefs.contains("STATUS")) {
            retval =
                PlaylistStatus.valueOf(prefs.getString("STATUS", PlaylistStatus.UNKNOWN.name( )));
        }

        return retval;
    }

    /**
     * Every action and broadcast name is this prefix followed by a suffix such as action.LOAD or
     * broadcast.ERROR, so senders and receivers must build names the same way.
     */
    public static String getActionPrefix ( ) { return "com.sampledev.murottal.Audioplayer_1594397303_8e2c86131a.PlaylistManager."; }

    static void setCurrent ( Playlist playlist ) { current = playlist; }

    private void savePlaylist ( Playlist playlist, String fileName ) {
        if ((playlist == null) || (fileName == null) || "".equals(fileName)) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(fileName, null);
            return;
        }

        setStatus(PlaylistStatus.SAVING);
        // The save loader replaces the field, so a CANCEL during the save marks this loader
        // cancelled.
        loader = new Playlist.PlaylistLoader(playlist);
        if (loader != null) {
            try {
                loader.save(this, fileName);
                setStatus(PlaylistStatus.SAVED);
                broadcastSaved(fileName);
            }
            catch (IOException e) {
                e.printStackTrace( );
                setStatus(PlaylistStatus.ERROR_SAVING);
                broadcastError(fileName, null);
            }
        }
    }

    /**
     * Updates the in-memory field and the preferences copy together, so broadcasts, which read the
     * field, and the static checks, which read preferences, report the same value.
     */
    private void setStatus ( PlaylistStatus status ) {
        this.status = status;
        putStatus("STATUS", status);
    }

    private void broadcastSaved ( String filePath ) {
        android.content.Intent broadcast = new android.content.Intent( );
        broadcast.setAction(String.valueOf(getActionPrefix( )).concat("broadcast.PLAYLIST_SAVED"));
        broadcast.addCategory(android.content.Intent.CATEGORY_DEFAULT);
        broadcast.putExtra("com.sampledev.murottal.PlaylistManager.extra.FILENAME", filePath);
        broadcastManager.sendBroadcast(broadcast);
    }

    private void putStatus ( String key, PlaylistStatus status ) {
        android.content.SharedPreferences prefs =
            getSharedPreferences("com.sampledev.murottal.Audioplayer_1594397303_8e2c86131a.PlaylistManager", android.content.Context.MODE_PRIVATE);
        if (prefs != null) {
            android.content.SharedPreferences.Editor editor = prefs.edit( );
            if (editor != null) {
                editor.putString(key, status.name( ));
                // commit writes synchronously on the worker thread, so the new status can be read
                // back before the next step starts.
                editor.commit( );
            }
        }
    }

    /**
     * The current status name is always included, which is how receivers tell one failure from
     * another; the file name and playlist id are added only when they are not null.
     */
    private void broadcastError ( String filePath, String playlistId ) {
        android.content.Intent broadcast = new android.content.Intent( );
        broadcast.setAction(String.valueOf(getActionPrefix( )).concat("broadcast.ERROR"));
        broadcast.addCategory(android.content.Intent.CATEGORY_DEFAULT);
        broadcast.putExtra("com.sampledev.murottal.PlaylistManager.extra.STATUS", status.name( ));
        if (filePath != null) {
            broadcast.putExtra("com.sampledev.murottal.PlaylistManager.extra.FILENAME", filePath);
        }

        if (playlistId != null) {
            broadcast
                .putExtra("com.sampledev.murottal.PlaylistManager.extra.PLAYLIST_ID", playlistId);
        }

        broadcastManager.sendBroadcast(broadcast);
    }

    static Playlist getCurrent ( ) { return current; }

    static boolean isExpanding ( android.content.ContextWrapper ctxtWrapper ) {
        return readStatus(ctxtWrapper) == PlaylistStatus.EXPANDING;
    }

    static boolean isLoading ( android.content.ContextWrapper ctxtWrapper ) {
        PlaylistStatus status = readStatus(ctxtWrapper);
        // EXPANDING also counts as loading, so while a playlist is being expanded this returns
        // true.
        return (status == PlaylistStatus.LOADING) || (status == PlaylistStatus.EXPANDING);
    }

    static boolean isSaving ( android.content.ContextWrapper ctxtWrapper ) {
        PlaylistStatus status = readStatus(ctxtWrapper);
        // EXPANDING counts as saving as well, even though an expansion saves only when its intent
        // asks for it.
        return (status == PlaylistStatus.SAVING) || (status == PlaylistStatus.EXPANDING);
    }
}
