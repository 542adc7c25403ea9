/*
 * Walks the launcher's screens by position and checks that each one lists the shared sample first
 * track and shows its artist tag in the track info dialog. It also checks that the screen's
 * current playlist is the very object held in AudioService's static playlist field, and that
 * reopening the screen gives the same first row. A second helper covers a track with no tags and
 * then a metadata retriever that throws, which must end in a toast instead of a dialog.
 */
package com.dorsavex.murottal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.app.Dialog;
import android.media.MediaMetadataRetriever;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

/**
 * Every screen of the launcher shows its playlist through its own manager, and its track info
 * through its own classes.
 */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {
    private final App app = new App();

    private void checkScreens(int from, int to) throws Exception {
        // Registered against the first track's URL, so every screen whose first track has that
        // path shows this artist.
        ShadowMediaMetadataRetriever.addMetadata(TrackInfoTest.FIRST, MediaMetadataRetriever.METADATA_KEY_ARTIST, "Reciter");
        // Screen numbers are 1-based and positions are 0-based: checkScreens(2, 10) opens
        // positions 1 through 9.
        for (int position = from - 1; position < to; position++) {
            Audioplayer screen = app.open(position);
            // The class name is passed as the assertion message, so a failure names the screen
            // that broke.
            assertEquals(screen.getClass().getSimpleName(), "Al-Fatihah | Surah 1, 7 verses | ", App.rows(screen).get(0));
            assertSame(screen.getClass().getSimpleName(), screen.getCurrentPlaylist(),
                    ReflectionHelpers.getStaticField(AudioService.class, "playlist"));
            Dialog info = app.trackInfo(screen);
            assertEquals(screen.getClass().getSimpleName(), "Artist: Reciter", TrackInfoTest.text(info, R.id.info_artist));
            Audioplayer later = app.open(position);
            assertEquals("Al-Fatihah | Surah 1, 7 verses | ", App.rows(later).get(0));
        }
    }

    private void checkNoTagsAndFailure(int position) throws Exception {
        // position - 1 turns the 1-based screen number into the launcher position, as in
        // checkScreens.
        Audioplayer screen = app.open(position - 1);
        Dialog info = app.trackInfo(screen);
        assertEquals("Artist: ", TrackInfoTest.text(info, R.id.info_artist));
        assertEquals("Location: " + TrackInfoTest.FIRST, TrackInfoTest.text(info, R.id.info_location));
        // The failure is added only after the first dialog has been checked, so the same screen
        // covers both the untagged and the unreadable cases.
        ShadowMediaMetadataRetriever.addException(DataSource.toDataSource(TrackInfoTest.FIRST), new IllegalArgumentException());
        assertNull(app.trackInfo(screen));
        assertEquals(app.app.getString(R.string.unable_to_get_track_info), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void screensTwoToTen() throws Exception {
        checkScreens(2, 10);
    }

    @Test
    public void screensElevenToTwenty() throws Exception {
        checkScreens(11, 20);
    }

    @Test
    public void screensTwentyOneToThirty() throws Exception {
        checkScreens(21, 30);
    }

    @Test
    public void screenTwentyTwoWithoutTagsAndUnreadable() throws Exception {
        checkNoTagsAndFailure(22);
    }

    @Test
    public void screenSeventeenWithoutTagsAndUnreadable() throws Exception {
        checkNoTagsAndFailure(17);
    }

    @Test
    public void screenSevenWithoutTagsAndUnreadable() throws Exception {
        checkNoTagsAndFailure(7);
    }
}
