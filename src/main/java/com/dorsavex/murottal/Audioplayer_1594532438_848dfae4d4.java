/*
 * Connects a player screen to Audioplayer_1594532438_848dfae4d4_PlaylistManager for its service
 * class, action prefix, load intent and current playlist. A load's ItemLoadCallback calls
 * trackInfoLoaded, which passes the TrackInfo2 to readTrackInfo with this screen's listener, show
 * runnable and error runnable. The first two call resetData, fill the info fields, call
 * displayInfo and onPause, set trackInfoReady and open dialog 2.
 */
package com.dorsavex.murottal;

import android.app.Service;
import android.content.Intent;

/**
 * Screen 22: its track info runs through its own classes and its playlist through
 * Audioplayer_1594532438_848dfae4d4_PlaylistManager.
 */
public class Audioplayer_1594532438_848dfae4d4 extends Audioplayer {
    /**
     * Set by ItemLoadCallback when a load fails with FILE_MISSING or NO_SOURCE.
     */
    String loadErrorMessage;
    String infoTitle;
    String infoArtist;
    String infoAlbum;
    String infoGenre;
    String infoComment;
    String infoPath;
    boolean trackInfoReady;

    @Override
    Class<? extends Service> managerClass() {
        return Audioplayer_1594532438_848dfae4d4_PlaylistManager.class;
    }

    @Override
    String actionPrefix() {
        return Audioplayer_1594532438_848dfae4d4_PlaylistManager.getPrefix();
    }

    @Override
    Intent createLoadIntent(String filename) {
        return Audioplayer_1594532438_848dfae4d4_PlaylistManager.createLoadIntent(this, filename);
    }

    @Override
    Playlist getCurrentPlaylist() {
        return Audioplayer_1594532438_848dfae4d4_PlaylistManager.getCurrentPlaylist();
    }

    @Override
    void setCurrentPlaylist(Playlist playlist) {
        Audioplayer_1594532438_848dfae4d4_PlaylistManager.setCurrentPlaylist(playlist);
    }

    @Override
    MediaLoader.LoadCallback createLoadCallback(AudioItem item) {
        return new Audioplayer_1594532438_848dfae4d4$ItemLoadCallback(this, item);
    }

    void displayInfo() {
        // Year is passed as null, and genre, comment and path fill the later slots of
        // setTrackInfo.
        setTrackInfo(infoTitle, null, infoArtist, infoAlbum, null, infoGenre, infoComment,
                infoPath);
    }

    void resetData() {
        clearTrackInfo();
    }

    /**
     * Its track info classes call this while dialog 2 opens: the player controls are refreshed.
     */
    @Override
    protected void onPause() {
        // super.onPause runs first, as Android requires of an activity lifecycle override, and the
        // control refresh follows it.
        super.onPause();
        updatePlayerControls();
    }

    void trackInfoLoaded(AudioItem item, TrackInfo2 loaded) {
        readTrackInfo(loaded, new Audioplayer_1594532438_848dfae4d4$TrackInfoDialogListener(this, item),
                new Audioplayer_1594532438_848dfae4d4$ShowTrackInfoRunnable(this, item),
                new Audioplayer_1594532438_848dfae4d4$TrackInfoErrorRunnable(this));
    }
}
