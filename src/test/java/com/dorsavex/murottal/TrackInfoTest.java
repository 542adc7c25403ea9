/*
 * Checks the track info dialog and the load error callback of the first screen. Artist and album
 * tags or exceptions are registered with Robolectric's shadow MediaMetadataRetriever for FIRST.
 * App.trackInfo then either returns the dialog, whose fields are read through text, or returns
 * null after a toast.
 */
package com.dorsavex.murottal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.media.MediaMetadataRetriever;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class TrackInfoTest {
    /**
     * Also used by ScreensTest; it must equal the path of the first track that the screens load.
     */
    static final String FIRST = "http://127.0.0.1:8000/001.mp3";
    private final App app = new App();

    @Test
    public void tagsShowInTheInfoDialog() throws Exception {
        ShadowMediaMetadataRetriever.addMetadata(FIRST, MediaMetadataRetriever.METADATA_KEY_ARTIST, "Mishary Rashid");
        ShadowMediaMetadataRetriever.addMetadata(FIRST, MediaMetadataRetriever.METADATA_KEY_ALBUM, "Juz Amma");
        Dialog info = app.trackInfo(app.open(0));
        assertEquals("Artist: Mishary Rashid", text(info, R.id.info_artist));
        assertEquals("Album: Juz Amma", text(info, R.id.info_album));
        // A tag with no registered value still shows its label with an empty value.
        assertEquals("Title: ", text(info, R.id.info_title));
        assertEquals("Name: Al-Fatihah", text(info, R.id.info_name));
        assertEquals("Location: " + FIRST, text(info, R.id.info_location));
    }

    @Test
    public void noTagsShowNameAndLocationOnly() throws Exception {
        Dialog info = app.trackInfo(app.open(0));
        assertEquals("Artist: ", text(info, R.id.info_artist));
        assertEquals("Name: Al-Fatihah", text(info, R.id.info_name));
        assertEquals("Location: " + FIRST, text(info, R.id.info_location));
    }

    @Test
    public void unreadableSourceShowsTheToast() throws Exception {
        // The exception is keyed by the DataSource made from FIRST, so it applies only when the
        // retriever is pointed at that URL.
        ShadowMediaMetadataRetriever.addException(DataSource.toDataSource(FIRST), new IllegalArgumentException());
        assertNull(app.trackInfo(app.open(0)));
        assertEquals(app.app.getString(R.string.unable_to_get_track_info), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void loaderCodesMinusThreeAndMinusOneKeepTheirMessage() throws Exception {
        Audioplayer screen = app.open(0);
        AudioItem item = screen.tracks.get(0);
        // Loading a missing local path must leave the path itself as the status message; the toast
        // marks the callback as having run.
        MediaLoader.load(item, "/gone.mp3", screen.createLoadCallback(item));
        app.runUntil(() -> ShadowToast.getLatestToast() != null);
        assertEquals("/gone.mp3", screen.statusMessage);
        AudioItem noSource = new AudioItem("No source", "", "", "");
        MediaLoader.load(noSource, null, screen.createLoadCallback(noSource));
        app.runUntil(() -> "No source".equals(screen.statusMessage));
        // An error reported with code -2 must leave the earlier "No source" message in place and
        // leave no track dialog pending.
        screen.createLoadCallback(item).onError("other", -2);
        assertEquals("No source", screen.statusMessage);
        assertFalse(screen.trackDialogPending);
    }

    /**
     * Fails the test if the field is not shown, so a hidden row cannot pass just because its text
     * matches.
     */
    static String text(Dialog dialog, int id) {
        TextView view = dialog.findViewById(id);
        assertTrue(view.isShown());
        return view.getText().toString();
    }
}
