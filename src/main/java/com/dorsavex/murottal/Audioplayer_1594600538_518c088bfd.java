/*
 * Player screen that delegates its playlist to static methods of its PlaylistManager and handles
 * track info through its own callback, listener and runnables. Loads go from createLoadCallback to
 * handleTrackInfo to readTrackInfo, and the handlers passed there write the fields below and call
 * updateTrackViews.
 */
package com.dorsavex.murottal;

import android.app.Service;
import android.content.Intent;

/**
 * Screen 27: its track info runs through its own classes and its playlist through
 * Audioplayer_1594600538_518c088bfd_PlaylistManager.
 */
public class Audioplayer_1594600538_518c088bfd extends Audioplayer {
    /**
     * Error text stored by the load callback, for two codes only.
     */
    String errorText;
    String title;
    String reciter;
    String source;
    String album;
    String extra;
    String path;
    /**
     * Set true by the listener and fallback before dialog 2 opens; nothing here sets it false.
     */
    boolean pending;

    @Override
    Class<? extends Service> managerClass() {
        return Audioplayer_1594600538_518c088bfd_PlaylistManager.class;
    }

    @Override
    String actionPrefix() {
        return Audioplayer_1594600538_518c088bfd_PlaylistManager.getActionPrefix();
    }

    @Override
    Intent createLoadIntent(String filename) {
        return Audioplayer_1594600538_518c088bfd_PlaylistManager.createLoadIntent(this, filename);
    }

    @Override
    Playlist getCurrentPlaylist() {
        return Audioplayer_1594600538_518c088bfd_PlaylistManager.getCurrentPlaylist();
    }

    @Override
    void setCurrentPlaylist(Playlist playlist) {
        Audioplayer_1594600538_518c088bfd_PlaylistManager.setCurrentPlaylist(playlist);
    }

    @Override
    MediaLoader.LoadCallback createLoadCallback(AudioItem item) {
        return new Audioplayer_1594600538_518c088bfd$ItemLoadCallback(this, item);
    }

    static void handleTrackInfo(Audioplayer_1594600538_518c088bfd screen, AudioItem item, TrackInfo2 loaded) {
        screen.readTrackInfo(loaded, new Audioplayer_1594600538_518c088bfd$TrackInfoDialogListener(screen, item),
                new Audioplayer_1594600538_518c088bfd$ShowTrackInfoRunnable(screen, item),
                new Audioplayer_1594600538_518c088bfd$TrackInfoErrorRunnable(screen));
    }

    static void updateTrackViews(Audioplayer_1594600538_518c088bfd screen) {
        // reciter and source fill positions three and four, and positions two, five and six get
        // null.
        screen.setTrackInfo(screen.title, null, screen.reciter, screen.source, null, null,
                screen.extra, screen.path);
    }
}
