/*
 * Runs playlist load, expand and save requests one at a time on the IntentService worker thread,
 * and reports each outcome to in-process listeners through local broadcasts. The action of each
 * start intent picks the path. Load reads a file through a PlaylistLoader and checks its age.
 * Expand rebuilds the current playlist from string-array resources through a PlaylistExpander.
 * Save writes the current playlist to a file. The current playlist sits in a static field that
 * every path and the static accessors share. Each status change is held in a volatile field and
 * also committed to private shared preferences, so static checks such as isLoading can read it
 * from any context. Cancel requests are caught in onStartCommand and set flags that the running
 * handler checks once its work returns.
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

public class Audioplayer_1594532438_848dfae4d4_PlaylistManager extends IntentService {
    /**
     * These action strings choose the branch in onHandleIntent; the cancel action is acted on in
     * onStartCommand instead.
     */
    private static final String ACTION_LOAD = "com.example.murottal.Audioplayer_1594532438_848dfae4d4.PlaylistManager.action.LOAD";
    private static final String ACTION_SAVE = "com.example.murottal.Audioplayer_1594532438_848dfae4d4.PlaylistManager.action.SAVE";
    private static final String ACTION_CANCEL = "com.example.murottal.Audioplayer_1594532438_848dfae4d4.PlaylistManager.action.CANCEL";
    private static final String ACTION_EXPAND = "com.example.murottal.Audioplayer_1594532438_848dfae4d4.PlaylistManager.action.EXPAND";
    /**
     * Every broadcast below goes through the local broadcast manager with the DEFAULT category and
     * extras keyed by the EXTRA_ constants.
     */
    private static final String BROADCAST_PLAYLIST_LOADED = "com.example.murottal.Audioplayer_1594532438_848dfae4d4.PlaylistManager.broadcast.PLAYLIST_LOADED";
    private static final String BROADCAST_PLAYLIST_NOT_LOADED = "com.example.murottal.Audioplayer_1594532438_848dfae4d4.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
    private static final String BROADCAST_PLAYLIST_SAVED = "com.example.murottal.Audioplayer_1594532438_848dfae4d4.PlaylistManager.broadcast.PLAYLIST_SAVED";
    private static final String BROADCAST_PLAYLIST_EXPANDED = "com.example.murottal.Audioplayer_1594532438_848dfae4d4.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
    private static final String BROADCAST_ERROR = "com.example.murottal.Audioplayer_1594532438_848dfae4d4.PlaylistManager.broadcast.ERROR";
    private static final String EXTRA_FILENAME = "com.example.murottal.PlaylistManager.extra.FILENAME";
    private static final String EXTRA_STATUS = "com.example.murottal.PlaylistManager.extra.STATUS";
    private static final String EXTRA_PLAYLIST_ID = "com.example.murottal.PlaylistManager.extra.PLAYLIST_ID";
    private static final String EXTRA_MAX_AGE_MILLISECS = "com.example.murottal.PlaylistManager.extra.MAX_AGE_MILLISECS";
    /**
     * Age limit used when a load intent has no max-age extra: 24 * 3600 * 1000 = 86,400,000 ms,
     * one day.
     */
    private static final int DEFAULT_MAX_AGE_MILLISECS = 24 * 3600 * 1000;
    /**
     * Ids of the string-array resources an expand intent supplies; each one reads as 0 when the
     * extra is absent.
     */
    private static final String EXTRA_FILES_RES_ID = "com.example.murottal.PlaylistManager.extra.FILES_RES_ID";
    private static final String EXTRA_TITLES_RES_ID = "com.example.murottal.PlaylistManager.extra.TITLES_RES_ID";
    private static final String EXTRA_DESCRIPTIONS_RES_ID = "com.example.murottal.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    private static final String EXTRA_TRACK_TYPES_RES_ID = "com.example.murottal.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    private static final String EXTRA_SAVE_AFTER_EXPANDING = "com.example.murottal.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
    
    private static final String PREFIX = "com.example.murottal.Audioplayer_1594532438_848dfae4d4.PlaylistManager.";
    /**
     * Name of the private preferences file; the status is stored in it under the key
     * PREFIX_VAR_STATUS.
     */
    private static final String PREFS_NAME = "com.example.murottal.Audioplayer_1594532438_848dfae4d4.PlaylistManager";
    private static final String PREFIX_VAR_STATUS = "STATUS";
    
    /**
     * Static, so it outlives any one service instance; load and expand set it, and expand, save
     * and getCurrentPlaylist read it.
     */
    private static Playlist s_currentPlaylist;
    
    /**
     * Volatile because onStartCommand and onDestroy run on the main thread and touch these while
     * onHandleIntent runs on the worker thread.
     */
    private volatile Playlist.PlaylistLoader s_fileLoader;
    private volatile Playlist.PlaylistExpander s_playlistExpander;
    /**
     * Set in onCreate; every broadcast helper relies on it being set before any intent is handled.
     */
    private LocalBroadcastManager s_broadcastManager;
    private volatile PlaylistStatus s_status = PlaylistStatus.UNKNOWN;
    /**
     * Set only by onStartCommand on a cancel action; the load and expand branches read it.
     */
    private volatile boolean s_cancelled;
    
    public Audioplayer_1594532438_848dfae4d4_PlaylistManager() {
        // IntentService uses this name for its worker thread.
        super("Audioplayer_1594532438_848dfae4d4_PlaylistManager");
    }
    
    /**
     * Builds a load intent addressed to this service, ready for startService.
     */
    static Intent createLoadIntent(final Context context,
                                   final String filename) {
        Intent intent = new Intent(ACTION_LOAD, null, context,
                                   Audioplayer_1594532438_848dfae4d4_PlaylistManager.class);
        
        // A maximum age of 0 accepts the file whatever its age
        intent.putExtra(EXTRA_FILENAME, filename);
        // Stored as a long so getLongExtra reads it back; without it the one-day default would
        // apply.
        intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
        return intent;
    }
    
    /**
     * Returns the playlist only when the file loaded, was not cancelled or failed, and is fresh
     * enough; otherwise null. A cancelled load sets no status here, so the status stays
     * LOADING; a failed one sets ERROR_LOADING.
     */
    private Playlist loadPlaylist(final String filename,
                                  final long maxAgeMillisecs) {
        Playlist playlist = null;
        // The new loader replaces the field, so onStartCommand and onDestroy mark this load, not
        // an earlier one, as cancelled.
        s_fileLoader = new Playlist.PlaylistLoader();
        if(s_fileLoader == null) {
            return playlist;
        }
        
        // Stays null when FRESH or STALE has already been set, or on cancellation, so the final
        // setStatus is skipped.
        PlaylistStatus status = null;
        try {
            // Taken before reading, so time spent loading does not count toward the file's age.
            final long now = System.currentTimeMillis();
            
            s_fileLoader.load(this, filename);
            if(s_fileLoader.isCancelled()) {
                // Loading was cancelled
            } else if(s_fileLoader.hasFailed()) {
                // Loading did not complete
                status = PlaylistStatus.ERROR_LOADING;
            } else {
                // Reject the file if it is older than the maximum age
                // (a maximum age of 0 or less means no limit)
                long age = now - s_fileLoader.timestamp;
                // Example: with a limit of 86,400,000 and a timestamp two hours old, age is
                // 7,200,000, so the file is fresh; a timestamp in the future gives a negative age
                // and is stale.
                boolean fresh = (maxAgeMillisecs <= 0);
                if(!fresh) {
                    fresh = ((age >= 0) && (age <= maxAgeMillisecs));
                }
                if(!fresh) {
                    setStatus(PlaylistStatus.STALE);
                } else {
                    // AudioService gets the playlist before onHandleIntent stores it as current
                    // and broadcasts it.
                    playlist = s_fileLoader.buildPlaylist(this);
                    setStatus(PlaylistStatus.FRESH);
                    AudioService.onPlaylistLoaded(playlist);
                }
            }
        } catch(FileNotFoundException exception) {
            // Caught before IOException, which it extends, so a missing file reports NOT_FOUND
            // rather than ERROR_LOADING.
            status = PlaylistStatus.NOT_FOUND;
        } catch(IOException exception) {
            exception.printStackTrace();
            status = PlaylistStatus.ERROR_LOADING;
        }
        
        if(status != null) {
            setStatus(status);
        }
        
        return playlist;
    }
    
    /**
     * Returns UNKNOWN when the key is absent; the stored value is always an enum name written by
     * writeStatus, which is what valueOf expects.
     */
    static PlaylistStatus readStatus(final ContextWrapper context) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        
        SharedPreferences sharedPrefs = context.getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        if(sharedPrefs != null) {
            if(sharedPrefs.contains(PREFIX_VAR_STATUS)) {
                String value = sharedPrefs.getString(PREFIX_VAR_STATUS,
                                                     PlaylistStatus.UNKNOWN.name());
                status = PlaylistStatus.valueOf(value);
            }
        }
        
        return status;
    }
    
    public static String getPrefix() {
        return PREFIX;
    }
    
    /**
     * Shares the same static field that load and expand replace on the worker thread.
     */
    static void setCurrentPlaylist(final Playlist playlist) {
        s_currentPlaylist = playlist;
    }
    
    /**
     * A null playlist, or a null or empty filename, ends as ERROR_SAVING with an error broadcast,
     * as does an IOException while writing.
     */
    private void savePlaylist(final Playlist playlist,
                              final String filename) {
        boolean saved = false;
        if((playlist != null) && (filename != null) && (!"".equals(filename))) {
            setStatus(PlaylistStatus.SAVING);
            // Kept in the field so onDestroy can see it; onDestroy leaves it alone while the
            // status is SAVING.
            s_fileLoader = new Playlist.PlaylistLoader(playlist);
            if(s_fileLoader == null) {
                return;
            }
            try {
                s_fileLoader.save(this, filename);
                // SAVED is set before the broadcast so a listener that checks isSaving already
                // sees the save as finished.
                setStatus(PlaylistStatus.SAVED);
                broadcastPlaylistSaved(filename);
                saved = true;
            } catch(IOException exception) {
                exception.printStackTrace();
            }
        }
        
        if(!saved) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
        }
    }
    
    /**
     * Keeps the in-memory status and the stored status in step; static readers depend on the
     * stored copy.
     */
    private void setStatus(final PlaylistStatus status) {
        s_status = status;
        writeStatus(PREFIX_VAR_STATUS, status);
    }
    
    private void broadcastPlaylistSaved(final String filename) {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_PLAYLIST_SAVED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_FILENAME, filename);
        s_broadcastManager.sendBroadcast(intent);
    }
    
    private void writeStatus(final String name,
                             final PlaylistStatus status) {
        // commit writes synchronously on the worker thread, so the new status is stored once
        // setStatus returns; its boolean result is not checked.
        SharedPreferences sharedPrefs = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        if(sharedPrefs != null) {
            SharedPreferences.Editor editor = sharedPrefs.edit();
            if(editor != null) {
                editor.putString(name, status.name());
                editor.commit();
            }
        }
    }
    
    private void broadcastError(String filename,
                                String playlistId) {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_ERROR);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        // Reports whatever s_status holds, so each caller sets the failure status before calling
        // this.
        intent.putExtra(EXTRA_STATUS, s_status.name());
        if(filename != null) {
            intent.putExtra(EXTRA_FILENAME, filename);
        }
        if(playlistId != null) {
            intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        }
        s_broadcastManager.sendBroadcast(intent);
    }
    
    static Playlist getCurrentPlaylist() {
        return s_currentPlaylist;
    }
    
    static boolean isExpanding(final ContextWrapper context) {
        return (readStatus(context) == PlaylistStatus.EXPANDING);
    }
    
    /**
     * EXPANDING also counts as loading.
     */
    static boolean isLoading(final ContextWrapper context) {
        PlaylistStatus status = readStatus(context);
        return ((status == PlaylistStatus.LOADING) ||
                (status == PlaylistStatus.EXPANDING));
    }
    
    /**
     * EXPANDING also counts as saving, because an expansion can end with a save.
     */
    static boolean isSaving(final ContextWrapper context) {
        PlaylistStatus status = readStatus(context);
        return ((status == PlaylistStatus.SAVING) ||
                (status == PlaylistStatus.EXPANDING));
    }
    
    @Override
    public void onCreate() {
        super.onCreate();
        s_broadcastManager = LocalBroadcastManager.getInstance(this);
    }
    
    @Override
    public void onDestroy() {
        // Cancel any loading or expansion still running
        if(s_status != PlaylistStatus.SAVING) {
            if(s_fileLoader != null) {
                if(s_fileLoader.isReading() ||
                   s_fileLoader.isWriting()) {
                    // Setting the state directly makes the loader's isCancelled true, which
                    // loadPlaylist and the load branch check.
                    s_fileLoader.state = Playlist.PlaylistLoader.State.CANCELLED;
                }
            }
        }
        
        // Any expander still running or pending is cancelled as well.
        if(s_playlistExpander != null) {
            if(s_playlistExpander.isRunning() ||
               s_playlistExpander.isPending()) {
                s_playlistExpander.cancel();
            }
        }
        
        super.onDestroy();
    }
    
    @Override
    protected void onHandleIntent(Intent intent) {
        if(intent != null) {
            final String action = intent.getAction();
            if(ACTION_LOAD.equals(action)) {
                // Set before the filename is checked, so isLoading is true from the moment the
                // request starts.
                setStatus(PlaylistStatus.LOADING);
                
                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                // Example: an intent from createLoadIntent gives 0, meaning no limit; an intent
                // without the extra gives 86,400,000.
                final long maxAgeMillisecs =
                    intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS,
                                        DEFAULT_MAX_AGE_MILLISECS);
                Playlist playlist = null;
                // A null or empty filename never reaches the loader; it fails at once with
                // ERROR_LOADING.
                if((filename != null) && (!"".equals(filename))) {
                    playlist = loadPlaylist(filename, maxAgeMillisecs);
                } else {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                    return;
                }
                
                // If the operation has been cancelled while it was
                // executing, report the cancellation instead of the result.
                boolean cancelled = (s_cancelled ||
                                     (s_fileLoader != null) &&
                                     s_fileLoader.isCancelled() ||
                                     (s_playlistExpander != null) &&
                                     s_playlistExpander.isCancelled());
                // Because && binds tighter than ||, this is true when s_cancelled is set, or a
                // loader exists and is cancelled, or an expander exists and is cancelled; the
                // expander may be left over from an earlier expand.
                if(cancelled) {
                    setStatus(PlaylistStatus.CANCELLED_LOADING);
                    broadcastError(filename, null);
                } else if(playlist == null) {
                    Intent bcast = new Intent();
                    bcast.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
                    bcast.addCategory(Intent.CATEGORY_DEFAULT);
                    // Carries the reason: STALE, NOT_FOUND or ERROR_LOADING, the last also when
                    // the loader reported failure.
                    bcast.putExtra(EXTRA_STATUS, s_status.name());
                    bcast.putExtra(EXTRA_FILENAME, filename);
                    s_broadcastManager.sendBroadcast(bcast);
                } else if (playlist != null){
                    Intent bcast = new Intent();
                    bcast.setAction(BROADCAST_PLAYLIST_LOADED);
                    bcast.addCategory(Intent.CATEGORY_DEFAULT);
                    // Stored before the broadcast, so a receiver that calls getCurrentPlaylist
                    // sees the new playlist.
                    s_currentPlaylist = playlist;
                    bcast.putExtra(EXTRA_FILENAME, filename);
                    bcast.putExtra(EXTRA_PLAYLIST_ID,
                                   playlist.id);
                    s_broadcastManager.sendBroadcast(bcast);
                }
            } else if(ACTION_EXPAND.equals(action)) {
                // Set first, so isLoading, isSaving and isExpanding are all true for the whole
                // expansion.
                setStatus(PlaylistStatus.EXPANDING);
                
                // The input is whatever the last load or expand stored.
                final Playlist inputPlaylist = s_currentPlaylist;
                String identifier = null;
                if(inputPlaylist != null) {
                    identifier = inputPlaylist.id;
                    
                    Playlist outputPlaylist = null;
                    int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                    int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID,
                                                         0);
                    int descriptionsResId =
                        intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                    int trackTypesResId =
                        intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                    
                    final String filename = intent.getStringExtra(EXTRA_FILENAME);
                    // A save follows only when the extra is true and the filename is not the empty
                    // string.
                    final boolean save = ((!"".equals(filename)) &&
                                          intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING,
                                                                 false));        
                    
                    // Build the expanded playlist from the string-array
                    // resources whose ids were passed in the intent.
                    boolean cancelled = s_cancelled;
                    
                    // s_cancelled is checked only here, before any work; afterwards only the
                    // expander's own cancelled flag is checked.
                    if(cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, inputPlaylist.id);
                        return;
                    } else if(inputPlaylist != null) {
                        Resources resources = getResources();
                        if(resources != null) {
                            // The expander takes the input's id and name, and below it copies the
                            // base path and the format and description resource ids, so the
                            // expanded playlist keeps them.
                            s_playlistExpander = new Playlist.PlaylistExpander(inputPlaylist.id, inputPlaylist.name);
                            if(s_playlistExpander != null) {
                                String[] files =
                                    resources.getStringArray(filesResId);
                                String[] titles =
                                    resources.getStringArray(titlesResId);
                                String[] descriptions = resources.getStringArray(descriptionsResId);
                                String[] trackTypes = resources.getStringArray(trackTypesResId);
                                s_playlistExpander.basePath = inputPlaylist.basePath;
                                s_playlistExpander.rFormatResId =
                                    inputPlaylist.rFormatResId;
                                s_playlistExpander.formatResId =
                                    inputPlaylist.formatResId;
                                s_playlistExpander.descriptionResId =
                                    inputPlaylist.descriptionResId;
                                // The four arrays are passed in the order files, titles,
                                // descriptions, track types; their lengths are not compared here.
                                outputPlaylist = s_playlistExpander.setTracks(files, titles, descriptions, trackTypes).build();
                            }
                        }
                    }
                    
                    // If the expansion has been cancelled while it was
                    // executing, report the cancellation instead of the
                    // result.
                    boolean interrupted = ((s_playlistExpander != null) &&
                                           s_playlistExpander.isCancelled());
                    if(interrupted) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, identifier);
                    } else if(outputPlaylist != null) {
                        // EXPANDED is set before AudioService is notified and the broadcast is
                        // sent.
                        setStatus(PlaylistStatus.EXPANDED);
                        // AudioService, s_currentPlaylist and the broadcast all get the expanded
                        // playlist.
                        AudioService.onPlaylistExpanded(outputPlaylist);
                        if(outputPlaylist != null) {
                            Intent bcast = new Intent();
                            bcast.setAction(BROADCAST_PLAYLIST_EXPANDED);
                            bcast.addCategory(Intent.CATEGORY_DEFAULT);
                            // Stored before the broadcast, as on the load path.
                            s_currentPlaylist = outputPlaylist;
                            bcast.putExtra(EXTRA_PLAYLIST_ID, outputPlaylist.id);
                            s_broadcastManager.sendBroadcast(bcast);
                        }
                        
                        // Save the expanded playlist if requested
                        if(save) {
                            // Runs after the expanded broadcast, so the status moves from EXPANDED
                            // to SAVING and then to SAVED or ERROR_SAVING.
                            savePlaylist(outputPlaylist, filename);
                        }
                    } else {
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, identifier);
                    }
                } else {
                    // Reached when no playlist has been loaded; identifier is still null here.
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, identifier);
                }
            } else if(ACTION_SAVE.equals(action)) {
                // Set here even when savePlaylist fails at once; when its arguments are valid,
                // savePlaylist sets SAVING again.
                setStatus(PlaylistStatus.SAVING);
                
                final Playlist inputPlaylist = s_currentPlaylist;
                String filename = intent.getStringExtra(EXTRA_FILENAME);
                savePlaylist(inputPlaylist, filename);
            } else if(ACTION_CANCEL.equals(action)) {
                // Cancellation is handled in onStartCommand()
            }
        }
    }
    
    /**
     * Runs on the main thread before the intent is queued, so a cancel takes effect while a long
     * load or expansion is still running on the worker thread.
     */
    @Override
    public int onStartCommand(Intent intent,
                              int flags,
                              int startId) {
        if(intent != null) {
            if(ACTION_CANCEL.equals(intent.getAction())) {
                // Marks the request that is running now; the worker reports cancellation once its
                // current step returns.
                s_cancelled = true;
                if(s_fileLoader != null) {
                    s_fileLoader.state = Playlist.PlaylistLoader.State.CANCELLED;
                }
                if(s_playlistExpander != null) {
                    s_playlistExpander.cancel();
                }
                stopSelf();
            }
        }
        // Cancel intents are still passed on and queued, so onHandleIntent also receives them and
        // does nothing.
        return super.onStartCommand(intent, flags, startId);
    }
}
