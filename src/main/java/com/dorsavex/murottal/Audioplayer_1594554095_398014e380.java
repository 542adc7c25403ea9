/*
 * Player screen that plugs its own playlist service and track-info handlers into Audioplayer. The
 * playlist overrides delegate to static methods of its PlaylistManager, and createLoadCallback
 * ties each load to an item. handleTrackInfo passes loaded data to readTrackInfo with one listener
 * and two runnables, which write the fields below, and updateTrackViews copies those fields into
 * setTrackInfo.
 */
package com.dorsavex.murottal;

import android.app.Service;
import android.content.Intent;

/**
 * Screen 23: its track info runs through its own classes and its playlist through
 * Audioplayer_1594554095_398014e380_PlaylistManager.
 */
public class Audioplayer_1594554095_398014e380 extends Audioplayer {
    /**
     * Holds the last load error message; written only by the item load callback, and only for two
     * error codes.
     */
    String errorMessage;
    String infoTitle;
    String infoArtist;
    String infoAlbum;
    String infoYear;
    String infoComment;
    String infoUrl;
    boolean showingTrackInfo;

    @Override
    Class<? extends Service> managerClass() {
        return Audioplayer_1594554095_398014e380_PlaylistManager.class;
    }

    @Override
    String actionPrefix() {
        return Audioplayer_1594554095_398014e380_PlaylistManager.getActionPrefix();
    }

    @Override
    Intent createLoadIntent(String filename) {
        return Audioplayer_1594554095_398014e380_PlaylistManager.createLoadIntent(this, filename);
    }

    @Override
    Playlist getCurrentPlaylist() {
        return Audioplayer_1594554095_398014e380_PlaylistManager.getCurrentPlaylist();
    }

    @Override
    void setCurrentPlaylist(Playlist playlist) {
        Audioplayer_1594554095_398014e380_PlaylistManager.setCurrentPlaylist(playlist);
    }

    @Override
    MediaLoader.LoadCallback createLoadCallback(AudioItem item) {
        return new Audioplayer_1594554095_398014e380$ItemLoadCallback(this, item);
    }

    static void handleTrackInfo(Audioplayer_1594554095_398014e380 screen, AudioItem item, TrackInfo2 loaded) {
        // A fresh listener and two runnables are made per call, each capturing this screen; the
        // listener and fallback also capture the item.
        screen.readTrackInfo(loaded, new Audioplayer_1594554095_398014e380$TrackInfoDialogListener(screen, item),
                new Audioplayer_1594554095_398014e380$ShowTrackInfoRunnable(screen, item),
                new Audioplayer_1594554095_398014e380$TrackInfoErrorRunnable(screen));
    }

    static void updateTrackViews(Audioplayer_1594554095_398014e380 screen) {
        // Positions two and six always get null, since this screen keeps no field for them.
        screen.setTrackInfo(screen.infoTitle, null, screen.infoArtist, screen.infoAlbum,
                screen.infoYear, null, screen.infoComment, screen.infoUrl);
    }
}
