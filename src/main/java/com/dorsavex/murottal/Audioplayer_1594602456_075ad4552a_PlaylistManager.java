/*
 * Loads, expands and saves a playlist on the IntentService worker thread, reporting each outcome
 * through local broadcasts and persisting a status name to private shared preferences.
 * onStartCommand runs on the main thread and handles CANCEL at once by raising a flag and
 * cancelling the current loader and expander, while onHandleIntent later dispatches LOAD, EXPAND
 * and SAVE one at a time. A successful load or expansion is kept in a static field, which EXPAND
 * and SAVE then read, so they depend on an earlier LOAD or setLoadedPlaylist. Static helpers let
 * other components read the persisted status without binding.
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

public class Audioplayer_1594602456_075ad4552a_PlaylistManager
		extends IntentService {

	/**
	 * Shared by every instance. It is null until a load, expansion or setLoadedPlaylist stores a
	 * playlist, and it is replaced before each success broadcast so receivers can read it.
	 */
	private static Playlist loadedPlaylist;
	/**
	 * Volatile because the worker thread assigns it while onStartCommand and onDestroy read it on
	 * the main thread.
	 */
	private volatile Playlist.PlaylistExpander expander;
	private volatile Playlist.PlaylistLoader storage;
	private LocalBroadcastManager broadcastManager;
	/**
	 * Constructor sets UNKNOWN only in memory; the persisted value changes only through setStatus.
	 */
	private volatile PlaylistStatus status;
	/**
	 * Only ever set to true here, so once a CANCEL arrives, later LOAD and EXPAND intents handled
	 * by this instance also report cancellation.
	 */
	private volatile boolean cancelled;

	public Audioplayer_1594602456_075ad4552a_PlaylistManager() {
		super("Audioplayer_1594602456_075ad4552a_PlaylistManager");
		status = PlaylistStatus.UNKNOWN;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		broadcastManager = LocalBroadcastManager.getInstance(this);
	}

	@Override
	public void onDestroy() {
		// Stop a running load, but let a save finish
		if (status != PlaylistStatus.SAVING) {
			// The loader is marked cancelled only while it is actually reading or writing.
			if ((storage != null)
					&& (storage.isWriting() || storage.isReading())) {
				storage.state =
						Playlist.
						PlaylistLoader.
						State.CANCELLED;
			}
		}
		if ((expander != null)
				&& (expander.isRunning() || expander.isPending())) {
			expander.cancel();
		}
		super.onDestroy();
	}

	/**
	 * Runs on the main thread before the intent is queued, so CANCEL can reach a loader or
	 * expander that the worker is still using. The CANCEL intent is still passed to super and
	 * queued.
	 */
	@Override
	public int onStartCommand(Intent intent,
			int flags, int startId) {
		if (intent != null) {
			if (cancelIntent(intent)) {
				cancelled = true;
				if (storage != null) {
					storage.state =
							Playlist.
							PlaylistLoader.
							State.CANCELLED;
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
	protected void onHandleIntent(Intent intent) {
		if (intent != null) {
			String filename;
			if (loadIntent(intent)) {
				setStatus(PlaylistStatus.LOADING);
				filename =
						intent.getStringExtra("com.dorsavex.murottal.PlaylistManager.extra.FILENAME");
				// A missing extra gives 86400000 ms, one day. createLoadIntent always sends 0,
				// which disables the age check.
				final long maxAgeMillis =
						intent.getLongExtra("com.dorsavex.murottal.PlaylistManager.extra.MAX_AGE_MILLISECS", 86400000L);
				if ((filename != null)
						&& !"".equals(filename)) {
					final Playlist playlist =
							loadPlaylist(filename, maxAgeMillis);
					// && binds tighter than ||, so each null check guards only its own isCancelled
					// call. Cancellation is tested before the result, so a cancelled load reports
					// CANCELLED_LOADING even if a playlist was built.
					if (cancelled
							|| (storage != null)
							&& storage.isCancelled()
							|| (expander != null)
							&& expander.isCancelled()) {
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(filename, null);
					} else if (playlist != null) {
						if (playlist != null) {
							final Intent broadcast =
									new Intent();
							broadcast.setAction("com.dorsavex.murottal.Audioplayer_1594602456_075ad4552a.PlaylistManager.broadcast.PLAYLIST_LOADED");
							broadcast.addCategory("android.intent.category.DEFAULT");
							loadedPlaylist = playlist;
							broadcast.putExtra("com.dorsavex.murottal.PlaylistManager.extra.FILENAME", filename);
							broadcast.putExtra("com.dorsavex.murottal.PlaylistManager.extra.PLAYLIST_ID", playlist.id);
							broadcastManager.sendBroadcast(broadcast);
						}
					} else {
						final Intent broadcast =
								new Intent();
						broadcast.setAction("com.dorsavex.murottal.Audioplayer_1594602456_075ad4552a.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
						broadcast.addCategory("android.intent.category.DEFAULT");
						broadcast.putExtra("com.dorsavex.murottal.PlaylistManager.extra.STATUS", status.name());
						broadcast.putExtra("com.dorsavex.murottal.PlaylistManager.extra.FILENAME", filename);
						broadcastManager.sendBroadcast(broadcast);
					}
				} else {
					// A missing or empty filename is reported without touching storage.
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
				}
			} else if (expandIntent(intent)) {
				setStatus(PlaylistStatus.EXPANDING);
				// Local copy, so a setLoadedPlaylist call during expansion cannot swap the source
				// playlist.
				final Playlist loadedPlaylist =
						Audioplayer_1594602456_075ad4552a_PlaylistManager.loadedPlaylist;
				if (loadedPlaylist != null) {
					final String loadedPlaylistId =
							loadedPlaylist.id;
					// Missing extras leave 0. That is not a valid resource id, so getStringArray
					// throws Resources.NotFoundException.
					final int filesResId =
							intent.getIntExtra("com.dorsavex.murottal.PlaylistManager.extra.FILES_RES_ID", 0);
					final int titlesResId =
							intent.getIntExtra("com.dorsavex.murottal.PlaylistManager.extra.TITLES_RES_ID", 0);
					final int descriptionsResId =
							intent.getIntExtra("com.dorsavex.murottal.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
					final int trackTypesResId =
							intent.getIntExtra("com.dorsavex.murottal.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
					filename =
							intent.getStringExtra("com.dorsavex.murottal.PlaylistManager.extra.FILENAME");
					boolean saveAfterExpanding =
							false;
					// A null filename also passes this test. In that case savePlaylist rejects it
					// and reports ERROR_SAVING.
					if (!"".equals(filename)) {
						saveAfterExpanding =
								intent.getBooleanExtra("com.dorsavex.murottal.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);
					}
					final Playlist expandedPlaylist;
					if (cancelled) {
						expandedPlaylist = null;
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, loadedPlaylist.id);
						return;
					} else if (loadedPlaylist != null) {
						final Resources resources =
								getResources();
						if (resources != null) {
							expander =
									new Playlist.PlaylistExpander(loadedPlaylist.id, loadedPlaylist.name);
							if (expander != null) {
								final String[] files =
										resources.getStringArray(filesResId);
								final String[] titles =
										resources.getStringArray(titlesResId);
								final String[] descriptions =
										resources.getStringArray(descriptionsResId);
								final String[] trackTypes =
										resources.getStringArray(trackTypesResId);
								// Copies the path and format settings so the expanded playlist
								// keeps the loaded one's settings.
								expander.basePath = loadedPlaylist.basePath;
								expander.rFormatResId = loadedPlaylist.rFormatResId;
								expander.formatResId = loadedPlaylist.formatResId;
								expander.descriptionResId = loadedPlaylist.descriptionResId;
								expandedPlaylist =
										expander.setTracks(files, titles, descriptions, trackTypes).build();
							} else {
								expandedPlaylist = null;
							}
						} else {
							expandedPlaylist = null;
						}
					} else {
						expandedPlaylist = null;
					}
					// Cancellation wins over a built result, so a cancelled expansion is always
					// reported as CANCELLED_EXPANDING.
					if ((expander != null) && expander.isCancelled()) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, loadedPlaylistId);
					} else if (expandedPlaylist != null) {
						setStatus(PlaylistStatus.EXPANDED);
						// AudioService gets the expanded playlist. The static field is replaced only afterwards.
						AudioService.onPlaylistExpanded(expandedPlaylist);
						if (expandedPlaylist != null) {
							final Intent broadcast =
									new Intent();
							broadcast.setAction("com.dorsavex.murottal.Audioplayer_1594602456_075ad4552a.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
							broadcast.addCategory("android.intent.category.DEFAULT");
							Audioplayer_1594602456_075ad4552a_PlaylistManager.loadedPlaylist = expandedPlaylist;
							broadcast.putExtra("com.dorsavex.murottal.PlaylistManager.extra.PLAYLIST_ID", expandedPlaylist.id);
							broadcastManager.sendBroadcast(broadcast);
						}
						// Saving follows the EXPANDED broadcast, so the status moves EXPANDED,
						// SAVING, then SAVED or ERROR_SAVING.
						if (saveAfterExpanding) {
							savePlaylist(expandedPlaylist, filename);
						}
					} else {
						setStatus(PlaylistStatus.ERROR_EXPANDING);
						broadcastError(null, loadedPlaylistId);
					}
				} else {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
				}
			} else if (saveIntent(intent)) {
				setStatus(PlaylistStatus.SAVING);
				filename =
						intent.getStringExtra("com.dorsavex.murottal.PlaylistManager.extra.FILENAME");
				// Saves whatever the static field holds. If it is null, savePlaylist reports
				// ERROR_SAVING.
				savePlaylist(this.loadedPlaylist, filename);
			} else {
				// CANCEL was already acted on in onStartCommand, and any other action falls
				// through here without effect.
				cancelIntent(intent);
			}
		}
	}

	private boolean loadIntent(Intent intent) {
		return intent != null
				&& "com.dorsavex.murottal.Audioplayer_1594602456_075ad4552a.PlaylistManager.action.LOAD".equals(intent.getAction());
	}

	private boolean expandIntent(Intent intent) {
		return (intent != null)
				&& "com.dorsavex.murottal.Audioplayer_1594602456_075ad4552a.PlaylistManager.action.EXPAND".equals(intent.getAction());
	}

	private boolean saveIntent(Intent intent) {
		return (intent != null)
				&& "com.dorsavex.murottal.Audioplayer_1594602456_075ad4552a.PlaylistManager.action.SAVE".equals(intent.getAction());
	}

	private boolean cancelIntent(Intent intent) {
		return (intent != null)
				&& "com.dorsavex.murottal.Audioplayer_1594602456_075ad4552a.PlaylistManager.action.CANCEL".equals(intent.getAction());
	}

	/**
	 * Replaces storage so onStartCommand and onDestroy cancel this load. The time is taken before
	 * reading, so the age is the start time minus the stored timestamp. Example: a limit of
	 * 86400000 and a timestamp three hours back give 10800000, which is FRESH. A timestamp in the
	 * future gives a negative age and is STALE unless the limit is 0 or less.
	 */
	private Playlist loadPlaylist(String filename,
			long maxAgeMillis) {
		storage = new Playlist.
				PlaylistLoader();
		Playlist playlist =
				null;
		if (storage != null) {
			try {
				final long currentTimeMillis =
						System.currentTimeMillis();
				storage.load(this, filename);
				if (!storage.isCancelled()
						&& !storage.hasFailed()) {
					final long lastModifiedMillis =
							currentTimeMillis - storage.timestamp;
					if ((maxAgeMillis <= 0L)
							|| ((lastModifiedMillis >= 0)
							&& (lastModifiedMillis <= maxAgeMillis))) {
						playlist =
								storage.buildPlaylist(this);
						setStatus(PlaylistStatus.FRESH);
						AudioService.onPlaylistLoaded(playlist);
					} else {
						setStatus(PlaylistStatus.STALE);
					}
				} else if (storage.hasFailed()) {
					setStatus(PlaylistStatus.ERROR_LOADING);
				}
			} catch (final FileNotFoundException e) {
				setStatus(PlaylistStatus.NOT_FOUND);
			} catch (final IOException e) {
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}
		return playlist;
	}

	/**
	 * Each failure path, whether a null playlist, a null or empty filename or an IOException, ends
	 * in ERROR_SAVING plus an error broadcast carrying the filename. While status is SAVING,
	 * onDestroy leaves this loader running.
	 */
	private void savePlaylist(Playlist playlist,
			String filename) {
		boolean saved =
				false;
		if ((playlist != null)
				&& (filename != null)
				&& !"".equals(filename)) {
			setStatus(PlaylistStatus.SAVING);
			storage = new Playlist.
					PlaylistLoader(playlist);
			if (storage != null) {
				try {
					storage.save(this, filename);
					saved =
							true;
					setStatus(PlaylistStatus.SAVED);
					broadcastPlaylistSaved(filename);
				} catch (final IOException e) {
					e.printStackTrace();
				}
			}
		}
		if (!saved) {
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
		}
	}

	private void broadcastPlaylistSaved(String filename) {
		final Intent broadcast =
				new Intent();
		broadcast.setAction("com.dorsavex.murottal.Audioplayer_1594602456_075ad4552a.PlaylistManager.broadcast.PLAYLIST_SAVED");
		broadcast.addCategory("android.intent.category.DEFAULT");
		broadcast.putExtra("com.dorsavex.murottal.PlaylistManager.extra.FILENAME", filename);
		broadcastManager.sendBroadcast(broadcast);
	}

	/**
	 * The current status name is always attached, so callers set the failure status first.
	 * Filename and playlist id are added only when non-null.
	 */
	private void broadcastError(String filename,
			String playlistId) {
		final Intent broadcast =
				new Intent();
		broadcast.setAction("com.dorsavex.murottal.Audioplayer_1594602456_075ad4552a.PlaylistManager.broadcast.ERROR");
		broadcast.addCategory("android.intent.category.DEFAULT");
		broadcast.putExtra("com.dorsavex.murottal.PlaylistManager.extra.STATUS", status.name());
		if (filename != null) {
			broadcast.putExtra("com.dorsavex.murottal.PlaylistManager.extra.FILENAME", filename);
		}
		if (playlistId != null) {
			broadcast.putExtra("com.dorsavex.murottal.PlaylistManager.extra.PLAYLIST_ID", playlistId);
		}
		broadcastManager.sendBroadcast(broadcast);
	}

	/**
	 * Keeps the field and preferences in step. commit writes synchronously, so a readStatus from
	 * elsewhere sees the new value once this returns.
	 */
	private void setStatus(PlaylistStatus status) {
		this.status = status;
		persistStatus("STATUS", status);
	}

	private void persistStatus(String key,
			PlaylistStatus state) {
		final SharedPreferences prefs =
				getSharedPreferences("com.dorsavex.murottal.Audioplayer_1594602456_075ad4552a.PlaylistManager", Context.MODE_PRIVATE);
		if (prefs != null) {
			final SharedPreferences.Editor editor =
					prefs.edit();
			if (editor != null) {
				editor.putString(key, state.name());
				editor.commit();
			}
		}
	}

	/**
	 * Max age 0 means loadPlaylist accepts the stored playlist regardless of its timestamp.
	 */
	static Intent createLoadIntent(Context context,
			String filename) {
		final Intent intent =
				new Intent("com.dorsavex.murottal.Audioplayer_1594602456_075ad4552a.PlaylistManager.action.LOAD", null, context, Audioplayer_1594602456_075ad4552a_PlaylistManager.class);
		intent.putExtra("com.dorsavex.murottal.PlaylistManager.extra.FILENAME", filename);
		intent.putExtra("com.dorsavex.murottal.PlaylistManager.extra.MAX_AGE_MILLISECS", 0L);
		return intent;
	}

	static Playlist getLoadedPlaylist() {
		return loadedPlaylist;
	}

	static void setLoadedPlaylist(Playlist value) {
		Audioplayer_1594602456_075ad4552a_PlaylistManager.loadedPlaylist =
				value;
	}

	/**
	 * Returns UNKNOWN if no status was ever persisted. Enum.valueOf throws
	 * IllegalArgumentException if the stored string matches no constant.
	 */
	static PlaylistStatus readStatus(ContextWrapper contextWrapper) {
		PlaylistStatus status =
				PlaylistStatus.UNKNOWN;
		final SharedPreferences prefs =
				contextWrapper.getSharedPreferences("com.dorsavex.murottal.Audioplayer_1594602456_075ad4552a.PlaylistManager", Context.MODE_PRIVATE);
		if ((prefs != null)
				&& prefs.contains("STATUS")) {
			status =
					Enum.valueOf(PlaylistStatus.class, prefs.getString("STATUS", status.name()));
		}
		return status;
	}

	/**
	 * True only for a persisted LOADING or EXPANDING. A process killed mid-work leaves that value
	 * until the next setStatus.
	 */
	static boolean isLoadingOrExpanding(ContextWrapper contextWrapper) {
		boolean loadingOrExpanding =
				false;
		final PlaylistStatus status =
				readStatus(contextWrapper);
		if ((status == PlaylistStatus.LOADING)
				|| (status == PlaylistStatus.EXPANDING)) {
			loadingOrExpanding =
					true;
		}
		return loadingOrExpanding;
	}

	/**
	 * True only when the persisted status is EXPANDING.
	 */
	static boolean isExpanding(ContextWrapper contextWrapper) {
		boolean expanding =
				false;
		final PlaylistStatus status =
				readStatus(contextWrapper);
		if (status == PlaylistStatus.EXPANDING) {
			expanding =
					true;
		}
		return expanding;
	}

	/**
	 * True only when the persisted status is SAVING or EXPANDING.
	 */
	static boolean isSavingOrExpanding(ContextWrapper contextWrapper) {
		boolean savingOrExpanding =
				false;
		final PlaylistStatus status =
				readStatus(contextWrapper);
		if ((status == PlaylistStatus.SAVING)
				|| (status == PlaylistStatus.EXPANDING)) {
			savingOrExpanding =
					true;
		}
		return savingOrExpanding;
	}

	/**
	 * Action and broadcast names begin with this prefix; extra keys use a shorter prefix.
	 */
	public static String getActionPrefix() {
		return "com.dorsavex.murottal.Audioplayer_1594602456_075ad4552a.PlaylistManager.";
	}
}
