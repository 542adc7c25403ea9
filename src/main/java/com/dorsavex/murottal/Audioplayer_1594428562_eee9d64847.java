/*
 * Adapts Audioplayer for screen 10 by forwarding the service class, action prefix, load intents
 * and playlist get/set to static methods of its manager class, so the playlist state is held
 * there. Track info for an item moves from createLoadCallback to handleTrackInfo, which gives
 * readTrackInfo a listener, a show runnable and an error runnable. The first two write the info
 * fields and call updateTrackViews.
 */
package com.dorsavex.murottal;

import android.app.Service;
import android.content.Intent;

/**
 * Screen 10: its track info runs through its own classes and its playlist through
 * Audioplayer_1594428562_eee9d64847_PlaylistManager.
 */
public class Audioplayer_1594428562_eee9d64847 extends Audioplayer {
    /**
     * Set only by the load callback's onError, and only for FILE_MISSING or NO_SOURCE; other
     * errors keep the old value.
     */
    String lastErrorMessage;
    String infoTitle;
    String infoArtist;
    String infoAlbum;
    String infoGenre;
    String infoComment;
    String infoUrl;
    boolean infoDialogShown;

    @Override
    Class<? extends Service> managerClass() {
        return Audioplayer_1594428562_eee9d64847_PlaylistManager.class;
    }

    @Override
    String actionPrefix() {
        return Audioplayer_1594428562_eee9d64847_PlaylistManager.getActionPrefix();
    }

    @Override
    Intent createLoadIntent(String filename) {
        return Audioplayer_1594428562_eee9d64847_PlaylistManager.createLoadIntent(this, filename);
    }

    @Override
    Playlist getCurrentPlaylist() {
        return Audioplayer_1594428562_eee9d64847_PlaylistManager.getCurrentPlaylist();
    }

    @Override
    void setCurrentPlaylist(Playlist playlist) {
        Audioplayer_1594428562_eee9d64847_PlaylistManager.setCurrentPlaylist(playlist);
    }

    @Override
    MediaLoader.LoadCallback createLoadCallback(AudioItem item) {
        return new Audioplayer_1594428562_eee9d64847$ItemLoadCallback(this, item);
    }

    static void handleTrackInfo(Audioplayer_1594428562_eee9d64847 screen, AudioItem item, TrackInfo2 loaded) {
        screen.readTrackInfo(loaded, new Audioplayer_1594428562_eee9d64847$TrackInfoDialogListener(screen, item),
                new Audioplayer_1594428562_eee9d64847$ShowTrackInfoRunnable(screen, item),
                new Audioplayer_1594428562_eee9d64847$TrackInfoErrorRunnable(screen));
    }

    static void updateTrackViews(Audioplayer_1594428562_eee9d64847 screen) {
        // The second and fifth arguments are always null, so this screen never supplies those
        // slots; the sixth carries the genre.
        screen.setTrackInfo(screen.infoTitle, null, screen.infoArtist, screen.infoAlbum, null,
                screen.infoGenre, screen.infoComment, screen.infoUrl);
    }
}
