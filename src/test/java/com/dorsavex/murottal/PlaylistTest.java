/*
 * Checks the playlist persistence and the intent-driven playlist manager of the murottal app under
 * Robolectric. The direct tests save a sample playlist through Playlist.PlaylistLoader and read it
 * back. The others start Audioplayer_1594343632_78d05a29a1_PlaylistManager or another screen's
 * manager class with action intents, pump the looper through App.runUntil, and compare the
 * broadcasts collected by listen() or cancelThenExpand. A received list is filled in arrival
 * order, and each runUntil waits on its size, so tests wait on a count before asserting.
 */
package com.dorsavex.murottal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PlaylistTest {
    private static final String PREFIX = Audioplayer_1594343632_78d05a29a1_PlaylistManager.getPrefix();
    /**
     * The extra keys are built from this fixed string rather than from PREFIX, so the keys the
     * manager reads must share it for the tests to pass.
     */
    private static final String EXTRA = "com.example.murottal.PlaylistManager.extra.";
    private final App app = new App();
    /**
     * Each broadcast is stored as "NAME" or "NAME STATUS", in arrival order.
     */
    private final List<String> received = new ArrayList<>();

    private void listen() {
        IntentFilter filter = new IntentFilter();
        // One filter covers every outcome the manager can broadcast, so a test can assert the
        // whole sequence, including unexpected errors.
        for (String name : new String[] {"PLAYLIST_LOADED", "PLAYLIST_NOT_LOADED", "PLAYLIST_EXPANDED", "PLAYLIST_SAVED", "ERROR"}) {
            filter.addAction(PREFIX + "broadcast." + name);
        }
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        LocalBroadcastManager.getInstance(app.app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String status = intent.getStringExtra(EXTRA + "STATUS");
                // The cut skips PREFIX plus the 10 characters of "broadcast.". For example, PREFIX
                // + "broadcast.PLAYLIST_NOT_LOADED" with status NOT_FOUND is stored as
                // "PLAYLIST_NOT_LOADED NOT_FOUND".
                received.add(intent.getAction().substring(PREFIX.length() + 10) + (status != null ? " " + status : ""));
            }
        }, filter);
    }

    /**
     * A one-track baseline whose basePath, formatResId 7 and first track path are checked again
     * after saving, loading and expanding.
     */
    private static Playlist sample() {
        Playlist playlist = new Playlist("id", "Name");
        playlist.basePath = "http://127.0.0.1:8000/";
        playlist.formatResId = 7;
        playlist.tracks.add(new AudioItem("Al-Fatihah", "Surah 1", "http://127.0.0.1:8000/001.mp3", "audio/mpeg"));
        return playlist;
    }

    @Test
    public void loaderSavesAndLoadsBackWithTimestamp() throws Exception {
        Playlist.PlaylistLoader saver = new Playlist.PlaylistLoader(sample());
        saver.save(app.app, "p");
        Playlist.PlaylistLoader loader = new Playlist.PlaylistLoader();
        loader.load(app.app, "p");
        Playlist loaded = loader.buildPlaylist(app.app);
        // The timestamp written by save must come back unchanged through load.
        assertEquals(saver.timestamp, loader.timestamp);
        assertEquals("Name", loaded.name);
        assertEquals(7, loaded.formatResId);
        assertEquals("http://127.0.0.1:8000/001.mp3", loaded.getTracks().get(0).path);
        // After a complete synchronous load, the loader must report neither failure nor an
        // unfinished read.
        assertTrue(!loader.hasFailed() && !loader.isReading());
    }

    @Test(expected = FileNotFoundException.class)
    public void loaderOfMissingFileThrowsNotFound() throws Exception {
        new Playlist.PlaylistLoader().load(app.app, "missing");
    }

    @Test
    public void managerReportsMissingAndStaleFilesAsNotLoaded() throws Exception {
        listen();
        app.app.startService(Audioplayer_1594343632_78d05a29a1_PlaylistManager.createLoadIntent(app.app, "missing"));
        // Waiting for the first broadcast keeps it apart from the stale case, so the two statuses
        // arrive in a known order.
        app.runUntil(() -> received.size() == 1);
        new Playlist.PlaylistLoader(sample()).save(app.app, "old");
        // Sleeping 20 ms makes the saved file at least 20 ms old, which is past the 5 ms
        // MAX_AGE_MILLISECS limit below, so the manager must answer STALE rather than loading it.
        Thread.sleep(20);
        Intent load = Audioplayer_1594343632_78d05a29a1_PlaylistManager.createLoadIntent(app.app, "old");
        load.putExtra(EXTRA + "MAX_AGE_MILLISECS", 5L);
        app.app.startService(load);
        app.runUntil(() -> received.size() == 2);
        assertEquals(List.of("PLAYLIST_NOT_LOADED NOT_FOUND", "PLAYLIST_NOT_LOADED STALE"), received);
    }

    @Test
    public void managerExpandsTheBaselineAndThenSavesIt() throws Exception {
        listen();
        // EXPAND works on the playlist already held by the manager, so the baseline is set before
        // the intent is sent.
        Audioplayer_1594343632_78d05a29a1_PlaylistManager.setLoadedPlaylist(sample());
        Intent expand = new Intent(PREFIX + "action.EXPAND", null, app.app, Audioplayer_1594343632_78d05a29a1_PlaylistManager.class);
        expand.putExtra(EXTRA + "FILES_RES_ID", R.array.files);
        expand.putExtra(EXTRA + "TITLES_RES_ID", R.array.titles);
        expand.putExtra(EXTRA + "DESCRIPTIONS_RES_ID", R.array.descriptions);
        expand.putExtra(EXTRA + "TRACK_TYPES_RES_ID", R.array.track_types);
        expand.putExtra(EXTRA + "FILENAME", "expanded");
        expand.putExtra(EXTRA + "SAVE_AFTER_EXPANDING", true);
        app.app.startService(expand);
        // Expanding and saving each broadcast once, so two messages mean both steps have finished.
        app.runUntil(() -> received.size() == 2);
        assertEquals(List.of("PLAYLIST_EXPANDED", "PLAYLIST_SAVED"), received);

        Playlist.PlaylistLoader loader = new Playlist.PlaylistLoader();
        loader.load(app.app, "expanded");
        Playlist saved = loader.buildPlaylist(app.app);
        // The asserted fourth track keeps the sample's basePath and formatResId 7, showing that
        // the expansion builds on the baseline instead of replacing it.
        assertEquals(4, saved.getTracks().size());
        assertEquals("http://127.0.0.1:8000/114.mp3", saved.getTracks().get(3).path);
        assertEquals("An-Nas", saved.getTracks().get(3).title);
        assertEquals(7, saved.formatResId);
    }

    /** Queues CANCEL, EXPAND and a SAVE with no file name, and returns the statuses of the errors. */
    private List<String> cancelThenExpand(Audioplayer screen) {
        List<String> errors = new ArrayList<>();
        // Action and extra prefixes come from the screen, so the same sequence exercises whichever
        // manager class that screen uses.
        IntentFilter filter = new IntentFilter(screen.actionPrefix() + "broadcast.ERROR");
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        LocalBroadcastManager.getInstance(app.app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                errors.add(intent.getStringExtra(screen.extraPrefix() + "STATUS"));
            }
        }, filter);
        screen.setCurrentPlaylist(sample());
        app.app.startService(new Intent(screen.actionPrefix() + "action.CANCEL", null, app.app, screen.managerClass()));
        Intent expand = new Intent(screen.expandAction(), null, app.app, screen.managerClass());
        expand.putExtra(screen.extraPrefix() + "FILES_RES_ID", R.array.files);
        expand.putExtra(screen.extraPrefix() + "TITLES_RES_ID", R.array.titles);
        expand.putExtra(screen.extraPrefix() + "DESCRIPTIONS_RES_ID", R.array.descriptions);
        expand.putExtra(screen.extraPrefix() + "TRACK_TYPES_RES_ID", R.array.track_types);
        app.app.startService(expand);
        // The SAVE carries no FILENAME extra; its ERROR_SAVING reply is the last expected message,
        // so waiting on it means the queue is drained.
        app.app.startService(new Intent(screen.actionPrefix() + "action.SAVE", null, app.app, screen.managerClass()));
        app.runUntil(() -> errors.contains("ERROR_SAVING"));
        return errors;
    }

    @Test
    public void aCancelBeforeAnExpandIsReportedOnce() {
        // CANCELLED_EXPANDING appears exactly once: a CANCEL queued before the EXPAND must not
        // produce a second report. Two screens are checked so that both manager classes are
        // covered.
        assertEquals(List.of("CANCELLED_EXPANDING", "ERROR_SAVING"), cancelThenExpand(new Audioplayer_1594426290_e4d4af7fe3()));
        assertEquals(List.of("CANCELLED_EXPANDING", "ERROR_SAVING"), cancelThenExpand(new Audioplayer_1594446549_db18839a15()));
    }

    @Test
    public void cancelledExpanderBuildsNothing() {
        Playlist.PlaylistExpander expander = new Playlist.PlaylistExpander("id", "Name")
                .setTracks(new String[] {"001.mp3"}, new String[] {"Al-Fatihah"}, null, null);
        // Cancelling before build() makes build return null and leaves the expander cancelled,
        // with neither a running nor a pending state.
        expander.cancel();
        assertNull(expander.build());
        assertTrue(expander.isCancelled() && !expander.isRunning() && !expander.isPending());
    }
}
