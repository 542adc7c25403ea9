/*
 * Runs playlist loading, expansion and saving as queued background work for the audio player, and
 * reports each outcome through local broadcasts. Callers start it with an intent whose action is
 * LOAD, EXPAND, SAVE or CANCEL. onHandleIntent handles the first three one at a time on the worker
 * thread, while CANCEL is caught earlier in onStartCommand so it can interrupt work already
 * running. Each load, expand and save step records a PlaylistStatus both in a volatile field and
 * in shared preferences, so static helpers such as isLoadingOrExpanding can read progress from any
 * context. A successful load or expansion becomes the static current playlist, which a later
 * EXPAND or SAVE works from, so a load or setCurrentPlaylist call must come first.
 */
package com.dorsavex.murottal;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.support.v4.content.LocalBroadcastManager;

import com.dorsavex.murottal.Playlist.PlaylistExpander;
import com.dorsavex.murottal.Playlist.PlaylistLoader;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Audioplayer_1594433541_cb1e7c6a84_PlaylistManager
		extends IntentService
{
	/**
	 * Serves as the shared preferences file name holding the persisted status and as the root of
	 * every action and broadcast string, so changing it changes the intents that receivers must
	 * match.
	 */
	private static final String PREFERENCES_NAME =
			"com.dorsavex.murottal.Audioplayer_1594433541_cb1e7c6a84.PlaylistManager";

	private static final String ACTION_PREFIX = PREFERENCES_NAME + ".";

	private static final String ACTION_LOAD = ACTION_PREFIX + "action.LOAD";
	private static final String ACTION_SAVE = ACTION_PREFIX + "action.SAVE";
	private static final String ACTION_EXPAND = ACTION_PREFIX + "action.EXPAND";
	private static final String ACTION_CANCEL = ACTION_PREFIX + "action.CANCEL";
	
	private static final String EXTRA_PREFIX = "com.dorsavex.murottal.PlaylistManager.extra.";

	private static final String EXTRA_FILENAME = EXTRA_PREFIX + "FILENAME";
	private static final String EXTRA_MAX_AGE_MILLISECS = EXTRA_PREFIX + "MAX_AGE_MILLISECS";
	private static final String EXTRA_STATUS = EXTRA_PREFIX + "STATUS";
	private static final String EXTRA_PLAYLIST_ID = EXTRA_PREFIX + "PLAYLIST_ID";
	private static final String EXTRA_FILES_RES_ID = EXTRA_PREFIX + "FILES_RES_ID";
	private static final String EXTRA_TITLES_RES_ID = EXTRA_PREFIX + "TITLES_RES_ID";
	private static final String EXTRA_DESCRIPTIONS_RES_ID = EXTRA_PREFIX + "DESCRIPTIONS_RES_ID";
	private static final String EXTRA_TRACK_TYPES_RES_ID = EXTRA_PREFIX + "TRACK_TYPES_RES_ID";
	private static final String EXTRA_SAVE_AFTER_EXPANDING = EXTRA_PREFIX + "SAVE_AFTER_EXPANDING";

	/**
	 * Broadcasts go through LocalBroadcastManager, so only receivers registered in the same
	 * process get them.
	 */
	private static final String PLAYLIST_LOADED_BROADCAST =
			ACTION_PREFIX + "broadcast.PLAYLIST_LOADED";
	private static final String PLAYLIST_EXPANDED_BROADCAST =
			ACTION_PREFIX + "broadcast.PLAYLIST_EXPANDED";
	private static final String PLAYLIST_SAVED_BROADCAST =
			ACTION_PREFIX + "broadcast.PLAYLIST_SAVED";
	private static final String PLAYLIST_NOT_LOADED_BROADCAST =
			ACTION_PREFIX + "broadcast.PLAYLIST_NOT_LOADED";
	private static final String ERROR_BROADCAST =
			ACTION_PREFIX + "broadcast.ERROR";
	
	private static final String STATUS_PREFERENCE = "STATUS";

	// The playlist will be considered stale and will not be used if it is older
	// than this number of milliseconds
	private static final long DEFAULT_MAX_PLAYLIST_AGE_MILLISECS = 86400000L;
	
	// Set to true when the user cancels; written in onStartCommand() and read
	// by the playlist management thread
	private volatile boolean cancelled;

	// These variables are shared by threads so must be declared volatile.
	// Note that only a single thread will assign values to each
	// member, and each member will only be assigned one reference type, so the
	// assignments in each thread will be atomic
	private volatile PlaylistLoader playlistLoader;
	private volatile PlaylistExpander playlistExpander;
	/**
	 * Starts as UNKNOWN for each new service instance, while the persisted copy read by getStatus
	 * may still hold the value from an earlier run.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

	/**
	 * Static so it outlives a single service instance: the worker thread sets it after a load or
	 * expansion, and callers read it through getCurrentPlaylist.
	 */
	private static Playlist currentPlaylist;

	
	/**
	 * Assigned in onCreate; the not-loaded broadcast and all four broadcast helpers depend on it.
	 */
	private LocalBroadcastManager broadcastManager;
	
	
	public Audioplayer_1594433541_cb1e7c6a84_PlaylistManager()
	{
		// The name labels the IntentService worker thread.
		super( "Audioplayer_1594433541_cb1e7c6a84_PlaylistManager" );
	}
	
	
	/**
	 * Updates the in-memory status first, which broadcastError later copies into its intent, then
	 * persists it so getStatus can report it from outside the service.
	 */
	private void setStatus( PlaylistStatus status )
	{
		this.status = status;

		persistStatus(STATUS_PREFERENCE, status);
	}
	
	
	/**
	 * Reads only the persisted value and never the instance field, so it works without a running
	 * service. With no stored key it returns UNKNOWN. A stored string that matches no
	 * PlaylistStatus constant makes valueOf throw IllegalArgumentException.
	 */
	static PlaylistStatus getStatus( ContextWrapper context )
	{
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		
		SharedPreferences preferences = context.getSharedPreferences( PREFERENCES_NAME, 
				Context.MODE_PRIVATE );
		if (preferences != null && preferences.contains(STATUS_PREFERENCE))
		{
			String statusString = preferences.getString( STATUS_PREFERENCE, PlaylistStatus.UNKNOWN.name() );
			status = PlaylistStatus.valueOf(statusString);
		}
		
		return status;
	}
	
	
	public static String getActionPrefix()
	{
		return ACTION_PREFIX;
	}
	
	
	/**
	 * Sets the maximum age to 0, which loadPlaylist treats as no limit, so a load started from
	 * this intent never ends STALE. The 24-hour default (86400000 ms) applies only when the extra
	 * is absent.
	 */
	static Intent createLoadIntent( Context context, String filename )
	{
		Intent actionIntent = new Intent( ACTION_LOAD, null, context, 
				Audioplayer_1594433541_cb1e7c6a84_PlaylistManager.class );

		actionIntent.putExtra( EXTRA_FILENAME, filename );
		actionIntent.putExtra( EXTRA_MAX_AGE_MILLISECS, 0L );

		return actionIntent;
	}

	
	/**
	 * Replace the current playlist with a new playlist.
	 */
	static void setCurrentPlaylist( Playlist playlist )
	{
		currentPlaylist = playlist;
	}
	
	
	/**
	 * Get the playlist that was last loaded or expanded, or null if there
	 * is no current playlist.
	 * @return The current playlist, or null.
	 */
	static Playlist getCurrentPlaylist()
	{
		return currentPlaylist;
	}
	
	
	static boolean isExpanding( ContextWrapper context )
	{
		PlaylistStatus status = getStatus(context);
		return status == PlaylistStatus.EXPANDING;
	}

	
	/**
	 * Test whether the playlist manager is in the process of loading or 
	 * expanding a playlist
	 * @return True if the playlist is loading or expanding
	 */
	static boolean isLoadingOrExpanding( ContextWrapper context )
	{
		boolean loadingOrExpanding = false;
		
		PlaylistStatus status = getStatus(context);
		if (status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING)
		{
			loadingOrExpanding = true;
		}
		
		return loadingOrExpanding;
	}
	
	
	/**
	 * Test whether the playlist manager is in the process of saving or expanding
	 * a playlist
	 * @return True if the playlist is saving or expanding
	 */
	static boolean isSavingOrExpanding( ContextWrapper context )
	{
		boolean savingOrExpanding = false;
		
		PlaylistStatus status = getStatus(context);
		if (status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING)
		{
			savingOrExpanding = true;
		}
		
		return savingOrExpanding;
	}


	@Override
	public void onCreate()
	{
		super.onCreate();
		
		// onCreate runs before onStartCommand, so the manager exists before any intent is handled
		// or cancelled.
		broadcastManager = LocalBroadcastManager.getInstance( this );
	}
	
	
	@Override
	public int onStartCommand( Intent intent, int flags, int startId )
	{
		// Runs on the main thread before the intent is queued. IntentService handles queued
		// intents one after another, so handling CANCEL here lets it reach a load or expansion
		// still running on the worker thread instead of waiting behind it.
		if (intent != null)
		{
			String action = intent.getAction();
			if (ACTION_CANCEL.equals( action ))
			{
				// Marks the service and both workers as cancelled; onHandleIntent and loadPlaylist
				// test these flags after the work returns.
				cancelled = true;
				if (playlistLoader != null)
				{
					playlistLoader.state = PlaylistLoader.State.CANCELLED;
				}
				if (playlistExpander != null)
				{
					playlistExpander.cancel();
				}
				// Stopping the service leads to onDestroy, which also cancels an expander that is
				// still pending or running.
				stopSelf();
			}
		}
		
		// The CANCEL intent is still passed on and queued, but onHandleIntent does nothing with
		// it.
		return super.onStartCommand( intent, flags, startId );
	}
	
	
	@Override
	protected void onHandleIntent( Intent intent )
	{
		if (intent != null)
		{
			final String action = intent.getAction();
			if (ACTION_LOAD.equals( action ))
			{
				// LOADING is persisted before reading starts, so isLoadingOrExpanding reports true
				// during the load.
				setStatus(PlaylistStatus.LOADING);
				
				final String filename = intent.getStringExtra( EXTRA_FILENAME );
		
				final long maxPlaylistAgeMillisecs = intent.getLongExtra( 
						EXTRA_MAX_AGE_MILLISECS, 
						DEFAULT_MAX_PLAYLIST_AGE_MILLISECS );
		
				// An absent or empty filename skips loading and reports ERROR_LOADING with that
				// filename, which may be null.
				if (filename != null && !"".equals(filename))
				{
					final Playlist playlist = loadPlaylist( filename, maxPlaylistAgeMillisecs );
					
					// The activity is only notified if neither the loading nor
					// the expansion has been cancelled
					if (!cancelled && (playlistLoader == null || !playlistLoader.isCancelled())
							&& (playlistExpander == null || !playlistExpander.isCancelled()))
					{
						// A null result here means loadPlaylist set STALE, NOT_FOUND or
						// ERROR_LOADING, and that status name goes out with the not-loaded
						// broadcast. For example, a file saved 25 hours ago, loaded under the
						// default limit, gives STALE.
						if (playlist != null)
						{
							notifyPlaylistLoaded(playlist, filename);
						}
						else
						{
							Intent playlistNotLoadedIntent = new Intent();
							playlistNotLoadedIntent.setAction(PLAYLIST_NOT_LOADED_BROADCAST);
							playlistNotLoadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
							playlistNotLoadedIntent.putExtra( EXTRA_STATUS, status.name() );
							playlistNotLoadedIntent.putExtra( EXTRA_FILENAME, filename );
							broadcastManager.sendBroadcast(playlistNotLoadedIntent);
						}
					}
					else
					{
						// A cancelled load leaves the status at LOADING inside loadPlaylist, so it
						// is replaced here before the error broadcast reads it.
						setStatus( PlaylistStatus.CANCELLED_LOADING );
						
						broadcastError( filename, null );
					}
				}
				else
				{
					setStatus(PlaylistStatus.ERROR_LOADING);
					
					broadcastError( filename, null );
				}
			}
			else if (ACTION_EXPAND.equals( action ))
			{
				// EXPANDING is set before checking for a playlist, so even the null case below
				// briefly reports expanding.
				setStatus(PlaylistStatus.EXPANDING);

				final Playlist playlist = getCurrentPlaylist();
				// Expansion works on the static current playlist, so a load or setCurrentPlaylist
				// must have run first.
				if (playlist == null)
				{
					setStatus( PlaylistStatus.ERROR_EXPANDING );
					
					broadcastError( null, null );
					return;
				}
				
				String playlistId = null;
				if (playlist != null)
				{
					playlistId = playlist.id;
				}
				
				// The four ids default to 0 when missing. Resources.getStringArray throws
				// Resources.NotFoundException for an id that names no resource, so each id must be
				// supplied.
				final int filesResId = intent.getIntExtra( 
						EXTRA_FILES_RES_ID, 0 );
				final int titlesResId = intent.getIntExtra( 
						EXTRA_TITLES_RES_ID, 0 );
				final int descriptionsResId = intent.getIntExtra( 
						EXTRA_DESCRIPTIONS_RES_ID, 0 );
				final int trackTypesResId = intent.getIntExtra( 
						EXTRA_TRACK_TYPES_RES_ID, 0 );
				final String filename = intent.getStringExtra( EXTRA_FILENAME );
				// Saving needs both the flag and a filename other than the empty string. A null
				// filename still passes this test, and savePlaylist then reports ERROR_SAVING.
				final boolean saveAfterExpanding = 
						intent.getBooleanExtra( EXTRA_SAVE_AFTER_EXPANDING, false ) 
						&& !"".equals(filename);

				final Resources resources;

				final Playlist expandedPlaylist;

				// A cancel that arrived before this intent was taken off the queue stops the
				// expansion here.
				if (cancelled)
				{
					setStatus( PlaylistStatus.CANCELLED_EXPANDING );
					
					broadcastError( null, playlistId ); 
					expandedPlaylist = null;
					return;
				}
				else if (playlist != null 
						&& (resources = getResources()) != null)
				{
					// The expander is kept in a field so onStartCommand and onDestroy can cancel
					// it while build() runs.
					playlistExpander = new PlaylistExpander( playlist.id, 
							playlist.name );
					if (playlistExpander != null)
					{
						String[] tracks = resources.getStringArray( filesResId );
						String[] trackTitles = resources.getStringArray( titlesResId );
						String[] trackDescriptions = resources.getStringArray( descriptionsResId );
						String[] trackTypes = resources.getStringArray( trackTypesResId );
						
						// Copy the playback properties of the current playlist
						playlistExpander.basePath = playlist.basePath;
						// The playback fields of the source playlist are copied so the expanded
						// playlist keeps its base path and its format and description resources.
						playlistExpander.rFormatResId = playlist.rFormatResId;
						playlistExpander.formatResId = playlist.formatResId;
						playlistExpander.descriptionResId = playlist.descriptionResId;
						
						expandedPlaylist = playlistExpander.setTracks( tracks, trackTitles, trackDescriptions, trackTypes )
								.build();
					}
					else
					{
						expandedPlaylist = null;
					}
				}
				else
				{
					expandedPlaylist = null;
				}

				// The expansion may have been cancelled while it was running
				if (playlistExpander != null && playlistExpander.isCancelled())
				{
					// Cancellation is checked before the result, so a cancel during build() wins
					// even if a playlist was produced.
					setStatus( PlaylistStatus.CANCELLED_EXPANDING );
					
					broadcastError( null, playlistId ); 
				}
				else if (expandedPlaylist != null)
				{
					// AudioService is told first, then the broadcast helper makes the expanded
					// playlist current, and only then is it optionally saved, which moves the
					// status on to SAVING and then SAVED or ERROR_SAVING.
					setStatus( PlaylistStatus.EXPANDED );

					AudioService.onPlaylistExpanded(expandedPlaylist);
					
					notifyPlaylistExpanded(expandedPlaylist);
					
					if (saveAfterExpanding)
					{
						savePlaylist(expandedPlaylist, filename);
					}
				}
				else
				{
					setStatus( PlaylistStatus.ERROR_EXPANDING );
					
					broadcastError( null, playlistId ); 
				}
			}
			else if (ACTION_SAVE.equals( action ))
			{
				// Saves whatever playlist is current; a null playlist or a missing filename ends
				// in ERROR_SAVING.
				setStatus( PlaylistStatus.SAVING );

				Playlist playlist = getCurrentPlaylist();
				String filename = intent.getStringExtra( EXTRA_FILENAME );
				savePlaylist(playlist, filename);
			}
			else if (ACTION_CANCEL.equals( action ))
			{
				// Cancelling is handled in onStartCommand()
			}
		}
	}

	
	/**
	 * Loads a playlist from a file. The playlist is not used if it is older
	 * than the given maximum age, unless that age is 0 or less.
	 * @return The loaded playlist, or null
	 */
	private Playlist loadPlaylist( String filename, long maxPlaylistAgeMillisecs )
	{
		Playlist playlist = null;

		// Stored in the field rather than a local so onStartCommand and onDestroy can cancel the
		// read.
		playlistLoader = new PlaylistLoader();
		if (playlistLoader != null)
		{
			PlaylistStatus playlistStatus;
			try
			{
				// The clock is read before the file, so age is measured from when the load began.
				final long currentTimeMillis = System.currentTimeMillis();

				// Read the playlist from disk
				playlistLoader.load( this, filename );
				
				// On cancel or failure, null is returned; only a failure changes the status.
				if (!playlistLoader.isCancelled() && !playlistLoader.hasFailed())
				{
					final long savedTimeMillis = playlistLoader.timestamp;
					final long ageMillisecs = currentTimeMillis - savedTimeMillis;

					// Worked example: a save time of 1,000 ms and a current time of 86,401,001 ms
					// give an age of 86,400,000 ms, which is within the default limit. One
					// millisecond later the age exceeds it and the result is STALE. A timestamp
					// later than now gives a negative age, which is also STALE.
					if (maxPlaylistAgeMillisecs > 0 && (ageMillisecs < 0
							|| ageMillisecs > maxPlaylistAgeMillisecs))
					{
						setStatus( PlaylistStatus.STALE );
						return playlist;
					}
							
					// The status becomes FRESH only after the playlist is built. AudioService is
					// told here, but the playlist becomes current only when onHandleIntent
					// broadcasts it.
					playlist = playlistLoader.buildPlaylist( this );
					setStatus( PlaylistStatus.FRESH );
					AudioService.onPlaylistLoaded( playlist );
				}
				else if (playlistLoader.hasFailed())
				{
					setStatus(PlaylistStatus.ERROR_LOADING);
				}
				return playlist;
			}
			catch( FileNotFoundException fileNotFoundException )
			{
				// A missing file gets its own status so receivers can tell it apart from a read
				// error.
				playlistStatus = PlaylistStatus.NOT_FOUND;
			}
			catch( IOException ioe )
			{
				ioe.printStackTrace();
				playlistStatus = PlaylistStatus.ERROR_LOADING;
			}
			
			// Reached only after an exception, since every other path returns inside the try.
			setStatus( playlistStatus );
		}
		
		return playlist;
	}

	
	/**
	 * Replaces the playlistLoader field with a loader built from the playlist, discarding any
	 * loader left from a load. Success sets SAVED and broadcasts the filename. Any failed
	 * precondition or IOException falls through to the single error path below.
	 */
	private void savePlaylist( Playlist playlist, String filename )
	{
		boolean saved = false;
		
		if (playlist != null && filename != null && !"".equals(filename))
		{
			setStatus( PlaylistStatus.SAVING );
			
			playlistLoader = new PlaylistLoader(playlist);
			if (playlistLoader != null)
			{
				try
				{
					playlistLoader.save( this, filename );
					saved = true;
					
					setStatus(PlaylistStatus.SAVED);
					
					broadcastPlaylistSaved(filename);
				}
				catch (IOException ioe)
				{
					ioe.printStackTrace();
				}
			}
		}
		
		if (!saved)
		{
			setStatus(PlaylistStatus.ERROR_SAVING);

			broadcastError( filename, null );
		}
	}


	/**
	 * Broadcast that the playlist has loaded, with the playlist ID, and make
	 * it the current playlist
	 */
	private void notifyPlaylistLoaded( Playlist playlist, String filename )
	{
		if (playlist != null)
		{
			Intent playlistLoadedIntent = new Intent();
			playlistLoadedIntent.setAction( PLAYLIST_LOADED_BROADCAST );
			playlistLoadedIntent.addCategory( Intent.CATEGORY_DEFAULT );
			
			// The playlist becomes current before the broadcast is sent, so a receiver calling
			// getCurrentPlaylist sees it.
			setCurrentPlaylist(playlist);
			
			playlistLoadedIntent.putExtra( EXTRA_FILENAME, filename );
			playlistLoadedIntent.putExtra( EXTRA_PLAYLIST_ID, playlist.id );
			
			broadcastManager.sendBroadcast(playlistLoadedIntent);
		}
	}
	
	
	private void notifyPlaylistExpanded( Playlist expandedPlaylist )
	{
		if (expandedPlaylist != null)
		{
			Intent playlistExpandedIntent = new Intent();
			playlistExpandedIntent.setAction( PLAYLIST_EXPANDED_BROADCAST );
			playlistExpandedIntent.addCategory( Intent.CATEGORY_DEFAULT );

			setCurrentPlaylist(expandedPlaylist);
			
			playlistExpandedIntent.putExtra( EXTRA_PLAYLIST_ID, expandedPlaylist.id );

			broadcastManager.sendBroadcast(playlistExpandedIntent);
		}
	}
	
	
	private void broadcastPlaylistSaved( String filename )
	{
		Intent successIntent = new Intent();
		successIntent.setAction( PLAYLIST_SAVED_BROADCAST );
		successIntent.addCategory( Intent.CATEGORY_DEFAULT );
		successIntent.putExtra( EXTRA_FILENAME, filename );
		broadcastManager.sendBroadcast(successIntent);
	}
	
	
	/**
	 * Carries the current status name as the cause of the error, so callers must set the status
	 * first. The filename and playlist id are added only when they are not null.
	 */
	private void broadcastError( String filename, String playlistId )
	{
		Intent errorIntent = new Intent();
		errorIntent.setAction( ERROR_BROADCAST );
		errorIntent.addCategory( Intent.CATEGORY_DEFAULT );
		errorIntent.putExtra( EXTRA_STATUS, status.name() );
		
		if (filename != null)
		{
			errorIntent.putExtra( EXTRA_FILENAME, filename );
		}

		if (playlistId != null)
		{
			errorIntent.putExtra( EXTRA_PLAYLIST_ID, playlistId );
		}

		broadcastManager.sendBroadcast(errorIntent);
	}

	
	/**
	 * commit() writes synchronously on the calling thread, so the new status is stored before the
	 * next step or broadcast.
	 */
	private void persistStatus( String key, PlaylistStatus status )
	{
		SharedPreferences preferences = getSharedPreferences( 
				PREFERENCES_NAME, Context.MODE_PRIVATE );
		if (preferences != null)
		{
			SharedPreferences.Editor editor = preferences.edit();
			if (editor != null)
			{
				editor.putString( key, status.name() );
				editor.commit();
			}
		}
	}
	
	 
	/**
	 * IntentService also stops itself once its queue is empty, so this runs after normal
	 * completion as well as after a cancel. The state checks leave finished workers alone.
	 */
	@Override
	public void onDestroy()
	{
		// Stop any pending or running load (unless saving) and expansion
		if (status != PlaylistStatus.SAVING)
		{
			if (playlistLoader != null && (playlistLoader.isReading()
					|| playlistLoader.isWriting()))
			{
				playlistLoader.state = PlaylistLoader.State.CANCELLED;
			}
		}

		if (playlistExpander != null
				&& (playlistExpander.isPending() || playlistExpander.isRunning()))
		{
			playlistExpander.cancel();
		}
		
		super.onDestroy();
	}
	
		
}
