/*
 * Runs playlist load, expand and save jobs as an IntentService, one queued intent at a time on its
 * worker thread, while a CANCEL action is caught in onStartCommand on the main thread so it can
 * interrupt the job in progress. Each step writes a PlaylistStatus both to the volatile status
 * field and to private SharedPreferences, which the static getStatus and is… helpers read from any
 * component. Outcomes go out as local broadcasts. The static currentPlaylist holds the last loaded
 * or expanded playlist, and EXPAND and SAVE both work on it, so a LOAD or a setCurrentPlaylist
 * call has to come first.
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

public class Audioplayer_1594452763_f7f98ac248_PlaylistManager extends IntentService
{
  /**
   * Static, so it outlives each service instance; only setCurrentPlaylist or a successful LOAD or
   * EXPAND replaces it, so a failed job keeps the previous playlist.
   */
  private static Playlist currentPlaylist;
  /**
   * Volatile because the worker thread assigns it while onStartCommand and onDestroy on the main
   * thread read it to cancel; LOAD and SAVE each replace it.
   */
  private volatile Playlist.PlaylistLoader loader;
  /**
   * Set by EXPAND and kept afterwards, so a cancelled expander from an earlier EXPAND in this
   * instance still makes a later LOAD end as cancelled.
   */
  private volatile Playlist.PlaylistExpander expander;
  /**
   * Set by CANCEL and never cleared, so every later LOAD or EXPAND handled by this instance ends
   * as cancelled.
   */
  private volatile boolean cancelled;
  /**
   * In-memory copy of the last status written, read by broadcastError and the PLAYLIST_NOT_LOADED
   * broadcast for their STATUS extra.
   */
  private volatile PlaylistStatus status;
  /**
   * Assigned in onCreate, so every broadcast path depends on onCreate having run.
   */
  private LocalBroadcastManager broadcaster;

  /**
   * A max age of 0 turns off the staleness check in loadPlaylist, which applies only to a limit
   * above zero; an intent lacking this extra gets onHandleIntent's default of 86400000 ms (24 h)
   * instead.
   */
  static Intent buildLoadIntent(Context context, String filename)
  {
    Intent intent = new Intent("com.dorsavex.murottal.Audioplayer_1594452763_f7f98ac248.PlaylistManager.action.LOAD", null, context, Audioplayer_1594452763_f7f98ac248_PlaylistManager.class);
    intent.putExtra("com.dorsavex.murottal.PlaylistManager.extra.FILENAME", filename);
    intent.putExtra("com.dorsavex.murottal.PlaylistManager.extra.MAX_AGE_MILLISECS", 0L);
    return intent;
  }

  /**
   * Returns the built playlist, or null with STALE, NOT_FOUND or ERROR_LOADING left in status;
   * only a returned playlist is passed to AudioService.
   */
  private Playlist loadPlaylist(String filename, long maxAgeMillis)
  {
    Playlist playlist = null;
    // Stored in the field before load starts so a CANCEL or onDestroy on the main thread can mark
    // it cancelled mid-read.
    this.loader = new Playlist.PlaylistLoader();
    if (this.loader != null)
    {
      try
      {
        // Taken before the read, so the age is measured from when the load began.
        long now = System.currentTimeMillis();
        this.loader.load(this, filename);
        if ((!this.loader.isCancelled()) && (!this.loader.hasFailed()))
        {
          long age = now - this.loader.timestamp;
          // The file is fully read before this check. Example: maxAgeMillis 60000 and a timestamp
          // 90000 ms before now gives age 90000, over the limit, so STALE and null; a timestamp
          // after now gives a negative age, which also counts as stale.
          if ((maxAgeMillis > 0L) && ((age < 0L) || (age > maxAgeMillis)))
          {
            setStatus(PlaylistStatus.STALE);
            return playlist;
          }
          // A cancelled or failed open skips this block: null is returned, and the status stays
          // LOADING on a cancel or becomes ERROR_LOADING on a failure.
          playlist = this.loader.buildPlaylist(this);
          setStatus(PlaylistStatus.FRESH);
          // Runs before onHandleIntent broadcasts PLAYLIST_LOADED and before it replaces
          // currentPlaylist.
          AudioService.onPlaylistLoaded(playlist);
        }
        else if (this.loader.hasFailed())
        {
          setStatus(PlaylistStatus.ERROR_LOADING);
        }
      }
      catch (FileNotFoundException e)
      {
        setStatus(PlaylistStatus.NOT_FOUND);
      }
      catch (IOException e)
      {
        e.printStackTrace();
        setStatus(PlaylistStatus.ERROR_LOADING);
      }
    }
    return playlist;
  }

  /**
   * Reads the persisted status, so callers in other components see the last value this service
   * committed. It returns UNKNOWN if nothing was ever stored, and a stored string naming no
   * PlaylistStatus constant makes valueOf throw IllegalArgumentException.
   */
  static PlaylistStatus getStatus(ContextWrapper context)
  {
    PlaylistStatus status = PlaylistStatus.UNKNOWN;
    SharedPreferences preferences = context.getSharedPreferences("com.dorsavex.murottal.Audioplayer_1594452763_f7f98ac248.PlaylistManager", Context.MODE_PRIVATE);
    if ((preferences != null) && (preferences.contains("STATUS")))
      status = PlaylistStatus.valueOf(preferences.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
    return status;
  }

  /**
   * Ends in a dot, so appending "action.LOAD" or "broadcast.PLAYLIST_LOADED" gives the exact
   * strings matched below.
   */
  public static String getActionPrefix()
  {
    return "com.dorsavex.murottal.Audioplayer_1594452763_f7f98ac248.PlaylistManager.";
  }

  /**
   * Lets a caller supply the playlist for EXPAND and SAVE without a LOAD.
   */
  static void setCurrentPlaylist(Playlist playlist)
  {
    currentPlaylist = playlist;
  }

  /**
   * Writes the playlist through a new loader and reports SAVED with a PLAYLIST_SAVED broadcast. A
   * null playlist, a null or empty filename or an IOException all end in ERROR_SAVING and an ERROR
   * broadcast, which carries the filename only when it is non-null.
   */
  private void savePlaylist(Playlist playlist, String filename)
  {
    if ((playlist != null) && (filename != null) && (!"".equals(filename)))
    {
      setStatus(PlaylistStatus.SAVING);
      // Replaces any load-time loader; onDestroy leaves this one running while status is SAVING.
      this.loader = new Playlist.PlaylistLoader(playlist);
      if (this.loader == null)
        return;
      try
      {
        this.loader.save(this, filename);
        setStatus(PlaylistStatus.SAVED);
        broadcastSaved(filename);
        // Returning here keeps a successful save out of the shared error tail below.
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
   * Keeps the field and the persisted copy in step; each broadcastError call relies on a setStatus
   * just before it so that its STATUS extra is current.
   */
  private void setStatus(PlaylistStatus status)
  {
    this.status = status;
    putStatus("STATUS", status);
  }

  private void broadcastSaved(String filename)
  {
    Intent broadcast = new Intent();
    broadcast.setAction("com.dorsavex.murottal.Audioplayer_1594452763_f7f98ac248.PlaylistManager.broadcast.PLAYLIST_SAVED");
    broadcast.addCategory(Intent.CATEGORY_DEFAULT);
    broadcast.putExtra("com.dorsavex.murottal.PlaylistManager.extra.FILENAME", filename);
    this.broadcaster.sendBroadcast(broadcast);
  }

  /**
   * commit writes synchronously on the worker thread, so getStatus elsewhere sees the value once
   * setStatus returns; this preference file name must match the one getStatus reads.
   */
  private void putStatus(String key, PlaylistStatus status)
  {
    SharedPreferences preferences = getSharedPreferences("com.dorsavex.murottal.Audioplayer_1594452763_f7f98ac248.PlaylistManager", Context.MODE_PRIVATE);
    if (preferences != null)
    {
      SharedPreferences.Editor editor = preferences.edit();
      if (editor != null)
      {
        editor.putString(key, status.name());
        editor.commit();
      }
    }
  }

  /**
   * STATUS comes from the field, so callers set the failure status first; FILENAME and PLAYLIST_ID
   * are added only when non-null, so receivers have to allow either to be absent.
   */
  private void broadcastError(String filename, String playlistId)
  {
    Intent broadcast = new Intent();
    broadcast.setAction("com.dorsavex.murottal.Audioplayer_1594452763_f7f98ac248.PlaylistManager.broadcast.ERROR");
    broadcast.addCategory(Intent.CATEGORY_DEFAULT);
    broadcast.putExtra("com.dorsavex.murottal.PlaylistManager.extra.STATUS", this.status.name());
    if (filename != null)
      broadcast.putExtra("com.dorsavex.murottal.PlaylistManager.extra.FILENAME", filename);
    if (playlistId != null)
      broadcast.putExtra("com.dorsavex.murottal.PlaylistManager.extra.PLAYLIST_ID", playlistId);
    this.broadcaster.sendBroadcast(broadcast);
  }

  static Playlist getCurrentPlaylist()
  {
    return currentPlaylist;
  }

  /**
   * Uses the persisted status, not an instance field, so it works from any component holding a
   * ContextWrapper.
   */
  static boolean isExpanding(ContextWrapper context)
  {
    return getStatus(context) == PlaylistStatus.EXPANDING;
  }

  static boolean isLoadingOrExpanding(ContextWrapper context)
  {
    PlaylistStatus status = getStatus(context);
    return (status == PlaylistStatus.LOADING) || (status == PlaylistStatus.EXPANDING);
  }

  static boolean isSavingOrExpanding(ContextWrapper context)
  {
    PlaylistStatus status = getStatus(context);
    return (status == PlaylistStatus.SAVING) || (status == PlaylistStatus.EXPANDING);
  }

  /**
   * The string names the IntentService worker thread; UNKNOWN stays only in memory until the first
   * setStatus persists a value.
   */
  public Audioplayer_1594452763_f7f98ac248_PlaylistManager()
  {
    super("Audioplayer_1594452763_f7f98ac248_PlaylistManager");
    this.status = PlaylistStatus.UNKNOWN;
  }

  @Override
  public void onCreate()
  {
    super.onCreate();
    this.broadcaster = LocalBroadcastManager.getInstance(this);
  }

  /**
   * A read or write in progress is marked cancelled unless status is SAVING, which lets a save
   * finish; a pending or running expansion is always cancelled.
   */
  @Override
  public void onDestroy()
  {
    if (this.status != PlaylistStatus.SAVING)
      if ((this.loader != null) && ((this.loader.isReading()) || (this.loader.isWriting())))
        this.loader.state = Playlist.PlaylistLoader.State.CANCELLED;
    if ((this.expander != null) && ((this.expander.isPending()) || (this.expander.isRunning())))
      this.expander.cancel();
    super.onDestroy();
  }

  /**
   * Runs on the worker thread one intent at a time; each branch persists its in-progress status
   * before any work, so pollers see LOADING, EXPANDING or SAVING while the job runs.
   */
  @Override
  protected void onHandleIntent(Intent intent)
  {
    if (intent != null)
    {
      String action = intent.getAction();
      if ("com.dorsavex.murottal.Audioplayer_1594452763_f7f98ac248.PlaylistManager.action.LOAD".equals(action))
      {
        // Persisted before the filename check, so a missing filename still passes through LOADING
        // on its way to ERROR_LOADING.
        setStatus(PlaylistStatus.LOADING);
        String filename = intent.getStringExtra("com.dorsavex.murottal.PlaylistManager.extra.FILENAME");
        long maxAge = intent.getLongExtra("com.dorsavex.murottal.PlaylistManager.extra.MAX_AGE_MILLISECS", 86400000L);
        if ((filename != null) && (!"".equals(filename)))
        {
          Playlist playlist = loadPlaylist(filename, maxAge);
          // Cancel is checked again after the read: a CANCEL that arrives once loadPlaylist has
          // built a playlist still sends this intent down the cancelled path.
          if ((!this.cancelled) && ((this.loader == null) || (!this.loader.isCancelled())) && ((this.expander == null) || (!this.expander.isCancelled())))
          {
            if (playlist != null)
            {
              if (playlist != null)
              {
                Intent broadcast = new Intent();
                broadcast.setAction("com.dorsavex.murottal.Audioplayer_1594452763_f7f98ac248.PlaylistManager.broadcast.PLAYLIST_LOADED");
                broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                currentPlaylist = playlist;
                broadcast.putExtra("com.dorsavex.murottal.PlaylistManager.extra.FILENAME", filename);
                broadcast.putExtra("com.dorsavex.murottal.PlaylistManager.extra.PLAYLIST_ID", playlist.id);
                this.broadcaster.sendBroadcast(broadcast);
              }
              return;
            }
            // Reached when loadPlaylist returned null without a cancel; the STATUS extra then
            // carries STALE, NOT_FOUND or ERROR_LOADING.
            Intent broadcast = new Intent();
            broadcast.setAction("com.dorsavex.murottal.Audioplayer_1594452763_f7f98ac248.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            broadcast.addCategory(Intent.CATEGORY_DEFAULT);
            broadcast.putExtra("com.dorsavex.murottal.PlaylistManager.extra.STATUS", this.status.name());
            broadcast.putExtra("com.dorsavex.murottal.PlaylistManager.extra.FILENAME", filename);
            this.broadcaster.sendBroadcast(broadcast);
            return;
          }
          // If loadPlaylist did return a playlist, it is dropped here: currentPlaylist stays as it
          // was, though status had reached FRESH and AudioService had been told of it.
          setStatus(PlaylistStatus.CANCELLED_LOADING);
          broadcastError(filename, null);
          return;
        }
        // Reached for a null or empty filename.
        setStatus(PlaylistStatus.ERROR_LOADING);
        broadcastError(filename, null);
        return;
      }
      // Rebuilds the current playlist with tracks from four string-array resources whose IDs come
      // from extras that default to 0, an ID no resource has, so all four have to be supplied.
      if ("com.dorsavex.murottal.Audioplayer_1594452763_f7f98ac248.PlaylistManager.action.EXPAND".equals(action))
      {
        setStatus(PlaylistStatus.EXPANDING);
        Playlist playlist = currentPlaylist;
        if (playlist != null)
        {
          String playlistId = playlist.id;
          boolean saveAfterExpanding = false;
          int filesResId = intent.getIntExtra("com.dorsavex.murottal.PlaylistManager.extra.FILES_RES_ID", 0);
          int titlesResId = intent.getIntExtra("com.dorsavex.murottal.PlaylistManager.extra.TITLES_RES_ID", 0);
          int descriptionsResId = intent.getIntExtra("com.dorsavex.murottal.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
          int trackTypesResId = intent.getIntExtra("com.dorsavex.murottal.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
          String filename = intent.getStringExtra("com.dorsavex.murottal.PlaylistManager.extra.FILENAME");
          // A null filename passes this test because only the empty string is excluded;
          // savePlaylist then rejects it with ERROR_SAVING.
          if ((!"".equals(filename)) && (intent.getBooleanExtra("com.dorsavex.murottal.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false)))
            saveAfterExpanding = true;
          Playlist expanded;
          // Covers a CANCEL that arrived before this intent; a cancel during the build is caught
          // below through the expander.
          if (this.cancelled)
          {
            setStatus(PlaylistStatus.CANCELLED_EXPANDING);
            broadcastError(null, playlist.id);
            expanded = null;
            return;
          }
          else if (playlist != null)
          {
            Resources resources = getResources();
            if (resources != null)
            {
              // Assigned to the field before the build so CANCEL or onDestroy can stop it; it
              // keeps the playlist's id and name and copies its base path and format and
              // description resource IDs.
              this.expander = new Playlist.PlaylistExpander(playlist.id, playlist.name);
              if (this.expander != null)
              {
                String[] files = resources.getStringArray(filesResId);
                String[] titles = resources.getStringArray(titlesResId);
                String[] descriptions = resources.getStringArray(descriptionsResId);
                String[] trackTypes = resources.getStringArray(trackTypesResId);
                this.expander.basePath = playlist.basePath;
                this.expander.rFormatResId = playlist.rFormatResId;
                this.expander.formatResId = playlist.formatResId;
                this.expander.descriptionResId = playlist.descriptionResId;
                expanded = this.expander.setTracks(files, titles, descriptions, trackTypes).build();
              }
              else
              {
                expanded = null;
              }
            }
            else
            {
              expanded = null;
            }
          }
          else
          {
            expanded = null;
          }
          // A cancel wins even when build returned a playlist, so the result is discarded and
          // currentPlaylist is left unchanged.
          if ((this.expander != null) && (this.expander.isCancelled()))
          {
            setStatus(PlaylistStatus.CANCELLED_EXPANDING);
            broadcastError(null, playlistId);
            return;
          }
          if (expanded != null)
          {
            setStatus(PlaylistStatus.EXPANDED);
            // Receives the newly built playlist, the one assigned to currentPlaylist below.
            AudioService.onPlaylistExpanded(expanded);
            if (expanded != null)
            {
              Intent broadcast = new Intent();
              broadcast.setAction("com.dorsavex.murottal.Audioplayer_1594452763_f7f98ac248.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
              broadcast.addCategory(Intent.CATEGORY_DEFAULT);
              currentPlaylist = expanded;
              broadcast.putExtra("com.dorsavex.murottal.PlaylistManager.extra.PLAYLIST_ID", expanded.id);
              this.broadcaster.sendBroadcast(broadcast);
            }
            // The save runs after the PLAYLIST_EXPANDED broadcast, so the persisted status ends as
            // SAVED or ERROR_SAVING rather than EXPANDED.
            if (saveAfterExpanding)
            {
              savePlaylist(expanded, filename);
              return;
            }
          }
          else
          {
            setStatus(PlaylistStatus.ERROR_EXPANDING);
            broadcastError(null, playlistId);
          }
          return;
        }
        // With no current playlist, the error broadcast carries neither a filename nor an id.
        setStatus(PlaylistStatus.ERROR_EXPANDING);
        broadcastError(null, null);
        return;
      }
      // savePlaylist sets SAVING again and turns a null currentPlaylist into ERROR_SAVING.
      if ("com.dorsavex.murottal.Audioplayer_1594452763_f7f98ac248.PlaylistManager.action.SAVE".equals(action))
      {
        setStatus(PlaylistStatus.SAVING);
        savePlaylist(currentPlaylist, intent.getStringExtra("com.dorsavex.murottal.PlaylistManager.extra.FILENAME"));
        return;
      }
      // CANCEL is handled in onStartCommand
      "com.dorsavex.murottal.Audioplayer_1594452763_f7f98ac248.PlaylistManager.action.CANCEL".equals(action);
    }
  }

  /**
   * Called on the main thread as each intent arrives and before it is queued, which lets CANCEL
   * stop a job the worker is running; the CANCEL intent is still passed to super and queued, and
   * onHandleIntent then does nothing with it.
   */
  @Override
  public int onStartCommand(Intent intent, int flags, int startId)
  {
    if ((intent != null) && ("com.dorsavex.murottal.Audioplayer_1594452763_f7f98ac248.PlaylistManager.action.CANCEL".equals(intent.getAction())))
    {
      this.cancelled = true;
      if (this.loader != null)
        this.loader.state = Playlist.PlaylistLoader.State.CANCELLED;
      if (this.expander != null)
        this.expander.cancel();
      stopSelf();
    }
    return super.onStartCommand(intent, flags, startId);
  }
}
