/*
 * Runs playlist load, expand and save requests one at a time on the IntentService worker thread,
 * reporting each result as a local broadcast. Each step records a PlaylistStatus both in a field
 * and in SharedPreferences under "STATUS", so the static helpers can read progress from any
 * context without the service instance. Expand and save work on the static currentPlaylist, which
 * only a successful load, expand or setCurrentPlaylist fills, so a load normally has to come
 * first. Cancel intents are caught in onStartCommand on the main thread, where they can mark the
 * loader and expander that the worker is still using.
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

public class Audioplayer_1594513641_2d4adef997_PlaylistManager extends IntentService {

	/**
	 * Actions and broadcasts are built from getPrefix(), while extras use their own literal
	 * namespace, so receivers should match these constants rather than rebuild the strings.
	 */
	public static final String ACTION_LOAD = getPrefix() + "action.LOAD";
	public static final String ACTION_EXPAND = getPrefix() + "action.EXPAND";
	public static final String ACTION_SAVE = getPrefix() + "action.SAVE";
	public static final String ACTION_CANCEL = getPrefix() + "action.CANCEL";

	public static final String BROADCAST_PLAYLIST_LOADED = getPrefix() + "broadcast.PLAYLIST_LOADED";
	public static final String BROADCAST_PLAYLIST_NOT_LOADED = getPrefix() + "broadcast.PLAYLIST_NOT_LOADED";
	public static final String BROADCAST_PLAYLIST_EXPANDED = getPrefix() + "broadcast.PLAYLIST_EXPANDED";
	public static final String BROADCAST_PLAYLIST_SAVED = getPrefix() + "broadcast.PLAYLIST_SAVED";
	public static final String BROADCAST_ERROR = getPrefix() + "broadcast.ERROR";

	public static final String EXTRA_FILENAME = "com.dorsavex.murottal.PlaylistManager.extra.FILENAME";
	public static final String EXTRA_MAX_AGE_MILLISECS = "com.dorsavex.murottal.PlaylistManager.extra.MAX_AGE_MILLISECS";
	public static final String EXTRA_FILES_RES_ID = "com.dorsavex.murottal.PlaylistManager.extra.FILES_RES_ID";
	public static final String EXTRA_TITLES_RES_ID = "com.dorsavex.murottal.PlaylistManager.extra.TITLES_RES_ID";
	public static final String EXTRA_DESCRIPTIONS_RES_ID = "com.dorsavex.murottal.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
	public static final String EXTRA_TRACK_TYPES_RES_ID = "com.dorsavex.murottal.PlaylistManager.extra.TRACK_TYPES_RES_ID";
	public static final String EXTRA_SAVE_AFTER_EXPANDING = "com.dorsavex.murottal.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
	public static final String EXTRA_PLAYLIST_ID = "com.dorsavex.murottal.PlaylistManager.extra.PLAYLIST_ID";
	public static final String EXTRA_STATUS = "com.dorsavex.murottal.PlaylistManager.extra.STATUS";

	/**
	 * Static, so it outlives a single service instance; ACTION_EXPAND and ACTION_SAVE read it, and
	 * successful loads and expands overwrite it.
	 */
	private static Playlist currentPlaylist;

	private LocalBroadcastManager localBroadcastManager;
	/**
	 * These fields are volatile because onStartCommand and onDestroy change them on the main
	 * thread while onHandleIntent reads them on the worker thread.
	 */
	private volatile Playlist.PlaylistLoader loader;
	private volatile Playlist.PlaylistExpander expander;
	/**
	 * Only ACTION_CANCEL sets this, and nothing in this class clears it, so it stays true for the
	 * rest of this instance's life.
	 */
	private volatile boolean cancelled;
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

	/**
	 * A max age of 0 turns off the staleness check in loadPlaylist, because that check only runs
	 * for values above 0; an intent without this extra gets the 24-hour default in onHandleIntent
	 * instead.
	 */
	static Intent buildLoadIntent(final Context context, final String filename) {
		Intent intent = new Intent(Audioplayer_1594513641_2d4adef997_PlaylistManager.ACTION_LOAD, null, context, Audioplayer_1594513641_2d4adef997_PlaylistManager.class);

		intent.putExtra(Audioplayer_1594513641_2d4adef997_PlaylistManager.EXTRA_FILENAME, filename);
		intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);

		return intent;
	}

	/**
	 * Returns null when the load is cancelled, fails, throws or finds stale data, and sets the
	 * matching status in every case except cancellation, which onHandleIntent detects afterwards.
	 */
	private Playlist loadPlaylist(final String filename, final long maxAgeMillisecs) {
		long diff;
		Playlist loadedPlaylist = null;

		loader = new Playlist.PlaylistLoader();
		if (loader != null) {
			try {
				// The time is taken before loading, so the age is measured from when the request
				// started.
				long now = System.currentTimeMillis();
				loader.load(this, filename);
				// On cancel or loader error this returns null; only the error sets a status.
				if (!loader.isCancelled() && !loader.hasFailed()) {
					diff = now - loader.timestamp;
					// Example with maxAge 86400000: a timestamp 90000000 ms old gives a diff above
					// the limit, so STALE; a timestamp 1000 ms in the future gives a diff of
					// -1000, which is also STALE.
					if (maxAgeMillisecs > 0L && (diff < 0L || diff > maxAgeMillisecs)) {
						setStatus(PlaylistStatus.STALE);
					} else {
						loadedPlaylist = loader.buildPlaylist(this);
						setStatus(PlaylistStatus.FRESH);

						// AudioService hears about the playlist before onHandleIntent sends the
						// loaded broadcast.
						AudioService.onPlaylistLoaded(loadedPlaylist);
					}
				} else if (loader.hasFailed()) {
					setStatus(PlaylistStatus.ERROR_LOADING);
				}
			} catch (FileNotFoundException e) {
				setStatus(PlaylistStatus.NOT_FOUND);
			} catch (IOException e) {
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}

		return loadedPlaylist;
	}

	/**
	 * Reads the persisted copy and returns UNKNOWN when the key is absent; saveStatus only ever
	 * writes enum names, so valueOf can parse them.
	 */
	static PlaylistStatus getStatus(final ContextWrapper appContext) {
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		SharedPreferences prefs = appContext.getSharedPreferences("com.dorsavex.murottal.Audioplayer_1594513641_2d4adef997.PlaylistManager", Context.MODE_PRIVATE);

		if (prefs != null && prefs.contains("STATUS")) {
			status = PlaylistStatus.valueOf(prefs.getString("STATUS",
														PlaylistStatus.UNKNOWN.name()));
		}

		return status;
	}

	public static String getPrefix() {
		return "com.dorsavex.murottal.Audioplayer_1594513641_2d4adef997.PlaylistManager.";
	}

	static void setCurrentPlaylist(final Playlist playlist) {
		currentPlaylist = playlist;
	}

	/**
	 * A null playlist or a null or empty filename falls through to ERROR_SAVING, as an IOException
	 * does; only a successful save returns early with SAVED and a saved broadcast.
	 */
	private void savePlaylist(final Playlist playlist, final String filename) {
		Playlist.PlaylistLoader savingLoader;

		if (!(playlist == null || filename == null || filename.equals(""))) {
			setStatus(PlaylistStatus.SAVING);

			// The saving loader replaces the field so that onDestroy can see it; onDestroy leaves
			// it alone while the status is SAVING.
			loader = new Playlist.PlaylistLoader(playlist);
			savingLoader = loader;
			if (savingLoader == null) {
				return;
			}
			try {
				savingLoader.save(this, filename);
				setStatus(PlaylistStatus.SAVED);

				sendPlaylistSaved(filename);

				return;
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		setStatus(PlaylistStatus.ERROR_SAVING);
		sendError(filename, null);
	}

	/**
	 * Callers must set the status before calling sendError, because the error broadcast reports
	 * this field.
	 */
	private void setStatus(final PlaylistStatus status) {
		this.status = status;
		saveStatus("STATUS", status);
	}

	private void sendPlaylistSaved(final String filename) {
		Intent intent = new Intent();

		intent.setAction(BROADCAST_PLAYLIST_SAVED);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(EXTRA_FILENAME, filename);

		localBroadcastManager.sendBroadcast(intent);
	}

	private void saveStatus(final String name, final PlaylistStatus value) {
		SharedPreferences prefs = getSharedPreferences("com.dorsavex.murottal.Audioplayer_1594513641_2d4adef997.PlaylistManager", Context.MODE_PRIVATE);

		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString(name, value.name());
				// commit() writes synchronously, so a static getStatus call made right afterwards
				// already sees the new value.
				editor.commit();
			}
		}
	}

	/**
	 * Each error broadcast carries the current status name so receivers can tell failures apart;
	 * the filename and playlist id are added only when they are not null.
	 */
	private void sendError(final String fullLoadFilename, final String playlistId) {
		Intent intent = new Intent();

		intent.setAction(BROADCAST_ERROR);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(EXTRA_STATUS, status.name());
		if (fullLoadFilename != null) intent.putExtra(EXTRA_FILENAME, fullLoadFilename);
		if (playlistId != null) intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);

		localBroadcastManager.sendBroadcast(intent);
	}

	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}

	static boolean isExpanding(final ContextWrapper context) {
		return getStatus(context) == PlaylistStatus.EXPANDING;
	}

	/**
	 * These checks read the persisted status, so they reflect the last recorded step even when no
	 * instance of the service is running.
	 */
	static boolean isLoadingOrExpanding(final ContextWrapper context) {
		PlaylistStatus status = getStatus(context);

		return status == PlaylistStatus.LOADING ||
			   status == PlaylistStatus.EXPANDING;
	}

	static boolean isSavingOrExpanding(final ContextWrapper context) {
		PlaylistStatus status = getStatus(context);

		return status == PlaylistStatus.SAVING ||
			   status == PlaylistStatus.EXPANDING;
	}

	public Audioplayer_1594513641_2d4adef997_PlaylistManager() {
		super("Audioplayer_1594513641_2d4adef997_PlaylistManager");
	}

	@Override
	public void onCreate() {
		super.onCreate();

		localBroadcastManager = LocalBroadcastManager.getInstance(this);
	}

	@Override
	public void onDestroy() {
		// A save in progress is not interrupted here, but a read or write under any other status
		// is marked cancelled, and a pending or running expansion is cancelled.
		if (status != PlaylistStatus.SAVING && loader != null && (loader.isReading() || loader.isWriting())) {
			loader.state = Playlist.PlaylistLoader.State.CANCELLED;
		}
		if (expander != null && (expander.isPending() || expander.isRunning())) {
			expander.cancel();
		}
		super.onDestroy();
	}

	@Override
	public int onStartCommand(final Intent intent, final int flags, final int startId) {
		if (intent != null) {
			String action = intent.getAction();
			if (Audioplayer_1594513641_2d4adef997_PlaylistManager.ACTION_CANCEL.equals(action)) {
				cancelled = true;
				if (loader != null) {
					loader.state = Playlist.PlaylistLoader.State.CANCELLED;
				}
				if (expander != null) {
					expander.cancel();
				}
				stopSelf();
			}
		}

		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	protected void onHandleIntent(final Intent intent) {
		if (intent != null) {
			final String action = intent.getAction();
			Intent broadcastIntent;
			if (Audioplayer_1594513641_2d4adef997_PlaylistManager.ACTION_LOAD.equals(action)) {
				setStatus(PlaylistStatus.LOADING);
				String filename = intent.getStringExtra(Audioplayer_1594513641_2d4adef997_PlaylistManager.EXTRA_FILENAME);
				// An intent without this extra gets 86400000 ms, which is 24 hours.
				long maxAgeMillisecs = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 86400000L);
				Playlist loadedPlaylist;
				if (filename == null || filename.equals("")) {
					setStatus(PlaylistStatus.ERROR_LOADING);
					sendError(filename, null);
				} else {
					loadedPlaylist = loadPlaylist(filename, maxAgeMillisecs);
					// Cancellation is checked here because loadPlaylist returns null on cancel
					// without setting a status.
					if (cancelled || (loader != null && loader.isCancelled()) ||
									 (expander != null && expander.isCancelled())) {
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						sendError(filename, null);
					} else if (loadedPlaylist == null) {
						broadcastIntent = new Intent();

						broadcastIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
						broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
						broadcastIntent.putExtra(EXTRA_STATUS, status.name());
						broadcastIntent.putExtra(EXTRA_FILENAME, filename);

						localBroadcastManager.sendBroadcast(broadcastIntent);
					} else {
						if (loadedPlaylist != null) {
							broadcastIntent = new Intent();

							broadcastIntent.setAction(BROADCAST_PLAYLIST_LOADED);
							broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
							// The playlist is stored before the broadcast goes out, so receivers
							// that call getCurrentPlaylist get the new one.
							currentPlaylist = loadedPlaylist;
							broadcastIntent.putExtra(EXTRA_FILENAME, filename);
							broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, loadedPlaylist.id);

							localBroadcastManager.sendBroadcast(broadcastIntent);
						}
					}
				}
			} else if (Audioplayer_1594513641_2d4adef997_PlaylistManager.ACTION_EXPAND.equals(action)) {
				setStatus(PlaylistStatus.EXPANDING);
				Playlist expandingPlaylist = currentPlaylist;
				if (expandingPlaylist != null) {
					String expandingId = expandingPlaylist.id;

					// All four resource ids must be supplied, because 0 is not a valid resource id
					// and getStringArray throws Resources.NotFoundException for it.
					int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
					int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
					int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
					int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
					String filename = intent.getStringExtra(EXTRA_FILENAME);
					boolean saveAfterExpanding = false;
					Playlist loadedPlaylist = null;

					// An empty filename turns off saving, but a null filename still reads the
					// flag, and savePlaylist then reports ERROR_SAVING.
					if (!"".equals(filename)) {
						saveAfterExpanding = intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
					}


					if (cancelled) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						sendError(null, expandingPlaylist.id);
						return;
					} else if (expandingPlaylist != null) {
						Resources res = getResources();
						if (res!= null) {
							expander = new Playlist.PlaylistExpander(expandingPlaylist.id, expandingPlaylist.name);
							if (expander != null) {
								String[] files = res.getStringArray(filesResId);
								String[] titles = res.getStringArray(titlesResId);
								String[] descriptions = res.getStringArray(descriptionsResId);
								String[] trackTypes = res.getStringArray(trackTypesResId);

								// The expander takes the base path and format resource ids from
								// the current playlist so that the expanded playlist keeps them.
								expander.basePath = expandingPlaylist.basePath;
								expander.rFormatResId = expandingPlaylist.rFormatResId;
								expander.formatResId = expandingPlaylist.formatResId;
								expander.descriptionResId = expandingPlaylist.descriptionResId;

								loadedPlaylist = expander.setTracks(
										files,
										titles,
										descriptions,
										trackTypes).build();
							}
						}
					}

					// The main thread can cancel the expander while build runs, so this is checked
					// before the result is used.
					if (expander != null && expander.isCancelled()) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						sendError(null, expandingId);
					} else {
						if (loadedPlaylist != null) {
							setStatus(PlaylistStatus.EXPANDED);
							AudioService.onPlaylistExpanded(loadedPlaylist);

							if (loadedPlaylist != null) {
								broadcastIntent = new Intent();

								broadcastIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
								broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
								currentPlaylist = loadedPlaylist;
								broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, loadedPlaylist.id);

								localBroadcastManager.sendBroadcast(broadcastIntent);
							}

							// The save runs only after the expanded broadcast, so the status moves
							// from EXPANDED to SAVING and then to SAVED or ERROR_SAVING.
							if (saveAfterExpanding) {
								savePlaylist(loadedPlaylist, filename);
							}
						} else {
							setStatus(PlaylistStatus.ERROR_EXPANDING);
							sendError(null, expandingId);
						}
					}
				} else {
					// Without a current playlist there is no id to report, so the error carries
					// neither a filename nor an id.
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					sendError(null, null);
				}
			} else if (Audioplayer_1594513641_2d4adef997_PlaylistManager.ACTION_SAVE.equals(action)) {
				setStatus(PlaylistStatus.SAVING);
				// The filename comes from the intent; savePlaylist sets SAVING again and handles a
				// missing filename as ERROR_SAVING.
				savePlaylist(currentPlaylist, intent.getStringExtra(EXTRA_FILENAME));
			} else if (Audioplayer_1594513641_2d4adef997_PlaylistManager.ACTION_CANCEL.equals(action)) {
				// Already handled by onStartCommand() method
			}
		}
	}
}
