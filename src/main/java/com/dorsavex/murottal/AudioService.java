/*
 * A started service that owns one MediaPlayer and mirrors its state in static fields that screens
 * read through getNowPlaying and isPlaying. Every change goes through setState, which updates
 * those fields and sends BROADCAST_STATE so Audioplayer refreshes its controls. PLAY looks up the
 * file in AudioCacheService by cache name and key. PAUSE, RESUME and STOP act on the current
 * player, and a request that doesn't fit the current state is ignored.
 */
package com.dorsavex.murottal;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;

import java.io.File;
import java.io.IOException;

/**
 * Plays a track's downloaded file. PLAY names the screen's cache file and the track's key, so
 * the autoplay intent that a download ends with finds the file where the download put it.
 */
public class AudioService extends Service {
    static final String ACTION_PLAY = "com.example.murottal.AudioService.action.PLAY";
    static final String ACTION_PAUSE = "com.example.murottal.AudioService.action.PAUSE";
    static final String ACTION_RESUME = "com.example.murottal.AudioService.action.RESUME";
    static final String ACTION_STOP = "com.example.murottal.AudioService.action.STOP";
    static final String BROADCAST_STATE = "com.example.murottal.AudioService.broadcast.STATE";
    private static final String EXTRA_CACHE_FILENAME = "com.example.murottal.extra.AUDIO_CACHE_FILENAME";
    private static final String EXTRA_KEY = "com.example.murottal.extra.KEY";
    private static final String EXTRA_TITLE = "com.example.murottal.extra.TITLE";

    /** The playlist that the last load or expansion made current. */
    private static volatile Playlist playlist;
    /**
     * Null means nothing is loaded; a title with playing false means paused or finished.
     */
    private static volatile String nowPlaying;
    private static volatile boolean playing;
    private MediaPlayer player;

    static void onPlaylistLoaded(Playlist loaded) {
        playlist = loaded;
    }

    static void onPlaylistExpanded(Playlist expanded) {
        playlist = expanded;
    }

    static String getNowPlaying() {
        return nowPlaying;
    }

    static boolean isPlaying() {
        return playing;
    }

    static Intent createPlayIntent(Context context, String cacheFilename, String key, String title) {
        Intent intent = new Intent(ACTION_PLAY, null, context, AudioService.class);
        intent.putExtra(EXTRA_CACHE_FILENAME, cacheFilename);
        intent.putExtra(EXTRA_KEY, key);
        intent.putExtra(EXTRA_TITLE, title);
        return intent;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent matches no action and falls through to the return.
        String action = intent != null ? intent.getAction() : null;
        if (ACTION_PLAY.equals(action)) {
            AudioCacheMap cache = AudioCacheService.getCache(intent.getStringExtra(EXTRA_CACHE_FILENAME));
            String key = intent.getStringExtra(EXTRA_KEY);
            // A track that isn't downloaded, or whose file is gone, is skipped without notice, and
            // the current playback goes on.
            if (cache != null && cache.isCached(key) && new File(cache.getFilePath(key)).exists()) {
                play(cache.getFilePath(key), intent.getStringExtra(EXTRA_TITLE));
            }
        } else if (ACTION_PAUSE.equals(action) && player != null && playing) {
            player.pause();
            setState(nowPlaying, false);
        } else if (ACTION_RESUME.equals(action) && player != null && nowPlaying != null && !playing) {
            player.start();
            setState(nowPlaying, true);
        } else if (ACTION_STOP.equals(action)) {
            release();
            stopSelf();
        }
        // Not sticky: after the process is killed the service isn't recreated, so playback doesn't
        // resume by itself.
        return START_NOT_STICKY;
    }

    private void play(String path, String title) {
        // Releasing first also calls setState(null, false), so screens briefly see nothing playing
        // before the new title arrives.
        release();
        player = new MediaPlayer();
        // On completion the title stays and playing turns false, so screens show the track as
        // paused and RESUME can start it again.
        player.setOnCompletionListener(mp -> setState(nowPlaying, false));
        try {
            player.setDataSource(path);
            // prepare runs synchronously on the thread that called onStartCommand. Any failure
            // releases the player and leaves the state empty.
            player.prepare();
            player.start();
            setState(title, true);
        } catch (IOException | RuntimeException e) {
            release();
        }
    }

    private void release() {
        if (player != null) {
            player.release();
            player = null;
        }
        setState(null, false);
    }

    private void setState(String title, boolean isPlaying) {
        nowPlaying = title;
        playing = isPlaying;
        LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent(BROADCAST_STATE));
    }

    @Override
    public void onDestroy() {
        release();
        super.onDestroy();
    }
}
