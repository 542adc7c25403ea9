/*
 * Checks what tapping a track does: start a download, or play directly when the track is cached,
 * and then pause and resume from the play_pause button. The constructor saves a one-track playlist
 * served by a local AudioServer and opens the screen on it. Robolectric's ShadowMediaPlayer stands
 * in for real playback, and AudioService.isPlaying is what tests wait on.
 */
package com.dorsavex.murottal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class PlaybackTest {
    private final App app = new App();
    private final AudioServer server;
    private final Audioplayer screen;

    public PlaybackTest() throws Exception {
        server = new AudioServer();
        // Saved before the screen starts, so the screen loads this one-track playlist.
        Playlist playlist = new Playlist("Audioplayer", "Murottal 1");
        playlist.tracks.add(new AudioItem("Al-Fatihah", "Surah 1", server.url("001.mp3"), "audio/mpeg"));
        new Playlist.PlaylistLoader(playlist).save(app.app, "Audioplayer.playlist");
        screen = Robolectric.setupActivity(Audioplayer.class);
        app.runUntil(() -> !App.rows(screen).isEmpty() && screen.cache != null);
    }

    @After
    public void stopServer() {
        server.close();
    }

    private String nowPlaying() {
        return ((TextView) screen.findViewById(R.id.now_playing)).getText().toString();
    }

    private void tap() {
        ((RecyclerView) screen.findViewById(R.id.tracks)).getChildAt(0).performClick();
    }

    @Test
    public void tapOnATrackNotDownloadedPlaysItOnceDownloaded() {
        // Every data source gets a 60000 ms duration and no preparation delay, so the shadow
        // player can prepare whatever source it is given.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
        tap();
        // A track that is not cached first starts FileDownloader, and playing begins only after
        // the file is in the cache.
        Intent first = shadowOf(app.app).peekNextStartedService();
        assertEquals(FileDownloader.class.getName(), first.getComponent().getClassName());
        app.runUntil(AudioService::isPlaying);
        assertTrue(screen.cache.isCached(server.url("001.mp3")));
        assertEquals("Playing: Al-Fatihah", nowPlaying());
    }

    @Test
    public void tapOnADownloadedTrackPlaysAtOnceAndPausesAndResumes() {
        String key = server.url("001.mp3");
        screen.cache.queueDownload(key);
        // Also waits for the start queue to empty, so the next started service seen is the one the
        // tap starts.
        app.runUntil(() -> screen.cache.isCached(key) && shadowOf(app.app).peekNextStartedService() == null);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(screen.cache.getFilePath(key)),
                new ShadowMediaPlayer.MediaInfo(60000, 0));
        tap();
        // A cached track starts ACTION_PLAY directly, without a download.
        assertEquals(AudioService.ACTION_PLAY, shadowOf(app.app).peekNextStartedService().getAction());
        app.runUntil(AudioService::isPlaying);
        assertEquals("Playing: Al-Fatihah", nowPlaying());

        // The play_pause button toggles playback: pausing shows "Paused: Al-Fatihah", and resuming
        // returns the label to Pause.
        screen.findViewById(R.id.play_pause).performClick();
        app.runUntil(() -> !AudioService.isPlaying());
        assertEquals("Paused: Al-Fatihah", nowPlaying());
        screen.findViewById(R.id.play_pause).performClick();
        app.runUntil(AudioService::isPlaying);
        assertEquals("Pause", ((TextView) screen.findViewById(R.id.play_pause)).getText().toString());
        assertFalse(nowPlaying().isEmpty());
    }
}
