/*
 * Player screen binding the Audioplayer base to its own PlaylistManager and track-info handlers.
 * The playlist overrides are one-line delegations to static methods, while extraPrefix returns a
 * fixed string. Loads flow from createLoadCallback through handleTrackInfo into readTrackInfo; the
 * handlers passed there write the fields below and call updateTrackViews.
 */
package com.dorsavex.murottal;

import android.app.Service;
import android.content.Intent;

/**
 * Screen 25: its track info runs through its own classes and its playlist through
 * Audioplayer_1594592711_6ea3ff4a35_PlaylistManager.
 */
public class Audioplayer_1594592711_6ea3ff4a35 extends Audioplayer {
    /**
     * Message from the load callback, set only for two error codes and never cleared here.
     */
    String trackLoadMessage;
    String infoTitle;
    String infoArtist;
    String infoAlbum;
    String infoYear;
    String infoComment;
    String infoUrl;
    /**
     * Set by the listener and fallback right before dialog 2 is shown.
     */
    boolean infoDialogShown;

    @Override
    Class<? extends Service> managerClass() {
        return Audioplayer_1594592711_6ea3ff4a35_PlaylistManager.class;
    }

    @Override
    String actionPrefix() {
        return Audioplayer_1594592711_6ea3ff4a35_PlaylistManager.getActionPrefix();
    }

    @Override
    String extraPrefix() {
        // A constant literal, not a value asked of the PlaylistManager as actionPrefix is.
        return "com.dorsavex.murottal.PlaylistManager.extra.";
    }

    @Override
    Intent createLoadIntent(String filename) {
        return Audioplayer_1594592711_6ea3ff4a35_PlaylistManager.createLoadIntent(this, filename);
    }

    @Override
    Playlist getCurrentPlaylist() {
        return Audioplayer_1594592711_6ea3ff4a35_PlaylistManager.getCurrentPlaylist();
    }

    @Override
    void setCurrentPlaylist(Playlist playlist) {
        Audioplayer_1594592711_6ea3ff4a35_PlaylistManager.setCurrentPlaylist(playlist);
    }

    @Override
    MediaLoader.LoadCallback createLoadCallback(AudioItem item) {
        return new Audioplayer_1594592711_6ea3ff4a35$ItemLoadCallback(this, item);
    }

    static void handleTrackInfo(Audioplayer_1594592711_6ea3ff4a35 screen, AudioItem item, TrackInfo2 loaded) {
        screen.readTrackInfo(loaded, new Audioplayer_1594592711_6ea3ff4a35$TrackInfoDialogListener(screen, item),
                new Audioplayer_1594592711_6ea3ff4a35$ShowTrackInfoRunnable(screen, item),
                new Audioplayer_1594592711_6ea3ff4a35$TrackInfoErrorRunnable(screen));
    }

    static void updateTrackViews(Audioplayer_1594592711_6ea3ff4a35 screen) {
        // Slots two and six always get null, and the year goes in position five.
        screen.setTrackInfo(screen.infoTitle, null, screen.infoArtist, screen.infoAlbum,
                screen.infoYear, null, screen.infoComment, screen.infoUrl);
    }
}
