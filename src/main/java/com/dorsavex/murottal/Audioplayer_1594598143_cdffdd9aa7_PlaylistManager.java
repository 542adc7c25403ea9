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
 * A Service that loads playlist from file or saves it to file or expands the
 * files of the playlist into audio items. Information about progress of these
 * operations is broadcasted for consumption by interested listeners.
 * 
 */
public class Audioplayer_1594598143_cdffdd9aa7_PlaylistManager extends IntentService {
	private static final String LOAD_ACTION_STR = "com.example.murottal.Audioplayer_1594598143_cdffdd9aa7.PlaylistManager.action.LOAD";
	private static final String SAVE_ACTION_STR = "com.example.murottal.Audioplayer_1594598143_cdffdd9aa7.PlaylistManager.action.SAVE";
	private static final String EXPAND_ACTION_STR = "com.example.murottal.Audioplayer_1594598143_cdffdd9aa7.PlaylistManager.action.EXPAND";
	private static final String CANCEL_ACTION_STR = "com.example.murottal.Audioplayer_1594598143_cdffdd9aa7.PlaylistManager.action.CANCEL";
	private static final String PLAYLIST_LOADED_ACTION_STR = "com.example.murottal.Audioplayer_1594598143_cdffdd9aa7.PlaylistManager.broadcast.PLAYLIST_LOADED";
	private static final String PLAYLIST_SAVED_ACTION_STR = "com.example.murottal.Audioplayer_1594598143_cdffdd9aa7.PlaylistManager.broadcast.PLAYLIST_SAVED";
	private static final String PLAYLIST_EXPANDED_ACTION_STR = "com.example.murottal.Audioplayer_1594598143_cdffdd9aa7.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
	private static final String PLAYLIST_NOT_LOADED_ACTION_STR = "com.example.murottal.Audioplayer_1594598143_cdffdd9aa7.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
	private static final String ERROR_ACTION_STR = "com.example.murottal.Audioplayer_1594598143_cdffdd9aa7.PlaylistManager.broadcast.ERROR";
	private static final String EXTRA_FILENAME_STR = "com.example.murottal.PlaylistManager.extra.FILENAME";
	private static final String EXTRA_PLAYLIST_ID_STR = "com.example.murottal.PlaylistManager.extra.PLAYLIST_ID";
	private static final String EXTRA_FILES_RES_ID_STR = "com.example.murottal.PlaylistManager.extra.FILES_RES_ID";
	private static final String EXTRA_TITLES_RES_ID_STR = "com.example.murottal.PlaylistManager.extra.TITLES_RES_ID";
	private static final String EXTRA_DESCRIPTIONS_RES_ID_STR = "com.example.murottal.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
	private static final String EXTRA_TRACK_TYPES_RES_ID_STR = "com.example.murottal.PlaylistManager.extra.TRACK_TYPES_RES_ID";
	private static final String EXTRA_SAVE_AFTER_EXPANDING_STR = "com.example.murottal.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
	private static final String EXTRA_STATUS_STR = "com.example.murottal.PlaylistManager.extra.STATUS";
	private static final String EXTRA_MAX_AGE_MILLISECS_STR = "com.example.murottal.PlaylistManager.extra.MAX_AGE_MILLISECS";
	private static final String PREFS_NAME = "com.example.murottal.Audioplayer_1594598143_cdffdd9aa7.PlaylistManager";
	private static final String STATUS_KEY = "STATUS";
	/**
	 * 24 * 60 * 60 * 1000 = 86,400,000 ms, one day. The int product stays below 2^31, so it does
	 * not overflow before widening to long. It is used only when a load intent carries no max-age
	 * extra.
	 */
	private static final long DEFAULT_MAX_AGE_MILLISECS = 24 * 60 * 60 * 1000;

	/**
	 * These fields are volatile because onStartCommand writes them on the main thread while
	 * onHandleIntent reads them on the worker thread.
	 */
	private volatile Playlist.PlaylistLoader storage;
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	private volatile Playlist.PlaylistExpander expander;
	// Current playlist loaded into memory. Only one at a time can be loaded or
	// used.
	private static Playlist current;
	private volatile boolean cancelled;
	private LocalBroadcastManager broadcaster;

	/**
	 * Creates an IntentService. Invoked by the system when the service is first
	 * created. Do not call directly.
	 */
	public Audioplayer_1594598143_cdffdd9aa7_PlaylistManager() {
		// IntentService uses this name for its worker thread.
		super("Audioplayer_1594598143_cdffdd9aa7_PlaylistManager");
	}

	/**
	 * Builds an intent that loads the playlist from the given file without
	 * checking its age.
	 */
	static Intent createLoadIntent(Context context, String filename) {
		Intent intent = new Intent(LOAD_ACTION_STR, null, context,
				Audioplayer_1594598143_cdffdd9aa7_PlaylistManager.class);
		intent.putExtra(EXTRA_FILENAME_STR, filename);
		// A max age of 0 turns off the staleness check in loadPlaylist, because that check
		// requires a positive limit.
		intent.putExtra(EXTRA_MAX_AGE_MILLISECS_STR, 0L);
		return intent;
	}

	/**
	 * Every action and broadcast string above starts with this prefix. The extra keys and
	 * PREFS_NAME do not.
	 */
	public static String getActionPrefix() {
		return "com.example.murottal.Audioplayer_1594598143_cdffdd9aa7.PlaylistManager.";
	}

	static Playlist getCurrentPlaylist() {
		return current;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		broadcaster = LocalBroadcastManager.getInstance(this);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Cancel is handled here on the main thread because onHandleIntent would only see it after
		// the running load or expand finished. The intent is still queued through super, and
		// onHandleIntent ignores it.
		if (intent != null && CANCEL_ACTION_STR.equals(intent.getAction())) {
			cancelled = true;
			// If the service was loading items from file, signal cancellation.
			if (storage != null) {
				storage.state = Playlist.PlaylistLoader.State.CANCELLED;
			}
			// If the service was expanding the playlist, signal cancellation.
			if (expander != null) {
				expander.cancel();
			}
			// Stopping service:
			stopSelf();
		}
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent != null) {
			// Determine if this is load, save, expand or cancel action.
			final String action = intent.getAction();
			if (LOAD_ACTION_STR.equals(action)) {
				// Set status to LOADING immediately.
				setStatus(PlaylistStatus.LOADING);
				// Extract input parameters.
				final String filename = intent.getStringExtra(EXTRA_FILENAME_STR);
				final long maxAgeInMilliSecs = intent.getLongExtra(
						EXTRA_MAX_AGE_MILLISECS_STR,
						DEFAULT_MAX_AGE_MILLISECS);
				// Load the playlist if possible.
				Playlist playlist = null;
				// A null or empty filename fails at once with ERROR_LOADING. The error broadcast
				// then carries no filename or playlist id.
				if (filename != null && !"".equals(filename)) {
					playlist = loadPlaylist(filename, maxAgeInMilliSecs);
				} else {
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
					return;
				}
				// Go on with reporting or cancelling depending on state.
				if (cancelled || storage != null && storage.isCancelled()
						|| expander != null && expander.isCancelled()) {
					// Update status and notify
					setStatus(PlaylistStatus.CANCELLED_LOADING);
					broadcastError(filename, null);
				} else if (playlist != null) {
					// Notify with loaded playlist.
					Intent intent2;
					if (playlist != null) {
						intent2 = new Intent();
						intent2.setAction(PLAYLIST_LOADED_ACTION_STR);
						intent2.addCategory(Intent.CATEGORY_DEFAULT);
						// Store playlist in memory also.
						current = playlist;
						intent2.putExtra(EXTRA_FILENAME_STR, filename);
						intent2.putExtra(EXTRA_PLAYLIST_ID_STR, playlist.id);
						broadcaster.sendBroadcast(intent2);
					}
				} else {
					// Notify that the playlist was not loaded.
					Intent intent2 = new Intent();
					intent2.setAction(PLAYLIST_NOT_LOADED_ACTION_STR);
					intent2.addCategory(Intent.CATEGORY_DEFAULT);
					// The status gives the reason for the failure, such as STALE, NOT_FOUND or
					// ERROR_LOADING, as set by loadPlaylist.
					intent2.putExtra(EXTRA_STATUS_STR, status.name());
					intent2.putExtra(EXTRA_FILENAME_STR, filename);
					broadcaster.sendBroadcast(intent2);
				}
			} else if (EXPAND_ACTION_STR.equals(action)) {

				// Set status to EXPANDING immediately.
				setStatus(PlaylistStatus.EXPANDING);

				// Extract input parameters.
				final Playlist copy = current;
				if (copy == null) {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
					return;
				}
				String playlistId = copy.id;
				// Callers must supply all four string-array resource ids. The default of 0 is not
				// a valid resource id for getStringArray.
				final int filesResID = intent.getIntExtra(
						EXTRA_FILES_RES_ID_STR, 0);
				final int titlesResID = intent.getIntExtra(
						EXTRA_TITLES_RES_ID_STR, 0);
				final int descsResID = intent.getIntExtra(
						EXTRA_DESCRIPTIONS_RES_ID_STR, 0);
				final int trackTypesResID = intent.getIntExtra(
						EXTRA_TRACK_TYPES_RES_ID_STR, 0);
				final String filename = intent.getStringExtra(EXTRA_FILENAME_STR);
				// An empty filename turns saving off. A null filename with the flag set still
				// tries to save, and savePlaylist then reports ERROR_SAVING.
				final boolean saveAfterExpanding = !"".equals(filename)
						&& intent.getBooleanExtra(
								EXTRA_SAVE_AFTER_EXPANDING_STR, false);

				// Go on with expansion if not already cancelled.
				Playlist playlist = null;
				if (cancelled) {
					setStatus(PlaylistStatus.CANCELLED_EXPANDING);
					broadcastError(null, copy.id);
					return;
				} else {
					final Resources res = getResources();
					if (res != null) {
						// The expander is stored in the field before expanding so that a cancel
						// arriving in onStartCommand can reach it.
						expander = new Playlist.PlaylistExpander(copy.id, copy.name);
						if (expander != null) {
							final String[] files = res
									.getStringArray(filesResID);
							final String[] titles = res
									.getStringArray(titlesResID);
							final String[] desc = res
									.getStringArray(descsResID);
							final String[] trackTypes = res
									.getStringArray(trackTypesResID);
							expander.basePath = copy.basePath;
							expander.rFormatResId = copy.rFormatResId;
							expander.formatResId = copy.formatResId;
							expander.descriptionResId = copy.descriptionResId;
							playlist = expander.setTracks(files, titles, desc,
									trackTypes).build();
						}
					}
				}

				// See if we are done or cancelled.
				if (expander != null && expander.isCancelled()) {
					// Update status and notify
					setStatus(PlaylistStatus.CANCELLED_EXPANDING);
					broadcastError(null, playlistId);
				} else if (playlist != null) {
					setStatus(PlaylistStatus.EXPANDED);
					// This receives the expanded playlist. current is replaced with it just below.
					AudioService.onPlaylistExpanded(playlist);
					// Notify with expanded playlist.
					Intent intent2;
					if (playlist != null) {
						intent2 = new Intent();
						intent2.setAction(PLAYLIST_EXPANDED_ACTION_STR);
						intent2.addCategory(Intent.CATEGORY_DEFAULT);
						current = playlist;
						intent2.putExtra(EXTRA_PLAYLIST_ID_STR, playlist.id);
						broadcaster.sendBroadcast(intent2);
					}
					// Saving moves the status on to SAVING and then SAVED or ERROR_SAVING, and
					// sends its own broadcast.
					if (saveAfterExpanding) {
						// Save the newly expanded playlist and send message.
						savePlaylist(playlist, filename);
					}
				} else {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, playlistId);
				}
			} else if (SAVE_ACTION_STR.equals(action)) {
				// Set status to SAVING immediately.
				setStatus(PlaylistStatus.SAVING);
				// Extract input parameters.
				final Playlist copy = current;
				final String filename = intent
						.getStringExtra(EXTRA_FILENAME_STR);

				// Save the playlist if possible and notify listeners
				// appropriately.
				savePlaylist(copy, filename);
			} else if (CANCEL_ACTION_STR.equals(action)) {
				// do nothing, already handled in onStartCommand
			}
		}
	}

	/**
	 * On shutdown, a load in progress is flagged as cancelled, but not while the status is SAVING,
	 * so a save is allowed to finish.
	 */
	@Override
	public void onDestroy() {
		// If the service is taken down while not saving, cancel any loading
		// or saving still in progress.
		if (status != PlaylistStatus.SAVING && storage != null
				&& (storage.isReading() || storage.isWriting())) {
			// Signal cancellation.
			storage.state = Playlist.PlaylistLoader.State.CANCELLED;
		}
		if (expander != null
				&& (expander.isRunning() || expander.isPending())) {
			expander.cancel();
		}
		super.onDestroy();
	}

	private Playlist loadPlaylist(String playlistFileName, long maxAgeInMilliSecs) {
		Playlist playlist = null;
		storage = new Playlist.PlaylistLoader();
		if (storage != null) {
			try {
				// The time is taken before loading, so the time spent reading the file does not
				// add to the measured age.
				long mnow = System.currentTimeMillis();
				storage.load(this, playlistFileName);
				if (!storage.isCancelled() && !storage.hasFailed()) {
					long timestamp = storage.timestamp;
					long age = mnow - timestamp;
					// A negative age means the stored timestamp is in the future, and it is
					// treated as stale. Example: with a limit of 86,400,000 and a file saved 25
					// hours ago, age = 90,000,000, so the result is STALE.
					if (maxAgeInMilliSecs > 0
							&& (age < 0 || age > maxAgeInMilliSecs)) {
						// Return without playlist as it is stale.
						setStatus(PlaylistStatus.STALE);
						return playlist;
					}
					// When the load was cancelled or failed, this point is never reached, and the
					// method returns null, having set ERROR_LOADING on a failure.
					playlist = storage.buildPlaylist(this);
					setStatus(PlaylistStatus.FRESH);
					AudioService.onPlaylistLoaded(playlist);
				} else if (storage.hasFailed()) {
					setStatus(PlaylistStatus.ERROR_LOADING);
				}
			} catch (FileNotFoundException e) {
				// Return null as the file to load was not found.
				setStatus(PlaylistStatus.NOT_FOUND);
			} catch (IOException e) {
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}
		return playlist;
	}

	private void savePlaylist(Playlist playlist, String playlistFileName) {
		if (playlist != null && playlistFileName != null
				&& !"".equals(playlistFileName)) {
			setStatus(PlaylistStatus.SAVING);
			// The loader is replaced with one wrapping the playlist to save, so onDestroy and
			// cancel act on the save.
			storage = new Playlist.PlaylistLoader(playlist);
			if (storage != null) {
				try {
					storage.save(this, playlistFileName);
					setStatus(PlaylistStatus.SAVED);
					broadcastPlaylistSaved(playlistFileName);
				} catch (IOException e) {
					e.printStackTrace();
					setStatus(PlaylistStatus.ERROR_SAVING);
					broadcastError(playlistFileName, null);
				}
			}
		} else {
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(playlistFileName, null);
		}
	}

	/**
	 * The status is kept in memory and also persisted, so the static getters can read it from any
	 * context.
	 */
	private void setStatus(PlaylistStatus value) {
		status = value;
		// Also save to shared preferences so that status
		// can be recovered afterwards.
		saveStatus(STATUS_KEY, value);
	}

	private void saveStatus(String key, PlaylistStatus value) {
		SharedPreferences settings = this.getSharedPreferences(
				PREFS_NAME, MODE_PRIVATE);
		if (settings != null) {
			SharedPreferences.Editor editor = settings.edit();
			if (editor != null) {
				editor.putString(key, value.name());
				// commit writes synchronously, so getStatus sees the new value as soon as
				// setStatus returns.
				editor.commit();
			}
		}
	}

	/**
	 * The broadcast reads the status field, so setStatus must be called before this method for the
	 * receiver to get the right reason.
	 */
	private void broadcastError(String filename, String playlistId) {
		Intent intent = new Intent();
		intent.setAction(ERROR_ACTION_STR);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(EXTRA_STATUS_STR, status.name());
		if (filename != null) {
			intent.putExtra(EXTRA_FILENAME_STR, filename);
		}
		if (playlistId != null) {
			intent.putExtra(EXTRA_PLAYLIST_ID_STR, playlistId);
		}
		broadcaster.sendBroadcast(intent);
	}

	private void broadcastPlaylistSaved(String playlistFileName) {
		Intent intent = new Intent();
		intent.setAction(PLAYLIST_SAVED_ACTION_STR);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(EXTRA_FILENAME_STR, playlistFileName);
		broadcaster.sendBroadcast(intent);
	}

	static void setCurrentPlaylist(Playlist playlist) {
		current = playlist;
	}

	/**
	 * Returns whether the playlist is expanding.
	 * 
	 * @return True if the playlist is expanding.
	 */
	static boolean isExpanding(ContextWrapper context) {
		return getStatus(context) == PlaylistStatus.EXPANDING;
	}

	/**
	 * Returns current saved status of the playlist.
	 * 
	 * @param context
	 *            Android application or service context.
	 * @return Last saved playlist status.
	 */
	static PlaylistStatus getStatus(ContextWrapper context) {
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		// Retrieve status from shared preferences.
		SharedPreferences settings = context.getSharedPreferences(
				PREFS_NAME, MODE_PRIVATE);
		if (settings != null && settings.contains(STATUS_KEY)) {
			String savedStatus = settings.getString(STATUS_KEY,
					PlaylistStatus.UNKNOWN.name());
			// valueOf throws if the stored name is no longer a PlaylistStatus constant, so
			// renaming a constant breaks reading old values.
			status = PlaylistStatus.valueOf(savedStatus);
		}
		return status;
	}

	/**
	 * Returns wheter the playlist is loading or expanding.
	 * 
	 * @return True if playlist is loading or expanding.
	 */
	static boolean isLoadingOrExpanding(ContextWrapper context) {
		PlaylistStatus status = getStatus(context);
		return status == PlaylistStatus.LOADING
				|| status == PlaylistStatus.EXPANDING;
	}

	/**
	 * Returns wheter the playlist is saving or expanding.
	 * 
	 * @return True if playlist is saving or expanding.
	 */
	static boolean isSavingOrExpanding(ContextWrapper context) {
		PlaylistStatus status = getStatus(context);
		return status == PlaylistStatus.SAVING
				|| status == PlaylistStatus.EXPANDING;
	}
}
