/*
 * Runs playlist load, expand and save jobs one at a time on an IntentService worker thread, and
 * reports each outcome to the app as a local broadcast. Callers start it with intents (see
 * createLoadIntent). A load reads a file through Playlist.PlaylistLoader and stores the result in
 * the static currentPlaylist. An expand rebuilds that playlist from string-array resources and can
 * then save it. A save writes currentPlaylist back to a file. Every status change is also
 * committed to private SharedPreferences, so other components can poll it through readStatus and
 * the is… helpers without binding to the service.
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
 * Helper class to load a {@link Playlist playlist} from a file asynchronously
 * (using an intent service).
 *
 */
public class Audioplayer_1594366182_f0eb156576_PlaylistManager extends IntentService {

	/**
	 * Default age limit for a load intent that carries no max-age extra; it equals 86,400,000.
	 */
	private static final long MAX_PLAYLIST_AGE_MILLISECS = 1000L * 60 * 60 * 24; // Milliseconds in one day.

	private static final String ACTION_PREFIX = "com.example.murottal.Audioplayer_1594366182_f0eb156576.PlaylistManager.";
	private static final String ACTION_LOAD = ACTION_PREFIX + "action.LOAD";
	private static final String ACTION_EXPAND = ACTION_PREFIX + "action.EXPAND";
	private static final String ACTION_SAVE = ACTION_PREFIX + "action.SAVE";
	private static final String ACTION_CANCEL = ACTION_PREFIX + "action.CANCEL";
	private static final String BROADCAST_PREFIX = ACTION_PREFIX + "broadcast.";
	/**
	 * The broadcast actions are sent through LocalBroadcastManager only, so only receivers
	 * registered in this app process get them.
	 */
	static final String BROADCAST_PLAYLIST_LOADED = BROADCAST_PREFIX + "PLAYLIST_LOADED";
	static final String BROADCAST_PLAYLIST_NOT_LOADED = BROADCAST_PREFIX + "PLAYLIST_NOT_LOADED";
	static final String BROADCAST_PLAYLIST_EXPANDED = BROADCAST_PREFIX + "PLAYLIST_EXPANDED";
	static final String BROADCAST_PLAYLIST_SAVED = BROADCAST_PREFIX + "PLAYLIST_SAVED";
	static final String BROADCAST_ERROR = BROADCAST_PREFIX + "ERROR";
	private static final String EXTRA_PREFIX = "com.example.murottal.PlaylistManager.extra.";
	private static final String EXTRA_FILENAME = EXTRA_PREFIX + "FILENAME";
	private static final String EXTRA_MAX_AGE_MILLISECS = EXTRA_PREFIX + "MAX_AGE_MILLISECS";
	private static final String EXTRA_STATUS = EXTRA_PREFIX + "STATUS";
	private static final String EXTRA_PLAYLIST_ID = EXTRA_PREFIX + "PLAYLIST_ID";
	private static final String EXTRA_FILES_RES_ID = EXTRA_PREFIX + "FILES_RES_ID";
	private static final String EXTRA_TITLES_RES_ID = EXTRA_PREFIX + "TITLES_RES_ID";
	private static final String EXTRA_DESCRIPTIONS_RES_ID = EXTRA_PREFIX + "DESCRIPTIONS_RES_ID";
	private static final String EXTRA_TRACK_TYPES_RES_ID = EXTRA_PREFIX + "TRACK_TYPES_RES_ID";
	private static final String EXTRA_SAVE_AFTER_EXPANDING = EXTRA_PREFIX + "SAVE_AFTER_EXPANDING";
	private static final String PREFERENCES_NAME = "com.example.murottal.Audioplayer_1594366182_f0eb156576.PlaylistManager";
	private static final String STATUS_PREFERENCE_KEY = "STATUS";
	/**
	 * Static so a playlist loaded by one run of the service is still there for later expand or
	 * save intents, and for other classes using getCurrentPlaylist/setCurrentPlaylist.
	 */
	private static Playlist currentPlaylist;

	private LocalBroadcastManager broadcastManager;
	/**
	 * These fields are volatile because onStartCommand writes them on the main thread while
	 * onHandleIntent reads them on the worker thread.
	 */
	private volatile Playlist.PlaylistLoader loader;
	private volatile Playlist.PlaylistExpander expander;
	private volatile boolean cancelled;
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

	public Audioplayer_1594366182_f0eb156576_PlaylistManager() {
		super("Audioplayer_1594366182_f0eb156576_PlaylistManager");
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Created here rather than in a field initializer because the service context is not
		// usable until onCreate.
		this.broadcastManager = LocalBroadcastManager.getInstance(this);
	}

	@Override
	public int onStartCommand(final Intent intent, final int flags,
			final int startId) {
		// A cancel must act at once, so it is handled here on the main thread instead of waiting
		// in the worker queue behind the job it is meant to stop. The intent is still passed to
		// super and later reaches onHandleIntent, which ignores it.
		if (intent != null) {
			final String action = intent.getAction();
			if (ACTION_CANCEL.equals(action)) {
				this.cancelled = true;
				if (this.loader != null) {
					this.loader.state = Playlist.PlaylistLoader.State.CANCELLED;
				}
				if (this.expander != null) {
					this.expander.cancel();
				}
				this.stopSelf();
			}
		}
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	protected void onHandleIntent(final Intent intent) {
		if (intent != null) {
			final String action = intent.getAction();
			if (ACTION_LOAD.equals(action)) {
				updateStatus(PlaylistStatus.LOADING);
				// Loading playlist...
				final String filename = intent.getStringExtra(EXTRA_FILENAME);
				final long maxPlaylistAgeMillisecs = intent
						.getLongExtra(EXTRA_MAX_AGE_MILLISECS,
								MAX_PLAYLIST_AGE_MILLISECS);
				Playlist playlist = null;
				if (filename == null || "".equals(filename)) {
					// Filename is missing.
					updateStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
				} else {
					// Blocks the worker thread until the file is read. loadPlaylist sets the
					// status itself, including STALE, NOT_FOUND or ERROR_LOADING when it returns
					// null.
					playlist = loadPlaylist(filename, maxPlaylistAgeMillisecs);

					// Checked after loading, so a cancel that arrives mid-load wins even if a
					// playlist was built. The result is then dropped and an error broadcast is
					// sent instead.
					if (cancelled
							|| (loader != null && loader.isCancelled() || (expander != null && expander
									.isCancelled()))) {
						updateStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(filename, null);
					} else if (playlist != null) {
						if (playlist != null) {
							// Loading succeeded.
							final Intent broadcastIntent = new Intent();
							final String loadedBroadcastAction = BROADCAST_PLAYLIST_LOADED;
							broadcastIntent.setAction(loadedBroadcastAction);
							broadcastIntent
									.addCategory(Intent.CATEGORY_DEFAULT);
							// The shared playlist is replaced only on success, so a failed or
							// cancelled load leaves the previous one in place.
							currentPlaylist = playlist;
							broadcastIntent.putExtra(EXTRA_FILENAME,
									filename);
							broadcastIntent.putExtra(EXTRA_PLAYLIST_ID,
									playlist.id);
							broadcastManager
									.sendBroadcast(broadcastIntent);
						}
					} else {
						// Loading failed.
						final Intent broadcastIntent = new Intent();
						broadcastIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
						broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
						// Carries the status loadPlaylist set, so receivers can tell a stale file
						// from a missing or unreadable one.
						broadcastIntent.putExtra(EXTRA_STATUS, status.name());
						broadcastIntent.putExtra(EXTRA_FILENAME, filename);
						broadcastManager
								.sendBroadcast(broadcastIntent);
					}
				}
			} else if (ACTION_EXPAND.equals(action)) {
				updateStatus(PlaylistStatus.EXPANDING);
				final Playlist playlist = currentPlaylist;
				if (playlist != null) {
					final String playlistId = playlist.id;
					// Each extra is a string-array resource id. A missing extra gives 0, which
					// getStringArray would reject with a Resources.NotFoundException.
					final int filesIndices = intent.getIntExtra(EXTRA_FILES_RES_ID,
							0);
					final int titlesIndices = intent.getIntExtra(
							EXTRA_TITLES_RES_ID, 0);
					final int descriptionsIndices = intent.getIntExtra(
							EXTRA_DESCRIPTIONS_RES_ID, 0);
					final int trackTypesIndices = intent.getIntExtra(
							EXTRA_TRACK_TYPES_RES_ID, 0);
					final String filename = intent.getStringExtra(EXTRA_FILENAME);
					// A null filename passes this test (!"".equals(null) is true). If saving is
					// requested, savePlaylist then reports ERROR_SAVING. Only an empty string
					// turns the save off here.
					final boolean saveAfterExpanding = !"".equals(filename)
							&& intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);

					Playlist expandedPlaylist = null;
					// Once a cancel has set this flag it stays set for the life of the service
					// instance, so later expand intents stop here.
					if (cancelled) {
						// Expanding cancelled by user.
						updateStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlist.id);
						return;
					} else if (playlist != null) {
						final Resources res = getResources();
						if (res != null) {
							this.expander = new  Playlist.PlaylistExpander(playlist.id, playlist.name);
							if (this.expander != null) {
								final String[] tracks = res
										.getStringArray(filesIndices);
								final String[] titles = res
										.getStringArray(titlesIndices);
								final String[] describes = res
										.getStringArray(descriptionsIndices);
								final String[] trackTypes = res
										.getStringArray(trackTypesIndices);

								// Non-track settings are copied from the source playlist, so the
								// expanded playlist keeps its base path and format and description
								// resources.
								this.expander.basePath = playlist.basePath;
								this.expander.rFormatResId = playlist.rFormatResId;
								this.expander.formatResId = playlist.formatResId;
								this.expander.descriptionResId = playlist.descriptionResId;
								expandedPlaylist = this.expander.setTracks(tracks, titles,
											describes, trackTypes).build();
							}
						}
					}

					// A cancel during build takes priority over a non-null result, as it does in
					// the load branch.
					if (this.expander != null && this.expander.isCancelled()) {
						// Expansion cancelled.
						updateStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlistId);
					} else if (expandedPlaylist != null) {
						// Playlist was expanded.
						updateStatus(PlaylistStatus.EXPANDED);
						// AudioService is told before the broadcast goes out, so it already has
						// the expanded playlist when receivers react.
						AudioService.onPlaylistExpanded(expandedPlaylist);
						if (expandedPlaylist != null) {
							final Intent broadcastIntent = new Intent();
							broadcastIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
							broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
							currentPlaylist = expandedPlaylist;
							broadcastIntent.putExtra(EXTRA_PLAYLIST_ID,
									expandedPlaylist.id);
							broadcastManager
									.sendBroadcast(broadcastIntent);
						}
						if (saveAfterExpanding) {
							// Runs on the same worker thread after the expanded broadcast. The
							// save therefore finishes before the next queued intent starts.
							savePlaylist(expandedPlaylist, filename);
						}
					} else {
						// Expanding failed.
						updateStatus(PlaylistStatus.ERROR_EXPANDING);
						broadcastError(null, playlistId);
					}
				} else {
					// There is no playlist to expand.
					updateStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
				}
			} else if (ACTION_SAVE.equals(action)) {
				updateStatus(PlaylistStatus.SAVING);
				// Saving playlist...
				final String filename = intent.getStringExtra(EXTRA_FILENAME);
				// Saves whatever is in the shared playlist at this moment; savePlaylist reports
				// ERROR_SAVING if none was ever loaded or set.
				savePlaylist(currentPlaylist, filename);
			} else if (ACTION_CANCEL.equals(action)) {
				// Cancelling is handled in onStartCommand.
			}
		}
	}

	private void broadcastPlaylistSaved(String filename) {
		final Intent broadcastIntent = new Intent();
		broadcastIntent.setAction(BROADCAST_PLAYLIST_SAVED);
		broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
		broadcastIntent.putExtra(EXTRA_FILENAME, filename);
		broadcastManager
				.sendBroadcast(broadcastIntent);
	}

	/**
	 * Returns a built playlist only if the loader finished without cancel or failure and the file
	 * is not too old. In every other case it returns null after setting the status. The new loader
	 * is stored in the field first, so a cancel arriving during load() can reach it.
	 */
	private Playlist loadPlaylist(final String filename,
			final long maxPlaylistAgeMillisecs) {
		Playlist playlist = null;
		loader = new Playlist.PlaylistLoader();
		if (loader != null) {
			try {
				final long startTime = System.currentTimeMillis();
				loader.load(this, filename);
				if (!loader.isCancelled()
						&& !loader.hasFailed()) {
					// This is the age of the stored data at the start of loading. Example:
					// timestamp 90,000,000 ms before startTime with the default limit of
					// 86,400,000 gives STALE. A negative age (timestamp in the future) is also
					// stale, and a limit of 0 or less turns the check off.
					final long loadingDuration = startTime
							- loader.timestamp;
					if (maxPlaylistAgeMillisecs > 0
							&& (loadingDuration < 0 || loadingDuration > maxPlaylistAgeMillisecs)) {
						updateStatus(PlaylistStatus.STALE);
					} else {
						playlist = loader.buildPlaylist(this);
						updateStatus(PlaylistStatus.FRESH);
						AudioService.onPlaylistLoaded(playlist);
					}
				} else if (loader.hasFailed()) {
					updateStatus(PlaylistStatus.ERROR_LOADING);
				}
			} catch (final FileNotFoundException e) {
				updateStatus(PlaylistStatus.NOT_FOUND);
			} catch (final IOException e) {
				e.printStackTrace();
				updateStatus(PlaylistStatus.ERROR_LOADING);
			}
		}
		return playlist;
	}

	private void savePlaylist(final Playlist playlist, final String filename) {
		if (playlist == null || filename == null || "".equals(filename)) {
			updateStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
		} else {
			updateStatus(PlaylistStatus.SAVING);
			// Replaces the loader field with one wrapping the playlist to write. A cancel or
			// onDestroy then acts on this save and not on an earlier load.
			loader = new  Playlist.PlaylistLoader(
					playlist);
			if (loader != null) {
				try {
					loader.save(this, filename);
					updateStatus(PlaylistStatus.SAVED);
					broadcastPlaylistSaved(filename);
				} catch (final IOException e) {
					e.printStackTrace();
					updateStatus(PlaylistStatus.ERROR_SAVING);
					broadcastError(filename, null);
				}
			}
		}
	}

	@Override
	public void onDestroy() {
		// A save in progress is left running when the service is destroyed; only a read or a
		// non-SAVING write is cancelled.
		if (status != PlaylistStatus.SAVING && loader != null
				&& (loader.isReading() || loader.isWriting())) {
			loader.state = Playlist.PlaylistLoader.State.CANCELLED;
		}
		if (expander != null && (expander.isPending() || expander.isRunning())) {
			expander.cancel();
		}
		super.onDestroy();
	}

	/**
	 * Sets the in-memory field that broadcasts report and also persists the status for readers in
	 * other components.
	 */
	private void updateStatus(final PlaylistStatus status) {
		this.status = status;
		saveStatus(STATUS_PREFERENCE_KEY, status);
	}

	private void saveStatus(final String key,
			final PlaylistStatus statusToSave) {
		final SharedPreferences sharedPreferences = getSharedPreferences(
				PREFERENCES_NAME, Context.MODE_PRIVATE);
		if (sharedPreferences != null) {
			final SharedPreferences.Editor sharedPrefEditor = sharedPreferences
					.edit();
			if (sharedPrefEditor != null) {
				sharedPrefEditor.putString(key, statusToSave.name());
				// commit() writes synchronously, so a status read right after this call, in this
				// process, already sees the new value.
				sharedPrefEditor.commit();
			}
		}
	}

	/**
	 * The status extra is the one set just before the call, which is how receivers learn whether
	 * loading, expanding, saving or cancelling went wrong.
	 */
	private void broadcastError(String filename, String playlistId) {
		final Intent broadcastIntent = new Intent();
		broadcastIntent.setAction(BROADCAST_ERROR);
		broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
		broadcastIntent.putExtra(EXTRA_STATUS, status.name());
		if (filename != null) {
			broadcastIntent.putExtra(EXTRA_FILENAME, filename);
		}
		if (playlistId != null) {
			broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
		}
		broadcastManager.sendBroadcast(broadcastIntent);
	}

	/**
	 * Returns UNKNOWN when nothing has been stored yet. Otherwise it maps the stored enum name
	 * back with valueOf.
	 */
	static PlaylistStatus readStatus(ContextWrapper context) {
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		final SharedPreferences sharedPreferences = context
				.getSharedPreferences(PREFERENCES_NAME,
						Context.MODE_PRIVATE);
		if (sharedPreferences != null
				&& sharedPreferences.contains(STATUS_PREFERENCE_KEY)) {
			status = PlaylistStatus.valueOf(sharedPreferences.getString(
					STATUS_PREFERENCE_KEY, PlaylistStatus.UNKNOWN.name()));
		}
		return status;
	}

	/**
	 * The max age is set to 0, which turns off the staleness check in loadPlaylist. Loads started
	 * through this intent accept a file of any age.
	 */
	static Intent createLoadIntent(final Context context, final String filename) {
		final Intent intent = new Intent(ACTION_LOAD, null, context,
				Audioplayer_1594366182_f0eb156576_PlaylistManager.class);

		intent.putExtra(EXTRA_FILENAME, filename);
		final long maxPlaylistAgeMillisecs = 0;
		intent.putExtra(EXTRA_MAX_AGE_MILLISECS, maxPlaylistAgeMillisecs);

		return intent;
	}

	/**
	 * Reads only the last persisted status, so the result reflects whichever job last updated it,
	 * not a live query of the service.
	 */
	static boolean isLoadingOrExpanding(final ContextWrapper context) {
		boolean active = false;
		final PlaylistStatus status = readStatus(context);
		if (status == PlaylistStatus.LOADING
				|| status == PlaylistStatus.EXPANDING) {
			active = true;
		}
		return active;
	}

	static boolean isExpanding(final ContextWrapper context) {
		return readStatus(context) == PlaylistStatus.EXPANDING;
	}

	/**
	 * SAVING and EXPANDING are grouped because an expand may end in a save, and both change the
	 * playlist being written.
	 */
	static boolean isSavingOrExpanding(
			final ContextWrapper context) {
		boolean saving = false;
		final PlaylistStatus currentStatus = readStatus(context);
		if (currentStatus == PlaylistStatus.SAVING
				|| currentStatus == PlaylistStatus.EXPANDING) {
			saving = true;
		}
		return saving;
	}

	/**
	 * Lets other classes install a playlist that a later save intent will write or an expand
	 * intent will rebuild.
	 */
	static void setCurrentPlaylist(final Playlist playlist) {
		currentPlaylist = playlist;
	}

	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}

	/**
	 * Exposes the prefix that the private action names are built from.
	 */
	public static String getActionPrefix() {
		return ACTION_PREFIX;
	}

}
