/*
 * Runs playlist load, expand and save requests one at a time on an IntentService worker thread,
 * and reports each outcome through local broadcasts and a status value kept in private shared
 * preferences. A load reads a stored playlist file, can reject it as too old, keeps it as the
 * shared current playlist and notifies AudioService. An expand rebuilds the current playlist from
 * four string-array resources and can go on to a save, while a save writes the current playlist to
 * a file. Every status change goes through setStatus, so static helpers such as readStatus can
 * check progress from another component without a service instance. A cancel intent is acted on as
 * soon as it arrives, outside the queue, by flagging the running loader or expander.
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
 * <p>
 * An {@link IntentService} subclass for handling asynchronous task requests in
 * a service on a separate handler thread.
 */
public class Audioplayer_1594519134_c94879ec74_PlaylistManager extends IntentService {

	/**
	 * Shared-preferences key under which setStatus stores the status name.
	 */
	private static final String STATUS = "STATUS";
	private static final String PREFS_NAME = "com.example.murottal.Audioplayer_1594519134_c94879ec74.PlaylistManager";
	private static final String KEY_PREFIX = PREFS_NAME + '.';

	private static final String ACTION_LOAD = "com.example.murottal.Audioplayer_1594519134_c94879ec74.PlaylistManager.action.LOAD";
	private static final String ACTION_EXPAND = "com.example.murottal.Audioplayer_1594519134_c94879ec74.PlaylistManager.action.EXPAND";
	private static final String ACTION_SAVE = "com.example.murottal.Audioplayer_1594519134_c94879ec74.PlaylistManager.action.SAVE";
	/**
	 * Unlike the other actions, this one is acted on at once in onStartCommand rather than waiting
	 * in the queue.
	 */
	private static final String ACTION_CANCEL = "com.example.murottal.Audioplayer_1594519134_c94879ec74.PlaylistManager.action.CANCEL";

	private static final String BROADCAST_PLAYLIST_SAVED = "com.example.murottal.Audioplayer_1594519134_c94879ec74.PlaylistManager.broadcast.PLAYLIST_SAVED";
	private static final String BROADCAST_ERROR = "com.example.murottal.Audioplayer_1594519134_c94879ec74.PlaylistManager.broadcast.ERROR";
	private static final String BROADCAST_PLAYLIST_LOADED = "com.example.murottal.Audioplayer_1594519134_c94879ec74.PlaylistManager.broadcast.PLAYLIST_LOADED";
	private static final String BROADCAST_PLAYLIST_NOT_LOADED = "com.example.murottal.Audioplayer_1594519134_c94879ec74.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
	private static final String BROADCAST_PLAYLIST_EXPANDED = "com.example.murottal.Audioplayer_1594519134_c94879ec74.PlaylistManager.broadcast.PLAYLIST_EXPANDED";

	private static final String EXTRA_FILENAME = "com.example.murottal.PlaylistManager.extra.FILENAME";
	private static final String EXTRA_MAX_AGE_MILLISECS = "com.example.murottal.PlaylistManager.extra.MAX_AGE_MILLISECS";
	private static final String EXTRA_STATUS = "com.example.murottal.PlaylistManager.extra.STATUS";
	private static final String EXTRA_PLAYLIST_ID = "com.example.murottal.PlaylistManager.extra.PLAYLIST_ID";
	private static final String EXTRA_FILES_RES_ID = "com.example.murottal.PlaylistManager.extra.FILES_RES_ID";
	private static final String EXTRA_TITLES_RES_ID = "com.example.murottal.PlaylistManager.extra.TITLES_RES_ID";
	private static final String EXTRA_DESCRIPTIONS_RES_ID = "com.example.murottal.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
	private static final String EXTRA_TRACK_TYPES_RES_ID = "com.example.murottal.PlaylistManager.extra.TRACK_TYPES_RES_ID";
	private static final String EXTRA_SAVE_AFTER_EXPANDING = "com.example.murottal.PlaylistManager.extra.SAVE_AFTER_EXPANDING";

	/**
	 * Set on the main thread by a cancel intent and read on the worker thread, hence volatile.
	 * Nothing clears it, so it holds for the rest of this instance's life.
	 */
	private volatile boolean cancelled;
	private LocalBroadcastManager broadcastManager;
	/**
	 * Static, so it outlives one service instance and can be read or replaced through
	 * getCurrentPlaylist and setCurrentPlaylist. A successful load or expand sets it, and saves
	 * and expansions read from it.
	 */
	private static Playlist currentPlaylist;
	/**
	 * In-memory copy of the last status passed to setStatus; the broadcasts take their status
	 * extra from it.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	/**
	 * Replaced by each load or save so that onStartCommand and onDestroy can reach whichever
	 * loader is active.
	 */
	private volatile Playlist.PlaylistLoader playlistLoader;
	private volatile Playlist.PlaylistExpander playlistExpander;

	/**
	 * Creates an intent that starts this service to load a playlist. If the
	 * service is already performing a task this action will be queued.
	 * 
	 * @see IntentService
	 */
	static Intent createLoadIntent(Context context, String localFileName) {
		Intent intent = new Intent(ACTION_LOAD, null, context,
				Audioplayer_1594519134_c94879ec74_PlaylistManager.class);
		intent.putExtra(EXTRA_FILENAME, localFileName);
		// A max age of 0 turns off the staleness check in loadPlaylist, so a file of any age is
		// accepted. The 24-hour default in onHandleIntent applies only when this extra is absent.
		intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
		return intent;
	}

	public Audioplayer_1594519134_c94879ec74_PlaylistManager() {
		super("Audioplayer_1594519134_c94879ec74_PlaylistManager");
	}

	/**
	 * Returns null on cancel, failure, staleness or IO error, and the status says which. A cancel
	 * leaves the status at LOADING; a failure without an exception sets ERROR_LOADING.
	 */
	private Playlist loadPlaylist(String localFileName, long maxAgeMillis) {
		Playlist playlist = null;
		playlistLoader = new Playlist.PlaylistLoader();
		if (playlistLoader == null)
			return playlist;
		try {
			// Taken before the load, so the age is measured from when the request started.
			final long now = System.currentTimeMillis();
			playlistLoader.load(this, localFileName);
			if (playlistLoader.hasFailed())
				setStatus(PlaylistStatus.ERROR_LOADING);
			if (playlistLoader.isCancelled() || playlistLoader.hasFailed())
				return playlist;
			long age = now - playlistLoader.timestamp;
			// Example: with maxAgeMillis 86,400,000 and a file stamped 90,000,000 ms before now,
			// age exceeds the limit and the status becomes STALE. A negative age, meaning a
			// timestamp in the future, is also treated as stale.
			if (maxAgeMillis > 0 && (age < 0 || age > maxAgeMillis)) {
				setStatus(PlaylistStatus.STALE);
				return playlist;
			}
			playlist = playlistLoader.buildPlaylist(this);
			setStatus(PlaylistStatus.FRESH);
			// AudioService learns of the new playlist here, before onHandleIntent stores it as
			// current or broadcasts it.
			AudioService.onPlaylistLoaded(playlist);
		} catch (FileNotFoundException e) {
			// FileNotFoundException is a subclass of IOException, so this catch must stay above
			// the general one for a missing file to yield NOT_FOUND rather than ERROR_LOADING.
			setStatus(PlaylistStatus.NOT_FOUND);
		} catch (IOException e) {
			e.printStackTrace();
			setStatus(PlaylistStatus.ERROR_LOADING);
		}
		return playlist;
	}

	/**
	 * Reads the persisted status rather than the instance field, so callers need no running
	 * service, and a missing key gives UNKNOWN. The stored string must be a PlaylistStatus
	 * constant name, as writeStatus stores it, or valueOf throws IllegalArgumentException.
	 */
	static PlaylistStatus readStatus(ContextWrapper cw) {
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		SharedPreferences prefs = cw.getSharedPreferences(PREFS_NAME,
				Context.MODE_PRIVATE);
		if (prefs != null && prefs.contains(STATUS)) {
			status = PlaylistStatus.valueOf(prefs.getString(STATUS,
					PlaylistStatus.UNKNOWN.name()));
		}
		return status;
	}

	/**
	 * Attempt to write an audio playlist to local storage.
	 * 
	 * If the playlist is <code>null</code>, the filename is
	 * <code>null</code> or empty, or writing fails, the status becomes
	 * <code>PlaylistStatus.ERROR_SAVING</code> and an error broadcast is sent.
	 * 
	 * On success, the status becomes <code>PlaylistStatus.SAVED</code> and a
	 * saved broadcast is sent.
	 * 
	 * @param playlist
	 *            an audio playlist
	 * @param filename
	 *            local file path for playlist
	 */
	private void savePlaylist(Playlist playlist, String filename) {
		if (playlist == null || filename == null || "".equals(filename)) {
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
			return;
		}
		// SAVING is set before writing so that isSavingOrExpanding reports true while the file is
		// written and onDestroy leaves this loader alone. The new loader also replaces the shared
		// field, so a later cancel reaches this save.
		setStatus(PlaylistStatus.SAVING);
		playlistLoader = new Playlist.PlaylistLoader(playlist);
		if (playlistLoader == null)
			return;
		try {
			playlistLoader.save(this, filename);
			setStatus(PlaylistStatus.SAVED);
			broadcastPlaylistSaved(filename);
		} catch (IOException e) {
			e.printStackTrace();
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
		}
	}

	/**
	 * Updates the field and the preferences together. broadcastError reads the field, so callers
	 * must set the status before sending an error broadcast.
	 */
	private void setStatus(PlaylistStatus status) {
		this.status = status;
		writeStatus(STATUS, status);
	}

	private void broadcastPlaylistSaved(String filename) {
		Intent broadcast = new Intent();
		broadcast.setAction(BROADCAST_PLAYLIST_SAVED);
		broadcast.addCategory(Intent.CATEGORY_DEFAULT);
		broadcast.putExtra(EXTRA_FILENAME, filename);
		broadcastManager.sendBroadcast(broadcast);
	}

	private void writeStatus(String key, PlaylistStatus status) {
		SharedPreferences prefs = getSharedPreferences(PREFS_NAME,
				Context.MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString(key, status.name());
				// commit writes synchronously, so the status is stored before the handler moves on
				// and readStatus sees it.
				editor.commit();
			}
		}
	}

	// @formatter:off
	/**
	 * Send a broadcast with the action {@link #BROADCAST_ERROR}, category
	 * {@link Intent#CATEGORY_DEFAULT} and extras mapped with:
	 * <code>
	 * {@link #EXTRA_STATUS} -> {@link #status}.name()<br>
	 * {@link #EXTRA_FILENAME} -> filename  ...if filename is not <code>null</code><br>
	 * {@link #EXTRA_PLAYLIST_ID} -> playlistId  ...if playlistId is not <code>null</code>
	 * </code>
	 * 
	 * @param filename
	 *            local file path of a playlist, null if there is none
	 * @param playlistId
	 *            unique ID associated with playlist, null if there is none
	 */
	// @formatter:on
	private void broadcastError(String filename, String playlistId) {
		Intent broadcast = new Intent();
		broadcast.setAction(BROADCAST_ERROR);
		broadcast.addCategory(Intent.CATEGORY_DEFAULT);
		broadcast.putExtra(EXTRA_STATUS, status.name());
		if (filename != null)
			broadcast.putExtra(EXTRA_FILENAME, filename);
		if (playlistId != null)
			broadcast.putExtra(EXTRA_PLAYLIST_ID, playlistId);
		broadcastManager.sendBroadcast(broadcast);
	}

	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}
    
    /**
     * Works from the persisted status, so any component holding a Context can call it.
     */
    static boolean isExpanding(ContextWrapper serviceOrNull) {
        return readStatus(serviceOrNull) == PlaylistStatus.EXPANDING;
    }

    static boolean isLoadingOrExpanding(ContextWrapper serviceOrNull) {
        PlaylistStatus status = readStatus(serviceOrNull);
        return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
    }

    static boolean isSavingOrExpanding(ContextWrapper serviceOrNull) {
        PlaylistStatus status = readStatus(serviceOrNull);
        return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
    }    

	public static String getKeyPrefix() {
		return KEY_PREFIX;
	}

	static void setCurrentPlaylist(Playlist list) {
		currentPlaylist = list;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Every broadcast goes through this manager, and IntentService calls onCreate before it
		// delivers any intent.
		broadcastManager = LocalBroadcastManager.getInstance(this);
	}

	/**
	 * Called on the main thread; the worker thread sees the cancellation through the volatile
	 * loader and expander fields.
	 */
	@Override
	public void onDestroy() {
		// cancel the playlist loader unless saving, if it is loading or
		// downloading
		if (status != PlaylistStatus.SAVING
				&& playlistLoader != null
				&& (playlistLoader.isReading() || playlistLoader
						.isWriting()))
			playlistLoader.state = Playlist.PlaylistLoader.State.CANCELLED;
		// stop the playlist expander if it is started or running
		if (playlistExpander != null
				&& (playlistExpander.isPending() || playlistExpander.isRunning()))
			playlistExpander.cancel();
		super.onDestroy();
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent == null)
			return;
		final String action = intent.getAction();
		if (ACTION_LOAD.equals(action)) {
			Playlist playlist;
			setStatus(PlaylistStatus.LOADING);
			String filename = intent
					.getStringExtra(EXTRA_FILENAME);
			// The default is 24 * 60 * 60 * 1000 = 86,400,000 ms, which fits in an int before
			// widening to long. createLoadIntent always sends 0, which disables the check.
			long maxAgeMilliseconds = intent
					.getLongExtra(
							EXTRA_MAX_AGE_MILLISECS,
							24 * 60 * 60 * 1000);
			// The status is set before broadcastError so that the broadcast carries ERROR_LOADING.
			if (filename == null || "".equals(filename)) {
				setStatus(PlaylistStatus.ERROR_LOADING);
				broadcastError(filename, null);
				return;
			}
			playlist = loadPlaylist(filename, maxAgeMilliseconds);
			// Checked before the null result because a cancelled load also returns null and leaves
			// the status at LOADING. This branch turns it into CANCELLED_LOADING with an error
			// broadcast instead of a not-loaded one. A cancelled expander left from an earlier
			// expand in this instance also counts.
			if (cancelled
					|| (playlistLoader != null && playlistLoader
							.isCancelled())
					|| (playlistExpander != null && playlistExpander
							.isCancelled())) {
				setStatus(PlaylistStatus.CANCELLED_LOADING);
				broadcastError(filename, null);
			} else if (playlist == null) {
				Intent broadcast = new Intent();
				broadcast.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
				broadcast.addCategory(Intent.CATEGORY_DEFAULT);
				// The status here is whatever loadPlaylist left: NOT_FOUND, STALE or
				// ERROR_LOADING.
				broadcast.putExtra(EXTRA_STATUS, status.name());
				broadcast.putExtra(EXTRA_FILENAME, filename);
				broadcastManager.sendBroadcast(broadcast);
			} else if (playlist != null) { // success!
				Intent broadcast = new Intent();
				broadcast.setAction(BROADCAST_PLAYLIST_LOADED);
				broadcast.addCategory(Intent.CATEGORY_DEFAULT);
				// Stored as current only after the loader succeeds, so a failed load keeps the
				// previous playlist.
				currentPlaylist = playlist;
				broadcast.putExtra(EXTRA_FILENAME, filename);
				broadcast.putExtra(EXTRA_PLAYLIST_ID,
						playlist.id);
				broadcastManager.sendBroadcast(broadcast);
			}
		} else if (ACTION_EXPAND.equals(action)) {
			setStatus(PlaylistStatus.EXPANDING);
			Playlist playlist = null;
			// This local shadows the static field, which is why the field is later assigned
			// through the class name.
			Playlist currentPlaylist = getCurrentPlaylist();
			if (currentPlaylist == null) {
				setStatus(PlaylistStatus.ERROR_EXPANDING);
				broadcastError(null, null);
				return;
			}
			String playlistId = currentPlaylist.id;
			// All four IDs must name string-array resources; with the default 0, getStringArray
			// throws Resources.NotFoundException.
			int filesResId = intent.getIntExtra(
					EXTRA_FILES_RES_ID, 0);
			int titlesResId = intent.getIntExtra(
					EXTRA_TITLES_RES_ID, 0);
			int descriptionsResId = intent.getIntExtra(
					EXTRA_DESCRIPTIONS_RES_ID, 0);
			int trackTypesResId = intent.getIntExtra(
					EXTRA_TRACK_TYPES_RES_ID, 0);
			String filename = intent.getStringExtra(
					EXTRA_FILENAME);
			// Example: a null filename passes this test, so save depends only on the extra, and
			// savePlaylist then reports ERROR_SAVING. Only an empty filename rules out saving
			// outright.
			boolean save = !"".equals(filename)
					&& intent.getBooleanExtra(
							EXTRA_SAVE_AFTER_EXPANDING, false);
			// A cancel that arrived before this point stops the expand before any resources are
			// read.
			if (cancelled) {
				setStatus(PlaylistStatus.CANCELLED_EXPANDING);
				broadcastError(null, currentPlaylist.id);
				return;
			} else {
				Resources resources = getResources();
				if (resources != null) {
					playlistExpander = new Playlist.PlaylistExpander(
							currentPlaylist.id,
							currentPlaylist.name);
					if (playlistExpander != null) {
						final String baseUrls[] = resources.getStringArray(filesResId);
						final String titles[] = resources.getStringArray(titlesResId);
						final String descriptions[] = resources.getStringArray(descriptionsResId);
						final String trackTypes[] = resources.getStringArray(trackTypesResId);
						// Format and description settings carry over from the current playlist;
						// only the tracks are replaced.
						playlistExpander.basePath = currentPlaylist.basePath;
						playlistExpander.rFormatResId = currentPlaylist.rFormatResId;
						playlistExpander.formatResId = currentPlaylist.formatResId;
						playlistExpander.descriptionResId = currentPlaylist.descriptionResId;
						playlist = playlistExpander.setTracks(baseUrls, titles, descriptions, trackTypes).build();
					}					
				}
			}
			// Catches a cancel that arrived during the build. playlistId was captured earlier, so
			// the broadcast still names the original playlist.
			if (playlistExpander != null && playlistExpander.isCancelled()) {
				setStatus(PlaylistStatus.CANCELLED_EXPANDING);
				broadcastError(null, playlistId);
				return;
			}
			if (playlist != null) {
				// The status becomes EXPANDED before the broadcast and before any save, which then
				// moves it to SAVING and on to SAVED or ERROR_SAVING.
				setStatus(PlaylistStatus.EXPANDED);
				AudioService.onPlaylistExpanded(playlist);
			}
			if (playlist == null) {
				setStatus(PlaylistStatus.ERROR_EXPANDING);
				broadcastError(null,
						playlistId);
			}
			if (playlist != null) {
				Intent broadcast = new Intent();
				broadcast.setAction(BROADCAST_PLAYLIST_EXPANDED);
				broadcast.addCategory(Intent.CATEGORY_DEFAULT);
				// The qualified name targets the static field, not the local copy declared above.
				Audioplayer_1594519134_c94879ec74_PlaylistManager.currentPlaylist = playlist;
				broadcast.putExtra(EXTRA_PLAYLIST_ID,
						playlist.id);
				broadcastManager.sendBroadcast(broadcast);
			}
			if (!save || playlist == null) {
				return;
			} else {
				savePlaylist(playlist, filename);
				return;
			}
		} else if (ACTION_SAVE.equals(action)) {
			// savePlaylist sets SAVING again, or ERROR_SAVING when the current playlist or the
			// filename is null or empty.
			setStatus(PlaylistStatus.SAVING);
			String filename = intent
					.getStringExtra(EXTRA_FILENAME);
			savePlaylist(currentPlaylist, filename);
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Runs on the main thread as each intent arrives, so a cancel takes effect while the
		// worker is busy instead of waiting in the queue.
		if (intent != null
				&& ACTION_CANCEL
						.equals(intent.getAction())) {
			cancelled = true;
			if (playlistLoader != null)
				playlistLoader.state = Playlist.PlaylistLoader.State.CANCELLED;
			if (playlistExpander != null)
				playlistExpander.cancel();
			// stopSelf ends the service, and onDestroy then repeats the cancellation for any
			// loader still reading or writing and any expander still pending or running.
			stopSelf(); 
		}
		// The superclass is still given the cancel intent, but onHandleIntent matches none of its
		// actions, so if that intent is handled it does nothing.
		return super.onStartCommand(intent, flags, startId);
	}

}
