/*
 * Adapts Audioplayer for screen 11. It forwards the service class, action prefix, load intents and
 * playlist get/set to static methods of its manager class and supplies a fixed extra prefix.
 * Unlike the other screens, its track-info helpers are instance methods. handleTrackInfo passes
 * readTrackInfo a listener, a basic-info task and an error task, and the thin wrappers below
 * expose updatePlayerControls, clearTrackInfo and setTrackInfo under names of their own.
 */
package com.dorsavex.murottal;

import android.app.Service;
import android.content.Intent;

/**
 * Screen 11: its track info runs through its own classes and its playlist through
 * Audioplayer_1594430846_e89cc4a278_PlaylistManager.
 */
public class Audioplayer_1594430846_e89cc4a278 extends Audioplayer {
    String errorMessage;
    String trackGenre;
    String trackPath;
    boolean trackInfoShown;

    @Override
    Class<? extends Service> managerClass() {
        return Audioplayer_1594430846_e89cc4a278_PlaylistManager.class;
    }

    @Override
    String actionPrefix() {
        return Audioplayer_1594430846_e89cc4a278_PlaylistManager.getActionPrefix();
    }

    @Override
    String extraPrefix() {
        // Returns the same fixed string on every call; screens without this override use
        // Audioplayer's version.
        return "com.dorsavex.murottal.PlaylistManager.extra.";
    }

    @Override
    Intent createLoadIntent(String filename) {
        return Audioplayer_1594430846_e89cc4a278_PlaylistManager.createLoadIntent(this, filename);
    }

    @Override
    Playlist getCurrentPlaylist() {
        return Audioplayer_1594430846_e89cc4a278_PlaylistManager.getCurrentPlaylist();
    }

    @Override
    void setCurrentPlaylist(Playlist playlist) {
        Audioplayer_1594430846_e89cc4a278_PlaylistManager.setCurrentPlaylist(playlist);
    }

    @Override
    MediaLoader.LoadCallback createLoadCallback(AudioItem item) {
        return new TrackInfoLoadCallback(this, item);
    }

    void handleTrackInfo(AudioItem item, TrackInfo2 loaded) {
        readTrackInfo(loaded, new TrackInfoDialogListener(this, item),
                new ShowBasicTrackInfoTask(this, item), new TrackInfoErrorTask(this));
    }

    void prepareTrackInfoDialog() {
        updatePlayerControls();
    }

    void resetTrackInfo() {
        clearTrackInfo();
    }

    void updateTrackInfo() {
        // Mixes the inherited trackTitle, trackArtist, trackAlbum and trackComment with trackGenre
        // and trackPath, which are declared here; the second and fifth slots are always null.
        setTrackInfo(trackTitle, null, trackArtist, trackAlbum, null, trackGenre, trackComment,
                trackPath);
    }
}
