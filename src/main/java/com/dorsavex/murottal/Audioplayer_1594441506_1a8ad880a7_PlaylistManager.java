/*
 * Runs playlist load, expand and save jobs one at a time on the IntentService worker thread, and
 * keeps one static current playlist that other classes read and set. Each job records its progress
 * as a PlaylistStatus, both in a volatile field and in private SharedPreferences, so other
 * components can poll it through readStatus and its helpers. Each job ends with a local broadcast
 * carrying the filename, the playlist id or the status name. A CANCEL intent is caught in
 * onStartCommand on the main thread, before it is queued, and marks the running loader and
 * expander cancelled; onHandleIntent checks those flags after the work returns. Expanding needs a
 * current playlist, normally set by an earlier LOAD.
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

public class Audioplayer_1594441506_1a8ad880a7_PlaylistManager extends IntentService {

	static final String PACKAGE = "com.dorsavex.murottal.Audioplayer_1594441506_1a8ad880a7";
	private static final String ACTION_PREFIX = PACKAGE + ".PlaylistManager.";
	private static final String BROADCAST_PREFIX = ACTION_PREFIX + "broadcast.";
	private static final String EXTRA_PREFIX = "com.dorsavex.murottal.PlaylistManager.extra.";
	/**
	 * Preferences file shared by writeStatus and the static readStatus, so status can be read
	 * without a service instance and outlives the one that wrote it.
	 */
	private static final String SHARED_PREF_TAG = PACKAGE + ".PlaylistManager";

	// Broadcast Intents
	static final String BROADCAST_PLAYLIST_LOADED = BROADCAST_PREFIX
			+ "PLAYLIST_LOADED";
	static final String BROADCAST_PLAYLIST_EXPANDED = BROADCAST_PREFIX
			+ "PLAYLIST_EXPANDED";
	static final String BROADCAST_PLAYLIST_SAVED = BROADCAST_PREFIX
			+ "PLAYLIST_SAVED";
	static final String BROADCAST_PLAYLIST_NOT_LOADED = BROADCAST_PREFIX
			+ "PLAYLIST_NOT_LOADED";
	static final String BROADCAST_ERROR = BROADCAST_PREFIX
			+ "ERROR";

	// Intent extras
	static final String EXTRA_FILENAME = EXTRA_PREFIX
			+ "FILENAME";
	/**
	 * Name of a {@link PlaylistStatus} enum value.
	 */
	static final String EXTRA_STATUS = EXTRA_PREFIX
			+ "STATUS";
	/** Maximum age of playlist file in milliseconds, or 0 to skip age check */
	static final String EXTRA_MAX_AGE_MILLISECS = EXTRA_PREFIX
			+ "MAX_AGE_MILLISECS";
	static final String EXTRA_PLAYLIST_ID = EXTRA_PREFIX
			+ "PLAYLIST_ID";
	static final String EXTRA_FILES_RES_ID = EXTRA_PREFIX
			+ "FILES_RES_ID";
	/** Resource id of string array */
	static final String EXTRA_TITLES_RES_ID = EXTRA_PREFIX
			+ "TITLES_RES_ID";
	/** Resource id of string array */
	static final String EXTRA_DESCRIPTIONS_RES_ID = EXTRA_PREFIX
			+ "DESCRIPTIONS_RES_ID";
	/** Resource id of string array */
	static final String EXTRA_TRACK_TYPES_RES_ID = EXTRA_PREFIX
			+ "TRACK_TYPES_RES_ID";
	/** A boolean extra telling whether to save the playlist after expanding it. */
	static final String EXTRA_SAVE_AFTER_EXPANDING = EXTRA_PREFIX
			+ "SAVE_AFTER_EXPANDING";

	/**
	 * Key under which the status name is stored in the preferences file.
	 */
	private static final String STATUS = "STATUS";

	/** Volatile references */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	/**
	 * Replaced on each load and save. onDestroy and onStartCommand read it on the main thread
	 * while the worker thread uses it, hence volatile.
	 */
	private volatile Playlist.PlaylistLoader loader;
	private volatile Playlist.PlaylistExpander builder;
	/**
	 * Set only by a CANCEL intent and never reset here. Once set, any later LOAD or EXPAND handled
	 * by the same instance is reported as cancelled.
	 */
	private volatile boolean cancelled;

	private LocalBroadcastManager broadcastManager;
	
	public Audioplayer_1594441506_1a8ad880a7_PlaylistManager() {
		super("Audioplayer_1594441506_1a8ad880a7_PlaylistManager");
	}

	public static String getActionPrefix() {
		return ACTION_PREFIX;
	}

	/**
	 * Static, so it outlives the service instance. Only a successful LOAD or EXPAND, or
	 * setCurrentPlaylist, replaces it.
	 */
	private static Playlist currentPlaylist;
	
	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}

	/**
	 * Sets the current playlist.
	 * 
	 * @param playlist
	 *            the playlist being set as the current playlist
	 */
	static void setCurrentPlaylist(Playlist playlist) {
		currentPlaylist = playlist;
	}

	/**
	 * Builds an Intent for this class.
	 * 
	 * @param context
	 *            the context to start the Intent with.
	 * @param filename
	 *            the name of the file containing the playlist.
	 * @return Intent representing the constructed intent.
	 */
	static Intent buildLoadIntent(Context context, String filename) {
		// Puts 0 as the maximum age, so loadPlaylist skips the staleness check. A LOAD intent
		// without this extra gets the one-day default instead.
		Intent i = new Intent(ACTION_PREFIX + "LOAD", null, context,
				Audioplayer_1594441506_1a8ad880a7_PlaylistManager.class);
		i.putExtra(EXTRA_FILENAME, filename);
		i.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
		return i;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Must exist before onHandleIntent runs, because every job path ends in a broadcast
		// through it.
		broadcastManager = LocalBroadcastManager.getInstance(this);
	}

	@Override
	public void onDestroy() {
		// Stop loading unless status is SAVING; always stop expanding
		if (status != PlaylistStatus.SAVING) {
			if (loader != null && (loader.isReading() || loader.isWriting()))
				loader.state = Playlist.PlaylistLoader.State.CANCELLED;
		}
		if (builder != null && (builder.isPending() || builder.isRunning()))
			builder.cancel();
		super.onDestroy();
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent != null) {
			final String action = intent.getAction();
			if ((ACTION_PREFIX + "LOAD").equals(action)) {
				setStatus(PlaylistStatus.LOADING);
				String filename = intent
						.getStringExtra(EXTRA_FILENAME);
				// Defaults to one day
				long maxAgeMilliSecs = intent.getLongExtra(
						EXTRA_MAX_AGE_MILLISECS,
						86400000L);
				// A null or empty filename skips loading: status becomes ERROR_LOADING, and the
				// error broadcast leaves out the filename only when it is null.
				if (filename != null && !"".equals(filename)) {
					Playlist playlist = loadPlaylist(filename, maxAgeMilliSecs);
					// A playlist that did load is still discarded if any cancel signal is set.
					// This includes a cancelled expander left from an earlier EXPAND in this
					// instance.
					if (!cancelled && (loader == null || !loader.isCancelled())
							&& (builder == null || !builder.isCancelled())) {
						// Broadcast
						if (playlist != null) {
							Intent i = new Intent();
							i.setAction(BROADCAST_PLAYLIST_LOADED);
							i.addCategory(Intent.CATEGORY_DEFAULT);
							// By this point loadPlaylist has already passed the playlist to
							// AudioService, so the service sees it before receivers of the
							// broadcast do.
							currentPlaylist = playlist;
							i.putExtra(EXTRA_FILENAME, filename);
							i.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
							broadcastManager.sendBroadcast(i);
						} else {
							Intent i = new Intent();
							i.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
							i.addCategory(Intent.CATEGORY_DEFAULT);
							// The status is STALE, NOT_FOUND or ERROR_LOADING as set in
							// loadPlaylist.
							i.putExtra(EXTRA_STATUS, status.name());
							i.putExtra(EXTRA_FILENAME, filename);
							broadcastManager.sendBroadcast(i);
						}
					} else {
						// Playlist was cancelled and discarded
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(filename, null);
					}
				} else {
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
				}
			} else if ((ACTION_PREFIX + "EXPAND").equals(action)) {
				setStatus(PlaylistStatus.EXPANDING);
				Playlist newPlaylist = null;
				Playlist oldPlaylist = currentPlaylist;
				if(oldPlaylist != null) {
					String oldPlaylistId = oldPlaylist.id;
					// Get the expand parameters
					int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
					int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
					int descriptionsResId = intent.getIntExtra(
							EXTRA_DESCRIPTIONS_RES_ID, 0);
					int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
					String filename = intent.getStringExtra(EXTRA_FILENAME);
					// A null filename passes this test. In that case savePlaylist reports
					// ERROR_SAVING after the expansion has succeeded.
					boolean save = !"".equals(filename)
							&& intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING,
									false);
					if (cancelled) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, oldPlaylist.id);
						return;
					} else if (oldPlaylist != null) {
						Resources res = getResources();
						if (res != null) {
							builder = new Playlist.PlaylistExpander(oldPlaylist.id,
									oldPlaylist.name);
							if (builder != null) {
								String[] files = res.getStringArray(filesResId);
								String[] titles = res
										.getStringArray(titlesResId);
								String[] descriptions = res
										.getStringArray(descriptionsResId);
								String[] trackTypes = res
										.getStringArray(trackTypesResId);
								// The new playlist keeps the old one's id, name, base path and
								// format and description resource ids; only the tracks come from
								// the new arrays.
								builder.basePath = oldPlaylist.basePath;
								builder.rFormatResId = oldPlaylist.rFormatResId;
								builder.formatResId = oldPlaylist.formatResId;
								builder.descriptionResId = oldPlaylist.descriptionResId;
								newPlaylist = builder.setTracks(files, titles,
										descriptions, trackTypes).build();
							}
						}
					}
					// A cancel that arrives during the build wins over any playlist the build
					// returned.
					if (builder != null && builder.isCancelled()) {
						// cancelled
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, oldPlaylistId);
					} else if (newPlaylist != null) {
						setStatus(PlaylistStatus.EXPANDED);
						// AudioService gets the new playlist before currentPlaylist is switched to it.
						AudioService.onPlaylistExpanded(newPlaylist);
						Intent i = new Intent();
						i.setAction(BROADCAST_PLAYLIST_EXPANDED);
						i.addCategory(Intent.CATEGORY_DEFAULT);
						// Switched before sendBroadcast, so a receiver that calls
						// getCurrentPlaylist gets the expanded playlist.
						currentPlaylist = newPlaylist;
						i.putExtra(EXTRA_PLAYLIST_ID, newPlaylist.id);
						broadcastManager.sendBroadcast(i);
						// Saving starts only after the EXPANDED broadcast. Status then moves
						// EXPANDED, SAVING, SAVED, or ERROR_SAVING on failure.
						if (save)
							savePlaylist(newPlaylist, filename);
					} else {
						setStatus(PlaylistStatus.ERROR_EXPANDING);
						broadcastError(null, oldPlaylistId);
					}
				} else {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
				}
			} else if ((ACTION_PREFIX + "SAVE").equals(action)) {
				setStatus(PlaylistStatus.SAVING);
				String filename = intent
						.getStringExtra(EXTRA_FILENAME);
				// Saves whatever playlist is current. If none is, the result is ERROR_SAVING.
				savePlaylist(currentPlaylist,	filename);
			} else if ((ACTION_PREFIX + "CANCEL").equals(action)) {
				// Already handled in onStartCommand, protection if the
				/*
				 * IntentService receives a cancel intent after it finishes
				 * loading but before it has actually shut down, such that it
				 * gets placed on the Intent queue and is received in onHandleIntent 
				 */
			} 
		}
	}
	
	/**
	 * Returns a playlist only when the load finished, was neither cancelled nor failed, and is
	 * fresh enough; otherwise it returns null with status set to STALE, NOT_FOUND or
	 * ERROR_LOADING. A cancelled load leaves status at LOADING. Example: with max age 86400000 and
	 * a file timestamp two hours old, age is 7200000, which is within the limit, so the result is
	 * FRESH. A timestamp later than now gives a negative age and STALE, unless max age is 0 or
	 * less.
	 */
	private Playlist loadPlaylist(String filename, long maxAgeMilliSecs) {
		Playlist playlist = null;
		loader = new Playlist.PlaylistLoader();
		if (loader != null) {
			try {
				// Taken before load, so time spent reading does not count toward the file's age.
				long now = System.currentTimeMillis();
				loader.load(this, filename);
				if (loader.isCancelled() || loader.hasFailed()) {
					// cancelled or stopped
					if (loader.hasFailed()) {
						setStatus(PlaylistStatus.ERROR_LOADING);
					}
				} else {
					long ageMilliSecs = now - loader.timestamp;
					// Make sure loaded file is not too stale
					if (maxAgeMilliSecs <= 0
							|| (ageMilliSecs >= 0 && ageMilliSecs <= maxAgeMilliSecs)) {
						playlist = loader.buildPlaylist(this);
						setStatus(PlaylistStatus.FRESH);
						AudioService.onPlaylistLoaded(playlist);
					} else {
						setStatus(PlaylistStatus.STALE);
					}
				}
			} catch (FileNotFoundException e) {
				setStatus(PlaylistStatus.NOT_FOUND);
			} catch (IOException e) {
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}
		return playlist;
	}

	/**
	 * Wraps the playlist in a new loader stored in the field, so onDestroy can see that a write is
	 * in progress.
	 */
	private void savePlaylist(Playlist playlist, String filename) {
		if (playlist == null || filename == null || "".equals(filename)) {
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
		} else {
			setStatus(PlaylistStatus.SAVING);
			loader = new Playlist.PlaylistLoader(playlist);
			if (loader != null) {
				try {
					loader.save(this, filename);
					setStatus(PlaylistStatus.SAVED);
					broadcastPlaylistSaved(filename);
				} catch (IOException e) {
					e.printStackTrace();
					setStatus(PlaylistStatus.ERROR_SAVING);
					broadcastError(filename, null);
				}
			}
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			final String action = intent.getAction();
			if ((ACTION_PREFIX + "CANCEL").equals(action)) {
				// Set cancelled flag first
				cancelled = true;
				// Do not set loader or builder to null
				if (loader != null)
					loader.state = Playlist.PlaylistLoader.State.CANCELLED;
				if (builder != null)
					builder.cancel();
				// Stopping the service leads to onDestroy, which repeats the cancellation checks.
				stopSelf();
			}
		}
		return super.onStartCommand(intent, flags, startId);
	}

	/**
	 * The field feeds broadcasts from this instance; the preferences copy feeds readStatus callers
	 * elsewhere.
	 */
	private void setStatus(PlaylistStatus status) {
		this.status = status;
		writeStatus(STATUS, status);
	}

	private void writeStatus(String tag, PlaylistStatus status) {
		SharedPreferences pref = getSharedPreferences(SHARED_PREF_TAG, Context.MODE_PRIVATE);
		if (pref != null) {
			SharedPreferences.Editor editor = pref.edit();
			if (editor != null) {
				editor.putString(tag, status.name());
				// commit writes synchronously on the worker thread, so a reader sees the new
				// status as soon as setStatus returns.
				editor.commit();
			}
		}
	}
	
	/**
	 * Returns UNKNOWN until some job in any instance has stored a status.
	 */
	static PlaylistStatus readStatus(ContextWrapper context) {
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		SharedPreferences pref = context.getSharedPreferences(SHARED_PREF_TAG, Context.MODE_PRIVATE);
		if (pref != null) {
			if (pref.contains(STATUS))
				status = PlaylistStatus.valueOf(pref.getString(STATUS,
						PlaylistStatus.UNKNOWN.name()));
		}
		return status;
	}

	static boolean isExpanding(ContextWrapper context) {
		PlaylistStatus status = readStatus(context);
		return status == PlaylistStatus.EXPANDING;
	}

	static boolean isLoadingOrExpanding(ContextWrapper context) {
		PlaylistStatus status = readStatus(context);
		return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
	}

	static boolean isSavingOrExpanding(ContextWrapper context) {
		PlaylistStatus status = readStatus(context);
		return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
	}

	private void broadcastPlaylistSaved(String filename) {
		Intent i = new Intent();
		i.setAction(BROADCAST_PLAYLIST_SAVED);
		i.addCategory(Intent.CATEGORY_DEFAULT);
		i.putExtra(EXTRA_FILENAME, filename);
		broadcastManager.sendBroadcast(i);
	}

	private void broadcastError(String filename, String playlistId) {
		Intent i = new Intent();
		i.setAction(BROADCAST_ERROR);
		i.addCategory(Intent.CATEGORY_DEFAULT);
		// Sends the status already in the field, so every caller sets the status first, for
		// example CANCELLED_EXPANDING together with the old playlist id.
		i.putExtra(EXTRA_STATUS, status.name());
		if (filename != null)
			i.putExtra(EXTRA_FILENAME, filename);
		if (playlistId != null)
			i.putExtra(EXTRA_PLAYLIST_ID, playlistId);
		broadcastManager.sendBroadcast(i);
	}

}
