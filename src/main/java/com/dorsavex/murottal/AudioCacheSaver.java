/*
 * Saves an in-memory audio cache map to a file on a background worker and reports the result as a
 * local broadcast. Each start intent names a file in an extra. The worker looks up the matching
 * AudioCacheMap held by AudioCacheService, saves it with a cancellation token, and broadcasts
 * SAVED, CANCELLED or ERROR with the caller's extras attached. On Android O and later each
 * non-null start raises a low-importance foreground notification, which the worker removes after
 * handling the intent. A CANCEL action, or destruction of the service, cancels the token kept in a
 * shared volatile field.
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

import java.io.IOException;

public class AudioCacheSaver extends IntentService {
	/**
	 * Same channel id string as AudioCacheUpdater, so both services post into one channel.
	 */
	private static String notificationChannelId = "audio_cache";
	/**
	 * One notification id for every start, so repeated startForeground calls replace the same
	 * notification rather than adding new ones.
	 */
	private static int notificationId = R.id.audio_cache_save_notification;
	private LocalBroadcastManager broadcastManager;
	/**
	 * Records that startForeground was called and not yet undone; it is set on the main thread and
	 * cleared by the worker or by the cancel path.
	 */
	private boolean isForeground;
	/**
	 * Volatile because the worker thread writes it while onStartCommand and onDestroy read it on
	 * the main thread.
	 */
	private volatile SaveTask saveTask;
	
	public AudioCacheSaver() {
		super("AudioCacheSaver");
	}
	
    @Override
	public void onCreate() {
		super.onCreate();
		broadcastManager = LocalBroadcastManager.getInstance(this);
		
		NotificationManager notificationManager = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
		// Notification channels exist only from API 26 (O); on older versions onStartCommand posts
		// no notification at all.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			NotificationChannel channel = new NotificationChannel(notificationChannelId, getString(R.string.audio_manager_notification_channel),
				NotificationManager.IMPORTANCE_LOW);
			// Hidden on the lock screen, with no badge, light or vibration: a quiet status notice
			// while the file is written.
			channel.setLockscreenVisibility(Notification.VISIBILITY_SECRET);
			channel.setShowBadge(false);
			channel.enableLights(false);
			channel.enableVibration(false);
			notificationManager.createNotificationChannel(channel);
		}
	}
	
	@Override
	public void onDestroy() {
		// Marks the token the worker holds, so if save returns after this point the worker reports
		// CANCELLED rather than SAVED.
		if (saveTask != null) {
			saveTask.cancel();
			saveTask = null;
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
				// Called for every non-null start, CANCEL included, before the action is checked.
				startForeground(notificationId, notification);
			}
			
			// Cancel the service if cancellation was requested
			String action = intent.getAction();
			if (action != null && action.equals("com.example.murottal.AudioCacheSaver.action.CANCEL")) {
				if (saveTask != null) saveTask.cancel(); // stop any ongoing tasks, the task will complete with the cancellation status
				
				stopForeground(true);
				isForeground = false;
				
				stopSelf();
			}
		}

		// The superclass queues the intent for onHandleIntent on the worker thread.
		return super.onStartCommand(intent, flags, startId);
	}
	
	@Override
	protected void onHandleIntent(Intent intent) {
		Intent broadcastIntent;
		String filename = intent.getStringExtra("com.example.murottal.extra.FILENAME");
		AudioCacheMap currentCache = AudioCacheService.getCache(filename);
		
		// ERROR is sent without touching any file when there is no filename, the filename is
		// empty, or no cache map is registered under it.
		if (currentCache == null || filename == null || !(filename.length() > 0)) {
			broadcastIntent = new Intent();
			broadcastIntent.setAction("com.example.murottal.AudioCacheSaver.broadcast.ERROR");
			broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
			// Copying the request's extras lets receivers match the outcome to the file they asked
			// for.
			if (intent != null) broadcastIntent.putExtras(intent.getExtras());
			broadcastManager.sendBroadcast(broadcastIntent);
		}
		else {
			// A new token per intent, kept in a field so onStartCommand and onDestroy can cancel
			// it from another thread. The worker keeps its own reference, since onDestroy clears
			// the field.
			SaveTask task = new CancellationToken();
			saveTask = task;

			try {
				currentCache.save(this, filename, task);                        

				// The token is read after save returns, so a cancel that lands during the save
				// turns the outcome into CANCELLED.
				if (task.isCancelled()) {
					broadcastIntent = new Intent();
					broadcastIntent.setAction("com.example.murottal.AudioCacheSaver.broadcast.CANCELLED");
					broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
					if (intent != null) broadcastIntent.putExtras(intent.getExtras());
					broadcastManager.sendBroadcast(broadcastIntent);
				}
				else {
					broadcastIntent = new Intent();
					broadcastIntent.setAction("com.example.murottal.AudioCacheSaver.broadcast.SAVED");
					broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
					if (intent != null) broadcastIntent.putExtras(intent.getExtras());
					broadcastManager.sendBroadcast(broadcastIntent);
				}
			} 
			catch (IOException e) {
				e.printStackTrace();
				
				broadcastIntent = new Intent();
				broadcastIntent.setAction("com.example.murottal.AudioCacheSaver.broadcast.ERROR");
				broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
				if (intent != null) broadcastIntent.putExtras(intent.getExtras());
				broadcastManager.sendBroadcast(broadcastIntent);
			}
		}
		
		// Runs after every outcome, so the notification is removed once this intent's result has
		// been broadcast.
		if (isForeground) {
			stopForeground(true);
			isForeground = false;
		}
	}
}
