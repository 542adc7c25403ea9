/*
 * Ties a player screen to Audioplayer_1594510201_51be4a41d1_PlaylistManager for its service class,
 * action prefix, load intents and current playlist, and it does not override extraPrefix. Loads
 * report to ItemLoadCallback. onItemLoaded passes the TrackInfo2 to readTrackInfo with three
 * handlers bound to this screen and item. The info fields hold what updateTrackInfo later hands to
 * setTrackInfo.
 */
package com.dorsavex.murottal;

import android.app.Service;
import android.content.Intent;

/**
 * Screen 17: its track info runs through its own classes and its playlist through
 * Audioplayer_1594510201_51be4a41d1_PlaylistManager.
 */
public class Audioplayer_1594510201_51be4a41d1 extends Audioplayer {
    String lastErrorMessage;
    String infoTitle;
    String infoArtist;
    String infoAlbum;
    String infoGenre;
    String infoComment;
    String infoPath;
    boolean trackInfoDialogShown;

    @Override
    Class<? extends Service> managerClass() {
        return Audioplayer_1594510201_51be4a41d1_PlaylistManager.class;
    }

    @Override
    String actionPrefix() {
        return Audioplayer_1594510201_51be4a41d1_PlaylistManager.actionPrefix();
    }

    @Override
    Intent createLoadIntent(String filename) {
        return Audioplayer_1594510201_51be4a41d1_PlaylistManager.createLoadIntent(this, filename);
    }

    @Override
    Playlist getCurrentPlaylist() {
        return Audioplayer_1594510201_51be4a41d1_PlaylistManager.getCurrentPlaylist();
    }

    @Override
    void setCurrentPlaylist(Playlist playlist) {
        Audioplayer_1594510201_51be4a41d1_PlaylistManager.setCurrentPlaylist(playlist);
    }

    @Override
    MediaLoader.LoadCallback createLoadCallback(AudioItem item) {
        return new ItemLoadCallback(this, item);
    }

    /**
     * Only clears the track info and leaves every dialog as it is.
     */
    void dismissLoading() {
        clearTrackInfo();
    }

    void onItemLoaded(AudioItem item, TrackInfo2 loaded) {
        readTrackInfo(loaded, new TrackInfoCallback(this, item), new ReloadRunnable(this, item),
                new ErrorToastRunnable(this));
    }

    void refreshControls() {
        updatePlayerControls();
    }

    /**
     * The year slot is passed as null, so this screen shows title, artist, album, genre, comment
     * and path only.
     */
    void updateTrackInfo() {
        setTrackInfo(infoTitle, null, infoArtist, infoAlbum, null, infoGenre, infoComment,
                infoPath);
    }
}
