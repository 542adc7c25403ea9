/*
 * Connects a player screen to Audioplayer_1594519134_c94879ec74_PlaylistManager for its service
 * class, action prefix, load intent and current playlist. A load's ItemLoadCallback sends success
 * to applyTrackInfo. That method gives the TrackInfo2 to readTrackInfo with this screen's dialog
 * listener, plus ShowTrackInfoRunnable and TrackInfoErrorRunnable built from the screen.
 * resetProgress, dismissProgress and updateTrackViews are thin static wrappers that the listener
 * calls around filling the fields.
 */
package com.dorsavex.murottal;

import android.app.Service;
import android.content.Intent;

/**
 * Screen 19: its track info runs through its own classes and its playlist through
 * Audioplayer_1594519134_c94879ec74_PlaylistManager.
 */
public class Audioplayer_1594519134_c94879ec74 extends Audioplayer {
    /**
     * Set by ItemLoadCallback when a load fails with FILE_MISSING or NO_SOURCE.
     */
    String pendingPath;
    String trackYear;
    String trackFile;
    boolean infoReady;

    @Override
    Class<? extends Service> managerClass() {
        return Audioplayer_1594519134_c94879ec74_PlaylistManager.class;
    }

    @Override
    String actionPrefix() {
        return Audioplayer_1594519134_c94879ec74_PlaylistManager.getKeyPrefix();
    }

    @Override
    Intent createLoadIntent(String filename) {
        return Audioplayer_1594519134_c94879ec74_PlaylistManager.createLoadIntent(this, filename);
    }

    @Override
    Playlist getCurrentPlaylist() {
        return Audioplayer_1594519134_c94879ec74_PlaylistManager.getCurrentPlaylist();
    }

    @Override
    void setCurrentPlaylist(Playlist playlist) {
        Audioplayer_1594519134_c94879ec74_PlaylistManager.setCurrentPlaylist(playlist);
    }

    @Override
    MediaLoader.LoadCallback createLoadCallback(AudioItem item) {
        return new Audioplayer_1594519134_c94879ec74$ItemLoadCallback(this, item);
    }

    static void applyTrackInfo(Audioplayer_1594519134_c94879ec74 screen, AudioItem item, TrackInfo2 loaded) {
        screen.readTrackInfo(loaded,
                new Audioplayer_1594519134_c94879ec74$TrackInfoDialogListener(screen, item),
                new ShowTrackInfoRunnable(screen, item), new TrackInfoErrorRunnable(screen));
    }

    static void dismissProgress(Audioplayer_1594519134_c94879ec74 screen) {
        screen.updatePlayerControls();
    }

    /**
     * Only calls clearTrackInfo.
     */
    static void resetProgress(Audioplayer_1594519134_c94879ec74 screen) {
        screen.clearTrackInfo();
    }

    static void updateTrackViews(Audioplayer_1594519134_c94879ec74 screen) {
        // Genre is passed as null. trackTitle, trackArtist, trackAlbum and trackComment are not
        // declared in this class and so come from a superclass.
        screen.setTrackInfo(screen.trackTitle, null, screen.trackArtist, screen.trackAlbum,
                screen.trackYear, null, screen.trackComment, screen.trackFile);
    }
}
