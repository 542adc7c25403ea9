/*
 * Runs playlist work on the IntentService worker thread: a load request reads a playlist file and
 * checks its age, an expand request builds a larger playlist from four string-array resources, and
 * a save request writes a playlist to a file. Each step records a PlaylistStatus in a volatile
 * field and in private shared preferences, so other components can query progress through the
 * static helpers without binding to the service. Outcomes go out as local broadcasts carrying the
 * filename, playlist id or status name. Expand and save read the static current playlist, so they
 * depend on an earlier successful load or expand, or on setCurrentPlaylist. Cancel requests are
 * acted on in onStartCommand so they can reach work already running.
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

// Loads, expands and saves playlists in the background
public class Audioplayer_1594525443_86c570e621_PlaylistManager extends IntentService {
	
	// receiver actions
	final static String ACTION_PREFIX = "com.example.murottal.Audioplayer_1594525443_86c570e621.PlaylistManager.";
	/**
	 * Request actions; onHandleIntent matches the incoming action against these with equals.
	 */
	final static String ACTION_LOAD = ACTION_PREFIX + "action.LOAD";
	final static String ACTION_EXPAND = ACTION_PREFIX + "action.EXPAND";
	final static String ACTION_SAVE = ACTION_PREFIX + "action.SAVE";
	/**
	 * Handled in onStartCommand on the main thread rather than waiting in the worker queue behind
	 * the request it is meant to stop.
	 */
	final static String ACTION_CANCEL = ACTION_PREFIX + "action.CANCEL";
	
	// broadcast actions
	final static String PLAYLIST_LOADED = ACTION_PREFIX + "broadcast.PLAYLIST_LOADED";
	/**
	 * Sent when loading ended without cancel but produced no playlist; the attached status tells
	 * receivers whether it was STALE, NOT_FOUND or ERROR_LOADING.
	 */
	final static String PLAYLIST_NOT_LOADED = ACTION_PREFIX + "broadcast.PLAYLIST_NOT_LOADED";
	final static String PLAYLIST_EXPANDED = ACTION_PREFIX + "broadcast.PLAYLIST_EXPANDED";
	final static String PLAYLIST_SAVED = ACTION_PREFIX + "broadcast.PLAYLIST_SAVED";
	/**
	 * Sent for cancelled or failed operations; the status name is always attached, plus the
	 * filename or playlist id when known.
	 */
	final static String PLAYLIST_ERROR = ACTION_PREFIX + "broadcast.ERROR";
	
	/**
	 * Drops the trailing dot, so the preferences file is named by the prefix without its final
	 * separator.
	 */
	private final static String PREFS_NAME = ACTION_PREFIX.substring(0, ACTION_PREFIX.length() - 1);
	private final static String PREFS_STATUS = "STATUS";
	final static String EXTRA_PREFIX = "com.example.murottal.PlaylistManager.extra.";
	final static String EXTRA_FILENAME = EXTRA_PREFIX + "FILENAME";
	final static String EXTRA_PLAYLIST_ID = EXTRA_PREFIX + "PLAYLIST_ID";
	final static String EXTRA_STATUS = EXTRA_PREFIX + "STATUS";
	/**
	 * Allowed age of the file's timestamp in milliseconds; zero or negative turns off the age
	 * check in loadPlaylist.
	 */
	final static String EXTRA_MAX_AGE_MILLISECS = EXTRA_PREFIX + "MAX_AGE_MILLISECS";
	/**
	 * These four are read with a default of 0 when the extra is absent.
	 */
	final static String EXTRA_FILES_RES_ID = EXTRA_PREFIX + "FILES_RES_ID";
	final static String EXTRA_TITLES_RES_ID = EXTRA_PREFIX + "TITLES_RES_ID";
	final static String EXTRA_DESCRIPTIONS_RES_ID = EXTRA_PREFIX + "DESCRIPTIONS_RES_ID";
	final static String EXTRA_TRACK_TYPES_RES_ID = EXTRA_PREFIX + "TRACK_TYPES_RES_ID";
	/**
	 * Only honoured when the filename extra is not empty.
	 */
	final static String EXTRA_SAVE_AFTER_EXPANDING = EXTRA_PREFIX + "SAVE_AFTER_EXPANDING";
	
	/**
	 * Volatile because onDestroy reads it on the main thread while onHandleIntent writes it on the
	 * worker thread.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	/**
	 * Set from the main thread by a cancel intent and read by the worker; nothing resets it, so it
	 * stays set for the rest of this service instance.
	 */
	private volatile boolean cancelled;
	/**
	 * Assigned in onCreate, so the broadcast helpers must not run before the service is created.
	 */
	private LocalBroadcastManager broadcastManager;
	
	// ..........................
	// STATIC FACTORY METHODS
	// ..........................
	
	// create an intent to load a playlist from the given file
	static Intent createLoadIntent(Context context, String filename) {
		
		Intent intent = new Intent(ACTION_LOAD, null, context, Audioplayer_1594525443_86c570e621_PlaylistManager.class);
		intent.putExtra(EXTRA_FILENAME, filename);
		// A maximum age of 0 makes loadPlaylist accept the file whatever its timestamp, overriding
		// the one-day default used when this extra is absent.
		intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
		
		return intent;
	}
	
	/**
	 * Lets code outside the package see the prefix shared by the package-private action and
	 * broadcast names.
	 */
	public static String getActionPrefix() {
		
		return ACTION_PREFIX;
	}
	
	// .....................
	// CONSTRUCTOR
	// .....................
	
	public Audioplayer_1594525443_86c570e621_PlaylistManager() {
		// The name is given to the IntentService worker thread.
		super("Audioplayer_1594525443_86c570e621_PlaylistManager");
	}
	
	// .......................
	// OPERATION
	// .......................
	
	@Override
	public void onCreate() {
		
		super.onCreate();
		broadcastManager = LocalBroadcastManager.getInstance(this);
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		
		if (intent != null) {

			String action = intent.getAction();

			// This runs on the main thread, so it can flag work the worker is doing right now.
			if (ACTION_CANCEL.equals(action)) {
				cancelled = true; // so that we stop along the way if we are still working
				if (fileHandler != null) {
					// Marks whichever loader is current, whether it is loading or saving.
					fileHandler.state = Playlist.PlaylistLoader.State.CANCELLED;
				}
				if (expander != null) {
					expander.cancel();
				}
				// Stopping the service leads to onDestroy, which cancels any expansion still
				// pending or running.
				stopSelf();
			}
		}
		
		// Every intent, cancel included, is still queued for onHandleIntent, where the cancel
		// action does nothing further.
		return super.onStartCommand(intent, flags, startId);
	}
	
	 // called when the service is no longer used and is being destroyed
	@Override
	public void onDestroy() {
		
		// don't interfere with the save of a playlist
		if (status != PlaylistStatus.SAVING && fileHandler != null) {
			
			// A save in progress is left alone so the file write is not cut short; otherwise an
			// active read or write is marked cancelled.
			if (fileHandler.isReading() || fileHandler.isWriting()) {
				fileHandler.state = Playlist.PlaylistLoader.State.CANCELLED;
			}
		}
		
		if (expander != null && (expander.isPending() || expander.isRunning())) {
			expander.cancel();
		}
		
		super.onDestroy();
	}
	
	@Override
	protected void onHandleIntent(Intent intent) {
		
		if (intent != null) {
			
			String action = intent.getAction();
			
			if (ACTION_LOAD.equals(action)) {

				// validate file name and load playlist
				setStatus(PlaylistStatus.LOADING);
				// When the max-age extra is absent the default is 60*60*24*1000 = 86,400,000 ms,
				// one day.
				String filename = intent.getStringExtra(EXTRA_FILENAME);
				
				// maximum age of file
				long maxAge = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 60 * 60 * 24 * 1000); // check if extra was passed, defaulting to one day

				// A null or empty filename skips loading and reports ERROR_LOADING.
				if (filename != null && !"".equals(filename)) {
					
					// loadPlaylist sets the status itself and returns null for stale, missing or
					// failed files.
					Playlist newPlaylist = loadPlaylist(filename, maxAge);
					
					// Any of the three cancel signals turns the outcome into CANCELLED_LOADING,
					// even if a playlist was built.
					if (!cancelled && (fileHandler == null || !fileHandler.isCancelled()) && (expander == null || !expander.isCancelled())) {
						
						if (newPlaylist != null) {
							
							if (newPlaylist != null) {
								
								// send broadcast that the playlist has been loaded so it can be refreshed on the UI
								Intent broadcastIntent = new Intent();
								broadcastIntent.setAction(PLAYLIST_LOADED);
								broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
								// The static playlist is replaced only on a successful,
								// uncancelled load, and later expand and save requests use it.
								currentPlaylist = newPlaylist;
								broadcastIntent.putExtra(EXTRA_FILENAME, filename);
								broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, newPlaylist.id);
								broadcastManager.sendBroadcast(broadcastIntent);
							}
						}
						else {
							
							Intent broadcastIntent = new Intent();
							broadcastIntent.setAction(PLAYLIST_NOT_LOADED);
							broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
							// Carries the status left by loadPlaylist.
							broadcastIntent.putExtra(EXTRA_STATUS, status.name());
							broadcastIntent.putExtra(EXTRA_FILENAME, filename);
							
							broadcastManager.sendBroadcast(broadcastIntent);
						}
					}
					else {
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(filename, null);
					}
				}
				else {
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
				}
				
			}
			else if (ACTION_EXPAND.equals(action)) {
				
				setStatus(PlaylistStatus.EXPANDING);
				
				// Read once into a local, since setCurrentPlaylist can replace the static field
				// from elsewhere.
				Playlist playlist = currentPlaylist;
				
				if (playlist != null) {
					
					Playlist expandedPlaylist = null;

					// Kept so error broadcasts after expansion can still name the playlist.
					String currentPlaylistId = playlist.id;
					
					// these contain the resources required for expanding the old playlist into the new
					int filesArrayResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
					int titlesArrayResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
					int descriptionsArrayResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
					int trackTypesArrayResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
					
					// file to save the expanded playlist to
					String filename = intent.getStringExtra(EXTRA_FILENAME);
					// With a null filename the first test is still true, so only the boolean extra
					// decides; savePlaylist then rejects the null name and reports ERROR_SAVING.
					boolean save = !"".equals(filename) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false); 
					
					// A cancel that arrived before this point aborts before an expander is
					// created.
					if (cancelled) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlist.id);
						return;
					}
					else if (playlist != null) {
						
						Resources res = getResources();
						
						if (res != null) {
							
							// Held in the field, not a local, so onStartCommand and onDestroy can
							// cancel it while build runs.
							expander = new Playlist.PlaylistExpander(playlist.id, playlist.name);
							
							if (expander != null) {
								
								// The arrays go to setTracks in this order: files, titles,
								// descriptions, track types.
								String[] files = res.getStringArray(filesArrayResId);
								String[] titles = res.getStringArray(titlesArrayResId);
								String[] descriptions = res.getStringArray(descriptionsArrayResId);
								String[] trackTypes = res.getStringArray(trackTypesArrayResId);
								
								// these need to be set in the expander because they are extracted from the playlist file
								expander.basePath = playlist.basePath;
								expander.rFormatResId = playlist.rFormatResId;
								expander.formatResId = playlist.formatResId;
								expander.descriptionResId = playlist.descriptionResId;
								
								// now expand the playlist
								expandedPlaylist = expander.setTracks(files, titles, descriptions, trackTypes).build();
							}
						}
					}

					// Checked after build returns because a cancel from the main thread may have
					// arrived during expansion; the result is then discarded.
					if (expander != null && expander.isCancelled()) {
					
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, currentPlaylistId);
						return;
					}

					if (expandedPlaylist != null) {
						
						setStatus(PlaylistStatus.EXPANDED);
						
						// AudioService receives the expanded playlist before the UI broadcast goes
						// out.
						AudioService.onPlaylistExpanded(expandedPlaylist);
						
						// send a broadcast to tell the UI that the playlist has been expanded					
						if (expandedPlaylist != null) {
							
							// remember the expanded playlist and announce it
							Intent broadcastIntent = new Intent();
							broadcastIntent.setAction(PLAYLIST_EXPANDED);
							broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
							currentPlaylist = expandedPlaylist;
							broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, expandedPlaylist.id);
							broadcastManager.sendBroadcast(broadcastIntent);
						}

						// The save runs on this same worker thread after the broadcast, so later
						// queued requests wait for it.
						if (save) {
							savePlaylist(expandedPlaylist, filename);
						}
					}
					else {
						// Reached when expansion produced nothing, for example when getResources
						// returned null.
						setStatus(PlaylistStatus.ERROR_EXPANDING);
						broadcastError(null, currentPlaylistId);
					}
				}
				else {
					// No current playlist: the error broadcast carries neither filename nor id.
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
				}
			}
			else if (ACTION_SAVE.equals(action)) {
				
				setStatus(PlaylistStatus.SAVING);
				
				Playlist playlist = currentPlaylist;
					
				String filename = intent.getStringExtra(EXTRA_FILENAME);
				
				// savePlaylist reports success or ERROR_SAVING itself; a null current playlist or
				// empty filename ends in ERROR_SAVING.
				savePlaylist(playlist, filename);
			}
			else if (ACTION_CANCEL.equals(action)) {
				// cancelling is handled in onStartCommand
			}
		}
	}
	
	// write playlist to file
	private void savePlaylist(Playlist playlist, String filename) {
		
		// Any failed precondition or IOException falls through to the error reporting at the end.
		boolean saved = false;
		
		if (playlist != null && filename != null && !"".equals(filename)) {
			
			// save modified playlist to file
			setStatus(PlaylistStatus.SAVING);
			
			// Kept in fileHandler so onStartCommand can mark this save cancelled.
			fileHandler = new Playlist.PlaylistLoader(playlist);
			
			if (fileHandler == null) {
				return;
			}
				
			try {
				fileHandler.save(this, filename);
				saved = true;
			}
			catch (IOException e) {
				
				// Only printed; the failure is reported through the ERROR_SAVING status and
				// broadcast below.
				e.printStackTrace();
			}

			if (saved) {
				
				setStatus(PlaylistStatus.SAVED);
				broadcastPlaylistSaved(filename);
				// Returning skips the error reporting below.
				return;
			}
		}
		
		setStatus(PlaylistStatus.ERROR_SAVING);
		broadcastError(filename, null);
	}

	/**
	 * Volatile because the worker replaces them while onStartCommand and onDestroy read them on
	 * the main thread.
	 */
	private volatile Playlist.PlaylistLoader fileHandler;
	private volatile Playlist.PlaylistExpander expander;
	
	// load a playlist from the given file, recording the outcome in the status
	private Playlist loadPlaylist(String filename, long maxAge) {
		
		Playlist playlist = null;
		
		// A new loader for each load, replacing any left from an earlier load or save.
		fileHandler = new Playlist.PlaylistLoader();
		
		if (fileHandler != null) {
			
			try {
				
				// The time is taken before reading, so a slow read does not add to the measured
				// age.
				long now = System.currentTimeMillis();
				
				fileHandler.load(this, filename);
				
				if (!fileHandler.isCancelled() && !fileHandler.hasFailed()) {

					long age = now - fileHandler.timestamp;

					// && binds tighter than ||, so maxAge <= 0 accepts any age; otherwise the age
					// must lie in 0..maxAge. With maxAge 86,400,000 a file 90,000,000 ms old is
					// STALE, and a future timestamp gives a negative age, also STALE.
					if (maxAge <= 0 || age >= 0 && age <= maxAge) {

						// build a new playlist object from this data
						playlist = fileHandler.buildPlaylist(this);
						setStatus(PlaylistStatus.FRESH);

						AudioService.onPlaylistLoaded(playlist);
					}
					else {
						setStatus(PlaylistStatus.STALE);
					}
				} else if (fileHandler.hasFailed()) {
					setStatus(PlaylistStatus.ERROR_LOADING);
				}
			}
			catch (FileNotFoundException e) {
				
				// This catch must precede the IOException one because FileNotFoundException is its
				// subclass.
				setStatus(PlaylistStatus.NOT_FOUND);
			}
			catch (IOException e) {
				
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}
		
		// it is not necessary to persist the status here: it has already been done
		return playlist;
	}
	
	/**
	 * Every change is written through to preferences so the static readers in other components see
	 * it.
	 */
	private void setStatus(PlaylistStatus status) {
		
		this.status = status;
		writeStatus(PREFS_STATUS, status);
	}
	
	static PlaylistStatus readStatus(ContextWrapper context) {
		
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		
		SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
		
		if (prefs != null) {
			// valueOf throws IllegalArgumentException if the stored string is not a constant name.
			status = prefs.contains(PREFS_STATUS) ? PlaylistStatus.valueOf(prefs.getString(PREFS_STATUS, PlaylistStatus.UNKNOWN.name())) : PlaylistStatus.UNKNOWN;
		}
		
		return status;
	}
	
	private void writeStatus(String key, PlaylistStatus status) {
		
		// save preferences
		SharedPreferences prefs = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
		
		if (prefs != null) {
			
			SharedPreferences.Editor editor = prefs.edit();
			
			if (editor != null) {
			
				editor.putString(key, status.name());
				// commit writes synchronously, so the status is stored before the next step runs.
				editor.commit();
			}
		}
	}
	
	/**
	 * Static, so it outlives this service instance and is shared with callers of the static getter
	 * and setter.
	 */
	private static Playlist currentPlaylist;
	
	static boolean isLoading(ContextWrapper context) {
		
		PlaylistStatus status = readStatus(context);
		// EXPANDING also counts as loading here.
		return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
	}

	static boolean isExpanding(ContextWrapper context) {
		
		return readStatus(context) == PlaylistStatus.EXPANDING;
	}
	
	
	static boolean isSavingOrExpanding(ContextWrapper context) {
		
		PlaylistStatus status = readStatus(context);
		return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
	}
	
	static void setCurrentPlaylist(Playlist playlist) {
		
		currentPlaylist = playlist;
	}
	
	static Playlist getCurrentPlaylist() {
		
		return currentPlaylist;
	}
	
	private void broadcastPlaylistSaved(String filename) {
		
        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction(PLAYLIST_SAVED);
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        broadcastIntent.putExtra(EXTRA_FILENAME, filename);
        
        broadcastManager.sendBroadcast(broadcastIntent);
	}
	
	/**
	 * Reads the status field, so callers set the status first.
	 */
	private void broadcastError(String filename, String playlistId) {
		
        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction(PLAYLIST_ERROR);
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
}
