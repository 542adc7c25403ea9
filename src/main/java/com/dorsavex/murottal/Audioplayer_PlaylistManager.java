/*
 * Runs playlist load, expand and save jobs on an IntentService worker thread, one intent at a
 * time, and reports each outcome through local broadcasts. The intent action picks the job: load
 * reads a file through Playlist.PlaylistLoader, checks its age and makes the result the static
 * current playlist; expand builds a new playlist from string-array resources on top of the current
 * one and may then save it. Each status change goes through setStatus into SharedPreferences, so
 * the static is… helpers can read progress from any context. A cancel intent is caught in
 * onStartCommand and flags the loader and expander the worker is using.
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

public class Audioplayer_PlaylistManager extends IntentService {
	private LocalBroadcastManager broadcastManager;
	/**
	 * Written by the worker in setStatus and read on the main thread in onDestroy, hence volatile.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	/**
	 * Kept in a field so onStartCommand and onDestroy can mark it cancelled while the worker is
	 * still reading or writing.
	 */
	private volatile Playlist.PlaylistLoader loader;
	private volatile Playlist.PlaylistExpander expander;
	/**
	 * Only ever set to true, so once a cancel arrives every later load or expand handled by this
	 * instance ends as cancelled.
	 */
	private volatile boolean cancelled;
	/**
	 * Static, so it outlives this service instance and is shared with every caller in the process.
	 */
	private static Playlist currentPlaylist;

	private static final String ACTION_PREFIX = "com.dorsavex.murottal.Audioplayer_1594436100_ffeb9ec94a.PlaylistManager";
	/**
	 * The SharedPreferences file that holds the status uses the same string as the action prefix.
	 */
	private static final String STATUS_DATA = ACTION_PREFIX;

	/**
	 * Key of the persisted status inside that preferences file.
	 */
	private static final String STATUS_NAME = "STATUS";

	private static final String ACTION_PREFIX_BROADCAST = ACTION_PREFIX + ".broadcast";
	private static final String ACTION_PLAYLIST_LOADED = ACTION_PREFIX_BROADCAST + ".PLAYLIST_LOADED";
	private static final String ACTION_PLAYLIST_NOT_LOADED = ACTION_PREFIX_BROADCAST + ".PLAYLIST_NOT_LOADED";
	private static final String ACTION_PLAYLIST_SAVED = ACTION_PREFIX_BROADCAST + ".PLAYLIST_SAVED";
	private static final String ACTION_PLAYLIST_EXPANDED = ACTION_PREFIX_BROADCAST + ".PLAYLIST_EXPANDED";
	private static final String ACTION_ERROR = ACTION_PREFIX_BROADCAST + ".ERROR";

	/**
	 * Extra names use their own prefix, which lacks the middle segment of the action prefix.
	 */
	private static final String EXTRA_PREFIX = "com.dorsavex.murottal.PlaylistManager";

	/**
	 * Same text as ACTION_PREFIX, so command actions such as ACTION_LOAD, which is this prefix
	 * plus ".action.LOAD", also start with getActionPrefix().
	 */
	private static final String ACTION_PREFIX_PLAYLIST_MANAGER = "com.dorsavex.murottal.Audioplayer_1594436100_ffeb9ec94a.PlaylistManager";

	private static final String ACTION_PREFIX_PLAYLIST_MANAGER_ACTION = ACTION_PREFIX_PLAYLIST_MANAGER + ".action";

	/** Used as one of the Extra names in Intents used with playlist manager. */
	private static final String EXTRA_FILENAME = EXTRA_PREFIX + ".extra.FILENAME";

	/**
	 * Maximum age of a playlist in milliseconds.
	 * An older playlist is treated as stale;
	 * zero or less means no limit.
	 */
	private static final String EXTRA_MAX_AGE_MILLISECS = EXTRA_PREFIX + ".extra.MAX_AGE_MILLISECS";

	/** Used as one of the Extra names in Intents used with playlist manager. */
	private static final String EXTRA_FILES_RES_ID = EXTRA_PREFIX + ".extra.FILES_RES_ID";

	/** Used as one of the Extra names in Intents used with playlist manager. */
	private static final String EXTRA_TITLES_RES_ID = EXTRA_PREFIX + ".extra.TITLES_RES_ID";

	/** Used as one of the Extra names in Intents used with playlist manager. */
	private static final String EXTRA_DESCRIPTIONS_RES_ID = EXTRA_PREFIX + ".extra.DESCRIPTIONS_RES_ID";

	/** Used as one of the Extra names in Intents used with playlist manager. */
	private static final String EXTRA_TRACK_TYPES_RES_ID = EXTRA_PREFIX + ".extra.TRACK_TYPES_RES_ID";

	/** Used as one of the Extra names in Intents used with playlist manager. */
	private static final String EXTRA_STATUS = EXTRA_PREFIX + ".extra.STATUS";

	/** Used as one of the Extra names in Intents used with playlist manager. */
	private static final String EXTRA_SAVE_AFTER_EXPANDING = EXTRA_PREFIX + ".extra.SAVE_AFTER_EXPANDING";

	/** Used as one of the Extra names in Intents used with playlist manager. */
	private static final String EXTRA_PLAYLIST_ID = EXTRA_PREFIX + ".extra.PLAYLIST_ID";

	private static final String ACTION_PREFIX_PLAYLIST_MANAGER_ACTION_LOAD
	= ACTION_PREFIX_PLAYLIST_MANAGER_ACTION + ".LOAD";

	/** Used as one of the Actions in Intents. */
	private static final String ACTION_LOAD = ACTION_PREFIX_PLAYLIST_MANAGER_ACTION_LOAD;

	private static final String ACTION_PREFIX_PLAYLIST_MANAGER_ACTION_EXPAND
	= ACTION_PREFIX_PLAYLIST_MANAGER_ACTION + ".EXPAND";

	/** Used as one of the Actions in Intents. */
	private static final String ACTION_EXPAND = ACTION_PREFIX_PLAYLIST_MANAGER_ACTION_EXPAND;

	private static final String ACTION_PREFIX_PLAYLIST_MANAGER_ACTION_SAVE
	= ACTION_PREFIX_PLAYLIST_MANAGER_ACTION + ".SAVE";

	/** Used as one of the Actions in Intents. */
	private static final String ACTION_SAVE = ACTION_PREFIX_PLAYLIST_MANAGER_ACTION_SAVE;

	private static final String ACTION_PREFIX_PLAYLIST_MANAGER_ACTION_CANCEL
	= ACTION_PREFIX_PLAYLIST_MANAGER_ACTION + ".CANCEL";

	/** Used as one of the Actions in Intents. */
	private static final String ACTION_CANCEL = ACTION_PREFIX_PLAYLIST_MANAGER_ACTION_CANCEL;

	/**
	 * The returned prefix plus a dot starts every broadcast action and every command action, so a
	 * receiver can match all of them by prefix.
	 */
	public static String getActionPrefix() {
		return ACTION_PREFIX + ".";
	}

	/**
	 * Default one day: 60 * 60 * 24 * 1000
	 * = 86,400,000 milliseconds
	 */
	private static final long MAX_AGE_MILLISECS = 24 * 60 * 60 * 1000;

	public Audioplayer_PlaylistManager() {
		// IntentService uses this name for its worker thread.
		super("Audioplayer_1594436100_ffeb9ec94a_PlaylistManager");
	}

	/**
	 * Creates an intent to be used as parameter to startService method to start
	 * the PlaylistManager Service.
	 */
	static Intent createLoadIntent(final Context context,
			final String fileName) {

		// An explicit component, so the intent reaches this service whatever the action string.
		final Intent intent = new Intent(ACTION_LOAD, null,
				context,
				Audioplayer_PlaylistManager.class);

		intent.putExtra(EXTRA_FILENAME, fileName);

		// Zero turns the age check off, because loadPlaylist only applies it when the limit is
		// above zero; the one-day default in onHandleIntent applies only when this extra is
		// absent.
		intent.putExtra(
				EXTRA_MAX_AGE_MILLISECS,
				0l
				);

		return intent;
	}

	/**
	 * Returns the built playlist only when the file was read, not cancelled and not too old;
	 * otherwise returns null, with the status saying why, except on cancel, where the caller sets
	 * the status.
	 */
	private Playlist loadPlaylist(final String fileName, final long maxAgeMillis) {
		Playlist playlist = null;

		loader = new Playlist.PlaylistLoader();

		try {
			if (loader == null) {
				return null;
			}

			// Taken before reading, so the age is measured from the start of the load.
			final long now = System.currentTimeMillis();

			// this will raise an exception if file not found
			loader.load(this, fileName);

			if (loader.hasFailed()) {
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
			if (loader.isCancelled()
					|| loader.hasFailed()
					) {
				return null;
			}

			// For example, with the one-day limit of 86,400,000 and a file stamped 90,000,000 ms
			// before now, the age exceeds the limit and the playlist is reported STALE; a stamp
			// later than now gives a negative age and is stale too.
			final long ageMillis = now - loader.timestamp;

			if (maxAgeMillis > 0
					&& (
							ageMillis < 0
							|| ageMillis > maxAgeMillis
					)
					) {
				setStatus(PlaylistStatus.STALE);
				return null;
			}

			playlist = loader.buildPlaylist(this);

			setStatus(PlaylistStatus.FRESH);

			AudioService.onPlaylistLoaded(playlist);
		}
		catch (final FileNotFoundException e) {
			// Must come before the IOException handler, since FileNotFoundException is a subclass
			// and would otherwise be reported as ERROR_LOADING.
			setStatus(PlaylistStatus.NOT_FOUND);
		}
		catch (final IOException e) {
			e.printStackTrace();
			setStatus(PlaylistStatus.ERROR_LOADING);
		}

		return playlist;
	}

	/**
	 * Reads on the caller's thread from the persisted status, so it reflects the last value any
	 * instance wrote, even after the service has stopped; with no stored value it returns UNKNOWN.
	 */
	static PlaylistStatus readStatus(final ContextWrapper contextWrapper) {
		PlaylistStatus status = PlaylistStatus.UNKNOWN;

		final SharedPreferences preferences = contextWrapper
		.getSharedPreferences(
				STATUS_DATA,
				0);

		if (preferences != null
				&& preferences.contains(STATUS_NAME)
				) {
			status = PlaylistStatus.valueOf(preferences
					.getString(STATUS_NAME, PlaylistStatus.UNKNOWN.name()));
		}
		return status;
	}

	/**
	 * Stores the playlist shared between this service and its callers.
	 */
	static void setCurrentPlaylist(final Playlist playlist) {
		currentPlaylist = playlist;
	}

	/**
	 * A null playlist or a null or empty file name ends with ERROR_SAVING and an error broadcast,
	 * without touching the loader.
	 */
	private void savePlaylist(Playlist playlist, String fileName) {
		if (playlist == null
				|| fileName == null
				|| "".equals(fileName)
				) {
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(fileName, null);
			return;
		}

		// Setting SAVING before the write keeps onDestroy from cancelling the loader during it.
		setStatus(PlaylistStatus.SAVING);

		loader = new Playlist.PlaylistLoader(playlist);

		try {
			if (loader == null) {
				return;
			}

			loader.save(this, fileName);

			setStatus(PlaylistStatus.SAVED);

			// SAVED is written before the broadcast, so a receiver reading the status sees the
			// final value.
			broadcastPlaylistSaved(fileName);
		}
		catch (final IOException e) {
			e.printStackTrace();
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(fileName, null);
		}
	}

	/**
	 * The field serves this instance's broadcasts; the persisted copy serves the static queries.
	 */
	private void setStatus(final PlaylistStatus status) {
		this.status = status;

		saveStatus(STATUS_NAME, status);
	}

	private void broadcastPlaylistSaved(String fileName) {
		final Intent intent = new Intent();
		intent.setAction(ACTION_PLAYLIST_SAVED);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(EXTRA_FILENAME, fileName);

		broadcastManager.sendBroadcast(intent);
	}

	private void saveStatus(final String key, final PlaylistStatus status) {
		final SharedPreferences preferences = getSharedPreferences(
				STATUS_DATA,
				0);
		if (preferences != null) {
			final SharedPreferences.Editor editor = preferences.edit();
			if (editor != null) {
				editor.putString(key, status.name());
				// commit writes before returning, so a status set just before a broadcast is
				// already readable by its receivers.
				editor.commit();
			}
		}
	}

	static boolean isExpanding(final ContextWrapper contextWrapper) {
		final PlaylistStatus status = readStatus(contextWrapper);

		return status == PlaylistStatus.EXPANDING;
	}

	/**
	 * True while a load or expand is in progress, judged only by the last persisted status.
	 */
	static boolean isLoadingOrExpanding(final ContextWrapper contextWrapper) {
		final PlaylistStatus status = readStatus(contextWrapper);

		return status == PlaylistStatus.LOADING
		|| status == PlaylistStatus.EXPANDING;
	}

	static boolean isSavingOrExpanding(final ContextWrapper contextWrapper) {
		final PlaylistStatus status = readStatus(contextWrapper);

		return status == PlaylistStatus.SAVING
		|| status == PlaylistStatus.EXPANDING;
	}

	/**
	 * Carries the current status name so receivers can tell which step failed; null ids are left
	 * out of the intent.
	 */
	private void broadcastError(final String fileName, final String playlistId) {
		final Intent intent = new Intent();
		intent.setAction(ACTION_ERROR);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(EXTRA_STATUS, status.name());
		if (fileName != null) {
			intent.putExtra(EXTRA_FILENAME, fileName);
		}
		if (playlistId != null) {
			intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
		}

		broadcastManager.sendBroadcast(intent);
	}

	@Override
	public void onCreate() {
		super.onCreate();

		// The only assignment of broadcastManager; the framework calls onCreate before delivering
		// any intent.
		broadcastManager = LocalBroadcastManager.getInstance(this);
	}

	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}

	@Override
	public void onDestroy() {
		// Cancel unfinished loading unless a save is in progress.
		if (status != PlaylistStatus.SAVING) {
			if (loader != null
			&& (loader.isReading()
			|| loader.isWriting())) {
				loader.state = Playlist.PlaylistLoader.State.CANCELLED;
			}
		}

		// An expander still pending or running is cancelled whatever the status.
		if (expander != null
				&& (expander.isPending()
						|| expander.isRunning()
				)
		) {
			expander.cancel();
		}

		super.onDestroy();
	}

	/*
	 * (non-Javadoc)
	 *     
	 * @see
	 * android.app.IntentService#onHandleIntent(android.content
	 * .Intent)
	 */
	@Override
	protected void onHandleIntent(final Intent intent) {
		// A null intent is ignored without any status change or broadcast.
		if (intent == null) {
			return;
		}

		final String action = intent.getAction();

		if (ACTION_LOAD.equals(action)) {
			// LOADING is written before validation, so isLoadingOrExpanding reports the job from
			// its start.
			setStatus(PlaylistStatus.LOADING);

			final String fileName = intent.getStringExtra(EXTRA_FILENAME);
			final long maxAgeMillis = intent.getLongExtra(
					EXTRA_MAX_AGE_MILLISECS,
					MAX_AGE_MILLISECS);

			if (fileName == null
					|| "".equals(fileName)
					) {
				setStatus(PlaylistStatus.ERROR_LOADING);
				broadcastError(fileName, null);
				return;
			}

			final Playlist playlist = loadPlaylist(fileName, maxAgeMillis);

			// Cancellation wins over a result, even when loadPlaylist returned a playlist; the
			// expander checked here may be one left from an earlier expand in this instance.
			if (cancelled
					|| (loader != null
					&& loader.isCancelled())
					|| (expander != null
					&& expander.isCancelled())
			) {
				setStatus(PlaylistStatus.CANCELLED_LOADING);
				broadcastError(fileName, null);
				return;
			}
			else if (playlist == null) {
				// The status sent here is the one loadPlaylist left, such as STALE, NOT_FOUND or
				// ERROR_LOADING.
				final Intent broadcastIntent = new Intent();
				broadcastIntent.setAction(ACTION_PLAYLIST_NOT_LOADED);
				broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
				broadcastIntent.putExtra(EXTRA_STATUS, status.name());
				broadcastIntent.putExtra(EXTRA_FILENAME, fileName);

				broadcastManager.sendBroadcast(broadcastIntent);
			}
			else {
				if (playlist != null) {
					final Intent broadcastIntent = new Intent();
					broadcastIntent.setAction(ACTION_PLAYLIST_LOADED);
					broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);

					// Made current before the broadcast, so a receiver calling getCurrentPlaylist
					// gets this playlist.
					setCurrentPlaylist(playlist);

					broadcastIntent.putExtra(EXTRA_FILENAME, fileName);
					broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);

					broadcastManager.sendBroadcast(broadcastIntent);
				}
			}
		}
		else if (ACTION_EXPAND.equals(action)) {
			// Expansion builds on whatever load or expand last set as the current playlist.
			setStatus(PlaylistStatus.EXPANDING);

			final Playlist playlist = getCurrentPlaylist();
			if (playlist == null) {
				setStatus(PlaylistStatus.ERROR_EXPANDING);
				broadcastError(null, null);
				return;
			}
			final String playlistId = playlist.id;

			int filesId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);

			int titlesId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);

			int descriptionsId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);

			int trackTypesId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);

			// An empty file name disables saving; an absent one leaves the flag in charge, and
			// savePlaylist then rejects the null name with ERROR_SAVING.
			boolean saveAfterExpanding = "".equals(
					intent.getStringExtra(EXTRA_FILENAME)) ?
							false
							:
						intent.getBooleanExtra(
								EXTRA_SAVE_AFTER_EXPANDING, false);

			final String fileName = intent.getStringExtra(EXTRA_FILENAME);

			Playlist localPlaylist = null;

			// Checked before any resources are read, so a cancel that came earlier skips the whole
			// build.
			if (cancelled) {
				setStatus(PlaylistStatus.CANCELLED_EXPANDING);
				broadcastError(null, playlist.id);
				return;
			}
			else if (playlist == null) {
				localPlaylist = null;
			}
			else {

				final Resources resources = getResources();

				if (resources != null) {

					// Stored in the field so a cancel can reach it; the new expander keeps the
					// base playlist's id and name.
					this.expander = new Playlist.PlaylistExpander(playlist.id, playlist.name);
					if (expander != null) {
						String[] files = resources.getStringArray(filesId);
						String[] titles = resources.getStringArray(titlesId);
						String[] descriptions = resources.getStringArray(descriptionsId);
						String[] trackTypes = resources.getStringArray(trackTypesId);

						// Path and format resources are copied from the base, so only the tracks
						// change.
						expander.basePath = playlist.basePath;
						expander.rFormatResId = playlist.rFormatResId;
						expander.formatResId = playlist.formatResId;
						expander.descriptionResId = playlist.descriptionResId;

						// The four arrays are passed in this order: files, titles, descriptions,
						// track types.
						localPlaylist = expander
						.setTracks(files, titles, descriptions, trackTypes)
						.build();
					}
				}
			}

			// A cancelled expander is reported even if build returned a playlist.
			if (
				this.expander != null
				&& this.expander.isCancelled()
			) {
				setStatus(PlaylistStatus.CANCELLED_EXPANDING);
				broadcastError(null, playlistId);
			}
			else if (localPlaylist != null) {
				setStatus(PlaylistStatus.EXPANDED);

				// AudioService receives the expanded playlist, which becomes current just below.
				AudioService.onPlaylistExpanded(localPlaylist);

				if (localPlaylist != null) {
					final Intent broadcastIntent = new Intent();
					broadcastIntent.setAction(ACTION_PLAYLIST_EXPANDED);
					broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);

					setCurrentPlaylist(localPlaylist);

					broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, localPlaylist.id);

					broadcastManager.sendBroadcast(broadcastIntent);
				}

				// Saving happens only after the expanded broadcast, moving the status on to SAVING
				// and then SAVED or ERROR_SAVING.
				if (saveAfterExpanding) {
					savePlaylist(localPlaylist, fileName);
				}
			}
			else {
				// Reached when no playlist was built, for example when getResources returned null.
				setStatus(PlaylistStatus.ERROR_EXPANDING);
				broadcastError(null, playlistId);
			}
		}
		else if (ACTION_SAVE.equals(action)) {
			// Saves the static current playlist, whichever load or expand last set it.
			setStatus(PlaylistStatus.SAVING);

			final Playlist playlist = getCurrentPlaylist();
			final String fileName = intent.getStringExtra(EXTRA_FILENAME);

			savePlaylist(playlist, fileName);
		}
		else if (ACTION_CANCEL.equals(action)) {
			// Cancellation is handled in onStartCommand.
		}
	}

	/* (non-Javadoc)
	 * @see android.app.Service#onStartCommand(android.content.Intent, int, int)
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Runs on the main thread as each intent arrives, before it is queued, so a cancel takes
		// effect while the worker is busy.
		if (intent != null
				&& ACTION_CANCEL
				.equals(intent.getAction())) {
			cancelled = true;
			if (loader != null) {
				loader.state = Playlist.PlaylistLoader.State.CANCELLED;
			}
			if (expander != null) {
				expander.cancel();
			}

			stopSelf();
		}

		// The cancel intent is still passed on and queued; its branch in onHandleIntent does
		// nothing.
		return super.onStartCommand(intent, flags, startId);
	}
}
