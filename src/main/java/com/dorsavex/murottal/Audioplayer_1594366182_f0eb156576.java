/*
 * Ties the shared Audioplayer behaviour to Audioplayer_1594366182_f0eb156576_PlaylistManager. The
 * manager class, action prefix, load intent and current playlist all delegate to its static
 * methods, and extraPrefix is not overridden here. Item loads report back through an
 * ItemLoadCallback, whose success path runs handleTrackInfo. The helper that readTrackInfo then
 * runs fills the fields below and calls updateTrackViews.
 */
package com.dorsavex.murottal;

import android.app.Service;
import android.content.Intent;

/**
 * Screen 6: its track info runs through its own classes and its playlist through
 * Audioplayer_1594366182_f0eb156576_PlaylistManager.
 */
public class Audioplayer_1594366182_f0eb156576 extends Audioplayer {
    /**
     * Url kept from the last FILE_MISSING or NO_SOURCE load error; other errors leave it as it
     * was.
     */
    String errorUrl;
    String infoTitle;
    String infoArtist;
    String infoAlbum;
    String infoGenre;
    String infoComment;
    String infoUrl;
    /**
     * Set true by both the listener and the fallback runnable, just before dialog 2 is shown.
     */
    boolean infoReady;

    @Override
    Class<? extends Service> managerClass() {
        return Audioplayer_1594366182_f0eb156576_PlaylistManager.class;
    }

    @Override
    String actionPrefix() {
        return Audioplayer_1594366182_f0eb156576_PlaylistManager.getActionPrefix();
    }

    @Override
    Intent createLoadIntent(String filename) {
        return Audioplayer_1594366182_f0eb156576_PlaylistManager.createLoadIntent(this, filename);
    }

    @Override
    Playlist getCurrentPlaylist() {
        return Audioplayer_1594366182_f0eb156576_PlaylistManager.getCurrentPlaylist();
    }

    @Override
    void setCurrentPlaylist(Playlist playlist) {
        Audioplayer_1594366182_f0eb156576_PlaylistManager.setCurrentPlaylist(playlist);
    }

    @Override
    MediaLoader.LoadCallback createLoadCallback(AudioItem item) {
        return new Audioplayer_1594366182_f0eb156576$ItemLoadCallback(this, item);
    }

    /**
     * Builds three handlers bound to the same screen and item and passes them, together with the
     * loaded info, to readTrackInfo.
     */
    static void handleTrackInfo(Audioplayer_1594366182_f0eb156576 screen, AudioItem item, TrackInfo2 loaded) {
        screen.readTrackInfo(loaded, new Audioplayer_1594366182_f0eb156576$TrackInfoDialogListener(screen, item),
                new Audioplayer_1594366182_f0eb156576$ShowTrackInfoRunnable(screen, item),
                new Audioplayer_1594366182_f0eb156576$TrackInfoErrorRunnable(screen));
    }

    static void updateTrackViews(Audioplayer_1594366182_f0eb156576 screen) {
        // This screen has no year field, so the fifth argument is null and genre fills the sixth;
        // infoUrl goes last.
        screen.setTrackInfo(screen.infoTitle, null, screen.infoArtist, screen.infoAlbum, null,
                screen.infoGenre, screen.infoComment, screen.infoUrl);
    }
}
