/*
 * Loads, expands and saves a playlist on the IntentService worker thread, and reports each outcome
 * through LocalBroadcastManager broadcasts. onHandleIntent dispatches on the action: LOAD reads a
 * file through Playlist.PlaylistLoader, EXPAND builds a new playlist from four string-array
 * resources through Playlist.PlaylistExpander and may save it afterwards, and SAVE writes the
 * shared static currentPlaylist. Every status change is kept in a field and also committed to
 * private SharedPreferences, so the static query helpers can read it without an instance. CANCEL
 * is caught in onStartCommand on the main thread, where it flags the service and cancels the
 * loader and expander while another intent is being handled.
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

public class Audioplayer_1594510201_51be4a41d1_PlaylistManager extends IntentService {
	
	/**
	 * Extra keys shared by the request intents and the outgoing broadcasts, so receivers read
	 * results under the same names used to send requests.
	 */
	private static final String EXTRA_PLAYLIST_ID = "com.example.murottal.PlaylistManager.extra.PLAYLIST_ID";
	private static final String EXTRA_FILENAME = "com.example.murottal.PlaylistManager.extra.FILENAME";
	private static final String EXTRA_FILES_RES_ID = "com.example.murottal.PlaylistManager.extra.FILES_RES_ID";
	private static final String EXTRA_TITLES_RES_ID = "com.example.murottal.PlaylistManager.extra.TITLES_RES_ID";
	private static final String EXTRA_DESCRIPTIONS_RES_ID = "com.example.murottal.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
	private static final String EXTRA_STATUS = "com.example.murottal.PlaylistManager.extra.STATUS";
	private static final String EXTRA_MAX_AGE_MILLISECS = "com.example.murottal.PlaylistManager.extra.MAX_AGE_MILLISECS";
	private static final String EXTRA_SAVE_AFTER_EXPANDING = "com.example.murottal.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
	private static final String EXTRA_TRACK_TYPES_RES_ID = "com.example.murottal.PlaylistManager.extra.TRACK_TYPES_RES_ID";

	private static final String ACTION_LOAD = actionPrefix() + "action.LOAD";
	private static final String ACTION_SAVE = actionPrefix() + "action.SAVE";
	private static final String ACTION_EXPAND = actionPrefix() + "action.EXPAND";
	private static final String ACTION_CANCEL = actionPrefix() + "action.CANCEL";

	/**
	 * SharedPreferences key for the persisted status; putStatus writes it and getStatus reads it
	 * under the same preferences name.
	 */
	private static final String STATUS = "STATUS";
	private static final String BROADCAST_ERROR = actionPrefix() + "broadcast.ERROR";
	private static final String BROADCAST_PLAYLIST_LOADED = actionPrefix() + "broadcast.PLAYLIST_LOADED";
	private static final String BROADCAST_PLAYLIST_NOT_LOADED = actionPrefix() + "broadcast.PLAYLIST_NOT_LOADED";
	private static final String BROADCAST_PLAYLIST_SAVED = actionPrefix() + "broadcast.PLAYLIST_SAVED";
	private static final String BROADCAST_PLAYLIST_EXPANDED = actionPrefix() + "broadcast.PLAYLIST_EXPANDED";
	
	private LocalBroadcastManager broadcastManager;
	
	/**
	 * Static, so it outlives this service instance; a successful load or expand replaces it, and
	 * SAVE and EXPAND read from it.
	 */
	private static Playlist currentPlaylist;
	/**
	 * Volatile because the worker thread writes it while onDestroy reads it on the main thread.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	private volatile Playlist.PlaylistLoader playlistLoader;
	private volatile Playlist.PlaylistExpander playlistExpander;
	/**
	 * Set on the main thread by a CANCEL and read by the worker; nothing resets it, so it stays
	 * true for the rest of this instance.
	 */
	private volatile boolean cancelled;
	
	public Audioplayer_1594510201_51be4a41d1_PlaylistManager() {
		super("Audioplayer_1594510201_51be4a41d1_PlaylistManager");
	}
	
	/**
	 * A max age of 0 turns off the staleness check in loadPlaylist, so the file loads whatever its
	 * timestamp; without the extra onHandleIntent would default to one day.
	 */
	static Intent createLoadIntent(Context context, String filename) {
		Intent i = new Intent(ACTION_LOAD, null, context, Audioplayer_1594510201_51be4a41d1_PlaylistManager.class);
		i.putExtra(EXTRA_FILENAME, filename);
		i.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
		return i;
	}
	
	/**
	 * Returns null for a stale, missing, unreadable, failed or cancelled load, and sets the
	 * matching status first; a cancelled load sets no status here and leaves it to onHandleIntent.
	 */
	private Playlist loadPlaylist(String filename, long maxAgeMillis) {
		
		Playlist result = null;
		
		playlistLoader = new Playlist.PlaylistLoader();
		if (playlistLoader == null) return result;
		
		try {
			// The time is taken before reading, so the age is measured from when the load started.
			long now = System.currentTimeMillis();
			playlistLoader.load(this, filename);
			if (!playlistLoader.isCancelled() && !playlistLoader.hasFailed()) {
				// Example: with maxAgeMillis 86400000 and a timestamp 90000000 ms before now, age
				// 90000000 exceeds the limit, so the status becomes STALE and null is returned.
				long age = now - playlistLoader.timestamp;
				// A playlist older than maxAgeMillis (or dated in the future) is stale
				if (maxAgeMillis > 0) {
					if (age < 0 || age > maxAgeMillis) {
						setStatus(PlaylistStatus.STALE);
						return result;
					}
				}
				result = playlistLoader.buildPlaylist(this);
				setStatus(PlaylistStatus.FRESH);
				// AudioService receives the playlist before onHandleIntent stores it as
				// currentPlaylist and broadcasts.
				AudioService.onPlaylistLoaded(result);
			} else if (playlistLoader.hasFailed()) {
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}
		catch (FileNotFoundException e) {
	        setStatus(PlaylistStatus.NOT_FOUND);
        }
		catch (IOException e) {
			e.printStackTrace();
	        setStatus(PlaylistStatus.ERROR_LOADING);
        }

		return result;
	}
	
	/**
	 * Reads the persisted value instead of the field, so any component can ask for it; returns
	 * UNKNOWN if no status was ever written.
	 */
	static PlaylistStatus getStatus(ContextWrapper cw) {
		PlaylistStatus defaultStatus = PlaylistStatus.UNKNOWN;
		SharedPreferences preferences = cw.getSharedPreferences("com.example.murottal.Audioplayer_1594510201_51be4a41d1.PlaylistManager", Context.MODE_PRIVATE);
		if (preferences == null || !preferences.contains(STATUS)) return defaultStatus;
		String name = preferences.getString(STATUS, PlaylistStatus.UNKNOWN.name());
		return PlaylistStatus.valueOf(name);
	}

	public static String actionPrefix() {
		return "com.example.murottal.Audioplayer_1594510201_51be4a41d1.PlaylistManager.";
	}

	static void setCurrentPlaylist(Playlist playlist) {
		currentPlaylist = playlist;
	}
	
	/**
	 * A null playlist, a null or empty filename, or an IOException all reach the ERROR_SAVING
	 * branch and an error broadcast; only a completed save returns early with SAVED.
	 */
	private void savePlaylist(Playlist playlist, String filename) {
		if (playlist != null && filename != null && !"".equals(filename)) {
			setStatus(PlaylistStatus.SAVING);
			playlistLoader = new Playlist.PlaylistLoader(playlist);
			if (playlistLoader == null) return;
			try {
			    playlistLoader.save(this, filename);
			    setStatus(PlaylistStatus.SAVED);
			    sendPlaylistSaved(filename);
			    return;
			}
			catch (IOException e) {
		        e.printStackTrace();
			}
		}
		setStatus(PlaylistStatus.ERROR_SAVING);
	    sendError(filename, null);
	}
	
	/**
	 * The field supplies the status name for this instance's broadcasts, and the preference serves
	 * the static queries.
	 */
	private void setStatus(PlaylistStatus status) {
	    this.status = status;
		putStatus(STATUS, status);
    }
	
	private void sendPlaylistSaved(String filename) {
		// Send a broadcast intent to notify any activities that are listening 
		// that the playlist has been saved.  
		Intent broadcast = new Intent();
		broadcast.setAction(BROADCAST_PLAYLIST_SAVED);
		broadcast.addCategory(Intent.CATEGORY_DEFAULT);
		broadcast.putExtra(EXTRA_FILENAME, filename);
		broadcastManager.sendBroadcast(broadcast);
	}

	private void putStatus(String key, PlaylistStatus value) {
		SharedPreferences preferences = getSharedPreferences("com.example.murottal.Audioplayer_1594510201_51be4a41d1.PlaylistManager", Context.MODE_PRIVATE);
		if (preferences == null) return;
		SharedPreferences.Editor editor = preferences.edit();
		if (editor == null) return;
		editor.putString(key, value.name());
		// commit writes synchronously, so the new status can be read through getStatus as soon as
		// setStatus returns on the worker thread.
		editor.commit();
    }
	
	/**
	 * Carries the current status name so receivers can tell which operation failed; filename and
	 * playlist id are added only when known.
	 */
	private void sendError(String filename, String playlistId) {
		// Send a broadcast intent to notify any activities that are listening 
		// that an error has occurred.  
		Intent broadcast = new Intent();
		broadcast.setAction(BROADCAST_ERROR);
		broadcast.addCategory(Intent.CATEGORY_DEFAULT);
		broadcast.putExtra(EXTRA_STATUS, status.name());
		if (filename != null) {
			broadcast.putExtra(EXTRA_FILENAME, filename);
		}
		if (playlistId != null) {
			broadcast.putExtra(EXTRA_PLAYLIST_ID, playlistId);
		}
		broadcastManager.sendBroadcast(broadcast);
	}

	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}

	static boolean isExpanding(ContextWrapper cw) {
		return getStatus(cw) == PlaylistStatus.EXPANDING;
	}
	
	static boolean isLoadingOrExpanding(ContextWrapper cw) {
		PlaylistStatus status = getStatus(cw);
		return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
	}
	
	static boolean isSavingOrExpanding(ContextWrapper cw) {
		PlaylistStatus status = getStatus(cw);
		return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
	}
	
	@Override public void onCreate() {
		super.onCreate();
		// Assigned here because every send method uses it, and onCreate runs before any intent is
		// handled.
		broadcastManager = LocalBroadcastManager.getInstance(this);
    }
	
	/**
	 * The loader is not cancelled while SAVING, so a save in progress can complete; a running or
	 * pending expander is always cancelled.
	 */
	@Override public void onDestroy() {
		if (status != PlaylistStatus.SAVING && playlistLoader != null) {
			if (playlistLoader.isWriting() || playlistLoader.isReading()) {
				playlistLoader.state = Playlist.PlaylistLoader.State.CANCELLED;
			}
		}
		if (playlistExpander != null) {
			if (playlistExpander.isRunning() || playlistExpander.isPending()) {
				playlistExpander.cancel();
			}
		}
		super.onDestroy();
	}
	
	@Override protected void onHandleIntent(Intent intent) {
		
		// A null intent is ignored without touching the status.
		if (intent == null) return;
		
		final String action = intent.getAction();
		
		if (ACTION_LOAD.equals(action)) {
			setStatus(PlaylistStatus.LOADING);
			String filename = intent.getStringExtra(EXTRA_FILENAME);
			// One day by default when the extra is missing, though createLoadIntent always
			// supplies 0.
			long maxAgeMillis = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 86400000L);
			if (filename == null || "".equals(filename)) {
				setStatus(PlaylistStatus.ERROR_LOADING);
				sendError(filename, null);
				return;
			}
			Playlist playlist = loadPlaylist(filename, maxAgeMillis);
	        // A cancellation overrides whatever status loadPlaylist set; the expander check also
	        // sees an expander left from an earlier EXPAND in this instance.
	        if (cancelled || playlistLoader != null && playlistLoader.isCancelled() ||
	        		playlistExpander != null && playlistExpander.isCancelled()) {
	    		setStatus(PlaylistStatus.CANCELLED_LOADING);
	    		sendError(filename, null);
	        }
		    else if (playlist != null) {
				// Send a broadcast intent to notify any activities that are listening 
				// that the playlist has been loaded.
		    	if (playlist != null) {
			    	Intent broadcast = new Intent();
					broadcast.setAction(BROADCAST_PLAYLIST_LOADED);
					broadcast.addCategory(Intent.CATEGORY_DEFAULT);
					// currentPlaylist changes only after a successful load, so a failed load keeps
					// the previous one for SAVE and EXPAND.
					currentPlaylist = playlist;
					broadcast.putExtra(EXTRA_FILENAME, filename);
					broadcast.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
					broadcastManager.sendBroadcast(broadcast);
		    	}
		    }
	        else {
	        	// Covers STALE, NOT_FOUND and ERROR_LOADING results, which receivers tell apart by
	        	// the status extra.
	        	Intent broadcast = new Intent();
				broadcast.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
				broadcast.addCategory(Intent.CATEGORY_DEFAULT);
				broadcast.putExtra(EXTRA_STATUS, status.name());
				if (filename != null) {
					broadcast.putExtra(EXTRA_FILENAME, filename);
				}
				broadcastManager.sendBroadcast(broadcast);
	        }
	    }
		else if (ACTION_EXPAND.equals(action)) {
			setStatus(PlaylistStatus.EXPANDING);
			// EXPAND needs a playlist from an earlier LOAD, EXPAND or setCurrentPlaylist; without
			// one it reports ERROR_EXPANDING.
			Playlist playlist = Audioplayer_1594510201_51be4a41d1_PlaylistManager.currentPlaylist;
			if (playlist == null) {
				setStatus(PlaylistStatus.ERROR_EXPANDING);
				sendError(null, null);
				return;
			}
			String playlistId = playlist.id;
			int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
			int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
			int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
			int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
			String filename = intent.getStringExtra(EXTRA_FILENAME);
			// Only an empty filename skips the save here; a missing filename still reaches
			// savePlaylist, which rejects it with ERROR_SAVING.
			boolean saveAfterExpanding = !"".equals(filename) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
			Playlist expandedPlaylist = null;
	        if (cancelled) {
	    		setStatus(PlaylistStatus.CANCELLED_EXPANDING);
	    		sendError(null, playlist.id);
	    		return;
	        }
	        else if (playlist != null) {
		        Resources resources = getResources();
		        if (resources != null) {
			        playlistExpander = new Playlist.PlaylistExpander(playlist.id, playlist.name);
			        if (playlistExpander != null) {
				        String[] files = resources.getStringArray(filesResId);
				        String[] titles = resources.getStringArray(titlesResId);
				        String[] descriptions = resources.getStringArray(descriptionsResId);
				        String[] trackTypes = resources.getStringArray(trackTypesResId);
				        // Copies the path and format fields from the source, so the expanded
				        // playlist keeps them while taking new tracks.
				        playlistExpander.basePath = playlist.basePath;
				        playlistExpander.rFormatResId = playlist.rFormatResId;
				        playlistExpander.formatResId = playlist.formatResId;
				        playlistExpander.descriptionResId = playlist.descriptionResId;
						expandedPlaylist = playlistExpander
						        .setTracks(files, titles, descriptions, trackTypes).build();
			        }
		        }
	        }
	        // A CANCEL arriving during build is caught here, because onStartCommand cancels the
	        // expander from the main thread.
	        if (playlistExpander != null && playlistExpander.isCancelled()) {
	    		setStatus(PlaylistStatus.CANCELLED_EXPANDING);
	    		sendError(null, playlistId);
	        }
	        else if (expandedPlaylist != null) {
				setStatus(PlaylistStatus.EXPANDED);
				// AudioService is notified before currentPlaylist is replaced and the broadcast
				// goes out.
				AudioService.onPlaylistExpanded(expandedPlaylist);
	        	if (expandedPlaylist != null) {
					// Send a broadcast intent to notify any activities that are listening 
					// that the playlist has been expanded.
			    	Intent broadcast = new Intent();
					broadcast.setAction(BROADCAST_PLAYLIST_EXPANDED);
					broadcast.addCategory(Intent.CATEGORY_DEFAULT);
					currentPlaylist = expandedPlaylist;
					broadcast.putExtra(EXTRA_PLAYLIST_ID, expandedPlaylist.id);
					broadcastManager.sendBroadcast(broadcast);
	        	}
	        	// Saving follows the expanded broadcast, so the status moves from EXPANDED to
	        	// SAVING and then to SAVED or ERROR_SAVING.
	        	if (saveAfterExpanding) {
	        		savePlaylist(expandedPlaylist, filename);
	        	}
	        }
	        else {
	        	setStatus(PlaylistStatus.ERROR_EXPANDING);
	    		sendError(null, playlistId);
	        }
		}
		else if (ACTION_SAVE.equals(action)) {
			// Saves whatever currentPlaylist holds; if it is null, savePlaylist reports
			// ERROR_SAVING.
			setStatus(PlaylistStatus.SAVING);
			Playlist playlist = Audioplayer_1594510201_51be4a41d1_PlaylistManager.currentPlaylist;
			String filename = intent.getStringExtra(EXTRA_FILENAME);
		    savePlaylist(playlist, filename);
		}
		// ACTION_CANCEL is handled in onStartCommand()
	}
	
	/**
	 * Runs on the main thread, unlike onHandleIntent, so a CANCEL takes effect while the worker is
	 * busy; every intent, CANCEL included, is still passed to super and queued, but CANCEL matches
	 * no branch there.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		String action = intent != null ? intent.getAction() : null;
		boolean isCommand = ACTION_CANCEL.equals(action);
		if (isCommand) {
			cancelled = true;
			if (playlistLoader != null) playlistLoader.state = Playlist.PlaylistLoader.State.CANCELLED;
			if (playlistExpander != null) playlistExpander.cancel();
			// Stopping the service leads to onDestroy, which repeats the cancellation checks on
			// the loader and expander.
			stopSelf();
		}
		return super.onStartCommand(intent, flags, startId);
	}
}
