/*
 * An IntentService that loads, expands and saves playlists away from the main thread and reports
 * each outcome through local broadcasts; as an IntentService it handles one queued intent at a
 * time on its worker thread. Progress is kept both in a volatile field and in private shared
 * preferences under "STATUS", so the static isLoading, isExpanding and isSaving checks work from
 * any context. The latest loaded or expanded playlist lives in a static field that expand and save
 * read, so a load or expand must have set it first. Cancel requests arrive through onStartCommand
 * on the main thread and flag the loader, expander and cancelled field that the worker checks.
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

public class Audioplayer_1594430846_e89cc4a278_PlaylistManager extends IntentService {
	
	/**
	 * Mirrors the last value passed to setStatus; the not-loaded and error broadcasts send its
	 * name as EXTRA_STATUS, and onDestroy reads it to leave a running save alone.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	
	/**
	 * Static so the static final action and broadcast names below can be built from it during
	 * class initialisation.
	 */
	public static String getActionPrefix()
	{
		return "com.dorsavex.murottal.Audioplayer_1594430846_e89cc4a278.PlaylistManager.";
	}
	
	private final static String ACTION_LOAD = getActionPrefix() + "action.LOAD";
	private final static String ACTION_EXPAND = getActionPrefix() + "action.EXPAND";
	private final static String ACTION_SAVE = getActionPrefix() + "action.SAVE";
	private final static String ACTION_CANCEL = getActionPrefix() + "action.CANCEL";
	
	private final static String BROADCAST_PLAYLIST_LOADED = getActionPrefix() + "broadcast.PLAYLIST_LOADED";
	private final static String BROADCAST_PLAYLIST_NOT_LOADED = getActionPrefix() + "broadcast.PLAYLIST_NOT_LOADED";
	private final static String BROADCAST_PLAYLIST_SAVED = getActionPrefix() + "broadcast.PLAYLIST_SAVED";
	private final static String BROADCAST_PLAYLIST_EXPANDED = getActionPrefix() + "broadcast.PLAYLIST_EXPANDED";
	private final static String BROADCAST_ERROR = getActionPrefix() + "broadcast.ERROR";	
	
	private final static String EXTRA_PLAYLIST_ID = "com.dorsavex.murottal.PlaylistManager.extra.PLAYLIST_ID";
	private final static String EXTRA_STATUS = "com.dorsavex.murottal.PlaylistManager.extra.STATUS";
	
	private final static String EXTRA_FILES_RES_ID = "com.dorsavex.murottal.PlaylistManager.extra.FILES_RES_ID";
	private final static String EXTRA_TITLES_RES_ID = "com.dorsavex.murottal.PlaylistManager.extra.TITLES_RES_ID";
	private final static String EXTRA_DESCRIPTIONS_RES_ID = "com.dorsavex.murottal.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
	private final static String EXTRA_TRACK_TYPES_RES_ID = "com.dorsavex.murottal.PlaylistManager.extra.TRACK_TYPES_RES_ID";
	
	private final static String EXTRA_FILENAME = "com.dorsavex.murottal.PlaylistManager.extra.FILENAME";
	
	/**
	 * A value of 0 or less turns off the age check in loadPlaylist, so the file is parsed however
	 * old it is.
	 */
	private final static String EXTRA_MAX_AGE_MILLISECS = "com.dorsavex.murottal.PlaylistManager.extra.MAX_AGE_MILLISECS";
	private final static String EXTRA_SAVE_AFTER_EXPANDING = "com.dorsavex.murottal.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
	
	// default 1 day
	private final static long DEFAULT_MAX_AGE_MILLISECS = 24*60*60*1000;
	
    /**
     * Volatile because onStartCommand and onDestroy run on the main thread and cancel these while
     * the worker thread is using them; loader is replaced on each load and each save.
     */
    private volatile Playlist.PlaylistLoader loader;
    private volatile Playlist.PlaylistExpander expander;
    
    /**
     * Not reset anywhere in this class, so once a cancel arrives, every later load or expand
     * handled by the same service instance ends as cancelled.
     */
    private volatile boolean cancelled;
    
    /**
     * Static, so it outlives the service instance; written by broadcastPlaylistLoaded and
     * broadcastPlaylistExpanded, read by the expand and save actions.
     */
    private static Playlist currentPlaylist;
    
    /**
     * Set in onCreate; every broadcast helper depends on it.
     */
    private LocalBroadcastManager broadcastManager;
    
	
	public Audioplayer_1594430846_e89cc4a278_PlaylistManager() {

		super("Audioplayer_1594430846_e89cc4a278_PlaylistManager");

	}
	
	static Playlist getCurrentPlaylist()
	{

		return currentPlaylist;
	}
	
	static void setCurrentPlaylist(Playlist p)
	{
		
		currentPlaylist = p;
	}
	
	/**
	 * These read the persisted status rather than the field, so no service instance is needed;
	 * EXPANDING counts as loading and as saving.
	 */
	static boolean isLoading(ContextWrapper ctx)
	{
		
		PlaylistStatus status = readStatus(ctx);
		if (status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING) {
			
			return true;		
        	
		} else {
			
			return false;
			
		}
	}
	
	static boolean isExpanding(ContextWrapper ctx)
	{
		
		PlaylistStatus status = readStatus(ctx);
		if (status == PlaylistStatus.EXPANDING) {
			
			return true;		
        	
		} else {
			
			return false;
			
		}
	}
	
	static boolean isSaving(ContextWrapper ctx)
	{
		
		PlaylistStatus status = readStatus(ctx);
		if (status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING) {
			
			return true;		
        	
		} else {
			
			return false;
			
		}
	}
	
	/**
	 * Returns UNKNOWN when the key is absent; Enum.valueOf throws IllegalArgumentException if the
	 * stored string is not a constant name.
	 */
	static PlaylistStatus readStatus(ContextWrapper ctx)
	{
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		SharedPreferences	prefs = ctx.getSharedPreferences("com.dorsavex.murottal.Audioplayer_1594430846_e89cc4a278.PlaylistManager",
	                Context.MODE_PRIVATE);
		
		if (prefs != null && prefs.contains("STATUS")) {
			
			status = PlaylistStatus.valueOf(prefs.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
			
		}
		
		return status;
	}
	
	/**
	 * commit writes synchronously, so a readStatus call made after this returns sees the new
	 * value.
	 */
	private void setStatus(PlaylistStatus status)
	{
		this.status = status;
		saveStatus("STATUS", status);
	}
	
	private void saveStatus(String key, PlaylistStatus status)
	{		
		
		SharedPreferences	prefs = getSharedPreferences("com.dorsavex.murottal.Audioplayer_1594430846_e89cc4a278.PlaylistManager",
                MODE_PRIVATE);
		
		if (prefs != null) {
			
			SharedPreferences.Editor	ed = prefs.edit();
			
			if (ed != null) {
				
				ed.putString(key, status.name());
				ed.commit();
				
			}
			
		}
	}
	
	@Override
	public void onCreate() {
			
		super.onCreate();
		broadcastManager = LocalBroadcastManager.getInstance(this);
		
	}
	
	@Override
	public void onDestroy()
	{
		// the loader is also used for saving, don't interrupt a save
		if (status != PlaylistStatus.SAVING) {
			
	        if (loader != null && (loader.isReading() || loader.isWriting())) {
	        	
	        	// cancel loading
	        	loader.state = Playlist.PlaylistLoader.State.CANCELLED;
	        	
	        }
	        
		}
	        
        // we're expanding currently
        if (expander != null && (expander.isPending() || expander.isRunning())) {
        	
        	// cancel expanding
        	expander.cancel();
        	
        }
        
		super.onDestroy();
        
	}
	
	/**
	 * Creates an intent that makes this service load the given playlist file,
	 * regardless of its age.
	 */
	static Intent createLoadIntent(Context context, String filename) {
		
		Intent intent = new Intent(ACTION_LOAD, null, context,
				Audioplayer_1594430846_e89cc4a278_PlaylistManager.class);
		intent.putExtra(EXTRA_FILENAME, filename);
		intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
		
		return intent;
		
	}
	
	/**
	 * Runs on the main thread before the intent is queued, so a cancel takes effect while the
	 * worker is still busy. The cancel intent is still passed to super and queued, and
	 * onHandleIntent ignores it because no branch matches its action.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		
		if (intent != null) {
		
			final String action = intent.getAction();
			if (ACTION_CANCEL.equals(action)) {
			
				cancelled = true;
				if (loader != null) {
        		
					loader.state = Playlist.PlaylistLoader.State.CANCELLED;
        			
				}
				
				if (expander != null) {
		        	
		        	// cancel expanding
		        	expander.cancel();
		        	
		        }
				
				// Stopping the service leads to onDestroy, which cancels the loader and expander
				// again if they are still active.
				stopSelf();
				
			} 
			
		}
		
		return super.onStartCommand(intent, flags, startId);
	}
	
	@Override
	protected void onHandleIntent(Intent intent) {
		
		if (intent != null) {
			
			final String action = intent.getAction();
			if (ACTION_LOAD.equals(action)) {
				
				// Set before the filename check, so an empty filename still passes through LOADING
				// on its way to ERROR_LOADING.
				setStatus(PlaylistStatus.LOADING);
				
				final String filename = intent.getStringExtra(EXTRA_FILENAME);
				// A missing extra falls back to one day; createLoadIntent sends 0 to skip the age
				// check.
				final long max_age_millisecs = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, DEFAULT_MAX_AGE_MILLISECS);
				
				if (filename == null || "".equals(filename)) {
					
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
					
					return;
					
				}
						
				// Cancellation is checked only after loadPlaylist returns, so a cancelled load
				// runs to its end and then overrides whatever status loadPlaylist set.
				Playlist playlist = loadPlaylist(filename, max_age_millisecs);
				
				// bail out if loading or expanding was cancelled
				if (cancelled || 
					(loader != null && loader.isCancelled()) || 
					(expander != null && expander.isCancelled())) {
					
					setStatus(PlaylistStatus.CANCELLED_LOADING);
					broadcastError(filename, null);
					
					return;
					
				}
				
				// A null playlist leaves the status set by loadPlaylist (STALE, NOT_FOUND or
				// ERROR_LOADING, also when the loader reported an error), and that status goes
				// out with the broadcast.
				if (playlist != null) {
					
				    broadcastPlaylistLoaded(filename, playlist);
				    
				} else {
					
					broadcastPlaylistNotLoaded(filename);
		    		return;
					
				}
				
			} else if (ACTION_EXPAND.equals(action)) {
				
				setStatus(PlaylistStatus.EXPANDING);
				
				// Expanding needs a playlist from an earlier load or expand; without one the error
				// broadcast carries neither filename nor id.
				Playlist in = getCurrentPlaylist();
				if (in != null) {
				
					String playlistId = in.id;
				
					// All four extras must name string-array resources; a missing one reads as 0,
					// which is not a valid resource id.
					int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
					int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
					int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
					int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0); 
					
					final String filename = intent.getStringExtra(EXTRA_FILENAME);
					// "".equals(null) is false, so a null filename with the flag set still gives
					// true; savePlaylist then rejects the null name and reports ERROR_SAVING after
					// the expand succeeded.
					final boolean saveAfterExpanding = (!"".equals(filename) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false));
					
					Playlist out = null;
					
					if (cancelled) {
						
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, in.id);
						return;
						
					} else if (in != null) {
						
					    // get resources
				        Resources res = getResources();
				        
				        if (res != null) {
				        	
				        	// The expander copies the id, name, base path and format resource ids
				        	// from the input, so the expanded playlist keeps them.
				        	expander = new Playlist.PlaylistExpander(in.id, in.name);
				 
				        	if (expander != null) {
							    
						        String[] files = res.getStringArray(filesResId);
						        String[] titles = res.getStringArray(titlesResId);
						        String[] descriptions = res.getStringArray(descriptionsResId);
						        String[] types = res.getStringArray(trackTypesResId);
						        
						        expander.basePath = in.basePath;
						        expander.rFormatResId = in.rFormatResId;
						        expander.formatResId = in.formatResId;
						        expander.descriptionResId = in.descriptionResId;
						        
						        Playlist expanded = expander
							    	.setTracks(files, titles, descriptions, types)
							    	.build();
						        
						        if (expanded != null) {
						        	
						        	out = expanded;
						        	
						        }
				        	
				        	}
				        	
				        }
					
					}
					
					// Checked before the result, so a cancel that arrives during build discards a
					// playlist even when one was built.
					if (expander != null && expander.isCancelled()) {
						
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlistId);
						
						return;
						
					}
					
					if (out != null) {
				        
						// Order matters: the status, AudioService, then the broadcast that also
						// makes out the current playlist, and last the optional save, which moves
						// the status on to SAVING and then SAVED or ERROR_SAVING.
						setStatus(PlaylistStatus.EXPANDED);
						
				        AudioService.onPlaylistExpanded(out);
					    
					    broadcastPlaylistExpanded(out);
					    
					    if (saveAfterExpanding) {
					    	
					    	savePlaylist(out, filename);
					    	
					    }
					    
					} else {
						
						setStatus(PlaylistStatus.ERROR_EXPANDING);
						broadcastError(null, playlistId);
						
					}
					
				} else {
					
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
					
				}
				
			} else if (ACTION_SAVE.equals(action)) {
				
				setStatus(PlaylistStatus.SAVING);
				
				// Saves whatever playlist is current; a null playlist or a null or empty filename
				// ends as ERROR_SAVING.
				Playlist p = getCurrentPlaylist();
				String filename = intent.getStringExtra(EXTRA_FILENAME);
				
				savePlaylist(p, filename);
				
			}
			
		}
	}
	
    
    /**
     * Returns a parsed playlist only when the load neither failed nor was cancelled and the file
     * is fresh; every other path returns null and leaves a status that explains why.
     */
    private Playlist loadPlaylist(String filename, long max_age_millisecs) {
		
        Playlist playlist = null;
        
		loader = new Playlist.PlaylistLoader();
		if (loader != null) {
			
			try {
				
				// The time is taken before loading. Example with the default one-day limit of
				// 86,400,000 ms: a timestamp two days old gives elapsed 172,800,000, which is over
				// the limit, so the status is STALE and null is returned. A timestamp in the
				// future gives a negative elapsed and is also STALE.
				long currentTimeMillis = System.currentTimeMillis();
				
				loader.load(this, filename);
				
				boolean cancelledLoading = loader.isCancelled();
				boolean error = loader.hasFailed();
				
				// A cancel with no error leaves the status at LOADING; the caller's cancel check
				// then sets CANCELLED_LOADING.
				if (!cancelledLoading && !error) {
					
					long elapsed = currentTimeMillis - loader.timestamp;
					
					if (max_age_millisecs > 0 && (elapsed < 0 || elapsed > max_age_millisecs)) {
						
						setStatus(PlaylistStatus.STALE);
						
					} else {
						
				        // parse loaded playlist
				        playlist = loader.buildPlaylist(this);
				        
						setStatus(PlaylistStatus.FRESH);
						
				        AudioService.onPlaylistLoaded(playlist);
				        
					}
					
				} else if (error) {
					setStatus(PlaylistStatus.ERROR_LOADING);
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
	 * On success it returns right after the SAVED broadcast; every failure path sets ERROR_SAVING
	 * and sends one error broadcast.
	 */
	private void savePlaylist(Playlist p, String filename)
	{
		
		if (p != null && filename != null && !"".equals(filename)) {
			
			setStatus(PlaylistStatus.SAVING);
			boolean saved = true;
			
			// The new loader wraps p for writing, and onDestroy leaves it running because the
			// status is SAVING.
			loader = new Playlist.PlaylistLoader(p);
			if (loader != null) {
				
				try {
					
					loader.save(this, filename);
					setStatus(PlaylistStatus.SAVED);
					broadcastPlaylistSaved(filename);
					
					return;
				
				} catch (IOException e) {
			
					e.printStackTrace();
					saved = false;
				
				}
			
			} else {
			
				saved = false;
			
			}
			
			if (!saved) {
				
				setStatus(PlaylistStatus.ERROR_SAVING);
				broadcastError(filename, null);
				
			}
			
		} else {
			
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
			
		}
	}
	
	private void broadcastPlaylistLoaded(String filename, Playlist playlist) {
				
		Intent intent = new Intent();
		intent.setAction(BROADCAST_PLAYLIST_LOADED);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		
		// Set before sending, so any receiver that calls getCurrentPlaylist finds this playlist.
		setCurrentPlaylist(playlist);
		intent.putExtra(EXTRA_FILENAME, filename);
		intent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
		
		broadcastManager.sendBroadcast(intent);
		
	}
	
	private void broadcastPlaylistNotLoaded(String filename) {
		
		Intent intent = new Intent();
		intent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		
		// The status name tells receivers why nothing was loaded, such as STALE or NOT_FOUND.
		intent.putExtra(EXTRA_STATUS, status.name());
		intent.putExtra(EXTRA_FILENAME, filename);
		
		broadcastManager.sendBroadcast(intent);
		
	}
	
	private void broadcastPlaylistSaved(String filename) {
				
		Intent intent = new Intent();
		intent.setAction(BROADCAST_PLAYLIST_SAVED);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		
		intent.putExtra(EXTRA_FILENAME, filename);
		
		broadcastManager.sendBroadcast(intent);
		
	}
	
	private void broadcastPlaylistExpanded(Playlist playlist) {
		
		Intent intent = new Intent();
		intent.setAction(BROADCAST_PLAYLIST_EXPANDED);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		
		setCurrentPlaylist(playlist);
		intent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
		
		broadcastManager.sendBroadcast(intent);
		
	}
	
	/**
	 * The status name carries the reason; filename and playlist id are added only when non-null,
	 * so receivers must handle missing extras.
	 */
	private void broadcastError(String filename, String playlistId) {
		
		Intent intent = new Intent();
		intent.setAction(BROADCAST_ERROR);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		
		intent.putExtra(EXTRA_STATUS, status.name());
		
		if (filename != null) {
			
			intent.putExtra(EXTRA_FILENAME, filename);
			
		}
		if (playlistId != null) {
			
			intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
			
		}
		
		broadcastManager.sendBroadcast(intent);
		
	}
	
}
