/*
 * Adapts Audioplayer for screen 9. The overrides forward the service class, action prefix, load
 * intents and playlist get/set to static methods of the manager class, so the current playlist
 * lives there and not in this object. Track info flows from createLoadCallback to handleTrackInfo
 * and then to readTrackInfo. Its three handlers write the info fields below and call
 * updateTrackViews, the only place here where those fields reach setTrackInfo.
 */
package com.dorsavex.murottal;

import android.app.Service;
import android.content.Intent;

/**
 * Screen 9: its track info runs through its own classes and its playlist through
 * Audioplayer_1594426290_e4d4af7fe3_PlaylistManager.
 */
public class Audioplayer_1594426290_e4d4af7fe3 extends Audioplayer {
    /**
     * Written only by the load callback's onError, for FILE_MISSING and NO_SOURCE.
     */
    String errorMessage;
    String infoTitle;
    String infoArtist;
    String infoAlbum;
    String infoGenre;
    String infoComment;
    String infoPath;
    /**
     * Set to true by both success handlers just before dialog 2 is shown; nothing here sets it
     * back to false.
     */
    boolean infoRequested;

    @Override
    Class<? extends Service> managerClass() {
        return Audioplayer_1594426290_e4d4af7fe3_PlaylistManager.class;
    }

    @Override
    String actionPrefix() {
        return Audioplayer_1594426290_e4d4af7fe3_PlaylistManager.getIntentPrefix();
    }

    @Override
    Intent createLoadIntent(String filename) {
        return Audioplayer_1594426290_e4d4af7fe3_PlaylistManager.createLoadIntent(this, filename);
    }

    @Override
    Playlist getCurrentPlaylist() {
        return Audioplayer_1594426290_e4d4af7fe3_PlaylistManager.getCurrentPlaylist();
    }

    @Override
    void setCurrentPlaylist(Playlist playlist) {
        Audioplayer_1594426290_e4d4af7fe3_PlaylistManager.setCurrentPlaylist(playlist);
    }

    @Override
    MediaLoader.LoadCallback createLoadCallback(AudioItem item) {
        return new Audioplayer_1594426290_e4d4af7fe3$ItemLoadCallback(this, item);
    }

    static void handleTrackInfo(Audioplayer_1594426290_e4d4af7fe3 screen, AudioItem item, TrackInfo2 loaded) {
        screen.readTrackInfo(loaded, new Audioplayer_1594426290_e4d4af7fe3$TrackInfoDialogListener(screen, item),
                new Audioplayer_1594426290_e4d4af7fe3$ShowTrackInfoRunnable(screen, item),
                new Audioplayer_1594426290_e4d4af7fe3$TrackInfoErrorRunnable(screen));
    }

    static void updateTrackViews(Audioplayer_1594426290_e4d4af7fe3 screen) {
        screen.setTrackInfo(screen.infoTitle, null, screen.infoArtist, screen.infoAlbum, null,
                screen.infoGenre, screen.infoComment, screen.infoPath);
    }
}
