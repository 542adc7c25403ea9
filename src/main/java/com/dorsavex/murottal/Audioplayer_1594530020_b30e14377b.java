/*
 * Connects a player screen to Audioplayer_1594530020_b30e14377b_PlaylistManager for its service
 * class, action prefix, load intent and current playlist, and fixes the extra prefix as a string.
 * A load's ItemLoadCallback sends the TrackInfo2 to handleTrackInfo. That method hands it to
 * readTrackInfo with this screen's dialog listener, its show runnable and
 * UnableToGetTrackInfoRunnable. The listener and the show runnable fill the info fields, call
 * updateTrackViews, set infoDialogRequested and open dialog 2.
 */
package com.dorsavex.murottal;

import android.app.Service;
import android.content.Intent;

/**
 * Screen 21: its track info runs through its own classes and its playlist through
 * Audioplayer_1594530020_b30e14377b_PlaylistManager.
 */
public class Audioplayer_1594530020_b30e14377b extends Audioplayer {
    /**
     * Set by ItemLoadCallback when a load fails with FILE_MISSING or NO_SOURCE.
     */
    String itemErrorMessage;
    String infoTitle;
    String infoArtist;
    String infoAlbum;
    String infoGenre;
    String infoComment;
    String infoPath;
    boolean infoDialogRequested;

    @Override
    Class<? extends Service> managerClass() {
        return Audioplayer_1594530020_b30e14377b_PlaylistManager.class;
    }

    @Override
    String actionPrefix() {
        return Audioplayer_1594530020_b30e14377b_PlaylistManager.getActionPrefix();
    }

    @Override
    String extraPrefix() {
        return "com.dorsavex.murottal.PlaylistManager.extra.";
    }

    @Override
    Intent createLoadIntent(String filename) {
        return Audioplayer_1594530020_b30e14377b_PlaylistManager.createLoadIntent(this, filename);
    }

    @Override
    Playlist getCurrentPlaylist() {
        return Audioplayer_1594530020_b30e14377b_PlaylistManager.getCurrentPlaylist();
    }

    @Override
    void setCurrentPlaylist(Playlist playlist) {
        Audioplayer_1594530020_b30e14377b_PlaylistManager.setCurrentPlaylist(playlist);
    }

    @Override
    MediaLoader.LoadCallback createLoadCallback(AudioItem item) {
        return new Audioplayer_1594530020_b30e14377b$ItemLoadCallback(this, item);
    }

    static void handleTrackInfo(Audioplayer_1594530020_b30e14377b screen, AudioItem item, TrackInfo2 loaded) {
        screen.readTrackInfo(loaded,
                new Audioplayer_1594530020_b30e14377b$TrackInfoDialogListener(screen, item),
                new Audioplayer_1594530020_b30e14377b$ShowTrackInfoRunnable(screen, item),
                new UnableToGetTrackInfoRunnable(screen));
    }

    static void updateTrackViews(Audioplayer_1594530020_b30e14377b screen) {
        // Year is passed as null, and genre, comment and path fill the later slots.
        screen.setTrackInfo(screen.infoTitle, null, screen.infoArtist, screen.infoAlbum, null,
                screen.infoGenre, screen.infoComment, screen.infoPath);
    }
}
