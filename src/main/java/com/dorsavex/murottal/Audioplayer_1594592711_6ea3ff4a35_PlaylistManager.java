/*
 * Loads a playlist from a file, expands the current playlist with tracks from string-array
 * resources, and saves it to a file. Each job arrives as an intent action and runs one at a time
 * on the IntentService worker thread in onHandleIntent. Results go out as local broadcasts. The
 * status is kept in a volatile field and also written to private shared preferences, so static
 * helpers such as getStatus and isExpanding can read it without a service instance. Expand and
 * save work on the static currentPlaylist, so a successful load or setCurrentPlaylist must come
 * first; a cancel intent is caught in onStartCommand on the main thread.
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
 * An Android Service that performs the following actions that can take quite a
 * long time:
 * <ul>
 * <li>Load a Playlist from a playlist file
 * (see Audioplayer_1594592711_6ea3ff4a35_PlaylistManager#ACTION_LOAD)</li>
 * <li>Expand the current Playlist with files, titles, descriptions and track
 * types read from string array resources (see
 * Audioplayer_1594592711_6ea3ff4a35_PlaylistManager#ACTION_EXPAND)</li>
 * <li>Save the currently active Playlist to a playlist file
 * (see Audioplayer_1594592711_6ea3ff4a35_PlaylistManager#ACTION_SAVE)</li>
 * </ul>
 * 
 */
public class Audioplayer_1594592711_6ea3ff4a35_PlaylistManager extends IntentService {
	/**
	 * Every action and broadcast name starts with this prefix, and getActionPrefix hands it to
	 * other classes.
	 */
	static final String ACTION_PREFIX = "com.dorsavex.murottal.Audioplayer_1594592711_6ea3ff4a35.PlaylistManager."; //$NON-NLS-1$
	static final String ACTION_LOAD = ACTION_PREFIX + "action.LOAD"; //$NON-NLS-1$
	static final String ACTION_EXPAND = ACTION_PREFIX + "action.EXPAND"; //$NON-NLS-1$
	static final String ACTION_SAVE = ACTION_PREFIX + "action.SAVE"; //$NON-NLS-1$
	private static final String ACTION_CANCEL = ACTION_PREFIX + "action.CANCEL"; //$NON-NLS-1$
	private static final String BROADCAST_PREFIX = ACTION_PREFIX + "broadcast."; //$NON-NLS-1$
	static final String BROADCAST_PLAYLIST_LOADED = BROADCAST_PREFIX + "PLAYLIST_LOADED"; //$NON-NLS-1$
	static final String BROADCAST_PLAYLIST_NOT_LOADED = BROADCAST_PREFIX + "PLAYLIST_NOT_LOADED"; //$NON-NLS-1$
	static final String BROADCAST_PLAYLIST_EXPANDED = BROADCAST_PREFIX + "PLAYLIST_EXPANDED"; //$NON-NLS-1$
	static final String BROADCAST_PLAYLIST_SAVED = BROADCAST_PREFIX + "PLAYLIST_SAVED"; //$NON-NLS-1$
	static final String BROADCAST_ERROR = BROADCAST_PREFIX + "ERROR"; //$NON-NLS-1$
	/**
	 * Extra keys use a different prefix from the actions, so senders must use these constants and
	 * not build keys from ACTION_PREFIX.
	 */
	static final String EXTRA_PREFIX = "com.dorsavex.murottal.PlaylistManager.extra."; //$NON-NLS-1$
	static final String EXTRA_FILENAME = EXTRA_PREFIX + "FILENAME"; //$NON-NLS-1$
	static final String EXTRA_MAX_AGE_MILLISECS = EXTRA_PREFIX + "MAX_AGE_MILLISECS"; //$NON-NLS-1$
	static final String EXTRA_PLAYLIST_ID = EXTRA_PREFIX + "PLAYLIST_ID"; //$NON-NLS-1$
	static final String EXTRA_FILES_RES_ID = EXTRA_PREFIX + "FILES_RES_ID"; //$NON-NLS-1$
	static final String EXTRA_TITLES_RES_ID = EXTRA_PREFIX + "TITLES_RES_ID"; //$NON-NLS-1$
	static final String EXTRA_DESCRIPTIONS_RES_ID = EXTRA_PREFIX + "DESCRIPTIONS_RES_ID"; //$NON-NLS-1$
	static final String EXTRA_TRACK_TYPES_RES_ID = EXTRA_PREFIX + "TRACK_TYPES_RES_ID"; //$NON-NLS-1$
	static final String EXTRA_SAVE_AFTER_EXPANDING = EXTRA_PREFIX + "SAVE_AFTER_EXPANDING"; //$NON-NLS-1$
	static final String EXTRA_STATUS = EXTRA_PREFIX + "STATUS"; //$NON-NLS-1$
	/**
	 * Name of the private preferences file; the status is stored in it under PREF_STATUS as the
	 * enum constant's name().
	 */
	private static final String PREFERENCES_KEY = "com.dorsavex.murottal.Audioplayer_1594592711_6ea3ff4a35.PlaylistManager"; //$NON-NLS-1$
	private static final String PREF_STATUS = "STATUS"; //$NON-NLS-1$
	/**
	 * Static, so it is shared with the static accessors and is not reset when the service instance
	 * is destroyed.
	 */
	private static Playlist currentPlaylist;
	private LocalBroadcastManager localBroadcastManager;
	/**
	 * The volatile fields are written on the worker thread and read on the main thread in
	 * onStartCommand and onDestroy, or the reverse.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	/**
	 * Set only by a cancel intent; no code here sets it back to false.
	 */
	private volatile boolean cancelled;
	private volatile Playlist.PlaylistLoader loader;
	private volatile Playlist.PlaylistExpander expander;

	/**
	 * A max age of 0 turns off the age check in loadPlaylist; intents that lack this extra fall
	 * back to one day in onHandleIntent.
	 */
	static Intent createLoadIntent(Context context, String filename) {
		Intent result = new Intent(ACTION_LOAD, null, context, Audioplayer_1594592711_6ea3ff4a35_PlaylistManager.class);
		result.putExtra(EXTRA_FILENAME, filename);
		result.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
		return result;
	}

	/**
	 * Returns a playlist only when loading neither failed nor was cancelled and the file passes
	 * the age check; otherwise it returns null and records why in the status. A cancelled load
	 * sets no status here and leaves LOADING; the caller spots the cancel through
	 * loader.isCancelled().
	 */
	private Playlist loadPlaylist(String filename, long maxAgeMillis) {
		Playlist result = null;
		// Stored in the field so that onStartCommand and onDestroy can cancel this load from the
		// main thread.
		loader = new Playlist.PlaylistLoader();
		if (loader != null) {
			try {
				long start = System.currentTimeMillis();
				loader.load(this, filename);
				if (!loader.isCancelled() && !loader.hasFailed()) {
					long age = start - loader.timestamp;
					// Example: maxAgeMillis 86,400,000 and a timestamp 1,000 ms before start gives
					// age 1,000, which is accepted. A timestamp after start gives a negative age
					// and STALE. maxAgeMillis of 0 or less accepts any age.
					if (maxAgeMillis <= 0 || (age >= 0 && age <= maxAgeMillis)) {
						result = loader.buildPlaylist(this);
						setStatus(PlaylistStatus.FRESH);
						// AudioService is told about the new playlist before onHandleIntent stores
						// it in currentPlaylist and broadcasts it.
						AudioService.onPlaylistLoaded(result);
					} else
						setStatus(PlaylistStatus.STALE);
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
		return result;
	}

	/**
	 * Reads the persisted value, so it reports the last status written even when no service is
	 * running. valueOf throws if the stored string is not a constant name, but setStatus only ever
	 * stores name().
	 */
	static PlaylistStatus getStatus(ContextWrapper context) {
		PlaylistStatus result = PlaylistStatus.UNKNOWN;
		SharedPreferences pref = context.getSharedPreferences(PREFERENCES_KEY, Context.MODE_PRIVATE);
		if (pref != null && pref.contains(PREF_STATUS))
			result = PlaylistStatus.valueOf(pref.getString(PREF_STATUS, PlaylistStatus.UNKNOWN.name()));
		return result;
	}

	public static String getActionPrefix() {
		return Audioplayer_1594592711_6ea3ff4a35_PlaylistManager.ACTION_PREFIX;
	}

	static void setCurrentPlaylist(Playlist playlist) {
		Audioplayer_1594592711_6ea3ff4a35_PlaylistManager.currentPlaylist = playlist;
	}

	/**
	 * Saves a Playlist to the file specified by filename.
	 * 
	 * @param playlist
	 *            The Playlist to be saved.
	 * @param filename
	 *            The pathname of the file the Playlist is to be saved to.
	 */
	private void savePlaylist(Playlist playlist, String filename) {
		// A null or empty filename skips the write and falls through to ERROR_SAVING.
		if (playlist != null && filename != null && !"".equals(filename)) { //$NON-NLS-1$
			setStatus(PlaylistStatus.SAVING);
			// The playlist is wrapped in a loader for writing and kept in the field. onDestroy
			// leaves it alone while the status is SAVING.
			loader = new Playlist.PlaylistLoader(playlist);
			if (loader != null) {
				try {
					loader.save(this, filename);
					setStatus(PlaylistStatus.SAVED);
					broadcastPlaylistSaved(filename);
					return;
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		// Reached on bad arguments or an IOException. broadcastError leaves out a null filename.
		setStatus(PlaylistStatus.ERROR_SAVING);
		broadcastError(filename, null);
	}

	private void setStatus(PlaylistStatus status) {
		// The field is set before the preferences write, so broadcasts built right afterwards
		// carry the new status.
		this.status = status;
		saveStatus(PREF_STATUS, status);
	}

	private void broadcastPlaylistSaved(String filename) {
		Intent intent = new Intent();
		intent.setAction(BROADCAST_PLAYLIST_SAVED);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(EXTRA_FILENAME, filename);
		localBroadcastManager.sendBroadcast(intent);
	}

	private void saveStatus(String key, PlaylistStatus value) {
		SharedPreferences pref = getSharedPreferences(PREFERENCES_KEY, Context.MODE_PRIVATE);
		if (pref != null) {
			SharedPreferences.Editor editor = pref.edit();
			if (editor != null) {
				editor.putString(key, value.name());
				// commit() writes synchronously, so getStatus called afterwards on any thread sees
				// the new value.
				editor.commit();
			}
		}
	}

	private void broadcastError(String filename, String playlistId) {
		Intent intent = new Intent();
		intent.setAction(BROADCAST_ERROR);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		// Carries the status that was just set, so receivers can tell which operation failed or
		// was cancelled.
		intent.putExtra(EXTRA_STATUS, status.name());
		if (filename != null)
			intent.putExtra(EXTRA_FILENAME, filename);
		if (playlistId != null)
			intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
		localBroadcastManager.sendBroadcast(intent);
	}

	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}

	/**
	 * These checks read the persisted status through getStatus, not the instance field.
	 */
	static boolean isExpanding(ContextWrapper context) {
		PlaylistStatus status = getStatus(context);
		return status == PlaylistStatus.EXPANDING;
	}

	static boolean isLoadingOrExpanding(ContextWrapper context) {
		PlaylistStatus status = getStatus(context);
		return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
	}

	static boolean isSavingOrExpanding(ContextWrapper context) {
		PlaylistStatus status = getStatus(context);
		return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
	}

	/* IntentService Overrides */
	public Audioplayer_1594592711_6ea3ff4a35_PlaylistManager() {
		super("Audioplayer_1594592711_6ea3ff4a35_PlaylistManager"); //$NON-NLS-1$
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.IntentService#onCreate()
	 */
	@Override
	public void onCreate() {
		super.onCreate();
		// Get the LocalBroadcastManager that is used to send events to the
		// UI
		localBroadcastManager = LocalBroadcastManager.getInstance(this);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.IntentService#onDestroy()
	 */
	@Override
	public void onDestroy() {
		// Cancels a running read or write unless a save is under way, so a save is not cut short
		// by shutdown.
		if (status != PlaylistStatus.SAVING && loader != null && (loader.isReading() || loader.isWriting())) {
			loader.state = Playlist.PlaylistLoader.State.CANCELLED;
		}
		if (expander != null && (expander.isRunning() || expander.isPending())) {
			expander.cancel();
		}
		super.onDestroy();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * android.app.IntentService#onHandleIntent(android.content.Intent)
	 */
	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent != null) {
			final String action = intent.getAction();
			if (ACTION_LOAD.equals(action)) {
				setStatus(PlaylistStatus.LOADING);
				Playlist playlist;
				String filename = intent.getStringExtra(EXTRA_FILENAME);
				// The one-day default is 86,400,000 ms and fits in an int before widening to long.
				long maxAgeMillis = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 24 * 60 * 60 * 1000); // 1
																										// day
				if (filename != null && !"".equals(filename)) { //$NON-NLS-1$
					playlist = loadPlaylist(filename, maxAgeMillis);
					// Cancellation is checked before the result, so a playlist built just before a
					// cancel is thrown away.
					if (cancelled
							|| ((loader != null) && loader.isCancelled())
							|| ((expander != null) && expander.isCancelled())) {
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(filename, null);
					} else if (playlist != null) {
						if (playlist != null) {
							Intent newIntent = new Intent();
							newIntent.setAction(BROADCAST_PLAYLIST_LOADED);
							newIntent.addCategory(Intent.CATEGORY_DEFAULT);
							// currentPlaylist is set before the broadcast, so receivers that call
							// getCurrentPlaylist get the new playlist.
							currentPlaylist = playlist;
							newIntent.putExtra(EXTRA_FILENAME, filename);
							newIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
							localBroadcastManager.sendBroadcast(newIntent);
						}
					} else { // playlist == null
						Intent newIntent = new Intent();
						newIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
						newIntent.addCategory(Intent.CATEGORY_DEFAULT);
						// The status here can be STALE, NOT_FOUND or ERROR_LOADING, the last also
						// if the loader reported an error without throwing.
						newIntent.putExtra(EXTRA_STATUS, status.name());
						newIntent.putExtra(EXTRA_FILENAME, filename);
						localBroadcastManager.sendBroadcast(newIntent);
					}
				} else {
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
				}
			} else if (ACTION_EXPAND.equals(action)) {
				setStatus(PlaylistStatus.EXPANDING);
				Playlist playlist;
				// A local copy, so a setCurrentPlaylist call from another thread during expansion
				// does not change which playlist is expanded.
				Playlist orgPlaylist = currentPlaylist;
				if (orgPlaylist != null) {
					String orgPlaylistId = orgPlaylist.id;
					// Callers must supply all four ids. 0 is never a valid resource id, and
					// getStringArray throws Resources.NotFoundException for it.
					int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
					int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
					int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
					int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
					boolean saveAfterExpanding = false;
					String filename = intent.getStringExtra(EXTRA_FILENAME);
					// A null filename also passes this test, because "".equals(null) is false.
					// savePlaylist then rejects it and reports ERROR_SAVING.
					if (!"".equals(filename)) //$NON-NLS-1$
						saveAfterExpanding = intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING,
								false);
					// A cancel that came earlier stops expansion before any resources are read.
					if (cancelled) {
						playlist = null;
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, orgPlaylist.id);
						return;
					} else if (orgPlaylist != null) {
						Resources resources = getResources();
						if (resources != null) {
							expander = new Playlist.PlaylistExpander(orgPlaylist.id,
									orgPlaylist.name);
							if (expander != null) {
								String[] files = resources.getStringArray(filesResId);
								String[] titles = resources.getStringArray(titlesResId);
								String[] descriptions = resources.getStringArray(descriptionsResId);
								String[] trackTypes = resources.getStringArray(trackTypesResId);
								// Copies base path and format settings from the original, so the
								// expanded playlist keeps them.
								expander.basePath = orgPlaylist.basePath;
								expander.rFormatResId = orgPlaylist.rFormatResId;
								expander.formatResId = orgPlaylist.formatResId;
								expander.descriptionResId = orgPlaylist.descriptionResId;
								playlist = expander.setTracks(files, titles, descriptions, trackTypes)
										.build();
							} else
								playlist = null;
						} else
							playlist = null;
					} else
						playlist = null;

					// A cancel during setTracks or build throws away the result even when a
					// playlist was built.
					if (expander != null && expander.isCancelled()) {
						playlist = null;
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, orgPlaylistId);
					} else if (playlist != null) {
						setStatus(PlaylistStatus.EXPANDED);
						// Receives the expanded playlist, before currentPlaylist is swapped for it.
						AudioService.onPlaylistExpanded(playlist);
						if (playlist != null) {
							Intent newIntent = new Intent();
							newIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
							newIntent.addCategory(Intent.CATEGORY_DEFAULT);
							currentPlaylist = playlist;
							newIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
							localBroadcastManager.sendBroadcast(newIntent);
						}
						// Saving runs after the expanded broadcast, so the final status becomes
						// SAVED or ERROR_SAVING, not EXPANDED.
						if (saveAfterExpanding)
							savePlaylist(playlist, filename);
					} else {
						setStatus(PlaylistStatus.ERROR_EXPANDING);
						broadcastError(null, orgPlaylistId);
					}
				} else {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
				}
			} else if (ACTION_SAVE.equals(action)) {
				// savePlaylist sets SAVING again itself, but only when it has a playlist and a
				// filename.
				setStatus(PlaylistStatus.SAVING);
				String filename = intent.getStringExtra(EXTRA_FILENAME);
				savePlaylist(currentPlaylist, filename);
			} else if (ACTION_CANCEL.equals(action)) {
				// Do nothing, cancelling is handled in onStartCommand()
			}
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * android.app.Service#onStartCommand(android.content.Intent,
	 * int, int)
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Runs on the main thread before the intent is queued, so a cancel reaches a load or
		// expansion that is still running on the worker. The intent is still passed to super and
		// queued, where onHandleIntent ignores it.
		if ((intent != null) && (ACTION_CANCEL.equals(intent.getAction()))) {
			cancelled = true;
			if (loader != null)
				loader.state = Playlist.PlaylistLoader.State.CANCELLED;
			if (expander != null) {
				expander.cancel();
			}
			// Stops the service whatever other intents are queued; onDestroy then runs and checks
			// the loader and expander again.
			stopSelf();
		}
		return super.onStartCommand(intent, flags, startId);
	}
	/* End of IntentService Overrides */
}
