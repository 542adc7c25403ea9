/*
 * An IntentService that loads, expands and saves a playlist on its worker thread, one queued
 * intent at a time, and reports each outcome through local broadcasts. Each step records a
 * PlaylistStatus both in a field and in shared preferences, and the static isLoading, isBusy and
 * isExpanding helpers read that stored value from other components. A static currentPlaylist
 * carries the result of a successful load or expansion forward, and later EXPAND and SAVE intents
 * work from it. CANCEL is acted on in onStartCommand on the main thread, which sets volatile flags
 * and cancels the loader or expander while the worker thread may still be busy.
 */
package com.dorsavex.murottal;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.support.v4.content.LocalBroadcastManager;

import com.dorsavex.murottal.Playlist.PlaylistExpander;
import com.dorsavex.murottal.Playlist.PlaylistLoader;

import java.io.FileNotFoundException;
import java.io.IOException;

public class PlaylistManager extends IntentService {
	/**
	 * Preferences file that holds the status under KEY_STATUS; setStatus writes it and readStatus
	 * reads it, so both must keep using these two constants.
	 */
	private static final String PREFS = "com.example.murottal.Audioplayer_1594371499_8805e69e8a.PlaylistManager";
	private static final String KEY_STATUS = "STATUS";
	private static final String ACTION_LOAD = "com.example.murottal.Audioplayer_1594371499_8805e69e8a.PlaylistManager.action.LOAD";
	private static final String ACTION_EXPAND = "com.example.murottal.Audioplayer_1594371499_8805e69e8a.PlaylistManager.action.EXPAND";
	private static final String ACTION_SAVE = "com.example.murottal.Audioplayer_1594371499_8805e69e8a.PlaylistManager.action.SAVE";
	private static final String ACTION_CANCEL = "com.example.murottal.Audioplayer_1594371499_8805e69e8a.PlaylistManager.action.CANCEL";
	private static final String ACTION_PLAYLIST_LOADED = "com.example.murottal.Audioplayer_1594371499_8805e69e8a.PlaylistManager.broadcast.PLAYLIST_LOADED";
	private static final String ACTION_PLAYLIST_NOT_LOADED = "com.example.murottal.Audioplayer_1594371499_8805e69e8a.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
	private static final String ACTION_PLAYLIST_EXPANDED = "com.example.murottal.Audioplayer_1594371499_8805e69e8a.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
	private static final String ACTION_PLAYLIST_SAVED = "com.example.murottal.Audioplayer_1594371499_8805e69e8a.PlaylistManager.broadcast.PLAYLIST_SAVED";
	private static final String ACTION_ERROR = "com.example.murottal.Audioplayer_1594371499_8805e69e8a.PlaylistManager.broadcast.ERROR";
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
	 * One day in milliseconds (24 × 60 × 60 × 1000), used only when a LOAD intent lacks the
	 * max-age extra; createLoadIntent always puts 0, which turns the age check off.
	 */
	private static final long DEFAULT_MAX_AGE_MILLISECS = 86400000L;
	/**
	 * Static so it outlives a single intent and service instance within the process; EXPAND uses
	 * it as the baseline and SAVE writes it out.
	 */
	private static Playlist currentPlaylist = null;
	/**
	 * These fields are written by onStartCommand and onDestroy on the main thread and read on the
	 * worker thread, hence volatile; cancelled is only ever set to true.
	 */
	private volatile boolean cancelled;
	private volatile PlaylistLoader playlistFile;
	private volatile PlaylistExpander playlistExpander;
	/**
	 * Broadcasts report this value's name, so every path calls setStatus before it broadcasts.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	private LocalBroadcastManager broadcastManager;
	
	public PlaylistManager() {
		super("Audioplayer_1594371499_8805e69e8a_PlaylistManager");
	}

	/**
	 * A max age of 0 makes loadPlaylist accept the file however old its timestamp is.
	 */
	static Intent createLoadIntent(Context context, String filename) {
		Intent intent = new Intent(ACTION_LOAD, null, context, PlaylistManager.class);
		intent.putExtra(EXTRA_FILENAME, filename);
		intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
		return intent;
	}


	/**
	 * Returns a built playlist only when the loader finished without being cancelled or failing
	 * and the file is young enough; otherwise null, with status STALE, NOT_FOUND or ERROR_LOADING
	 * (a cancelled load sets none). Example: maxAgeMillis 86,400,000 and a timestamp 90,000,000 ms
	 * before now gives age 90,000,000, which exceeds the limit, so STALE; a timestamp in the
	 * future gives a negative age, also STALE.
	 */
	private Playlist loadPlaylist(String filename, long maxAgeMillis) {
		Playlist result = null;
		playlistFile = new PlaylistLoader();
		if (playlistFile != null) {
			try {
				// Taken before reading, so time spent loading does not count toward the file's
				// age.
				long now = System.currentTimeMillis();
				playlistFile.load(this, filename);
				// If the loader was cancelled, no status is set here; if it failed without
				// throwing, ERROR_LOADING is. Either way null is returned.
				if (!playlistFile.isCancelled() && !playlistFile.hasFailed()) {
					long age = now - playlistFile.timestamp;
					if (maxAgeMillis <= 0 || (age >= 0 && age <= maxAgeMillis)) {
						result = playlistFile.buildPlaylist(this);
						setStatus(PlaylistStatus.FRESH);
						// AudioService gets the playlist before onHandleIntent broadcasts it or
						// stores it as current.
						AudioService.onPlaylistLoaded(result);
					} else {
						setStatus(PlaylistStatus.STALE);
					}
				} else if (playlistFile.hasFailed()) {
					setStatus(PlaylistStatus.ERROR_LOADING);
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
	
	@Override
	public void onCreate() { 
		super.onCreate();
		// Every broadcast helper relies on this being set before any intent is handled.
		broadcastManager = LocalBroadcastManager.getInstance(this);
	}
	
	@Override
	public void onDestroy() {
		// While saving, the loader is left alone so a write in progress is not marked cancelled;
		// the expander is cancelled either way.
		if (status != PlaylistStatus.SAVING) {
			if (playlistFile != null && (playlistFile.isReading() || playlistFile.isWriting())) {
				playlistFile.state = PlaylistLoader.State.CANCELLED;
			}
		}
		if (playlistExpander != null && (playlistExpander.isRunning() || playlistExpander.isPending())) {
			playlistExpander.cancel();
		}
		super.onDestroy();
	}
	
	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent != null) {
			final String action = intent.getAction();
			if (ACTION_LOAD.equals(action)) {
				setStatus(PlaylistStatus.LOADING);
				final String filename = intent.getStringExtra(EXTRA_FILENAME);
				final long maxAgeMillis = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS,
						DEFAULT_MAX_AGE_MILLISECS);
				Playlist playlist = null;
				// A null or empty filename is reported as ERROR_LOADING without touching the
				// loader.
				if (filename != null && !"".equals(filename)) {
					playlist = loadPlaylist(filename, maxAgeMillis);
				} else {
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
					return;
				}
				// Any cancellation counts here, including an expander left over from an earlier
				// EXPAND; CANCELLED_LOADING then replaces whatever status loadPlaylist set, even
				// if it already handed a playlist to AudioService.
				boolean abort = cancelled 
		                      || (playlistFile != null && playlistFile.isCancelled()) 
	                          || (playlistExpander != null && playlistExpander.isCancelled());
				if (abort) {
					setStatus(PlaylistStatus.CANCELLED_LOADING);
					broadcastError(filename, null);
				} else {
					if (playlist != null) {
						if (playlist != null) {
							Intent broadcastIntent = new Intent();
							broadcastIntent.setAction(ACTION_PLAYLIST_LOADED);
							broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
							// Only a successful, uncancelled load replaces the shared playlist.
							currentPlaylist = playlist;
							broadcastIntent.putExtra(EXTRA_FILENAME, filename);
							broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
							broadcastManager.sendBroadcast(broadcastIntent);
						}
					} else {
						Intent broadcastIntent = new Intent();
						broadcastIntent.setAction(ACTION_PLAYLIST_NOT_LOADED);
						broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
						// Carries the status loadPlaylist left, so receivers can tell STALE,
						// NOT_FOUND and ERROR_LOADING apart.
						broadcastIntent.putExtra(EXTRA_STATUS, status.name());
						broadcastIntent.putExtra(EXTRA_FILENAME, filename);
						broadcastManager.sendBroadcast(broadcastIntent);
					}
				}
			} else if (ACTION_EXPAND.equals(action)) {
				setStatus(PlaylistStatus.EXPANDING);
				Playlist playlist = null;
				// The expansion builds a new playlist from this baseline's id, name, base path and
				// format resource ids, plus four string arrays read from resources.
				Playlist baseline = currentPlaylist;
				String id = null;
				if (baseline != null) {
					id = baseline.id;
					Playlist expanded = null;
					// Each id defaults to 0, which Resources.getStringArray rejects with
					// NotFoundException, so callers must supply all four.
					final int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
					final int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
					final int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
					final int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
					final String filename = intent.getStringExtra(EXTRA_FILENAME);
					// An empty filename turns saving off; a null one does not, and savePlaylist
					// then reports ERROR_SAVING.
					final boolean saveAfterExpanding = "".equals(filename) ? false 
							                               : intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
					// Checked before any resources are read, so a cancel that arrived earlier
					// skips the work.
					if (cancelled) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, baseline.id);
						return;
					} else if (baseline != null) {
						Resources r = getResources();
						if (r != null) {
							playlistExpander = new PlaylistExpander(baseline.id, baseline.name);
							if (playlistExpander != null) {
								final String[] files = r.getStringArray(filesResId);
								final String[] titles = r.getStringArray(titlesResId);
								final String[] descriptions = r.getStringArray(descriptionsResId);
								final String[] trackTypes = r.getStringArray(trackTypesResId);
								playlistExpander.basePath = baseline.basePath;
								playlistExpander.rFormatResId = baseline.rFormatResId;
								playlistExpander.formatResId = baseline.formatResId;
								playlistExpander.descriptionResId = baseline.descriptionResId;
								expanded = playlistExpander.setTracks(files, titles, descriptions, trackTypes).build();
							}
						}
					}
					
					// Unlike LOAD, only the expander's own cancellation aborts here.
					boolean abort = (playlistExpander != null && playlistExpander.isCancelled());
					if (abort) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, id);
					} else if (expanded != null) {
						playlist = expanded;
						setStatus(PlaylistStatus.EXPANDED);
						// AudioService is told first; then the expanded playlist replaces the
						// shared one and is broadcast.
						AudioService.onPlaylistExpanded(expanded);
						if (playlist != null) {
							Intent broadcastIntent = new Intent();
							broadcastIntent.setAction(ACTION_PLAYLIST_EXPANDED);
							broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
							currentPlaylist = playlist;
							broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
							broadcastManager.sendBroadcast(broadcastIntent);
						}
						// The save runs on the same worker thread after the EXPANDED broadcast,
						// moving the status on to SAVING and then SAVED or ERROR_SAVING.
						if (saveAfterExpanding) {
							savePlaylist(playlist, filename);
						}
					} else {
						setStatus(PlaylistStatus.ERROR_EXPANDING);
						broadcastError(null, id);
					}
				} else {
					// With no current playlist there is nothing to expand, so the error carries
					// neither filename nor id.
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
				}
			} else if (ACTION_SAVE.equals(action)) {
				setStatus(PlaylistStatus.SAVING);
				// savePlaylist sets SAVING again and reports ERROR_SAVING if there is no current
				// playlist or no filename.
				savePlaylist(currentPlaylist, intent.getStringExtra(EXTRA_FILENAME));
			} else if (ACTION_CANCEL.equals(action)) {
				/* Cancellation is handled in onStartCommand. */
			}
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			final String action = intent.getAction();
			if (ACTION_CANCEL.equals(action)) {
				cancelled = true;
				if (playlistFile != null) {
					playlistFile.state = PlaylistLoader.State.CANCELLED;
				}
				if (playlistExpander != null) {
					playlistExpander.cancel();
				}
				// Stopping the service also runs onDestroy, which repeats the cancellation checks.
				stopSelf();
			}
		}
		return super.onStartCommand(intent, flags, startId);
	}

	/**
	 * Validates its input, writes through a loader built from the playlist, and broadcasts SAVED
	 * on success or an error carrying the filename on failure.
	 */
	private void savePlaylist(Playlist playlist, String filename) {
		if (playlist == null || filename == null || "".equals(filename)) {
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
			return;
		}
		setStatus(PlaylistStatus.SAVING);
		// Stored in the shared field so a CANCEL or onDestroy can reach this writer; onDestroy
		// leaves it alone while the status is SAVING.
		playlistFile = new PlaylistLoader(playlist);
		if (playlistFile == null) {
			return;
		}
		try {
			playlistFile.save(this, filename);
			setStatus(PlaylistStatus.SAVED);
			broadcastPlaylistSaved(filename);
		} catch (IOException e) {
			e.printStackTrace();
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
		}
	}

	private void broadcastPlaylistSaved(String filename) {
		Intent broadcastIntent = new Intent();
		broadcastIntent.setAction(ACTION_PLAYLIST_SAVED);
		broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
		broadcastIntent.putExtra(EXTRA_FILENAME, filename);
		broadcastManager.sendBroadcast(broadcastIntent);
	}

	private void setStatus(PlaylistStatus status) {
		// The field and the stored copy change together; commit writes synchronously, so
		// readStatus sees the new value once this returns.
		this.status = status;
		storeStatus(KEY_STATUS, status);
	}

	private void storeStatus(String key, PlaylistStatus status) {
		SharedPreferences sp = getSharedPreferences(PREFS, MODE_PRIVATE);
		if (sp != null) {
			SharedPreferences.Editor editor = sp.edit();
			if (editor != null) {
				editor.putString(key, status.name());
				editor.commit();
			}
		}
	}

	/**
	 * The error broadcast always carries the current status; the filename and playlist id are
	 * added only when they are non-null.
	 */
	private void broadcastError(String filename, String id) {
		Intent broadcastIntent = new Intent();
		broadcastIntent.setAction(ACTION_ERROR);
		broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
		broadcastIntent.putExtra(EXTRA_STATUS, status.name());
		if (filename != null) {
			broadcastIntent.putExtra(EXTRA_FILENAME, filename);
		}
		if (id != null) {
			broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, id);
		}
		broadcastManager.sendBroadcast(broadcastIntent);
	}

	/**
	 * Returns UNKNOWN when nothing has been stored yet; stored names come only from setStatus, and
	 * valueOf throws IllegalArgumentException for a name that matches no constant.
	 */
	static PlaylistStatus readStatus(ContextWrapper contextWrapper) {
		SharedPreferences sp = contextWrapper.getSharedPreferences(PREFS, MODE_PRIVATE);
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		if (sp != null) {
			if (sp.contains(KEY_STATUS)) {
				status = PlaylistStatus.valueOf(sp.getString(KEY_STATUS, PlaylistStatus.UNKNOWN.name()));
			}
		}
		return status;
	}
	
	/**
	 * Matches the start of every action and broadcast constant above, but not the extras.
	 */
	public static String getActionPrefix() {
		return "com.example.murottal.Audioplayer_1594371499_8805e69e8a.PlaylistManager.";
	}
	
	/**
	 * Lets other components set the baseline that EXPAND and SAVE use.
	 */
	static void setCurrentPlaylist(Playlist playlist) {
		currentPlaylist = playlist;
	}

	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}

	static boolean isExpanding(ContextWrapper context) {
		// Reads the stored status, so this reflects the last setStatus call even after the service
		// has stopped.
		PlaylistStatus status = readStatus(context);
		return status == PlaylistStatus.EXPANDING;
	}

	static boolean isLoading(ContextWrapper context) {
		PlaylistStatus status = readStatus(context);
		// Also true while expanding.
		return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
	}

	static boolean isBusy(ContextWrapper context) {
		PlaylistStatus status = readStatus(context);
		// True for SAVING or EXPANDING but not for LOADING.
		return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
	}

}
