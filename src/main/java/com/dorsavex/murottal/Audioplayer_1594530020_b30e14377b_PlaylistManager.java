/*
 * Runs playlist load, expand and save requests one at a time on the IntentService worker thread,
 * while cancel requests take effect at once in onStartCommand on the main thread. Loading reads a
 * playlist file and rejects it when it is older than a maximum age. Expanding rebuilds the current
 * playlist with tracks read from string-array resources, and saving writes a playlist through a
 * PlaylistLoader. The resulting playlist is held in a static field that other classes can read,
 * and each status change goes into both a field and SharedPreferences. Outcomes are sent as local
 * broadcasts carrying the filename, playlist id or status name.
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

public class Audioplayer_1594530020_b30e14377b_PlaylistManager extends IntentService
{
  // Intent actions
  private static final String ACTION_PREFIX =
    "com.dorsavex.murottal.Audioplayer_1594530020_b30e14377b.PlaylistManager.";
  public static final String ACTION_CANCEL = ACTION_PREFIX + "action.CANCEL";
  public static final String ACTION_LOAD = ACTION_PREFIX + "action.LOAD";
  public static final String ACTION_EXPAND = ACTION_PREFIX + "action.EXPAND";
  public static final String ACTION_SAVE = ACTION_PREFIX + "action.SAVE";

  // Broadcast actions
  private static final String BROADCAST_ACTION_PREFIX =
    "com.dorsavex.murottal.Audioplayer_1594530020_b30e14377b.PlaylistManager.broadcast.";
  public static final String BROADCAST_ACTION_PLAYLIST_LOADED =
    BROADCAST_ACTION_PREFIX + "PLAYLIST_LOADED";
  public static final String BROADCAST_ACTION_PLAYLIST_NOT_LOADED =
    BROADCAST_ACTION_PREFIX + "PLAYLIST_NOT_LOADED";
  public static final String BROADCAST_ACTION_PLAYLIST_EXPANDED =
    BROADCAST_ACTION_PREFIX + "PLAYLIST_EXPANDED";
  public static final String BROADCAST_ACTION_PLAYLIST_SAVED =
    BROADCAST_ACTION_PREFIX + "PLAYLIST_SAVED";
  public static final String BROADCAST_ACTION_ERROR =
    BROADCAST_ACTION_PREFIX + "ERROR";

  // Intent extras
  static final String EXTRA_PREFIX =
    "com.dorsavex.murottal.PlaylistManager.extra.";
  public static final String EXTRA_FILENAME = EXTRA_PREFIX + "FILENAME";
  public static final String EXTRA_MAX_AGE_MILLISECS = EXTRA_PREFIX + "MAX_AGE_MILLISECS";
  public static final String EXTRA_FILES_RES_ID = EXTRA_PREFIX + "FILES_RES_ID";
  public static final String EXTRA_TITLES_RES_ID = EXTRA_PREFIX + "TITLES_RES_ID";
  public static final String EXTRA_DESCRIPTIONS_RES_ID = EXTRA_PREFIX + "DESCRIPTIONS_RES_ID";
  public static final String EXTRA_TRACK_TYPES_RES_ID = EXTRA_PREFIX + "TRACK_TYPES_RES_ID";
  public static final String EXTRA_SAVE_AFTER_EXPANDING =
    EXTRA_PREFIX + "SAVE_AFTER_EXPANDING";
  public static final String EXTRA_PLAYLIST_ID = EXTRA_PREFIX + "PLAYLIST_ID";
  public static final String EXTRA_STATUS = EXTRA_PREFIX + "STATUS";

  // 24 hours
  public static final long DEFAULT_MAX_AGE_MILLISECS = 24 * 60 * 60 * 1000;

  // For storing status - last operation status
  private static final String PREF_PREFIX =
    "com.dorsavex.murottal.Audioplayer_1594530020_b30e14377b.PlaylistManager";
  private static final String PREF_STATUS = "STATUS";

  /**
   * Static, so the playlist outlives any single service instance and is shared with
   * getCurrentPlaylist callers. Expand reads it as its input, and both load and expand replace it.
   */
  private static Playlist currentPlaylist = null;
  /**
   * These volatile fields are written on the worker thread and read in onStartCommand and
   * onDestroy on the main thread. Broadcasts report this in-memory status, while getStatus reads
   * the persisted copy.
   */
  private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
  // The currently executing tasks
  private volatile Playlist.PlaylistLoader loadTask;
  private volatile Playlist.PlaylistExpander expandTask;
  // Whether the current operation has been cancelled
  private volatile boolean cancelled;

  private LocalBroadcastManager broadcastManager;

  @Override
  public void onCreate() {
    super.onCreate();
    broadcastManager = LocalBroadcastManager.getInstance(this);
  }

  /**
   * The SAVING check matters because savePlaylist reuses the loadTask field for writing. Without
   * it, destroying the service mid-save would mark that writer cancelled.
   */
  @Override
  public void onDestroy() {
    // Cancel any running loading or expanding task, but *NOT* the saving task.
    if (status != PlaylistStatus.SAVING && loadTask != null &&
      (loadTask.isReading() || loadTask.isWriting()))
     loadTask.state = Playlist.PlaylistLoader.State.CANCELLED;

    if (expandTask != null && (expandTask.isRunning() || expandTask.isPending()))
      expandTask.cancel();

    super.onDestroy();
  }

  public Audioplayer_1594530020_b30e14377b_PlaylistManager() {
    super("Audioplayer_1594530020_b30e14377b_PlaylistManager");
  }

  @Override
  protected void onHandleIntent(Intent intent) {
    if (intent == null)
      return;
    final String action = intent.getAction();

    if (ACTION_LOAD.equals(action)) {
      setStatus(PlaylistStatus.LOADING);

      final String filename = intent.getStringExtra(EXTRA_FILENAME);
      final long maxAgeMillis =
        intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, DEFAULT_MAX_AGE_MILLISECS);
      // A missing or empty filename fails with ERROR_LOADING before any loader is created. When
      // the filename was null, the error broadcast carries no filename extra.
      if (filename == null || "".equals(filename)) {
        setStatus(PlaylistStatus.ERROR_LOADING);
        broadcastError(filename, null);
        return;
      }

      final Playlist playlist = loadPlaylist(filename, maxAgeMillis);

      // Checked after loading returns, because a cancel from onStartCommand can arrive while the
      // loader runs. If the flag or either task reports cancelled, the result becomes a
      // CANCELLED_LOADING error and the playlist never becomes current.
      if (cancelled || (loadTask != null && loadTask.isCancelled()) ||
        (expandTask != null && expandTask.isCancelled())) {
        // Loading was cancelled
        setStatus(PlaylistStatus.CANCELLED_LOADING);
        this.broadcastError(filename, null);
        return;
      }

      if (playlist != null) {
        if (playlist != null) {
          Intent bcast = new Intent();
          bcast.setAction(BROADCAST_ACTION_PLAYLIST_LOADED);
          bcast.addCategory(Intent.CATEGORY_DEFAULT);

          // Set before sending, so a receiver that calls getCurrentPlaylist sees the new playlist.
          setCurrentPlaylist(playlist);
          bcast.putExtra(EXTRA_FILENAME, filename);
          bcast.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
          broadcastManager.sendBroadcast(bcast);
        }
      }
      else { // Playlist loading (probably) failed
        // The status sent here is whatever loadPlaylist left, such as STALE or NOT_FOUND.
        Intent bcast = new Intent();
        bcast.setAction(BROADCAST_ACTION_PLAYLIST_NOT_LOADED);
        bcast.addCategory(Intent.CATEGORY_DEFAULT);

        // The status is also stored in SharedPreferences, but is sent along
        // so that receivers get the status belonging to this notification
        bcast.putExtra(EXTRA_STATUS, this.status.name());
        bcast.putExtra(EXTRA_FILENAME, filename);
        broadcastManager.sendBroadcast(bcast);
      }
    }
    else if (ACTION_EXPAND.equals(action)) {
      setStatus(PlaylistStatus.EXPANDING);

      final Playlist playlist = currentPlaylist;
      if (playlist == null) {
        // Nothing to expand
        setStatus(PlaylistStatus.ERROR_EXPANDING);
        this.broadcastError(null, null);
        return;
      }
      // Kept so that error broadcasts can name the playlist being expanded even when newPlaylist
      // ends up null.
      String oldId = playlist.id;

      // Absent extras default to 0, so callers must supply all four array resource IDs for
      // getStringArray to resolve.
      final int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
      final int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
      final int descrResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
      final int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
      final String filename = intent.getStringExtra(EXTRA_FILENAME);
      // If the filename is blank, don't save even if save requested
      final boolean saveAfterLoading = "".equals(filename) ? false :
        intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);

      // For example, a null filename with save requested still gives saveAfterLoading true, since
      // only the empty string is excluded, and savePlaylist then reports ERROR_SAVING.
      Playlist newPlaylist = null;

      if (cancelled) {
        // Check for an expand request being cancelled before executing it
        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
        this.broadcastError(null, playlist.id);
        return;
      }
      else if (playlist != null) {
        final Resources res = this.getResources();
        if (res != null) {
          // Stored in the field before building, so onStartCommand or onDestroy can cancel it
          // while build runs. The expander keeps the old playlist's id and name.
          expandTask = new Playlist.PlaylistExpander(playlist.id, playlist.name);
          if (expandTask != null) {
            // Load playlist info from resources
            final String[] filenames = res.getStringArray(filesResId);
            final String[] titles = res.getStringArray(titlesResId);
            final String[] descr = res.getStringArray(descrResId);
            final String[] trackTypes = res.getStringArray(trackTypesResId);

            // Inherit from the basic playlist
            final Playlist.PlaylistExpander expander = expandTask;
            // Only the track list comes from resources. The base path and the format and
            // description resource IDs are carried over from the loaded playlist.
            expander.basePath = playlist.basePath;
            expander.rFormatResId = playlist.rFormatResId;
            expander.formatResId = playlist.formatResId;
            expander.descriptionResId = playlist.descriptionResId;

            newPlaylist = expander.setTracks(filenames, titles, 
              descr, trackTypes).build();
          }
        }
      }

      // Checked after build because cancellation can land during it. A cancel takes precedence
      // over a successful build, and the built playlist is dropped.
      if (expandTask != null && expandTask.isCancelled()) {
        // Expansion was cancelled
        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
        this.broadcastError(null, oldId);
        return;
      }

      if (newPlaylist != null) {
        setStatus(PlaylistStatus.EXPANDED);

        // AudioService is told before the playlist becomes current and before the broadcast goes
        // out.
        AudioService.onPlaylistExpanded(newPlaylist);

        // Send a PLAYLIST_EXPANDED notification
        if (newPlaylist != null) {
          Intent bcast = new Intent();
          bcast.setAction(BROADCAST_ACTION_PLAYLIST_EXPANDED);
          bcast.addCategory(Intent.CATEGORY_DEFAULT);
 
          setCurrentPlaylist(newPlaylist);
          bcast.putExtra(EXTRA_PLAYLIST_ID, newPlaylist.id);
          broadcastManager.sendBroadcast(bcast);
        }
 
        // Save playlist, if asked to
        if (saveAfterLoading) 
          savePlaylist(newPlaylist, filename);
      }
      else { // Playlist expansion failed
        setStatus(PlaylistStatus.ERROR_EXPANDING);
        this.broadcastError(null, oldId);
      }
    }
    else if (ACTION_SAVE.equals(action)) {
      setStatus(PlaylistStatus.SAVING);

      final String filename = intent.getStringExtra(EXTRA_FILENAME);
      // Saves whatever playlist is current. If none has been loaded or expanded, savePlaylist
      // reports ERROR_SAVING.
      savePlaylist(currentPlaylist, filename);
    }
    else if (ACTION_CANCEL.equals(action)) {
      // Cancellation is handled in onStartCommand
      return;
    }
  }

  @Override
  public int onStartCommand(Intent intent, int flags, int startId) {
    // Runs on the main thread as soon as the intent arrives, unlike onHandleIntent, which waits
    // behind queued work, so cancellation reaches a task that is already running. The cancel
    // intent is still passed to super, and onHandleIntent later ignores it.
    if (intent != null && ACTION_CANCEL.equals(intent.getAction())) {
      cancelled = true;
      if (loadTask != null)
        loadTask.state = Playlist.PlaylistLoader.State.CANCELLED;
      if (expandTask != null)
        expandTask.cancel();
      stopSelf();
    }
    return super.onStartCommand(intent, flags, startId);
  }

  /**
   * Every status change is persisted immediately, so components polling getStatus see transitions
   * such as LOADING to FRESH.
   */
  private void setStatus(final PlaylistStatus status) {
    this.status = status;
    saveStatus(PREF_STATUS, status);
  }

  private void savePlaylist(final Playlist playlist, final String filename) {
    // A missing playlist or a blank filename fails before a writer is created, with ERROR_SAVING
    // and no playlist id in the broadcast.
    if (playlist == null || filename == null || "".equals(filename)) {
      setStatus(PlaylistStatus.ERROR_SAVING);
      this.broadcastError(filename, null);
      return;
    }

    // Set again because the expand path arrives here with status EXPANDED. SAVING is what keeps
    // onDestroy from cancelling this writer.
    setStatus(PlaylistStatus.SAVING);
    // The writer wraps the playlist to save and replaces any previous loader in loadTask.
    loadTask = new Playlist.PlaylistLoader(playlist);
    if (loadTask != null) {
      try {
        loadTask.save(Audioplayer_1594530020_b30e14377b_PlaylistManager.this, filename);
        setStatus(PlaylistStatus.SAVED);

        broadcastPlaylistSaved(filename);
      }
      catch (IOException e) {
        e.printStackTrace();
        setStatus(PlaylistStatus.ERROR_SAVING);
        this.broadcastError(filename, null);
      }
    }
  }

  /**
   * Returns null on any failure, with the status set to STALE, NOT_FOUND or ERROR_LOADING. When
   * the load task ends cancelled, the status is left as LOADING.
   */
  private Playlist loadPlaylist(final String filename, final long maxAgeMillis) {
    loadTask = new Playlist.PlaylistLoader();
    if (loadTask != null) {
      PlaylistStatus ret = null;
      try {
        long loadStartTime = System.currentTimeMillis();

        loadTask.load(Audioplayer_1594530020_b30e14377b_PlaylistManager.this, filename);

        // A failed load sets ERROR_LOADING. A cancelled one returns null without changing the
        // status and leaves the caller's cancel check to report it.
        if (loadTask.hasFailed())
          setStatus(PlaylistStatus.ERROR_LOADING);
        if (loadTask.isCancelled() || loadTask.hasFailed())
          return null;

        // This is the playlist's age at load start, measured from the loader's timestamp. With the
        // 24h default, a timestamp 25h old gives 90,000,000 > 86,400,000, so the playlist is
        // STALE. A future timestamp gives a negative age and is also STALE, and a limit of 0 or
        // less skips the check.
        long loadDuration = loadStartTime - loadTask.timestamp;
        if (maxAgeMillis > 0 && (loadDuration < 0 || loadDuration > maxAgeMillis)) {
          // Playlist is older than maximum allowed age
          setStatus(PlaylistStatus.STALE);
          return null;
        }

        // We've got a fresh playlist - let's build it!
        Playlist basicPlaylist = loadTask.buildPlaylist(Audioplayer_1594530020_b30e14377b_PlaylistManager.this);
        setStatus(PlaylistStatus.FRESH);

        AudioService.onPlaylistLoaded(basicPlaylist);
        return basicPlaylist;
      }
      catch (FileNotFoundException e) {
        ret = PlaylistStatus.NOT_FOUND;
      }
      catch (IOException e) {
        e.printStackTrace();
        ret = PlaylistStatus.ERROR_LOADING;
      }

      if (ret != null)
        setStatus(ret);
    }
    return null;
  }

  static Playlist getCurrentPlaylist() {
    return currentPlaylist;
  }

  static void setCurrentPlaylist(final Playlist p) {
    Audioplayer_1594530020_b30e14377b_PlaylistManager.currentPlaylist = p;
  }

  // Status saving and retrieval - status is stored inside SharedPreferences
  private void saveStatus(final String key, final PlaylistStatus status) {
    SharedPreferences prefs = getSharedPreferences(PREF_PREFIX, Context.MODE_PRIVATE);
    if (prefs != null) {
      SharedPreferences.Editor editor = prefs.edit();
      if (editor != null) {
        editor.putString(key, status.name());
        // commit writes synchronously here on the worker thread, so the stored status is in place
        // before the broadcast that follows.
        editor.commit();
      }
    }
  }

  /**
   * Falls back to UNKNOWN when nothing has been stored yet. Stored strings come only from
   * saveStatus via name(), so valueOf maps them back to constants.
   */
  static PlaylistStatus getStatus(final ContextWrapper c) {
    PlaylistStatus ret = PlaylistStatus.UNKNOWN;

    SharedPreferences prefs = c.getSharedPreferences(PREF_PREFIX, Context.MODE_PRIVATE);
    if (prefs != null && prefs.contains(PREF_STATUS)) {
      ret = PlaylistStatus.valueOf(prefs.getString(PREF_STATUS, 
        PlaylistStatus.UNKNOWN.name()));
    } 
 
    return ret;
  }

  /**
   * Reads the persisted status, so any component can call it without a reference to the running
   * service.
   */
  static boolean isLoadingOrExpanding(final ContextWrapper c) {
    PlaylistStatus status = getStatus(c);
    return (status == PlaylistStatus.LOADING || 
      status == PlaylistStatus.EXPANDING);
  } 

  static boolean isSavingOrExpanding(final ContextWrapper c) {
    PlaylistStatus status = getStatus(c);
    return (status == PlaylistStatus.SAVING ||
      status == PlaylistStatus.EXPANDING);
  }

  static boolean isExpanding(final ContextWrapper c) {
    PlaylistStatus status = getStatus(c);
    return (status == PlaylistStatus.EXPANDING);
  }

  /**
   * Exposes the prefix shared by all four ACTION_ constants.
   */
  public static String getActionPrefix() {
    return ACTION_PREFIX;
  }

  private void broadcastPlaylistSaved(final String filename) {
    Intent bcast = new Intent();
    bcast.setAction(BROADCAST_ACTION_PLAYLIST_SAVED);
    bcast.addCategory(Intent.CATEGORY_DEFAULT);

    bcast.putExtra(EXTRA_FILENAME, filename);
    broadcastManager.sendBroadcast(bcast);
  }

  private void broadcastError(final String filename, final String playlistId) {
    Intent bcast = new Intent();
    bcast.setAction(BROADCAST_ACTION_ERROR);
    bcast.addCategory(Intent.CATEGORY_DEFAULT);

    // The status is read at send time, so callers must call setStatus before broadcastError. The
    // filename and id extras are added only when they are non-null.
    bcast.putExtra(EXTRA_STATUS, this.status.name());
    if (filename != null)
      bcast.putExtra(EXTRA_FILENAME, filename);
    if (playlistId != null)
      bcast.putExtra(EXTRA_PLAYLIST_ID, playlistId);
    broadcastManager.sendBroadcast(bcast);
  }

  /**
   * Targets this class explicitly and passes a max age of 0, so loads started this way are never
   * rejected as STALE.
   */
  static Intent createLoadIntent(final Context context, final String filename) {
    Intent intent = new Intent(Audioplayer_1594530020_b30e14377b_PlaylistManager.ACTION_LOAD, 
      null, context, Audioplayer_1594530020_b30e14377b_PlaylistManager.class);
    intent.putExtra(Audioplayer_1594530020_b30e14377b_PlaylistManager.EXTRA_FILENAME, filename);
    // A maximum age of 0 disables the staleness check
    intent.putExtra(Audioplayer_1594530020_b30e14377b_PlaylistManager.EXTRA_MAX_AGE_MILLISECS, 0L);

    return intent;
  } 
}
