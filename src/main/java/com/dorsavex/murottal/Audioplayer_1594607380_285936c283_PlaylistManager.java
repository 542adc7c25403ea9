/*
 * Runs playlist work on the IntentService's single background thread: loading a saved playlist
 * file, expanding the current playlist from string-array resources (optionally saving it after),
 * and saving it. Each action sets a status that is both held in memory and written to private
 * SharedPreferences, so other components can poll it through the static readers at the bottom.
 * Results go out as local broadcasts. A successful load or expand also stores the playlist in the
 * static currentPlaylist, which later EXPAND and SAVE actions read. Cancellation arrives through
 * onStartCommand on the main thread and is seen by the worker through volatile fields.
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

public class Audioplayer_1594607380_285936c283_PlaylistManager extends IntentService {
	public static final String ACTION_LOAD =
		"com.example.murottal.Audioplayer_1594607380_285936c283.PlaylistManager.action.LOAD";
	public static final String ACTION_EXPAND =
		"com.example.murottal.Audioplayer_1594607380_285936c283.PlaylistManager.action.EXPAND";
	public static final String ACTION_SAVE =
		"com.example.murottal.Audioplayer_1594607380_285936c283.PlaylistManager.action.SAVE";
	public static final String ACTION_CANCEL =
		"com.example.murottal.Audioplayer_1594607380_285936c283.PlaylistManager.action.CANCEL";
	public static final String PLAYLIST_LOADED =
		"com.example.murottal.Audioplayer_1594607380_285936c283.PlaylistManager.broadcast.PLAYLIST_LOADED";
	public static final String PLAYLIST_NOT_LOADED =
		"com.example.murottal.Audioplayer_1594607380_285936c283.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
	public static final String PLAYLIST_EXPANDED =
		"com.example.murottal.Audioplayer_1594607380_285936c283.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
	public static final String PLAYLIST_SAVED =
		"com.example.murottal.Audioplayer_1594607380_285936c283.PlaylistManager.broadcast.PLAYLIST_SAVED";
	public static final String ERROR =
		"com.example.murottal.Audioplayer_1594607380_285936c283.PlaylistManager.broadcast.ERROR";
	public static final String EXTRA_FILENAME =
		"com.example.murottal.PlaylistManager.extra.FILENAME";
	public static final String EXTRA_PLAYLIST_ID =
		"com.example.murottal.PlaylistManager.extra.PLAYLIST_ID";
	public static final String EXTRA_MAX_AGE_MILLISECS =
		"com.example.murottal.PlaylistManager.extra.MAX_AGE_MILLISECS";
	public static final String EXTRA_STATUS =
		"com.example.murottal.PlaylistManager.extra.STATUS";
	public static final String EXTRA_TITLES_RES_ID =
		"com.example.murottal.PlaylistManager.extra.TITLES_RES_ID";
	public static final String EXTRA_DESCRIPTIONS_RES_ID =
		"com.example.murottal.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
	public static final String EXTRA_FILES_RES_ID =
		"com.example.murottal.PlaylistManager.extra.FILES_RES_ID";
	public static final String EXTRA_TRACK_TYPES_RES_ID =
		"com.example.murottal.PlaylistManager.extra.TRACK_TYPES_RES_ID";
	public static final String EXTRA_SAVE_AFTER_EXPANDING =
		"com.example.murottal.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
	private static final String PREFS_DATA = "com.example.murottal.Audioplayer_1594607380_285936c283.PlaylistManager";
	private static final String PREF_STATUS = "STATUS";
	/**
	 * Used only when a LOAD intent has no max-age extra; createLoadIntent always sets
	 * NO_MAX_AGE_MILLISECS, so its loads accept a file of any age.
	 */
	private static final long DEFAULT_MAX_AGE_MILLISECS = 86400000; /* 24 hours */
	private static final long NO_MAX_AGE_MILLISECS = 0;
	/** list to hold the playlist being "managed", may be null. */
	private static Playlist currentPlaylist;
	/**
	 * Volatile because the worker thread assigns these while onStartCommand and onDestroy read
	 * them on the main thread to cancel.
	 */
	private volatile Playlist.PlaylistLoader playlistFile;
	private volatile Playlist.PlaylistExpander playlistExpander;
	private LocalBroadcastManager broadcaster;
	/** set once a cancel action has been received */
	private volatile boolean cancelled;
	/** status of current operation */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	
	static Intent createLoadIntent(Context context, String filename) {
		final Intent intent = new Intent(ACTION_LOAD, null, context, Audioplayer_1594607380_285936c283_PlaylistManager.class);
		intent.putExtra(EXTRA_FILENAME, filename);
		intent.putExtra(EXTRA_MAX_AGE_MILLISECS, NO_MAX_AGE_MILLISECS);
		return intent;
	}
	public Audioplayer_1594607380_285936c283_PlaylistManager() {
		super("Audioplayer_1594607380_285936c283_PlaylistManager");
	}
	public void onCreate() {
		super.onCreate();
		broadcaster = LocalBroadcastManager.getInstance(this);
	}
	public void onDestroy() {
		// A loader that is writing during SAVING is left alone, so a save in progress is not
		// cancelled when the service is destroyed.
		if (status != PlaylistStatus.SAVING && playlistFile != null && (playlistFile.isWriting() || playlistFile.isReading())) {
			playlistFile.state = Playlist.PlaylistLoader.State.CANCELLED;
		}
		if (playlistExpander != null && (playlistExpander.isRunning() || playlistExpander.isPending())) {
			playlistExpander.cancel();
		}
		super.onDestroy();
	}
	public int onStartCommand(Intent intent, int flags, int startId) {
		// onStartCommand runs on the main thread, so a cancel takes effect while onHandleIntent is
		// still busy. The intent is still passed to super, queued, and ignored later by
		// onHandleIntent.
		if (intent != null && ACTION_CANCEL.equals(intent.getAction())) {
			cancelled = true;
			if (playlistFile != null) {
				playlistFile.state = Playlist.PlaylistLoader.State.CANCELLED;
			}
			if (playlistExpander != null) {
				playlistExpander.cancel();
			}
			stopSelf();
		}
		return super.onStartCommand(intent, flags, startId);
	}
	protected void onHandleIntent(Intent intent) {
		if (intent == null) {
			return;
		}
		final String action = intent.getAction();
		if (ACTION_LOAD.equals(action)) {
			setStatus(PlaylistStatus.LOADING);
			Playlist playlist;
			final String filename = intent.getStringExtra(EXTRA_FILENAME);
			// A zero or negative age means no limit; see loadPlaylist.
			final long maxAgeMillisecs = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, DEFAULT_MAX_AGE_MILLISECS);
			if (filename == null || "".equals(filename)) {
				setStatus(PlaylistStatus.ERROR_LOADING);
				broadcastError (filename, null);
				return;
			} else {
				playlist = loadPlaylist (filename, maxAgeMillisecs);
			}
			// Cancellation is detected three ways: through the flag, through the loader, or
			// through an expander left over from an earlier EXPAND.
			if (!cancelled && (playlistFile == null || !playlistFile.isCancelled()) &&
				(playlistExpander == null || !playlistExpander.isCancelled())) {
				if (playlist != null) {
					// no problems loading the playlist file 
					broadcastPlaylist (PLAYLIST_LOADED, playlist, filename);
				} else {
					// A null playlist without cancellation means STALE, NOT_FOUND or
					// ERROR_LOADING, or a cancelled load that left the status at LOADING. The
					// reason goes out in the EXTRA_STATUS extra.
					broadcastError (PLAYLIST_NOT_LOADED, filename, null);
				}
			} else {
				setStatus(PlaylistStatus.CANCELLED_LOADING);
				broadcastError (filename, null);
			}
		} else if (ACTION_EXPAND.equals(action)) {
			setStatus (PlaylistStatus.EXPANDING);
			Playlist playlist;
			final Playlist list = currentPlaylist;
			if (list == null) {
				setStatus(PlaylistStatus.ERROR_EXPANDING);
				broadcastError (null, null);
				return;
			}
			final String playlistId = list.id;
			final int fileResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
			final int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
			final int descResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
			final int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
			final String filename = intent.getStringExtra(EXTRA_FILENAME);
			// An empty filename turns saving off whatever the extra says. Otherwise the flag
			// decides, and savePlaylist reports ERROR_SAVING if the filename is missing.
			final boolean saveAfterExpanding =
				("".equals(filename) ? false :	intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false));
			if (cancelled) {
				setStatus(PlaylistStatus.CANCELLED_EXPANDING);
				broadcastError (null, playlistId);
				playlist = null;
				return;
			} else if (list == null) {
				playlist = null;
			} else {
				final Resources res = getResources();
				if (res == null) {
					playlist = null;
				} else {
					// The expander must be assigned before expandPlaylist runs, because
					// expandPlaylist reads it from the field rather than taking it as a parameter.
					playlistExpander = new Playlist.PlaylistExpander(list.id, list.name);
					playlist = (playlistExpander == null) ?  null : expandPlaylist (list, res.getStringArray(fileResId),
						res.getStringArray(titlesResId), res.getStringArray(descResId), res.getStringArray(trackTypesResId));
				}
			}
			if (playlistExpander != null && playlistExpander.isCancelled()) {
				setStatus(PlaylistStatus.CANCELLED_EXPANDING);
				broadcastError (null, playlistId);
			} else if (playlist != null) {	
				setStatus(PlaylistStatus.EXPANDED);
				// AudioService is told first, then the broadcast stores the playlist as
				// currentPlaylist, so a following save uses the expanded list.
				AudioService.onPlaylistExpanded(playlist);
				broadcastPlaylist(PLAYLIST_EXPANDED, playlist, null);
				if (!saveAfterExpanding) {
					// don't bother saving
				} else {
					savePlaylist (playlist, filename);
				}
			} else {
				setStatus(PlaylistStatus.ERROR_EXPANDING);
				broadcastError (null, playlistId);
			}
		} else if (ACTION_SAVE.equals(action)) {
			final String filename = intent.getStringExtra(EXTRA_FILENAME);
			setStatus(PlaylistStatus.SAVING);
			savePlaylist (currentPlaylist, filename);
		} else if (ACTION_CANCEL.equals(action)) {
			// cancellation is handled in onStartCommand
		} else {
			// do nothing with other actions
		}
	}
	private Playlist loadPlaylist(String filename, long maxAgeMillisecs) {
		final PlaylistStatus result;
		Playlist playlist = null;
		playlistFile = new Playlist.PlaylistLoader();
		if (playlistFile != null) {
			try {
				// The time is taken before loading, so the age is measured from when the request
				// started. Example: with a max age of 86400000 and a file timestamp 1000 ms before
				// this time, the age is 1000 and the file is FRESH. A timestamp after this time
				// gives a negative age and counts as STALE.
				final long currentTime = System.currentTimeMillis();
				playlistFile.load(this, filename);
				// If the loader was cancelled without failing, the status is not changed and stays
				// LOADING, and null is returned.
				if (!playlistFile.isCancelled() && !playlistFile.hasFailed()) {
					final long fileAgeMillisecs = currentTime - playlistFile.timestamp;
					if (maxAgeMillisecs <= NO_MAX_AGE_MILLISECS ||
						(fileAgeMillisecs >= 0 && fileAgeMillisecs <= maxAgeMillisecs)) {
						playlist = playlistFile.buildPlaylist(this);
						setStatus(PlaylistStatus.FRESH);
						AudioService.onPlaylistLoaded(playlist);
					} else {
						setStatus(PlaylistStatus.STALE);
					}
				} else if (playlistFile.hasFailed()) {
					setStatus(PlaylistStatus.ERROR_LOADING);
				}
				// Returning here skips the setStatus below, which only reports the caught
				// exceptions.
				return playlist;
			} catch (FileNotFoundException e) {
				result = PlaylistStatus.NOT_FOUND;
			} catch (IOException e) {
				e.printStackTrace();
				result = PlaylistStatus.ERROR_LOADING;
			}
			setStatus(result);
		}
		return playlist;
	}
	private Playlist expandPlaylist (Playlist list, String[] files, String[] titles, String[] descriptions, String[] trackTypes) {
		Playlist playlist;
		final Playlist.PlaylistExpander expander = playlistExpander;
		// The base path and the format and description resource ids are copied from the existing
		// list, so the built playlist keeps them. Only the tracks come from the arrays.
		expander.basePath = list.basePath;
		expander.rFormatResId = list.rFormatResId;
		expander.formatResId = list.formatResId;
		expander.descriptionResId = list.descriptionResId;
		playlist = expander.setTracks(files, titles, descriptions, trackTypes).build();
		return playlist;
	}
	private void savePlaylist (Playlist list, String filename) {
		boolean success;
		success = false;
		// A missing list or filename falls through with success false, so it is broadcast as
		// ERROR_SAVING.
		if (list == null || filename == null || "".equals(filename)) {
			// no filename or playlist to save
		} else {
			setStatus (PlaylistStatus.SAVING);
			// This replaces any loader from an earlier load, so a later cancel or onDestroy sees
			// this save.
			playlistFile = new Playlist.PlaylistLoader(list);
			if (playlistFile == null) {
				return;
			}
			try {
				playlistFile.save(this, filename);
				success = true;
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		if (success) {
			setStatus (PlaylistStatus.SAVED);
			broadcastPlaylistSaved (filename);
		} else {
			setStatus (PlaylistStatus.ERROR_SAVING);
			broadcastError (filename, null);
		}
	}
	/**
	 * Every broadcastError call reads status for EXTRA_STATUS, so setStatus must come before it.
	 */
	private void setStatus(PlaylistStatus newStatus) {
		status = newStatus;
		storeStatus(PREF_STATUS, newStatus);
	}
	private void broadcastPlaylist(String action, Playlist playlist, String filename) {
		Intent intent = new Intent();
		intent.setAction(action);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		// As a side effect, this makes the broadcast playlist the one later EXPAND and SAVE
		// actions use. It must not be null, because its id is read below.
		currentPlaylist = playlist;
		if (filename == null) {
		} else {
			intent.putExtra(EXTRA_FILENAME, filename);
		}
		intent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
		broadcaster.sendBroadcast(intent);
	}
	private void broadcastPlaylistSaved (String filename) {
		Intent intent = new Intent();
		intent.setAction(PLAYLIST_SAVED);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(EXTRA_FILENAME, filename);
		broadcaster.sendBroadcast(intent);
	}
	private void broadcastError (String filename, String playlistId) {
		broadcastError (ERROR, filename, playlistId);
	}
	private void broadcastError (String action, String filename, String playlistId) {
		Intent intent = new Intent();
		intent.setAction(action);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		// Carries the status name as text. Receivers can turn it back with PlaylistStatus.valueOf.
		intent.putExtra(EXTRA_STATUS, status.name());
		if (filename != null) {
			intent.putExtra(EXTRA_FILENAME, filename);
		}
		if (playlistId != null) {
			intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
		}
		broadcaster.sendBroadcast(intent);
	}
	private void storeStatus(String key, PlaylistStatus value) {
		SharedPreferences preferences = getSharedPreferences(PREFS_DATA, MODE_PRIVATE);
		if (preferences == null) {
		} else {
			SharedPreferences.Editor editor = preferences.edit();
			if (editor == null) {
			} else {
				editor.putString(key, value.name());
				// commit writes synchronously, so a readStatus call made after setStatus returns
				// sees the new value.
				editor.commit();
			}
		}
	}
	public static String getActionPrefix() {
		// The preferences name is also the start of every ACTION_ and broadcast constant, so this
		// prefix matches all of them. It does not match the EXTRA_ keys.
		return PREFS_DATA + ".";
	}
	static PlaylistStatus readStatus(ContextWrapper context) {
		PlaylistStatus result;
		SharedPreferences preferences = context.getSharedPreferences(PREFS_DATA, MODE_PRIVATE);
		result = PlaylistStatus.UNKNOWN;
		if (preferences == null) {
		} else if (preferences.contains(PREF_STATUS)) {
			// Only names written by storeStatus are expected here. A missing key or missing
			// preferences gives UNKNOWN.
			result = PlaylistStatus.valueOf(preferences.getString(PREF_STATUS, PlaylistStatus.UNKNOWN.name()));
		}
		return result;
	}
	static boolean isLoading(ContextWrapper context) {
		PlaylistStatus status = readStatus(context);
		// EXPANDING counts as loading.
		return (status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING);
	}
	static boolean isExpanding(ContextWrapper context) {
		return (readStatus(context) == PlaylistStatus.EXPANDING);
	}
	static boolean isSaving(ContextWrapper context) {
		PlaylistStatus status = readStatus(context);
		// EXPANDING also counts as saving here, as well as SAVING.
		return (status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING);
	}
	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}
	static void setCurrentPlaylist(Playlist playlist) {
		currentPlaylist = playlist;
	}
}
