/*
 * Marks one item of an on-disk audio cache map as downloaded and writes the map back, working on a
 * background worker and reporting the result as a local broadcast. A SET_DOWNLOADED intent carries
 * the map's filename, the item key and its file path. The worker loads a fresh AudioCacheMap from
 * that file, sets the item's path, downloaded flag and DOWNLOADED status, then saves the map. Load
 * and save each get their own cancellation token, published in a volatile field so a CANCEL start
 * or onDestroy can cancel it from the main thread. Each outcome is broadcast as SAVED, CANCELLED
 * or ERROR with the request's extras.
 */
package com.dorsavex.murottal;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;

import java.io.FileNotFoundException;
import java.io.IOException;

public class AudioCacheUpdater extends IntentService {
	private static String notificationChannelId = "audio_cache";
	private static int notificationId = R.id.audio_cache_save_notification;
	private LocalBroadcastManager broadcastManager;
	/**
	 * Records that startForeground was called and not yet undone, so onDestroy and the worker know
	 * whether to remove the notification.
	 */
	private boolean isForeground;
	/**
	 * Holds the token of whichever step, load or save, is running; it is set to null after a load
	 * that finishes without being cancelled.
	 */
	private volatile SaveTask updateTask;
	
	/**
	 * Copies the request's extras so receivers can tell which update was cancelled.
	 */
	private void sendCancelledBroadcast(Intent intent) {
		Intent broadcastIntent = new Intent();
		broadcastIntent.setAction("com.example.murottal.AudioCacheUpdater.broadcast.CANCELLED");
		broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
		if (intent != null) broadcastIntent.putExtras(intent.getExtras());
		broadcastManager.sendBroadcast(broadcastIntent);
	}
	
	/**
	 * Used for every missing extra and for every I/O failure alike, so the action alone does not
	 * tell receivers the cause.
	 */
	private void sendErrorBroadcast(Intent intent) {
		Intent broadcastIntent = new Intent();
		broadcastIntent.setAction("com.example.murottal.AudioCacheUpdater.broadcast.ERROR");
		broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
		if (intent != null) broadcastIntent.putExtras(intent.getExtras());
		broadcastManager.sendBroadcast(broadcastIntent);
	}
	
	public AudioCacheUpdater() {
		super("AudioCacheUpdater");
	}
	
    @Override
	public void onCreate() {
		super.onCreate();
		
		broadcastManager = LocalBroadcastManager.getInstance(this);
		
		NotificationManager notificationManager = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			NotificationChannel channel = new NotificationChannel(notificationChannelId, getString(R.string.audio_manager_notification_channel),
				NotificationManager.IMPORTANCE_LOW);
			channel.setLockscreenVisibility(Notification.VISIBILITY_SECRET);
			channel.setShowBadge(false);
			channel.enableLights(false);
			channel.enableVibration(false);
			notificationManager.createNotificationChannel(channel);
		}
	}
	
	@Override
	public void onDestroy() {
		if (updateTask != null) {
			// Marks the token the worker holds, so a load or save that returns afterwards is
			// reported as CANCELLED.
			updateTask.cancel();
			updateTask = null;
		}
		
		if (isForeground) {
			stopForeground(true);
			isForeground = false;
		}
		
		super.onDestroy();
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
				Notification notification = new NotificationCompat.Builder(getApplicationContext(), notificationChannelId)
					.setContentTitle(getString(R.string.audio_notification_saving))
					.setContentText("")
					.setCategory(NotificationCompat.CATEGORY_SERVICE)
					.setSmallIcon(R.drawable.ic_save_white_24dp)
					.setShowWhen(false)
					.build();
				
				isForeground = true;
				// Posted for every non-null start, CANCEL included, before the action is checked.
				startForeground(notificationId, notification);
			}
			
			// Cancel the service if cancellation was requested
			String action = intent.getAction();
			if (action != null && action.equals("com.example.murottal.AudioCacheUpdater.action.CANCEL")) {
				if (updateTask != null) updateTask.cancel(); // stop any ongoing tasks, the task will complete with the cancellation status
				
				stopForeground(true);
				isForeground = false;
				
				stopSelf();
			}
		}

		// The superclass still queues the intent, so CANCEL also reaches onHandleIntent, where its
		// branch is empty.
		return super.onStartCommand(intent, flags, startId);
	}
	
	@Override
	protected void onHandleIntent(Intent intent) {
		// The label lets a cancelled or failed load skip the update and save and go straight to
		// the foreground cleanup at the end.
		handleIntent:
		if (intent != null) {
            final String action = intent.getAction();
            if ("com.example.murottal.AudioCacheUpdater.action.SET_DOWNLOADED".equals(action)) {
    			String filename = intent.getStringExtra("com.example.murottal.extra.AUDIO_CACHE_FILENAME");
				// Filename, key and path must each be non-null and non-empty; the first one that
				// is missing ends the request with ERROR.
				if (filename == null || !(filename.length() > 0)) {
					sendErrorBroadcast(intent);
				}
				else {
					final String cacheKey = intent.getStringExtra("com.example.murottal.extra.KEY");
					if (cacheKey == null || !(cacheKey.length() > 0)) {
						sendErrorBroadcast(intent);
					}
					else {
						final String cachePath = intent.getStringExtra("com.example.murottal.extra.PATH");
						if (cachePath == null || !(cachePath.length() > 0)) {
							sendErrorBroadcast(intent);
						}
						else {
							// A fresh map rather than AudioCacheService's in-memory one, so the
							// update starts from what is stored in the file.
							AudioCacheMap audioCache = new AudioCacheMap();

							// The worker keeps its own reference, since onDestroy clears the
							// field on the main thread.
							SaveTask task = new CancellationToken();
							updateTask = task;
							try {
								audioCache.load(this, filename, task);
								// A cancelled load is followed by neither the update nor the save,
								// so the file keeps its previous contents.
								if (task.isCancelled()) {
									sendCancelledBroadcast(intent);
									updateTask = null;										
									break handleIntent;
								}
								updateTask = null;
							} catch (FileNotFoundException e) {
								// Ignore file not found
							} catch (IOException e) {
								e.printStackTrace();
								sendErrorBroadcast(intent);
								updateTask = null;
								break handleIntent;
							}
							
							// Path, downloaded flag and status are set through three separate
							// calls, all keyed by cacheKey.
							audioCache.setFilePath(cacheKey, cachePath);
							audioCache.setItemDownloaded(cacheKey, true);
							audioCache.setItemStatus(cacheKey, CacheItem.Status.DOWNLOADED);

							if (filename == null || !(filename.length() > 0)) {
								sendErrorBroadcast(intent);
							}
							else {
								// A second token, so a cancel that hit the finished load cannot
								// carry over into the save.
								task = new CancellationToken();
								updateTask = task;
								try {
									audioCache.save(this, filename, task);                        

									// Read after save returns, so a cancel that arrives during the
									// save yields CANCELLED instead of SAVED.
									if (task.isCancelled()) {
										sendCancelledBroadcast(intent);
									}
									else {
										updateTask = null;

										Intent broadcastIntent = new Intent();
										broadcastIntent.setAction("com.example.murottal.AudioCacheUpdater.broadcast.SAVED");
										broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
										if (intent != null) broadcastIntent.putExtras(intent.getExtras());
										broadcastManager.sendBroadcast(broadcastIntent);
									}
								} 
								catch (IOException e) {
									// A write that fails with an I/O error is reported as ERROR.
									e.printStackTrace();
									sendErrorBroadcast(intent);
								}
							}					
						}							
					}						
				}
            }
            else if ("com.example.murottal.AudioCacheUpdater.action.CANCEL".equals(action)) {
				// Cancellation is handled in onStartCommand
            }
		}
		
		// Reached on every path, including both labelled breaks, so the notification is removed
		// once this intent is done.
		if (isForeground) {
			stopForeground(true);
			isForeground = false;
		}
	}
}
