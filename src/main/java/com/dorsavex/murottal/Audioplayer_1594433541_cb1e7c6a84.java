/*
 * Adapts Audioplayer for screen 12. The overrides forward the service class, action prefix, load
 * intents and playlist get/set to static methods of its manager class and return a fixed extra
 * prefix. Track details move from createLoadCallback to handleTrackInfo, which gives readTrackInfo
 * a listener, a show runnable and an error runnable. Those handlers reach clearTrackInfo,
 * updatePlayerControls and setTrackInfo through the static helpers clearTrackDetails,
 * prepareDetailsDialog and applyTrackDetails, always with this screen passed in explicitly.
 */
package com.dorsavex.murottal;

import android.app.Service;
import android.content.Intent;

/**
 * Screen 12: its track info runs through its own classes and its playlist through
 * Audioplayer_1594433541_cb1e7c6a84_PlaylistManager.
 */
public class Audioplayer_1594433541_cb1e7c6a84 extends Audioplayer {
    /**
     * Written only by the load callback's onError, for FILE_MISSING or NO_SOURCE.
     */
    String lastMessage;
    String detailTitle;
    String detailArtist;
    String detailAlbum;
    String detailYear;
    String detailComment;
    String detailPath;
    /**
     * Set to true by both success handlers before dialog 2; nothing here resets it.
     */
    boolean detailsRequested;

    @Override
    Class<? extends Service> managerClass() {
        return Audioplayer_1594433541_cb1e7c6a84_PlaylistManager.class;
    }

    @Override
    String actionPrefix() {
        return Audioplayer_1594433541_cb1e7c6a84_PlaylistManager.getActionPrefix();
    }

    @Override
    String extraPrefix() {
        return "com.dorsavex.murottal.PlaylistManager.extra.";
    }

    @Override
    Intent createLoadIntent(String filename) {
        return Audioplayer_1594433541_cb1e7c6a84_PlaylistManager.createLoadIntent(this, filename);
    }

    @Override
    Playlist getCurrentPlaylist() {
        return Audioplayer_1594433541_cb1e7c6a84_PlaylistManager.getCurrentPlaylist();
    }

    @Override
    void setCurrentPlaylist(Playlist playlist) {
        Audioplayer_1594433541_cb1e7c6a84_PlaylistManager.setCurrentPlaylist(playlist);
    }

    @Override
    MediaLoader.LoadCallback createLoadCallback(AudioItem item) {
        return new Audioplayer_1594433541_cb1e7c6a84$ItemLoadCallback(this, item);
    }

    static void applyTrackDetails(Audioplayer_1594433541_cb1e7c6a84 screen) {
        // The year goes in the fifth slot and the sixth is null, the reverse of the screens that
        // pass a genre.
        screen.setTrackInfo(screen.detailTitle, null, screen.detailArtist, screen.detailAlbum,
                screen.detailYear, null, screen.detailComment, screen.detailPath);
    }

    static void clearTrackDetails(Audioplayer_1594433541_cb1e7c6a84 screen) {
        screen.clearTrackInfo();
    }

    static void handleTrackInfo(Audioplayer_1594433541_cb1e7c6a84 screen, AudioItem item, TrackInfo2 loaded) {
        screen.readTrackInfo(loaded, new Audioplayer_1594433541_cb1e7c6a84$TrackInfoDialogListener(screen, item),
                new Audioplayer_1594433541_cb1e7c6a84$ShowTrackInfoRunnable(screen, item),
                new Audioplayer_1594433541_cb1e7c6a84$TrackInfoErrorRunnable(screen));
    }

    static void prepareDetailsDialog(Audioplayer_1594433541_cb1e7c6a84 screen) {
        screen.updatePlayerControls();
    }
}
