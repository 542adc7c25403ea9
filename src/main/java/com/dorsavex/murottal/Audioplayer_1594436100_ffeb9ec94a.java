/*
 * Adapts Audioplayer for screen 13. The service class, action prefix, load intents and playlist
 * get/set all go to static methods of Audioplayer_PlaylistManager, and the extra prefix is a fixed
 * string. Track info flows from createLoadCallback to handleTrackInfo and on into readTrackInfo
 * with three handlers, which write the track fields and call updateTrackViews.
 */
package com.dorsavex.murottal;

import android.app.Service;
import android.content.Intent;

/**
 * Screen 13: its track info runs through its own classes and its playlist through
 * Audioplayer_PlaylistManager.
 */
public class Audioplayer_1594436100_ffeb9ec94a extends Audioplayer {
    String loadMessage;
    /**
     * trackYear and trackPath are declared here; the trackTitle, trackArtist, trackAlbum and
     * trackComment used by the handlers are inherited.
     */
    String trackYear;
    String trackPath;
    boolean showingTrackInfo;

    @Override
    Class<? extends Service> managerClass() {
        return Audioplayer_PlaylistManager.class;
    }

    @Override
    String actionPrefix() {
        return Audioplayer_PlaylistManager.getActionPrefix();
    }

    @Override
    String extraPrefix() {
        return "com.dorsavex.murottal.PlaylistManager.extra.";
    }

    @Override
    Intent createLoadIntent(String filename) {
        return Audioplayer_PlaylistManager.createLoadIntent(this, filename);
    }

    @Override
    Playlist getCurrentPlaylist() {
        return Audioplayer_PlaylistManager.getCurrentPlaylist();
    }

    @Override
    void setCurrentPlaylist(Playlist playlist) {
        Audioplayer_PlaylistManager.setCurrentPlaylist(playlist);
    }

    @Override
    MediaLoader.LoadCallback createLoadCallback(AudioItem item) {
        return new Audioplayer_1594436100_ffeb9ec94a$ItemLoadCallback(this, item);
    }

    static void handleTrackInfo(Audioplayer_1594436100_ffeb9ec94a screen, AudioItem item, TrackInfo2 loaded) {
        screen.readTrackInfo(loaded, new Audioplayer_1594436100_ffeb9ec94a$TrackInfoDialogListener(screen, item),
                new Audioplayer_1594436100_ffeb9ec94a$ShowTrackInfoRunnable(screen, item),
                new Audioplayer_1594436100_ffeb9ec94a$TrackInfoErrorRunnable(screen));
    }

    static void updateTrackViews(Audioplayer_1594436100_ffeb9ec94a screen) {
        // The year fills the fifth slot, and the sixth, which other screens use for the genre, is
        // null.
        screen.setTrackInfo(screen.trackTitle, null, screen.trackArtist, screen.trackAlbum,
                screen.trackYear, null, screen.trackComment, screen.trackPath);
    }
}
