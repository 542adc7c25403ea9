/*
 * Opens screen 0 from the launcher twice. The first start shows four tracks, shares its playlist
 * with AudioService and saves it, and the later start loads that saved file.
 */
package com.dorsavex.murottal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class LauncherTest {
    private final App app = new App();

    private Audioplayer open(int position) throws Exception {
        return app.open(Robolectric.setupActivity(MainActivity.class), position);
    }

    @Test
    public void screenOneShowsItsTracksOnFirstAndLaterStarts() throws Exception {
        Audioplayer first = open(0);
        app.runUntil(() -> !App.rows(first).isEmpty());
        assertEquals(4, first.tracks.size());
        // AudioService's static playlist must be the same object that the screen shows.
        assertSame(first.getCurrentPlaylist(), ReflectionHelpers.getStaticField(AudioService.class, "playlist"));
        assertEquals("Al-Fatihah | Surah 1, 7 verses | ", App.rows(first).get(0));
        // The status reaches SAVED once the playlist file has been written.
        app.runUntil(() -> app.app.getFileStreamPath("Audioplayer.playlist").exists()
                && Audioplayer_1594343632_78d05a29a1_PlaylistManager.readStatus(app.app) == PlaylistStatus.SAVED);

        Audioplayer later = open(0);
        app.runUntil(() -> !App.rows(later).isEmpty());
        // The later start finds the saved file and reports FRESH.
        assertEquals(PlaylistStatus.FRESH, Audioplayer_1594343632_78d05a29a1_PlaylistManager.readStatus(app.app));
        assertTrue(App.rows(later).get(1).startsWith("Al-Ikhlas | Surah 112"));
    }
}
