/*
 * An IntentService that loads, expands and saves a playlist on its worker thread in response to
 * action intents, and reports each outcome to the UI through local broadcasts. Every step calls
 * setStatus, which keeps the status in a volatile field and also commits it to shared preferences,
 * so the static helpers can read progress from any ContextWrapper. A loaded or expanded playlist
 * goes into a static field shared across instances. EXPAND and SAVE read that field, so a LOAD or
 * setLoadedPlaylist must come first, or they end in an error status. CANCEL is handled in
 * onStartCommand on the main thread, and onHandleIntent checks the resulting flags after the work
 * returns.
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

public class Audioplayer_1594605459_4e13bf8f6e_PlaylistManager extends IntentService {

	/**
	 * Every public request and broadcast action begins with this prefix; getActionPrefix returns
	 * it to callers.
	 */
	private static final String ACTION_PREFIX = "com.example.murottal.Audioplayer_1594605459_4e13bf8f6e.PlaylistManager.";
	private static final String LOAD_ACTION_NAME = "action.LOAD";
	private static final String SEPARATOR = ".";
	private static final String BROADCAST_SUBPCKGE = "broadcast";
	private static final String EXPAND_ACTION_NAME = "action.EXPAND";
	private static final String SAVE_ACTION_NAME = "action.SAVE";
	private static final String CANCEL_ACTION_NAME = "action.CANCEL";

	/**
	 * LOAD, EXPAND and SAVE are handled in onHandleIntent, while CANCEL is acted on in
	 * onStartCommand.
	 */
	public static final String LOAD_PLAYLIST = ACTION_PREFIX + LOAD_ACTION_NAME;
	public static final String EXPAND_PLAYLIST = ACTION_PREFIX + EXPAND_ACTION_NAME;
	public static final String SAVE_PLAYLIST = ACTION_PREFIX + SAVE_ACTION_NAME;
	public static final String CANCEL = ACTION_PREFIX + CANCEL_ACTION_NAME;
	
	public static final String EXTRA_PREFIX = "com.example.murottal.PlaylistManager.extra.";
	public static final String FILES_ARRAY_RESID_EXTRA_NAME = "FILES_RES_ID";
	public static final String TITLES_ARRAY_RESID_EXTRA_NAME = "TITLES_RES_ID";
	public static final String DESCRIPTIONS_ARRAY_RESID_EXTRA_NAME = "DESCRIPTIONS_RES_ID";
	public static final String TYPES_ARRAY_RESID_EXTRA_NAME = "TRACK_TYPES_RES_ID";
	public static final String SAVE_AFTER_EXPANDING_EXTRA_NAME = "SAVE_AFTER_EXPANDING";
	public static final String FILENAME_EXTRA_NAME = "FILENAME";
	public static final String MAX_AGE_EXTRA_NAME = "MAX_AGE_MILLISECS";
	public static final String PLAYLIST_EXTRA_NAME = "PLAYLIST_ID";

	/**
	 * Each extra key is EXTRA_PREFIX plus a name, e.g. FILENAME_EXTRA is the prefix followed by
	 * "FILENAME"; this prefix differs from ACTION_PREFIX.
	 */
	public static final String FILES_ARRAY_RESID_EXTRA = EXTRA_PREFIX + FILES_ARRAY_RESID_EXTRA_NAME;
	public static final String TITLES_ARRAY_RESID_EXTRA = EXTRA_PREFIX + TITLES_ARRAY_RESID_EXTRA_NAME;
	public static final String DESCRIPTIONS_ARRAY_RESID_EXTRA = EXTRA_PREFIX + DESCRIPTIONS_ARRAY_RESID_EXTRA_NAME;
	public static final String TYPES_ARRAY_RESID_EXTRA = EXTRA_PREFIX + TYPES_ARRAY_RESID_EXTRA_NAME;
	public static final String SAVE_AFTER_EXPANDING_EXTRA = EXTRA_PREFIX + SAVE_AFTER_EXPANDING_EXTRA_NAME;
	public static final String FILENAME_EXTRA = EXTRA_PREFIX + FILENAME_EXTRA_NAME;
	public static final String MAX_AGE_MILLISECS_EXTRA = EXTRA_PREFIX + MAX_AGE_EXTRA_NAME;
	public static final String PLAYLIST_EXTRA = EXTRA_PREFIX + PLAYLIST_EXTRA_NAME;

	/**
	 * Passed to the IntentService constructor as the worker name.
	 */
	private static final String NAME = "Audioplayer_1594605459_4e13bf8f6e_PlaylistManager";
	/**
	 * Preferences file in which setStatus stores the status name under STATUS_NAME.
	 */
	private static final String PREFS_NAME = "com.example.murottal.Audioplayer_1594605459_4e13bf8f6e.PlaylistManager";
	private static final String STATUS_NAME = "STATUS";
	private static final String PLAYLIST_LOADED_NAME = "PLAYLIST_LOADED";
	private static final String PLAYLIST_NOT_LOADED_NAME = "PLAYLIST_NOT_LOADED";
	private static final String PLAYLIST_SAVED_NAME = "PLAYLIST_SAVED";
	private static final String ERROR_NAME = "ERROR";
	private static final String PLAYLIST_EXPANDED_NAME = "PLAYLIST_EXPANDED";
	
	/**
	 * Each broadcast action is ACTION_PREFIX + "broadcast" + "." + the event name, e.g. the loaded
	 * event ends in "broadcast.PLAYLIST_LOADED".
	 */
	public static final String BROADCAST_PLAYLIST_LOADED = ACTION_PREFIX + BROADCAST_SUBPCKGE + SEPARATOR + PLAYLIST_LOADED_NAME;
	public static final String BROADCAST_PLAYLIST_NOT_LOADED = ACTION_PREFIX + BROADCAST_SUBPCKGE + SEPARATOR + PLAYLIST_NOT_LOADED_NAME;
	public static final String BROADCAST_PLAYLIST_EXPANDED = ACTION_PREFIX + BROADCAST_SUBPCKGE + SEPARATOR + PLAYLIST_EXPANDED_NAME;
	public static final String BROADCAST_PLAYLIST_SAVED = ACTION_PREFIX + BROADCAST_SUBPCKGE + SEPARATOR + PLAYLIST_SAVED_NAME;
	
	/**
	 * Error broadcasts carry the current status name in STATUS_EXTRA, plus the filename or
	 * playlist id when known.
	 */
	public static final String BROADCAST_ERROR = ACTION_PREFIX + BROADCAST_SUBPCKGE + SEPARATOR + ERROR_NAME;
	
	public static final String STATUS_EXTRA = EXTRA_PREFIX + STATUS_NAME;

	/**
	 * Volatile because setStatus writes it on the worker thread and onDestroy reads it on the main
	 * thread.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	/**
	 * The loader and expander of the request in progress, replaced on each request, so
	 * onStartCommand and onDestroy can cancel them from the main thread.
	 */
	private volatile Playlist.PlaylistLoader loader;
	private volatile Playlist.PlaylistExpander expander;
	/**
	 * Set only by a CANCEL intent and never cleared within this instance.
	 */
	private volatile boolean cancelled;

	/**
	 * Assigned in onCreate, which runs before any intent is handled.
	 */
	private LocalBroadcastManager localBroadcastManager;

	/**
	 * Static, so it outlives service instances and links a LOAD to a later EXPAND or SAVE.
	 */
	private static Playlist loadedPlaylist;

	public Audioplayer_1594605459_4e13bf8f6e_PlaylistManager() {
		super(NAME);
	}

	/**
	 * Builds an explicit LOAD intent; the explicit max age of 0 skips the freshness check, unlike
	 * the one-day default used when the extra is missing.
	 */
	static Intent createLoadIntent(final Context context, final String filename) {
		final Intent intent = new Intent(LOAD_PLAYLIST, null, context, Audioplayer_1594605459_4e13bf8f6e_PlaylistManager.class);
		intent.putExtra(FILENAME_EXTRA, filename);
		// Default max playlist age is 0 (i.e. force load).
		intent.putExtra(MAX_AGE_MILLISECS_EXTRA, 0L);
		return intent;
	}

	/**
	 * Returns a playlist only when the load neither failed nor was cancelled and the data is
	 * fresh; otherwise it returns null and the status tells why. Example: with maxAgeMillis
	 * 86400000 and a timestamp two days old, age is 172800000, which exceeds the limit, so the
	 * status becomes STALE and null is returned. A negative age (timestamp after now) is also
	 * stale unless maxAgeMillis <= 0. now is taken before load, so age is measured from the start
	 * of the request.
	 */
	private Playlist loadPlaylist(final String filename, final long maxAgeMillis) {
		Playlist pl = null;

		loader = new Playlist.PlaylistLoader();

		if (loader != null) {
			try {
				final long now = System.currentTimeMillis();
				loader.load(this, filename);
				if (!loader.isCancelled() && !loader.hasFailed()) {
					// pl was loaded, now determine if it is fresh enough
					// to be used.
					final long age = now - loader.timestamp;
					if (maxAgeMillis <= 0
							|| (age >= 0 && age <= maxAgeMillis)) {
						pl = loader.buildPlaylist(this);
						setStatus(PlaylistStatus.FRESH);
						// The audio service is told before onHandleIntent sends the LOADED
						// broadcast.
						AudioService.onPlaylistLoaded(pl);
					} else {
						setStatus(PlaylistStatus.STALE);
					}	
				} else if (loader.hasFailed()) {
					setStatus(PlaylistStatus.ERROR_LOADING);
				}
			} catch (final FileNotFoundException fnfe) {
				setStatus(PlaylistStatus.NOT_FOUND);
			} catch (final IOException e) {
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}
		return pl;
	}

	/**
	 * Reads the persisted status, not an instance field, so it works without a running service; it
	 * is UNKNOWN when the key is absent. A stored string that matches no enum constant makes
	 * valueOf throw IllegalArgumentException.
	 */
	static PlaylistStatus loadStatus(final ContextWrapper contextWrapper) {
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		final SharedPreferences sp = contextWrapper.getSharedPreferences(
				PREFS_NAME, MODE_PRIVATE);
		if (sp != null) {
			if (sp.contains(STATUS_NAME)) {
				status = PlaylistStatus.valueOf(sp.getString(STATUS_NAME,
						PlaylistStatus.UNKNOWN.name()));
			}
		}
		return status;
	}

	public static String getActionPrefix() {
		return ACTION_PREFIX;
	}

	static void setLoadedPlaylist(Playlist playlist) {
		loadedPlaylist = playlist;
	}

	/**
	 * A null playlist or a null or empty filename skips straight to ERROR_SAVING and an error
	 * broadcast with the filename. On success the status becomes SAVED and only the saved
	 * broadcast is sent. The loader field is replaced, so a CANCEL during the save reaches this
	 * loader, while onDestroy leaves it alone because the status is SAVING.
	 */
	private void savePlaylist(final Playlist playlist, final String filename) {
		if (playlist != null && filename != null && !"".equals(filename)) {
			setStatus(PlaylistStatus.SAVING);
			loader = new Playlist.PlaylistLoader(playlist);	
			if (loader == null) {
				return;
			}
			try {
				loader.save(this, filename);
				setStatus(PlaylistStatus.SAVED);
				broadcastPlaylistSaved(filename);
				return;
			} catch (final IOException e) {
				e.printStackTrace();
			}
		}
		// If we got to this point, something went wrong.
		setStatus(PlaylistStatus.ERROR_SAVING);
		broadcastError(filename, null);
	}

	/**
	 * Both stores are updated, so the field serves this instance and the preferences serve
	 * loadStatus.
	 */
	private void setStatus(final PlaylistStatus status) {
		this.status = status;
		persistStatus(STATUS_NAME, status);
	}

	private void broadcastPlaylistSaved(final String filename) {
		final Intent intent = new Intent();
		intent.setAction(BROADCAST_PLAYLIST_SAVED);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(FILENAME_EXTRA, filename);
		localBroadcastManager.sendBroadcast(intent);
	}

	/**
	 * Persist a String-keyed status to disk.
	 * 
	 * @param name Name/key to associate with value.
	 * @param value Status to store.
	 */
	private void persistStatus(final String name,
			final PlaylistStatus value) {
		// Update 'persisted' status setting.
		final SharedPreferences sp = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
		if (sp != null) {
			final SharedPreferences.Editor ed = sp.edit();
			if (ed != null) {
				ed.putString(name, value.name());
				// commit writes synchronously on the worker thread, so a loadStatus call made
				// after setStatus returns sees the new value.
				ed.commit();
			}
		}
	}

	/**
	 * Reads the status field, so callers set the error status before calling this.
	 */
	private void broadcastError(String filename, String playlistId) {
		// If something failed, let GUI know.
		final Intent intent = new Intent();
		intent.setAction(BROADCAST_ERROR);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(STATUS_EXTRA, status.name());
		if (filename != null) {
			intent.putExtra(FILENAME_EXTRA, filename);
		}
		if (playlistId != null) {
			intent.putExtra(PLAYLIST_EXTRA, playlistId);
		}
		localBroadcastManager.sendBroadcast(intent);
	}

	static Playlist getLoadedPlaylist() {
		return loadedPlaylist;
	}

	/**
	 * All three checks read the persisted status through loadStatus, so they show the last
	 * committed state.
	 */
	static boolean isExpanding(final ContextWrapper contextWrapper) {
		return loadStatus(contextWrapper) == PlaylistStatus.EXPANDING;
	}

	static boolean isLoadingOrExpanding(final ContextWrapper contextWrapper) {
		PlaylistStatus status = loadStatus(contextWrapper);
		return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
	}

	static boolean isSavingOrExpanding(final ContextWrapper contextWrapper) {
		final PlaylistStatus status = loadStatus(contextWrapper);

		return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		localBroadcastManager = LocalBroadcastManager.getInstance(this);
	}

	/**
	 * A save in progress is left to finish, but an active read or write load is marked cancelled,
	 * and a pending or running expansion is cancelled.
	 */
	@Override
	public void onDestroy() {
		if (status != PlaylistStatus.SAVING) {
			if (loader != null && (loader.isReading() || loader.isWriting())) {
				loader.state = Playlist.PlaylistLoader.State.CANCELLED;
			}
		}
		if (expander != null && (expander.isPending() || expander.isRunning())) {
			expander.cancel();
		}
		super.onDestroy();
	}
	

	/**
	 * IntentService runs this on one worker thread, one intent at a time, in arrival order.
	 */
	@Override
	protected void onHandleIntent(final Intent intent) {
		Playlist playlist;
		
		if (intent != null) {
			final String action = intent.getAction();

			// Process LOAD request
			if (LOAD_PLAYLIST.equals(action)) {
				setStatus(PlaylistStatus.LOADING);

				final String filename = intent.getStringExtra(FILENAME_EXTRA);
				// Default max playlist age is one day.
				final long maxAgeMillisecs = intent.getLongExtra(MAX_AGE_MILLISECS_EXTRA, 86400000L);

				// If no file (or empty file), we cannot proceed.
				if (filename == null || "".equals(filename)) {
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
					return;
				}

				// Cancellation is checked before the null test, so a cancelled load reports
				// CANCELLED_LOADING, not NOT_LOADED.
				playlist = loadPlaylist(filename, maxAgeMillisecs);

				// Abort if the service, the load or an expansion was cancelled.
				if (cancelled || (loader != null && loader.isCancelled()) || (expander != null && expander.isCancelled())) {
					setStatus(PlaylistStatus.CANCELLED_LOADING);
					broadcastError(filename, null);
					return;
				}

				// Let GUI know that no playlist could be loaded.
				if (playlist == null) {
					// The status extra (STALE, NOT_FOUND or ERROR_LOADING, as set in loadPlaylist)
					// lets receivers tell why nothing was loaded.
					final Intent nlIntent = new Intent();
					nlIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
					nlIntent.addCategory(Intent.CATEGORY_DEFAULT);
					nlIntent.putExtra(STATUS_EXTRA, status.name());
					nlIntent.putExtra(FILENAME_EXTRA, filename);
					localBroadcastManager.sendBroadcast(nlIntent);
					return;
				} 
				
				if(playlist != null){
					final Intent plIntent = new Intent();
					plIntent.setAction(BROADCAST_PLAYLIST_LOADED);
					plIntent.addCategory(Intent.CATEGORY_DEFAULT);
					// Stored before the broadcast goes out, so receivers calling getLoadedPlaylist
					// get this playlist.
					setLoadedPlaylist(playlist);
					plIntent.putExtra(FILENAME_EXTRA, filename);
					plIntent.putExtra(PLAYLIST_EXTRA, playlist.id);
					localBroadcastManager.sendBroadcast(plIntent);
				} 
				return;
				
			// Process EXPAND request
			} else if (EXPAND_PLAYLIST.equals(action)) {
				setStatus(PlaylistStatus.EXPANDING);
				final Playlist current = getLoadedPlaylist();
				if (current != null) {
					final String id = current.id;
					// A missing resource id extra is read as 0.
					final int fileArrayResId = intent.getIntExtra(FILES_ARRAY_RESID_EXTRA, 0);
					final int titleArrayResId = intent.getIntExtra(TITLES_ARRAY_RESID_EXTRA, 0);
					final int descriptionArrayResId = intent.getIntExtra(DESCRIPTIONS_ARRAY_RESID_EXTRA, 0);
					final int typeArrayResId = intent.getIntExtra(TYPES_ARRAY_RESID_EXTRA, 0);
					final String saveFilename = intent.getStringExtra(FILENAME_EXTRA);
					// True only when the flag is set and the filename is not "". A null filename
					// passes this test, and savePlaylist then ends in ERROR_SAVING.
					final boolean saveAfterExpanding = !"".equals(saveFilename)
					&& intent.getBooleanExtra(SAVE_AFTER_EXPANDING_EXTRA, false);

					if (cancelled) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, current.id);
						playlist = null;
						return;
					} else if (current != null) {
						final Resources res = getResources();
						if (res != null) {
							// The expander takes the id, name, base path and format resources from
							// the current playlist; only the tracks come from the four string
							// arrays, which are passed in parallel order.
							expander = new Playlist.PlaylistExpander(current.id, current.name);
							if(expander != null){
								final String[] fileNames = res.getStringArray(fileArrayResId);
								final String[] titles = res.getStringArray(titleArrayResId);
								final String[] descriptions = res.getStringArray(descriptionArrayResId);
								final String[] types  = res.getStringArray(typeArrayResId);

								expander.basePath = current.basePath;
								expander.rFormatResId = current.rFormatResId;
								expander.formatResId = current.formatResId;
								expander.descriptionResId = current.descriptionResId;
								playlist = expander.setTracks(fileNames, titles, descriptions, types).build();
							} else {
								playlist = null;
							}
						} else {
							playlist = null;
						}
					} else {
						playlist = null;
					}

					// Checked after build, so a cancel that arrives during expansion discards the
					// result.
					if (expander != null && expander.isCancelled()) {
						// Expansion was cancelled, broadcast error.
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, id);
						return;
					}

					if (playlist != null) {
						setStatus(PlaylistStatus.EXPANDED);
						AudioService.onPlaylistExpanded(playlist);
						if(playlist != null){
							final Intent plIntent = new Intent();
							plIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
							plIntent.addCategory(Intent.CATEGORY_DEFAULT);
							// Replaces the shared playlist with the expanded one, so a later SAVE
							// writes the expanded tracks.
							setLoadedPlaylist(playlist);
							plIntent.putExtra(PLAYLIST_EXTRA, playlist.id);
							localBroadcastManager.sendBroadcast(plIntent);
						}
						// Runs after the EXPANDED broadcast, so the status moves on to SAVING and
						// then SAVED or ERROR_SAVING.
						if (saveAfterExpanding) {
							savePlaylist(playlist, saveFilename);
						}
	
					} else {
						setStatus(PlaylistStatus.ERROR_EXPANDING);
						broadcastError(null, id);
					}
					return;
				} else {
					// With no loaded playlist there is no id to report, so the error broadcast
					// carries neither a filename nor an id.
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
					return;
				}

			// Process SAVE request
			} else if (SAVE_PLAYLIST.equals(action)) {
				// savePlaylist sets SAVING again, but only after its argument checks pass.
				setStatus(PlaylistStatus.SAVING);
				final Playlist pl = getLoadedPlaylist();
				final String filename = intent.getStringExtra(FILENAME_EXTRA);
				savePlaylist(pl, filename);
				return;

			// Cancel requests are handled in onStartCommand.
			} else if (CANCEL.equals(action)) {
			}
		}
	}
	
	/**
	 * Runs on the main thread while onHandleIntent may be busy, so CANCEL sets the flag and
	 * cancels the current loader and expander right away. The super call still queues the CANCEL
	 * intent, and onHandleIntent then ignores it.
	 */
	@Override
	public int onStartCommand(final Intent intent, final int flags, final int startId) {
		if (intent != null) {
			final String action = intent.getAction();
			if (CANCEL.equals(action)) {
				cancelled = true;
				if(loader != null){
					loader.state = Playlist.PlaylistLoader.State.CANCELLED;
				}
				
				if(expander != null){
					expander.cancel();
				}
				stopSelf();
			}
		}
		return super.onStartCommand(intent, flags, startId);
	}
}
