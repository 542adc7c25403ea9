/*
 * Points the shared Audioplayer screen at PlaylistManager for its service class, action prefix,
 * load intent and current playlist. Loaded item info flows from ItemLoadCallback to
 * applyTrackInfo, which gives readTrackInfo a listener, a fallback runnable and an error runnable.
 * Those helpers use the small static wrappers here: clearPending, prepareTrackDialog to push the
 * track fields into setTrackInfo, and updateTrackViews to refresh the player controls.
 */
package com.dorsavex.murottal;

import android.app.Service;
import android.content.Intent;

/**
 * Screen 7: its track info runs through its own classes and its playlist through
 * PlaylistManager.
 */
public class Audioplayer_1594371499_8805e69e8a extends Audioplayer {
    /**
     * Set only by load errors with code FILE_MISSING or NO_SOURCE.
     */
    String lastErrorMessage;
    String trackType;
    /**
     * Raised by both track-info helpers after prepareTrackDialog and before dialog 2 is shown.
     */
    boolean trackDialogReady;

    @Override
    Class<? extends Service> managerClass() {
        return PlaylistManager.class;
    }

    @Override
    String actionPrefix() {
        return PlaylistManager.getActionPrefix();
    }

    @Override
    Intent createLoadIntent(String filename) {
        return PlaylistManager.createLoadIntent(this, filename);
    }

    @Override
    Playlist getCurrentPlaylist() {
        return PlaylistManager.getCurrentPlaylist();
    }

    @Override
    void setCurrentPlaylist(Playlist playlist) {
        PlaylistManager.setCurrentPlaylist(playlist);
    }

    @Override
    MediaLoader.LoadCallback createLoadCallback(AudioItem item) {
        return new Audioplayer_1594371499_8805e69e8a$ItemLoadCallback(this, item);
    }

    static void applyTrackInfo(Audioplayer_1594371499_8805e69e8a screen, AudioItem item, TrackInfo2 loaded) {
        screen.readTrackInfo(loaded, new Audioplayer_1594371499_8805e69e8a$TrackInfoDialogListener(screen, item),
                new Audioplayer_1594371499_8805e69e8a$ShowTrackInfoRunnable(screen, item),
                new Audioplayer_1594371499_8805e69e8a$TrackInfoErrorRunnable(screen));
    }

    static void clearPending(Audioplayer_1594371499_8805e69e8a screen) {
        screen.clearTrackInfo();
    }

    static void prepareTrackDialog(Audioplayer_1594371499_8805e69e8a screen) {
        // The title goes in the second argument and the first is null; the fifth and sixth
        // arguments are always null, and the location goes last.
        screen.setTrackInfo(null, screen.trackTitle, screen.trackArtist, screen.trackAlbum, null,
                null, screen.trackComment, screen.trackLocation);
    }

    static void updateTrackViews(Audioplayer_1594371499_8805e69e8a screen) {
        // Only refreshes the player controls; setTrackInfo is reached through prepareTrackDialog
        // instead.
        screen.updatePlayerControls();
    }
}
