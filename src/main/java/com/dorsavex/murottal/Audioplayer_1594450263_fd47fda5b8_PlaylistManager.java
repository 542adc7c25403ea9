/*
 * Runs playlist load, expand and save requests one at a time on the IntentService worker thread
 * and reports each outcome as a local broadcast. Load reads a saved playlist, rejects it when it
 * is older than a maximum age, and makes it the static current playlist. Expand rebuilds the
 * current playlist from four string-array resources and can then save it. Save writes the current
 * playlist to a named file. Each step records a PlaylistStatus in a volatile field and in shared
 * preferences, where the static readers find it, and a cancel action handled in onStartCommand
 * flags the running loader or expander so the worker reports a cancelled status.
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

public class Audioplayer_1594450263_fd47fda5b8_PlaylistManager extends IntentService
{
  /**
   * Volatile because onStartCommand and onDestroy run on the main thread while onHandleIntent
   * reads and writes these on the worker thread.
   */
  private volatile Playlist.PlaylistExpander expander;
  private volatile boolean cancelled;
  private volatile Playlist.PlaylistLoader loader;
  private LocalBroadcastManager broadcastManager;
  /**
   * Last status set by setStatus, which also commits it to shared preferences for the static
   * readers.
   */
  private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
  /**
   * Static, so it outlives a service instance; expand and save both start from this value.
   */
  private static Playlist currentPlaylist;

  public Audioplayer_1594450263_fd47fda5b8_PlaylistManager() {
    super("Audioplayer_1594450263_fd47fda5b8_PlaylistManager");
  }

  /**
   * Prefix shared by the action and broadcast strings below, though not by the extra keys.
   */
  public static String getActionPrefix() {
    return "com.dorsavex.murottal.Audioplayer_1594450263_fd47fda5b8.PlaylistManager.";
  }

  /**
   * A max age of 0 turns off the age check in loadPlaylist, so a load started this way accepts a
   * saved copy of any age.
   */
  static Intent buildLoadIntent(Context context, String filename) {
    Intent intent = new Intent("com.dorsavex.murottal.Audioplayer_1594450263_fd47fda5b8.PlaylistManager.action.LOAD",
      null,
      context,
      Audioplayer_1594450263_fd47fda5b8_PlaylistManager.class
    );
    intent.putExtra("com.dorsavex.murottal.PlaylistManager.extra.FILENAME",filename);
    intent.putExtra("com.dorsavex.murottal.PlaylistManager.extra.MAX_AGE_MILLISECS",0L);
    return intent;
  }

  @Override
  public void onCreate() {
    super.onCreate();
    broadcastManager = LocalBroadcastManager.getInstance(this);
  }

  @Override
  public void onDestroy() {
    // a running save is left to finish; a running load is stopped
    if (status == PlaylistStatus.SAVING) {
      // do nothing
    } else if (!(loader != null)) {
      // do nothing
    } else if (!(loader.isWriting()) && !(loader.isReading())) {
      // do nothing
    } else {
      // The worker then sees loader.isCancelled() and reports CANCELLED_LOADING instead of a
      // playlist.
      loader.state = Playlist.PlaylistLoader.State.CANCELLED;
    }
    // An expander that is running or pending is cancelled whatever the status.
    if (expander != null ? expander.isRunning() || expander.isPending() : false) {expander.cancel(); }
    super.onDestroy();
  }

  @Override
  protected void onHandleIntent(Intent intent) {
    if (!(intent != null)) {
      // do nothing
    } else {
      String action = intent.getAction();
      if ("com.dorsavex.murottal.Audioplayer_1594450263_fd47fda5b8.PlaylistManager.action.LOAD".equals(action)) {
        setStatus(PlaylistStatus.LOADING);
        String filename = intent.getStringExtra("com.dorsavex.murottal.PlaylistManager.extra.FILENAME");
        // Without this extra the limit is one day (86,400,000 ms); buildLoadIntent always puts 0.
        long maxAgeMillis = intent.getLongExtra("com.dorsavex.murottal.PlaylistManager.extra.MAX_AGE_MILLISECS",
          86400000L
        );
        // A null or empty filename skips loading and broadcasts ERROR_LOADING.
        if (!(filename != null)) {
          setStatus(PlaylistStatus.ERROR_LOADING);
          broadcastError(filename,null);
        } else if (!("".equals(filename))) {
          Playlist playlist = loadPlaylist(filename,maxAgeMillis);
          // Cancellation wins over any result: the service flag, then the loader, then the
          // expander field each give CANCELLED_LOADING and an error broadcast.
          if (cancelled) {
            setStatus(PlaylistStatus.CANCELLED_LOADING);
            broadcastError(filename,null);
          } else if (loader != null ? loader.isCancelled() : false) {
            setStatus(PlaylistStatus.CANCELLED_LOADING);
            broadcastError(filename,null);
          } else if (expander != null ? expander.isCancelled() : false) {
            setStatus(PlaylistStatus.CANCELLED_LOADING);
            broadcastError(filename,null);
          } else if (playlist != null) {
            Intent broadcastIntent = new Intent();
            broadcastIntent.setAction("com.dorsavex.murottal.Audioplayer_1594450263_fd47fda5b8.PlaylistManager.broadcast.PLAYLIST_LOADED");
            broadcastIntent.addCategory("android.intent.category.DEFAULT");
            // The static playlist is replaced only on success and before the broadcast, so
            // receivers can read it through getCurrentPlaylist.
            currentPlaylist = playlist;
            broadcastIntent.putExtra("com.dorsavex.murottal.PlaylistManager.extra.FILENAME",filename);
            broadcastIntent.putExtra("com.dorsavex.murottal.PlaylistManager.extra.PLAYLIST_ID",
              playlist.id
            );
            broadcastManager.sendBroadcast(broadcastIntent);
          } else {
            // The status left by loadPlaylist, such as STALE, NOT_FOUND or ERROR_LOADING, travels
            // with this broadcast so receivers can tell why nothing loaded.
            Intent broadcastIntent = new Intent();
            broadcastIntent.setAction("com.dorsavex.murottal.Audioplayer_1594450263_fd47fda5b8.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            broadcastIntent.addCategory("android.intent.category.DEFAULT");
            broadcastIntent.putExtra("com.dorsavex.murottal.PlaylistManager.extra.STATUS",
              status.name()
            );
            broadcastIntent.putExtra("com.dorsavex.murottal.PlaylistManager.extra.FILENAME",
              filename
            );
            broadcastManager.sendBroadcast(broadcastIntent);
          }
        } else {
          setStatus(PlaylistStatus.ERROR_LOADING);
          broadcastError(filename,null);
        }
      } else if ("com.dorsavex.murottal.Audioplayer_1594450263_fd47fda5b8.PlaylistManager.action.EXPAND".equals(action)) {
        setStatus(PlaylistStatus.EXPANDING);
        // Expansion works on the static current playlist, so a load or setCurrentPlaylist must
        // come first; with none the result is ERROR_EXPANDING.
        Playlist existingPlaylist = currentPlaylist;
        if (!(existingPlaylist != null)) {
          setStatus(PlaylistStatus.ERROR_EXPANDING);
          broadcastError(null,null);
        } else {
          String existingPlaylistId = existingPlaylist.id;
          Playlist playlist = null;
          int fileNamesResId = intent.getIntExtra("com.dorsavex.murottal.PlaylistManager.extra.FILES_RES_ID",
            0
          );
          int titlesResId = intent.getIntExtra("com.dorsavex.murottal.PlaylistManager.extra.TITLES_RES_ID",
            0
          );
          int descriptionsResId = intent.getIntExtra("com.dorsavex.murottal.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
            0
          );
          int trackTypesResId = intent.getIntExtra("com.dorsavex.murottal.PlaylistManager.extra.TRACK_TYPES_RES_ID",
            0
          );
          String filename = intent.getStringExtra("com.dorsavex.murottal.PlaylistManager.extra.FILENAME");
          // An empty filename turns saving off; a null filename keeps the flag, and savePlaylist
          // then reports ERROR_SAVING.
          boolean saveAfterExpanding = ("".equals(filename) ? false : intent.getBooleanExtra("com.dorsavex.murottal.PlaylistManager.extra.SAVE_AFTER_EXPANDING",
            false
          ));
          if (cancelled) {
            setStatus(PlaylistStatus.CANCELLED_EXPANDING);
            broadcastError(null,existingPlaylistId);
            return;
          } else if (!(existingPlaylist != null)) {
            // do nothing
          } else {
            Resources resources = getResources();
            if (!(resources != null)) {
              // do nothing
            } else {
              // The new expander keeps the current playlist's id and name and copies its base path
              // and resource ids, while the tracks come from the four arrays.
              Playlist.PlaylistExpander expander = new Playlist.PlaylistExpander(
                existingPlaylist.id, existingPlaylist.name
              );
              // Stored in the field so onStartCommand and onDestroy can cancel it from the main
              // thread.
              this.expander = expander;
              if (!(expander != null)) {
                // do nothing
              } else {
                String[] files = resources.getStringArray(fileNamesResId);
                String[] titles = resources.getStringArray(titlesResId);
                String[] descriptions = resources.getStringArray(descriptionsResId);
                String[] trackTypes = resources.getStringArray(trackTypesResId);
                expander.basePath = existingPlaylist.basePath;
                expander.rFormatResId = existingPlaylist.rFormatResId;
                expander.formatResId = existingPlaylist.formatResId;
                expander.descriptionResId = existingPlaylist.descriptionResId;
                playlist = expander.setTracks(files,titles,descriptions,trackTypes).build();
              }
            }
          }
          // This reads the field, not the block-local expander, so a cancel sent from the main
          // thread during the build is seen here.
          if (expander != null ? expander.isCancelled() : false) {
            setStatus(PlaylistStatus.CANCELLED_EXPANDING);
            broadcastError(null,existingPlaylistId);
          } else if (!(playlist != null)) {
            setStatus(PlaylistStatus.ERROR_EXPANDING);
            broadcastError(null,existingPlaylistId);
          } else {
            setStatus(PlaylistStatus.EXPANDED);
            // AudioService gets the expanded playlist; currentPlaylist is replaced only after this
            // call.
            AudioService.onPlaylistExpanded(playlist);
            if (!(playlist != null)) {
              // do nothing
            } else {
              Intent broadcastIntent = new Intent();
              broadcastIntent.setAction("com.dorsavex.murottal.Audioplayer_1594450263_fd47fda5b8.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
              broadcastIntent.addCategory("android.intent.category.DEFAULT");
              currentPlaylist = playlist;
              broadcastIntent.putExtra("com.dorsavex.murottal.PlaylistManager.extra.PLAYLIST_ID",
                playlist.id
              );
              broadcastManager.sendBroadcast(broadcastIntent);
            }
            if (!saveAfterExpanding) {
              // do nothing
            } else {
              // Saving runs after the EXPANDED broadcast, so status moves on to SAVING and then to
              // SAVED or ERROR_SAVING.
              savePlaylist(playlist,filename);
            }
          }
        }
      } else if ("com.dorsavex.murottal.Audioplayer_1594450263_fd47fda5b8.PlaylistManager.action.SAVE".equals(action)) {
        setStatus(PlaylistStatus.SAVING);
        // Saves whatever playlist is current; with none, savePlaylist reports ERROR_SAVING.
        Playlist playlist = currentPlaylist;
        String filename = intent.getStringExtra("com.dorsavex.murottal.PlaylistManager.extra.FILENAME");
        savePlaylist(playlist,filename);
      }
    }
  }

  /**
   * Leaves status at ERROR_LOADING, NOT_FOUND, STALE or FRESH and returns a playlist only when
   * FRESH; a cancelled load returns null and leaves status unchanged.
   */
  private Playlist loadPlaylist(String filename, long maxAgeMillis) {
    Playlist.PlaylistLoader playlistLoader = new Playlist.PlaylistLoader();
    loader = playlistLoader;
    Playlist playlist = null;
    if (!(loader != null)) {
      // do nothing
    } else {
      try {
        // The clock is read before loading, so time spent reading the file does not count toward
        // the age.
        long now = System.currentTimeMillis();
        loader.load(this,filename);
        if (loader.isCancelled()) {
          // do nothing
        } else if (loader.hasFailed()) {
          setStatus(PlaylistStatus.ERROR_LOADING);
        } else {
          // With the one-day default, a copy stamped 25 hours earlier has an age of 90,000,000 ms
          // and is STALE.
          long age = now - loader.timestamp;
          // a copy older than maxAgeMillis, or dated in the future, is not used
          if (maxAgeMillis > 0) {
            if            (age < 0) {
              setStatus(PlaylistStatus.STALE);
              return playlist;
            } else if (age > maxAgeMillis) {
              setStatus(PlaylistStatus.STALE);
              return playlist;
            }
          }
          playlist = loader.buildPlaylist(this);
          setStatus(PlaylistStatus.FRESH);
          // AudioService gets the playlist before onHandleIntent stores it as current and
          // broadcasts it.
          AudioService.onPlaylistLoaded(playlist);
        }
      } catch (FileNotFoundException e) {
        setStatus(PlaylistStatus.NOT_FOUND);
      }
      catch (IOException e) {
        e.printStackTrace();
        setStatus(PlaylistStatus.ERROR_LOADING);
      }
    }

    return playlist;
  }

  private void savePlaylist(Playlist playlist, String filename) {
    // Goes on only with a non-null playlist and a non-empty filename; otherwise it falls through
    // to ERROR_SAVING.
    if (playlist != null ? !(filename != null ? !("".equals(filename)) : false) : true) {
      // do nothing
    } else {
      setStatus(PlaylistStatus.SAVING);
      // Reuses the loader field, so a cancel arriving during the save marks this saving loader
      // cancelled.
      loader = new Playlist.PlaylistLoader(playlist);
      if (!(loader != null)) {
        return;
      } else {
        try {
          loader.save(this,filename);
          setStatus(PlaylistStatus.SAVED);
          broadcastPlaylistSaved(filename);
          // Returning here skips the error report below, which only rejected input or an
          // IOException reaches.
          return;
        } catch (IOException e) {
          e.printStackTrace();
        }
      }
    }
    setStatus(PlaylistStatus.ERROR_SAVING);
    broadcastError(filename,null);
  }

  /**
   * The status is committed synchronously, so readStatus called from other components sees it at
   * once.
   */
  private void setStatus(PlaylistStatus status) {
    this.status = status;
    saveStatus("STATUS",status);
  }

  private void broadcastPlaylistSaved(String filename) {
    Intent broadcastIntent = new Intent();
    broadcastIntent.setAction("com.dorsavex.murottal.Audioplayer_1594450263_fd47fda5b8.PlaylistManager.broadcast.PLAYLIST_SAVED");
    broadcastIntent.addCategory("android.intent.category.DEFAULT");
    broadcastIntent.putExtra("com.dorsavex.murottal.PlaylistManager.extra.FILENAME",
      filename
    );
    broadcastManager.sendBroadcast(broadcastIntent);
  }

  private void broadcastError(String filename, String playlistId) {
    Intent broadcastIntent = new Intent();
    broadcastIntent.setAction("com.dorsavex.murottal.Audioplayer_1594450263_fd47fda5b8.PlaylistManager.broadcast.ERROR");
    broadcastIntent.addCategory("android.intent.category.DEFAULT");
    // Carries the status the caller just set, so receivers can tell a cancel from a failure.
    broadcastIntent.putExtra("com.dorsavex.murottal.PlaylistManager.extra.STATUS",
      status.name()
    );
    if (filename != null) {
      broadcastIntent.putExtra("com.dorsavex.murottal.PlaylistManager.extra.FILENAME",
        filename
      );
    }
    if (playlistId != null) {
      broadcastIntent.putExtra("com.dorsavex.murottal.PlaylistManager.extra.PLAYLIST_ID",
        playlistId
      );
    }
    broadcastManager.sendBroadcast(broadcastIntent);
  }

  @Override
  public int onStartCommand(Intent intent, int flags, int startId) {
    if (!(intent != null)) {
      // do nothing
    } else if (!("com.dorsavex.murottal.Audioplayer_1594450263_fd47fda5b8.PlaylistManager.action.CANCEL".equals(
        intent.getAction()))) {
      // do nothing
    } else {
      cancelled = true;
      if (loader != null) {loader.state = Playlist.PlaylistLoader.State.CANCELLED; }
      if (expander != null) {expander.cancel(); }
      stopSelf();
    }

    return super.onStartCommand(intent,flags,startId);
  }

  /**
   * Reads the persisted status, so callers need no running service; LOADING or EXPANDING gives
   * true.
   */
  static boolean isLoadingOrExpanding(ContextWrapper contextWrapper) {
    PlaylistStatus status = readStatus(contextWrapper);
    return (status == PlaylistStatus.LOADING ? true : status == PlaylistStatus.EXPANDING) ?
      true : false;
  }

  static boolean isSavingOrExpanding(ContextWrapper contextWrapper) {
    PlaylistStatus status = readStatus(contextWrapper);
    return (status == PlaylistStatus.SAVING ? true : status == PlaylistStatus.EXPANDING) ?
      true : false;
  }

  static boolean isExpanding(ContextWrapper contextWrapper) {
    return readStatus(contextWrapper) == PlaylistStatus.EXPANDING;
  }

  /**
   * Missing preferences or a missing key give UNKNOWN; a stored name is turned back into the enum
   * with valueOf.
   */
  static PlaylistStatus readStatus(ContextWrapper contextWrapper) {
    SharedPreferences prefs;
    PlaylistStatus result = PlaylistStatus.UNKNOWN;
    prefs = contextWrapper.getSharedPreferences("com.dorsavex.murottal.Audioplayer_1594450263_fd47fda5b8.PlaylistManager",
      Context.MODE_PRIVATE
    );
    if (!(prefs != null)) {
      // do nothing
    } else if (!(prefs.contains("STATUS"))) {
      // do nothing
    } else {
      String resultName = prefs.getString("STATUS",
        PlaylistStatus.UNKNOWN.name()
      );
      result = PlaylistStatus.valueOf(resultName);
    }
    return result;
  }

  /**
   * setStatus always passes the key "STATUS", the same key readStatus looks up.
   */
  private void saveStatus(String key, PlaylistStatus playlistStatus) {
    SharedPreferences prefs;
    prefs = getSharedPreferences("com.dorsavex.murottal.Audioplayer_1594450263_fd47fda5b8.PlaylistManager",
      Context.MODE_PRIVATE
    );
    if (!(prefs != null)) {
      // do nothing
    } else {
      SharedPreferences.Editor editor = prefs.edit();
      if (!(editor != null)) {
        // do nothing
      } else {
        editor.putString(key, playlistStatus.name());
        editor.commit();
      }
    }
  }

  static Playlist getCurrentPlaylist() {
    return currentPlaylist;
  }

  static void setCurrentPlaylist(Playlist playlist) {
    currentPlaylist = playlist;
  }
}
