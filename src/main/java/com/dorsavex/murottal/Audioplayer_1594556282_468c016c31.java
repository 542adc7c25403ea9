/*
 * Player screen that routes playlist storage to static methods of its PlaylistManager. Per load,
 * it builds a callback, then a listener plus two runnables that fill the info fields below. The
 * static helpers at the bottom wrap setTrackInfo, stopPlayback and clearTrackInfo as calls that
 * take the screen.
 */
package com.dorsavex.murottal;

import android.app.Service;
import android.content.Intent;

/**
 * Screen 24: its track info runs through its own classes and its playlist through
 * Audioplayer_1594556282_468c016c31_PlaylistManager.
 */
public class Audioplayer_1594556282_468c016c31 extends Audioplayer {
    /**
     * Last url reported by the load callback for one of its two recorded error codes.
     */
    String lastUrl;
    String infoName;
    String infoTitle;
    String infoArtist;
    String infoAlbum;
    String infoComment;
    String infoPath;
    /**
     * Set true by the listener and fallback after the views refresh; nothing here sets it back to
     * false.
     */
    boolean infoReady;

    @Override
    Class<? extends Service> managerClass() {
        return Audioplayer_1594556282_468c016c31_PlaylistManager.class;
    }

    @Override
    String actionPrefix() {
        return Audioplayer_1594556282_468c016c31_PlaylistManager.getPrefix();
    }

    @Override
    Intent createLoadIntent(String filename) {
        return Audioplayer_1594556282_468c016c31_PlaylistManager.createLoadIntent(this, filename);
    }

    @Override
    Playlist getCurrentPlaylist() {
        return Audioplayer_1594556282_468c016c31_PlaylistManager.getCurrentPlaylist();
    }

    @Override
    void setCurrentPlaylist(Playlist playlist) {
        Audioplayer_1594556282_468c016c31_PlaylistManager.setCurrentPlaylist(playlist);
    }

    @Override
    MediaLoader.LoadCallback createLoadCallback(AudioItem item) {
        return new Audioplayer_1594556282_468c016c31$ItemLoadCallback(this, item);
    }

    static void handleTrackInfo(Audioplayer_1594556282_468c016c31 screen, AudioItem item, TrackInfo2 loaded) {
        screen.readTrackInfo(loaded, new Audioplayer_1594556282_468c016c31$TrackInfoDialogListener(screen, item),
                new Audioplayer_1594556282_468c016c31$ShowTrackInfoRunnable(screen, item),
                new Audioplayer_1594556282_468c016c31$TrackInfoErrorRunnable(screen));
    }

    static void refreshTrackViews(Audioplayer_1594556282_468c016c31 screen) {
        // infoName goes first and infoTitle second; positions five and six always get null.
        screen.setTrackInfo(screen.infoName, screen.infoTitle, screen.infoArtist, screen.infoAlbum,
                null, null, screen.infoComment, screen.infoPath);
    }

    static void resetPlayback(Audioplayer_1594556282_468c016c31 screen) {
        screen.stopPlayback();
    }

    static void resetTrackState(Audioplayer_1594556282_468c016c31 screen) {
        screen.clearTrackInfo();
    }
}
