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
 * Runs each LOAD, EXPAND and SAVE intent one at a time on the IntentService worker thread. CANCEL
 * is acted on in onStartCommand on the main thread, so it can reach a job that is already running.
 */
public class Audioplayer_1594452763_f7f98ac248_PlaylistManager extends IntentService
{
  /**
   * Static, so it outlives a single service instance and is shared with callers of
   * get/setCurrentPlaylist.
   */
  private static Playlist currentPlaylist;
  private volatile Playlist.PlaylistLoader loader;
  private volatile Playlist.PlaylistExpander expander;
  private volatile boolean cancelled;
  /**
   * Mirrored to SharedPreferences by setStatus so the static is* checks can read it without a
   * service instance.
   */
  private volatile PlaylistStatus status;
  private LocalBroadcastManager broadcaster;

  static Intent buildLoadIntent(Context paramContext, String paramString)
  {
    Intent localIntent = new Intent("com.dorsavex.murottal.Audioplayer_1594452763_f7f98ac248.PlaylistManager.action.LOAD", null, paramContext, Audioplayer_1594452763_f7f98ac248_PlaylistManager.class);
    localIntent.putExtra("com.dorsavex.murottal.PlaylistManager.extra.FILENAME", paramString);
    // A max age of 0 turns the staleness check off. The 24-hour default in onHandleIntent applies
    // only when this extra is absent.
    localIntent.putExtra("com.dorsavex.murottal.PlaylistManager.extra.MAX_AGE_MILLISECS", 0L);
    return localIntent;
  }

  private Playlist loadPlaylist(String paramString, long paramLong)
  {
    Playlist localPlaylist = null;
    this.loader = new Playlist.PlaylistLoader();
    if (this.loader != null)
    {
      try
      {
        long l = System.currentTimeMillis();
        this.loader.load(this, paramString);
        if ((!this.loader.isCancelled()) && (!this.loader.hasFailed()))
        {
          // Age of the stored playlist in milliseconds. With maxAge 86400000 and a timestamp
          // 90000000 ms old it is STALE. A timestamp in the future gives a negative age, which
          // also counts as STALE.
          long l2 = l - this.loader.timestamp;
          if ((paramLong > 0L) && ((l2 < 0L) || (l2 > paramLong)))
          {
            setStatus(PlaylistStatus.STALE);
            return localPlaylist;
          }
          // A cancelled or failed open skips this block: null is returned, and the status stays
          // LOADING on a cancel or becomes ERROR_LOADING on a failure.
          localPlaylist = this.loader.buildPlaylist(this);
          setStatus(PlaylistStatus.FRESH);
          AudioService.onPlaylistLoaded(localPlaylist);
        }
        else if (this.loader.hasFailed())
        {
          setStatus(PlaylistStatus.ERROR_LOADING);
        }
      }
      catch (FileNotFoundException localFileNotFoundException)
      {
        setStatus(PlaylistStatus.NOT_FOUND);
      }
      catch (IOException localIOException)
      {
        localIOException.printStackTrace();
        setStatus(PlaylistStatus.ERROR_LOADING);
      }
    }
    return localPlaylist;
  }

  static PlaylistStatus getStatus(ContextWrapper paramContextWrapper)
  {
    PlaylistStatus localPlaylistStatus = PlaylistStatus.UNKNOWN;
    SharedPreferences localSharedPreferences = paramContextWrapper.getSharedPreferences("com.dorsavex.murottal.Audioplayer_1594452763_f7f98ac248.PlaylistManager", 0);
    // A stored name that is not a PlaylistStatus constant makes valueOf throw
    // IllegalArgumentException.
    if ((localSharedPreferences != null) && (localSharedPreferences.contains("STATUS")))
      localPlaylistStatus = PlaylistStatus.valueOf(localSharedPreferences.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
    return localPlaylistStatus;
  }

  public static String getActionPrefix()
  {
    return "com.dorsavex.murottal.Audioplayer_1594452763_f7f98ac248.PlaylistManager.";
  }

  static void setCurrentPlaylist(Playlist paramPlaylist)
  {
    currentPlaylist = paramPlaylist;
  }

  private void savePlaylist(Playlist paramPlaylist, String paramString)
  {
    // A null playlist, or a null or empty filename, skips the write and ends in ERROR_SAVING.
    if ((paramPlaylist != null) && (paramString != null) && (!"".equals(paramString)))
    {
      setStatus(PlaylistStatus.SAVING);
      this.loader = new Playlist.PlaylistLoader(paramPlaylist);
      if (this.loader == null)
        return;
      try
      {
        this.loader.save(this, paramString);
        setStatus(PlaylistStatus.SAVED);
        broadcastSaved(paramString);
        return;
      }
      catch (IOException localIOException)
      {
        // Falls through to the ERROR_SAVING report below.
        localIOException.printStackTrace();
      }
    }
    setStatus(PlaylistStatus.ERROR_SAVING);
    broadcastError(paramString, null);
  }

  private void setStatus(PlaylistStatus paramPlaylistStatus)
  {
    // Callers set the status before broadcastError, because that reads this.status into the STATUS
    // extra.
    this.status = paramPlaylistStatus;
    putStatus("STATUS", paramPlaylistStatus);
  }

  private void broadcastSaved(String paramString)
  {
    Intent localIntent = new Intent();
    localIntent.setAction("com.dorsavex.murottal.Audioplayer_1594452763_f7f98ac248.PlaylistManager.broadcast.PLAYLIST_SAVED");
    localIntent.addCategory("android.intent.category.DEFAULT");
    localIntent.putExtra("com.dorsavex.murottal.PlaylistManager.extra.FILENAME", paramString);
    this.broadcaster.sendBroadcast(localIntent);
  }

  private void putStatus(String paramString, PlaylistStatus paramPlaylistStatus)
  {
    SharedPreferences localSharedPreferences = getSharedPreferences("com.dorsavex.murottal.Audioplayer_1594452763_f7f98ac248.PlaylistManager", 0);
    if (localSharedPreferences != null)
    {
      SharedPreferences.Editor localEditor = localSharedPreferences.edit();
      if (localEditor != null)
      {
        localEditor.putString(paramString, paramPlaylistStatus.name());
        // commit writes synchronously, so a getStatus call made right after sees the new value.
        localEditor.commit();
      }
    }
  }

  private void broadcastError(String paramString1, String paramString2)
  {
    Intent localIntent = new Intent();
    localIntent.setAction("com.dorsavex.murottal.Audioplayer_1594452763_f7f98ac248.PlaylistManager.broadcast.ERROR");
    localIntent.addCategory("android.intent.category.DEFAULT");
    localIntent.putExtra("com.dorsavex.murottal.PlaylistManager.extra.STATUS", this.status.name());
    if (paramString1 != null)
      localIntent.putExtra("com.dorsavex.murottal.PlaylistManager.extra.FILENAME", paramString1);
    if (paramString2 != null)
      localIntent.putExtra("com.dorsavex.murottal.PlaylistManager.extra.PLAYLIST_ID", paramString2);
    this.broadcaster.sendBroadcast(localIntent);
  }

  static Playlist getCurrentPlaylist()
  {
    return currentPlaylist;
  }

  static boolean isExpanding(ContextWrapper paramContextWrapper)
  {
    return getStatus(paramContextWrapper) == PlaylistStatus.EXPANDING;
  }

  static boolean isLoadingOrExpanding(ContextWrapper paramContextWrapper)
  {
    PlaylistStatus localPlaylistStatus = getStatus(paramContextWrapper);
    return (localPlaylistStatus == PlaylistStatus.LOADING) || (localPlaylistStatus == PlaylistStatus.EXPANDING);
  }

  static boolean isSavingOrExpanding(ContextWrapper paramContextWrapper)
  {
    PlaylistStatus localPlaylistStatus = getStatus(paramContextWrapper);
    return (localPlaylistStatus == PlaylistStatus.SAVING) || (localPlaylistStatus == PlaylistStatus.EXPANDING);
  }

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

  @Override
  public void onDestroy()
  {
    // A loader that is writing is left to finish. Only a read is cancelled on destroy, and the
    // expander always is.
    if (this.status != PlaylistStatus.SAVING)
      if ((this.loader != null) && ((this.loader.isReading()) || (this.loader.isWriting())))
        this.loader.state = Playlist.PlaylistLoader.State.CANCELLED;
    if ((this.expander != null) && ((this.expander.isPending()) || (this.expander.isRunning())))
      this.expander.cancel();
    super.onDestroy();
  }

  @Override
  protected void onHandleIntent(Intent paramIntent)
  {
    if (paramIntent != null)
    {
      String str1 = paramIntent.getAction();
      if ("com.dorsavex.murottal.Audioplayer_1594452763_f7f98ac248.PlaylistManager.action.LOAD".equals(str1))
      {
        setStatus(PlaylistStatus.LOADING);
        String str2 = paramIntent.getStringExtra("com.dorsavex.murottal.PlaylistManager.extra.FILENAME");
        // Missing extra means 86400000 ms (24 hours). An explicit 0 disables the age check.
        long l = paramIntent.getLongExtra("com.dorsavex.murottal.PlaylistManager.extra.MAX_AGE_MILLISECS", 86400000L);
        if ((str2 != null) && (!"".equals(str2)))
        {
          Playlist localPlaylist1 = loadPlaylist(str2, l);
          // Cancellation is checked only after the load returns, so a load that finished but was
          // cancelled still reports CANCELLED_LOADING.
          if ((!this.cancelled) && ((this.loader == null) || (!this.loader.isCancelled())) && ((this.expander == null) || (!this.expander.isCancelled())))
          {
            if (localPlaylist1 != null)
            {
              if (localPlaylist1 != null)
              {
                Intent localIntent = new Intent();
                localIntent.setAction("com.dorsavex.murottal.Audioplayer_1594452763_f7f98ac248.PlaylistManager.broadcast.PLAYLIST_LOADED");
                localIntent.addCategory("android.intent.category.DEFAULT");
                // Set before the broadcast so receivers calling getCurrentPlaylist get the new
                // playlist.
                currentPlaylist = localPlaylist1;
                localIntent.putExtra("com.dorsavex.murottal.PlaylistManager.extra.FILENAME", str2);
                localIntent.putExtra("com.dorsavex.murottal.PlaylistManager.extra.PLAYLIST_ID", localPlaylist1.id);
                this.broadcaster.sendBroadcast(localIntent);
              }
              return;
            }
            Intent localIntent = new Intent();
            localIntent.setAction("com.dorsavex.murottal.Audioplayer_1594452763_f7f98ac248.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            localIntent.addCategory("android.intent.category.DEFAULT");
            // Carries the status loadPlaylist left, such as STALE, NOT_FOUND or ERROR_LOADING.
            localIntent.putExtra("com.dorsavex.murottal.PlaylistManager.extra.STATUS", this.status.name());
            localIntent.putExtra("com.dorsavex.murottal.PlaylistManager.extra.FILENAME", str2);
            this.broadcaster.sendBroadcast(localIntent);
            return;
          }
          setStatus(PlaylistStatus.CANCELLED_LOADING);
          broadcastError(str2, null);
          return;
        }
        setStatus(PlaylistStatus.ERROR_LOADING);
        broadcastError(str2, null);
        return;
      }
      if ("com.dorsavex.murottal.Audioplayer_1594452763_f7f98ac248.PlaylistManager.action.EXPAND".equals(str1))
      {
        setStatus(PlaylistStatus.EXPANDING);
        Playlist localPlaylist2 = currentPlaylist;
        if (localPlaylist2 != null)
        {
          String str3 = localPlaylist2.id;
          int i2 = 0;
          // Absent resource ids stay 0, and getStringArray(0) throws Resources.NotFoundException.
          int i = paramIntent.getIntExtra("com.dorsavex.murottal.PlaylistManager.extra.FILES_RES_ID", 0);
          int j = paramIntent.getIntExtra("com.dorsavex.murottal.PlaylistManager.extra.TITLES_RES_ID", 0);
          int k = paramIntent.getIntExtra("com.dorsavex.murottal.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
          int m = paramIntent.getIntExtra("com.dorsavex.murottal.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
          String str4 = paramIntent.getStringExtra("com.dorsavex.murottal.PlaylistManager.extra.FILENAME");
          // A null filename passes this test, so the save still runs and then reports
          // ERROR_SAVING.
          if ((!"".equals(str4)) && (paramIntent.getBooleanExtra("com.dorsavex.murottal.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false)))
            i2 = 1;
          Playlist localObject;
          // cancelled is never cleared on this instance, so every later EXPAND here takes this
          // branch.
          if (this.cancelled)
          {
            setStatus(PlaylistStatus.CANCELLED_EXPANDING);
            broadcastError(null, localPlaylist2.id);
            localObject = null;
            return;
          }
          else if (localPlaylist2 != null)
          {
            Resources localResources = getResources();
            if (localResources != null)
            {
              this.expander = new Playlist.PlaylistExpander(localPlaylist2.id, localPlaylist2.name);
              if (this.expander != null)
              {
                String[] arrayOfString1 = localResources.getStringArray(i);
                String[] arrayOfString2 = localResources.getStringArray(j);
                String[] arrayOfString3 = localResources.getStringArray(k);
                String[] arrayOfString4 = localResources.getStringArray(m);
                Playlist.PlaylistExpander localPlaylistExpander = this.expander;
                localPlaylistExpander.basePath = localPlaylist2.basePath;
                localPlaylistExpander.rFormatResId = localPlaylist2.rFormatResId;
                localPlaylistExpander.formatResId = localPlaylist2.formatResId;
                localPlaylistExpander.descriptionResId = localPlaylist2.descriptionResId;
                localObject = localPlaylistExpander.setTracks(arrayOfString1, arrayOfString2, arrayOfString3, arrayOfString4).build();
              }
              else
              {
                localObject = null;
              }
            }
            else
            {
              localObject = null;
            }
          }
          else
          {
            localObject = null;
          }
          // Cancellation arriving during addTracks or build is only seen here, after the playlist
          // was built. The result is then discarded.
          if ((this.expander != null) && (this.expander.isCancelled()))
          {
            setStatus(PlaylistStatus.CANCELLED_EXPANDING);
            broadcastError(null, str3);
            return;
          }
          if (localObject != null)
          {
            setStatus(PlaylistStatus.EXPANDED);
            // Receives the newly built playlist, the one assigned to currentPlaylist below.
            AudioService.onPlaylistExpanded(localObject);
            if (localObject != null)
            {
              Intent localIntent = new Intent();
              localIntent.setAction("com.dorsavex.murottal.Audioplayer_1594452763_f7f98ac248.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
              localIntent.addCategory("android.intent.category.DEFAULT");
              currentPlaylist = localObject;
              localIntent.putExtra("com.dorsavex.murottal.PlaylistManager.extra.PLAYLIST_ID", localObject.id);
              this.broadcaster.sendBroadcast(localIntent);
            }
            if (i2 != 0)
            {
              // Status moves from EXPANDED to SAVING here, and save errors are reported by
              // savePlaylist itself.
              savePlaylist(localObject, str4);
              return;
            }
          }
          else
          {
            setStatus(PlaylistStatus.ERROR_EXPANDING);
            broadcastError(null, str3);
          }
          return;
        }
        setStatus(PlaylistStatus.ERROR_EXPANDING);
        broadcastError(null, null);
        return;
      }
      if ("com.dorsavex.murottal.Audioplayer_1594452763_f7f98ac248.PlaylistManager.action.SAVE".equals(str1))
      {
        setStatus(PlaylistStatus.SAVING);
        savePlaylist(currentPlaylist, paramIntent.getStringExtra("com.dorsavex.murottal.PlaylistManager.extra.FILENAME"));
        return;
      }
      // CANCEL is handled in onStartCommand
      "com.dorsavex.murottal.Audioplayer_1594452763_f7f98ac248.PlaylistManager.action.CANCEL".equals(str1);
    }
  }

  @Override
  public int onStartCommand(Intent paramIntent, int paramInt1, int paramInt2)
  {
    // Handled here rather than in onHandleIntent because the worker is busy with the job being
    // cancelled. super still queues this intent, and onHandleIntent ignores it.
    if ((paramIntent != null) && ("com.dorsavex.murottal.Audioplayer_1594452763_f7f98ac248.PlaylistManager.action.CANCEL".equals(paramIntent.getAction())))
    {
      this.cancelled = true;
      if (this.loader != null)
        this.loader.state = Playlist.PlaylistLoader.State.CANCELLED;
      if (this.expander != null)
        this.expander.cancel();
      // Stops the service once queued work is done. onDestroy then cancels anything still pending.
      stopSelf();
    }
    return super.onStartCommand(paramIntent, paramInt1, paramInt2);
  }
}
