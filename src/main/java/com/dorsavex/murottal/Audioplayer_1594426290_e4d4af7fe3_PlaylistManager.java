/*
 * Runs playlist load, expand and save jobs on an IntentService worker thread, driven by action
 * intents, and reports each outcome as a local broadcast. The last playlist loaded or expanded is
 * held in a static field shared by all instances, and expand and save both read it, so they have
 * nothing to work on until a load, an expansion or setCurrentPlaylist fills it. Every status
 * change is kept in a volatile field and also written to private shared preferences, which lets
 * other components poll progress through the static status queries. A cancel intent is handled on
 * the main thread in onStartCommand, which marks as cancelled the loader or expander the worker is
 * using; the worker checks those marks after its blocking step.
 */
package com.dorsavex.murottal;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v4.content.LocalBroadcastManager;
import android.text.format.DateUtils;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Audioplayer_1594426290_e4d4af7fe3_PlaylistManager extends IntentService {
	/**
	 * Static, so it outlives each service instance; written on the worker thread after a
	 * successful load or expansion and read by the expand and save actions.
	 */
	private static Playlist currentPlaylist;
	private LocalBroadcastManager broadcastManager;
	/**
	 * Preferences file name; the key below is the single entry that holds the current status as an
	 * enum name.
	 */
	private static final String	SHAREDPREFS_NAME	= "com.example.murottal.Audioplayer_1594426290_e4d4af7fe3.PlaylistManager";
	private static final String	SHAREDPREFS_MODE	= "STATUS";
	/**
	 * Volatile because the worker thread writes it through setStatus while onDestroy reads it on
	 * the main thread.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	/**
	 * Replaced by each job on the worker thread and read on the main thread by onStartCommand and
	 * onDestroy to cancel work in progress; savePlaylist also replaces loader.
	 */
	private volatile Playlist.PlaylistLoader loader;
	private volatile Playlist.PlaylistExpander expander;
	/**
	 * Set by a cancel intent; onHandleIntent checks it after loading and before building an
	 * expansion.
	 */
	private volatile boolean cancelled;

	/**
	 * A max age of 0 turns off the staleness check in loadPlaylist, so a file of any age is
	 * accepted; without this extra the limit would default to one day.
	 */
	static Intent createLoadIntent(Context context, String filename) {
		Intent intent = new Intent(ACTION_LOAD_PLAYLIST, null, context, Audioplayer_1594426290_e4d4af7fe3_PlaylistManager.class);
		intent.putExtra(EXTRA_FILENAME, filename);
		intent.putExtra(EXTRA_MAX_AGE_MILLIS, 0l);
		return intent;
	}

	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}

	/**
	 * Reads the status last committed by setStatus, possibly by an earlier service instance, and
	 * falls back to UNKNOWN when nothing was ever stored.
	 */
	static PlaylistStatus getStatus(ContextWrapper context) {
		PlaylistStatus defaultStatus = PlaylistStatus.UNKNOWN;
		SharedPreferences preferences = context.getSharedPreferences(SHAREDPREFS_NAME, Context.MODE_PRIVATE);
		String statusKey = SHAREDPREFS_MODE;
		if (preferences != null && preferences.contains(statusKey)) {
			// The stored string is the enum name written by putStatus, so valueOf parses it back.
			PlaylistStatus status = PlaylistStatus.valueOf(preferences.getString(statusKey, defaultStatus.name()));
			return status;
		}
		return defaultStatus;
	}

	static boolean isExpanding(ContextWrapper context) {
		return getStatus(context) == PlaylistStatus.EXPANDING;
	}

	static boolean isLoadingOrExpanding(ContextWrapper context) {
		PlaylistStatus status = getStatus(context);

		return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
	}

	static boolean isSavingOrExpanding(ContextWrapper context) {
		PlaylistStatus status = getStatus(context);
		return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
	}

	/**
	 * Lets other components seed the playlist that the expand and save actions work on.
	 */
	static void setCurrentPlaylist(Playlist playlist) {
		currentPlaylist = playlist;
	}

	public Audioplayer_1594426290_e4d4af7fe3_PlaylistManager() {
		super("Audioplayer_1594426290_e4d4af7fe3_PlaylistManager");
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Every broadcast in this class goes through this manager, so it must exist before any
		// intent is handled.
		this.broadcastManager = LocalBroadcastManager.getInstance(this);
	}

	/**
	 * Runs on the main thread before the intent is queued, so a cancel reaches a job the worker is
	 * still running instead of waiting behind it.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			final String action = intent.getAction();
			if (ACTION_CANCEL_TASK.equals(action)) {
				this.cancelled = true;
				// The loader is flagged through its state field, while the expander is told
				// through cancel().
				if (this.loader != null)
					this.loader.state = Playlist.PlaylistLoader.State.CANCELLED;
				if (this.expander != null)
					this.expander.cancel();
				stopSelf();
			}
		}
		// The cancel intent is still passed on and queued; onHandleIntent has no branch for its
		// action, so it does nothing there.
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public void onDestroy() {
		// savePlaylist sets status to SAVING before writing, so a save in progress is left to
		// finish; only a load that is still reading or writing is cancelled.
		if (this.status != PlaylistStatus.SAVING) {
			if (this.loader != null) {
				// status is in the middle of loading...cancel the loading
				if (this.loader.isReading() || this.loader.isWriting())
					this.loader.state = Playlist.PlaylistLoader.State.CANCELLED;
			}
		}
		if (this.expander != null) {
			if (this.expander.isPending() || this.expander.isRunning()) {
				this.expander.cancel();
			}
		}
		super.onDestroy();
	}

	/**
	 * Called on the worker thread one intent at a time, so the three jobs never overlap; each
	 * branch sets a starting status and reports its outcome by broadcast.
	 */
	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent != null) {
			final String action = intent.getAction();
			if (ACTION_LOAD_PLAYLIST.equals(action)) {
				this.setStatus(PlaylistStatus.LOADING);
				final String filename = intent.getStringExtra(EXTRA_FILENAME);
				final long maxAgeMillis = intent.getLongExtra(EXTRA_MAX_AGE_MILLIS, DateUtils.DAY_IN_MILLIS);
				// A null filename leaves the error broadcast without a filename extra; an empty
				// one is sent as is.
				if (filename == null || "".equals(filename)) {
					this.setStatus(PlaylistStatus.ERROR_LOADING);
					this.broadcastError(filename, null);
					return;
				} else {
					final Playlist playlist = loadPlaylist(filename, maxAgeMillis);
					// Any of the three flags counts, so a cancel that arrived during loading wins
					// even if loadPlaylist still returned a playlist.
					if (this.cancelled || this.loader != null && this.loader.isCancelled() || this.expander != null && this.expander.isCancelled()) {
						// we have been cancelled while loading
						this.setStatus(PlaylistStatus.CANCELLED_LOADING);
						this.broadcastError(filename, null);
						return;
					} else if (playlist != null) {
						{
							if (playlist != null) {
								// sends a broadcast indicating successful loading of a playlist
								Intent broadcastIntent = new Intent();
								broadcastIntent.setAction(BROADCAST_PLAYLIST_LOADED);
								broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
								// Published as the shared playlist only on success; status stays
								// FRESH as loadPlaylist set it.
								Audioplayer_1594426290_e4d4af7fe3_PlaylistManager.currentPlaylist = playlist;
								broadcastIntent.putExtra(EXTRA_FILENAME, filename);
								broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
								broadcastManager.sendBroadcast(broadcastIntent);
							}
						}
					} else {
						// sends a broadcast indicating a failed playlist loading
						Intent broadcastIntent = new Intent();
						broadcastIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
						broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
						// Status here is whatever loadPlaylist left, STALE, NOT_FOUND or
						// ERROR_LOADING, letting receivers tell a too-old file from a missing or
						// unreadable one.
						broadcastIntent.putExtra(EXTRA_STATUS, this.status.name());
						broadcastIntent.putExtra(EXTRA_FILENAME, filename);
						this.broadcastManager.sendBroadcast(broadcastIntent);
						return;
					}
					return;
				}
			} else if (ACTION_EXPAND_PLAYLIST.equals(action)) {
				this.setStatus(PlaylistStatus.EXPANDING);
				// The expansion starts from the shared playlist, so a load, an earlier expansion
				// or setCurrentPlaylist must have filled it first.
				final Playlist brokenPlaylist = Audioplayer_1594426290_e4d4af7fe3_PlaylistManager.currentPlaylist;
				if (brokenPlaylist == null) {
					this.setStatus(PlaylistStatus.ERROR_EXPANDING);
					this.broadcastError(null, null);
					return;
				} else {
					final String brokenPlaylistId = brokenPlaylist.id;
					// Each id names a string-array resource, read below and handed to setTracks.
					int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
					int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
					int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
					int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
					String filename = intent.getStringExtra(EXTRA_FILENAME);
					// A null filename passes this test, so such a save is later rejected by
					// savePlaylist with ERROR_SAVING and an error broadcast.
					final boolean saveAfterExpand = !"".equals(filename) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
					Playlist playlist = null;
					// Checked before resources are read, so a cancel that came earlier skips the
					// work.
					if (this.cancelled) {
						this.setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						this.broadcastError(null, brokenPlaylist.id);
						return;
					} else if (brokenPlaylist != null && (getResources() != null)) {
						// The new expander keeps the id and name of the playlist being expanded,
						// and the fields below copy its base path and resource ids.
						expander = new Playlist.PlaylistExpander(brokenPlaylist.id, brokenPlaylist.name);
						if (expander != null) {
							String[] files = getResources().getStringArray(filesResId);
							String[] titles = getResources().getStringArray(titlesResId);
							String[] descriptions = getResources().getStringArray(descriptionsResId);
							String[] trackTypes = getResources().getStringArray(trackTypesResId);
							expander.basePath = brokenPlaylist.basePath;
							expander.rFormatResId = brokenPlaylist.rFormatResId;
							expander.formatResId = brokenPlaylist.formatResId;
							expander.descriptionResId = brokenPlaylist.descriptionResId;
							playlist = expander.setTracks(files, titles, descriptions, trackTypes).build();
						}
					}
					// Checked after build, so a cancel sent during the expansion discards its
					// result even when build returned a playlist.
					if (expander != null && expander.isCancelled()) {
						// we have been cancelled while expanding
						this.setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						this.broadcastError(null, brokenPlaylistId);
						return;
					} else if (playlist != null) {
						setStatus(PlaylistStatus.EXPANDED);
						// AudioService gets the expanded playlist, before currentPlaylist is replaced below.
						AudioService.onPlaylistExpanded(playlist);
						{
							if (playlist != null) {
								// sends a broadcast indicating successful expansion of a playlist
								Intent broadcastIntent = new Intent();
								broadcastIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
								broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
								Audioplayer_1594426290_e4d4af7fe3_PlaylistManager.currentPlaylist = playlist;
								// The playlist itself is not sent; it is reachable through
								// getCurrentPlaylist, replaced just above.
								broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
								broadcastManager.sendBroadcast(broadcastIntent);
							}
						}
						if (saveAfterExpand) {
							// Runs after the EXPANDED broadcast, so status moves on to SAVING and
							// then SAVED or ERROR_SAVING, and a second broadcast follows.
							savePlaylist(playlist, filename);
						}
						return;
					} else {
						// sends a broadcast indicating a failed playlist expansion
						this.setStatus(PlaylistStatus.ERROR_EXPANDING);
						this.broadcastError(null, brokenPlaylistId);
						return;
					}
				}
			} else if (ACTION_SAVE_PLAYLIST.equals(action)) {
				this.setStatus(PlaylistStatus.SAVING);
				// Saves whatever shared playlist exists; if none, or the filename is null or
				// empty, savePlaylist reports ERROR_SAVING.
				final Playlist playlist = Audioplayer_1594426290_e4d4af7fe3_PlaylistManager.currentPlaylist;
				final String filename = intent.getStringExtra(EXTRA_FILENAME);
				savePlaylist(playlist, filename);
				return;
			}
		}
	}
	

	/**
	 * Keeps the new loader in the field so onStartCommand and onDestroy can cancel it; returns a
	 * playlist only when it loads and is fresh, otherwise null with the reason left in status.
	 */
	private Playlist loadPlaylist(String filename, long maxAgeMillis) {
		this.loader = new Playlist.PlaylistLoader();
		if (this.loader == null) {
			return null;
		} else {
			Playlist playlist = null;
			try {
				// Read before load, so time spent reading is not added to the file's age.
				long now = System.currentTimeMillis();
				loader.load(this, filename);
				if (loader.isCancelled() || this.loader.hasFailed()) {
					// cancelled, or failed without an exception
					if (this.loader.hasFailed()) {
						this.setStatus(PlaylistStatus.ERROR_LOADING);
					}
					return playlist;
				} else {
					long ageMillis = now - loader.timestamp;
					// A max age of 0 or less skips the check, and a timestamp after now (negative
					// age) counts as stale. Example: with the one-day default of 86,400,000 ms, a
					// file stamped 25 hours earlier has age 90,000,000 ms and is reported STALE.
					if (maxAgeMillis > 0 && (ageMillis < 0 || ageMillis > maxAgeMillis)) {
						this.setStatus(PlaylistStatus.STALE);
						return playlist;
					} else {
						playlist = this.loader.buildPlaylist(this);
						this.setStatus(PlaylistStatus.FRESH);
						// AudioService gets the playlist here, before onHandleIntent checks for
						// cancellation, publishes it as the shared playlist and broadcasts.
						AudioService.onPlaylistLoaded(playlist);
						return playlist;
					}
				}
			} catch (FileNotFoundException e) {
				// A missing file gets its own NOT_FOUND status rather than ERROR_LOADING; both
				// fall through to return null.
				this.setStatus(PlaylistStatus.NOT_FOUND);

			} catch (IOException e) {
				e.printStackTrace();
				this.setStatus(PlaylistStatus.ERROR_LOADING);
			}
			return playlist;
		}
	}

	/**
	 * Wraps the playlist in a new loader for writing and keeps it in the loader field; because
	 * status is SAVING while it writes, onDestroy leaves it running.
	 */
	private void savePlaylist(Playlist playlist, String filename) {
		if (playlist == null || filename == null || "".equals(filename)) {
			this.setStatus(PlaylistStatus.ERROR_SAVING);
			this.broadcastError(filename, null);
		} else {
			// Needed on the expand-then-save path, where status is still EXPANDED on entry.
			this.setStatus(PlaylistStatus.SAVING);
			this.loader = new Playlist.PlaylistLoader(playlist);
			if (this.loader == null) {
				return;
			}
			try {
				loader.save(this, filename);
				this.setStatus(PlaylistStatus.SAVED);
				this.broadcastSaved(filename);
				return;
			} catch (IOException e) {
				e.printStackTrace();
				this.setStatus(PlaylistStatus.ERROR_SAVING);
				this.broadcastError(filename, null);
				return;
			}
		}
	}

	// sends a broadcast indicating successful saving of a playlist
	private void broadcastSaved(String filename) {
		Intent broadcastIntent = new Intent();
		broadcastIntent.setAction(BROADCAST_PLAYLIST_SAVED);
		broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
		broadcastIntent.putExtra(EXTRA_FILENAME, filename);
		this.broadcastManager.sendBroadcast(broadcastIntent);
	}

	// sends a broadcast carrying the current status; filename and playlist id are optional
	private void broadcastError(String filename, String playlistId) {
		Intent broadcastIntent = new Intent();
		broadcastIntent.setAction(BROADCAST_ERROR);
		broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
		// The action is the same for every failure and cancellation, so this extra, such as
		// CANCELLED_LOADING versus ERROR_LOADING, is what tells receivers which one happened.
		broadcastIntent.putExtra(EXTRA_STATUS, this.status.name());
		if (filename != null) {
			broadcastIntent.putExtra(EXTRA_FILENAME, filename);
		}
		if (playlistId != null) {
			broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
		}
		this.broadcastManager.sendBroadcast(broadcastIntent);
	}

	/**
	 * Updates the in-memory field first, then persists the same value so the static status queries
	 * see it too.
	 */
	private void setStatus(PlaylistStatus status) {
		this.status = status;
		this.putStatus(SHAREDPREFS_MODE, status);
	}
	
	private void putStatus(String key, PlaylistStatus status) {
		SharedPreferences preferences = this.getSharedPreferences(SHAREDPREFS_NAME, Context.MODE_PRIVATE);
		if (preferences == null)
			return;
		SharedPreferences.Editor editor = preferences.edit();

		if (editor == null) {
			return;
		}
		editor.putString(key, status.name());
		// commit writes before returning, which blocks only the worker thread, since every caller
		// of setStatus runs from onHandleIntent.
		editor.commit();
	}
	
	/**
	 * Shared prefix of all action and broadcast names; the extras use a different, fixed prefix.
	 */
	public static String getIntentPrefix() {
		return "com.example.murottal.Audioplayer_1594426290_e4d4af7fe3.PlaylistManager.";
	}

	static final String	ACTION_LOAD_PLAYLIST	= getIntentPrefix() + "action.LOAD";
	static final String	ACTION_EXPAND_PLAYLIST	= getIntentPrefix() + "action.EXPAND";
	static final String	ACTION_SAVE_PLAYLIST 	= getIntentPrefix() + "action.SAVE";
	static final String	ACTION_CANCEL_TASK	= getIntentPrefix() + "action.CANCEL";
	// sends this broadcast after a playlist has finished successfully loading
	static final String	BROADCAST_PLAYLIST_LOADED	= getIntentPrefix() + "broadcast.PLAYLIST_LOADED";
	// sends this broadcast after a playlist has finished successfully saving
	static final String	BROADCAST_PLAYLIST_SAVED	= getIntentPrefix() + "broadcast.PLAYLIST_SAVED";
	// sends this broadcast after a playlist has failed loading
	static final String	BROADCAST_PLAYLIST_NOT_LOADED	= getIntentPrefix() + "broadcast.PLAYLIST_NOT_LOADED";
	/**
	 * Sent after a successful expansion, carrying the new playlist's id.
	 */
	static final String	BROADCAST_PLAYLIST_EXPANDED	= getIntentPrefix() + "broadcast.PLAYLIST_EXPANDED";
	// sends this broadcast after a playlist task fails or is cancelled
	static final String	BROADCAST_ERROR	= getIntentPrefix() + "broadcast.ERROR";

	/**
	 * Carried by load, expand and save intents and by the loaded, not-loaded and saved broadcasts,
	 * and by error broadcasts when a filename is known.
	 */
	static final String	EXTRA_FILENAME	= "com.example.murottal.PlaylistManager.extra.FILENAME";

	static final String	EXTRA_MAX_AGE_MILLIS	= "com.example.murottal.PlaylistManager.extra.MAX_AGE_MILLISECS";
	static final String	EXTRA_FILES_RES_ID	= "com.example.murottal.PlaylistManager.extra.FILES_RES_ID";
	static final String	EXTRA_TITLES_RES_ID	= "com.example.murottal.PlaylistManager.extra.TITLES_RES_ID";
	static final String	EXTRA_DESCRIPTIONS_RES_ID	= "com.example.murottal.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
	static final String	EXTRA_TRACK_TYPES_RES_ID	= "com.example.murottal.PlaylistManager.extra.TRACK_TYPES_RES_ID";
	static final String EXTRA_SAVE_AFTER_EXPANDING	= "com.example.murottal.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
		
	static final String	EXTRA_PLAYLIST_ID	= "com.example.murottal.PlaylistManager.extra.PLAYLIST_ID";

	/**
	 * Holds a PlaylistStatus name, sent with error and not-loaded broadcasts.
	 */
	static final String EXTRA_STATUS	= "com.example.murottal.PlaylistManager.extra.STATUS";
}
