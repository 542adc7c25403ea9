/*
 * Binds the generic Audioplayer screen to its own playlist service and track-info callbacks. Each
 * overridden hook forwards to static members of Audioplayer_1594446549_db18839a15_PlaylistManager,
 * so the current playlist lives in that class's static field, not in this activity. Loading an
 * item yields an ItemLoadCallback whose success path calls handleTrackInfo, which builds the three
 * callbacks that fill the fields below and refresh the views.
 */
package com.dorsavex.murottal;

import android.app.Service;
import android.content.Intent;

/**
 * Screen 15: its track info runs through its own classes and its playlist through
 * Audioplayer_1594446549_db18839a15_PlaylistManager.
 */
public class Audioplayer_1594446549_db18839a15 extends Audioplayer {
    /**
     * Holds the uri of the last item that failed with one of the two codes ItemLoadCallback
     * records.
     */
    String failedTrackUri;
    String trackGenre;
    String trackUrl;
    /**
     * Set to true by both track-info callbacks just before dialog 2 is shown.
     */
    boolean trackInfoShown;

    @Override
    Class<? extends Service> managerClass() {
        return Audioplayer_1594446549_db18839a15_PlaylistManager.class;
    }

    @Override
    String actionPrefix() {
        return Audioplayer_1594446549_db18839a15_PlaylistManager.getActionPrefix();
    }

    @Override
    Intent createLoadIntent(String filename) {
        return Audioplayer_1594446549_db18839a15_PlaylistManager.createLoadIntent(this, filename);
    }

    @Override
    Playlist getCurrentPlaylist() {
        return Audioplayer_1594446549_db18839a15_PlaylistManager.getCurrentPlaylist();
    }

    @Override
    void setCurrentPlaylist(Playlist playlist) {
        Audioplayer_1594446549_db18839a15_PlaylistManager.setCurrentPlaylist(playlist);
    }

    @Override
    MediaLoader.LoadCallback createLoadCallback(AudioItem item) {
        return new Audioplayer_1594446549_db18839a15$ItemLoadCallback(this, item);
    }

    static void handleTrackInfo(Audioplayer_1594446549_db18839a15 screen, AudioItem item, TrackInfo2 loaded) {
        // All three callbacks share this screen; the item goes only to the two that fill track
        // fields.
        screen.readTrackInfo(loaded, new Audioplayer_1594446549_db18839a15$TrackInfoDialogListener(screen, item),
                new Audioplayer_1594446549_db18839a15$ShowTrackInfoRunnable(screen, item),
                new Audioplayer_1594446549_db18839a15$TrackInfoErrorRunnable(screen));
    }

    static void updateTrackViews(Audioplayer_1594446549_db18839a15 screen) {
        // The second and fifth slots get null, so this screen passes no value there to
        // setTrackInfo.
        screen.setTrackInfo(screen.trackTitle, null, screen.trackArtist, screen.trackAlbum, null,
                screen.trackGenre, screen.trackComment, screen.trackUrl);
    }
}
