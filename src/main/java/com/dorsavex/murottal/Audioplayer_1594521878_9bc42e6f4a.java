/*
 * Connects a player screen to AudioplayerPlaylistManager, not a screen-specific manager, for its
 * service class, action prefix, load intent and current playlist, and it does not override
 * extraPrefix. A load's ItemLoadCallback calls onTrackInfoLoaded, which builds this screen's
 * listener, show runnable and error runnable for readTrackInfo. Those handlers fill the info
 * fields, call updateTrackInfo and refreshViews, and open dialog 2.
 */
package com.dorsavex.murottal;

import android.app.Service;
import android.content.Intent;

/**
 * Screen 20: its track info runs through its own classes and its playlist through
 * AudioplayerPlaylistManager.
 */
public class Audioplayer_1594521878_9bc42e6f4a extends Audioplayer {
    String lastErrorMessage;
    String infoTitle;
    String infoArtist;
    String infoAlbum;
    String infoYear;
    String infoComment;
    String infoUrl;
    boolean showTrackInfo;

    @Override
    Class<? extends Service> managerClass() {
        return AudioplayerPlaylistManager.class;
    }

    @Override
    String actionPrefix() {
        return AudioplayerPlaylistManager.getActionPrefix();
    }

    @Override
    Intent createLoadIntent(String filename) {
        return AudioplayerPlaylistManager.createLoadIntent(this, filename);
    }

    @Override
    Playlist getCurrentPlaylist() {
        return AudioplayerPlaylistManager.getCurrentPlaylist();
    }

    @Override
    void setCurrentPlaylist(Playlist playlist) {
        AudioplayerPlaylistManager.setCurrentPlaylist(playlist);
    }

    @Override
    MediaLoader.LoadCallback createLoadCallback(AudioItem item) {
        return new Audioplayer_1594521878_9bc42e6f4a$ItemLoadCallback(this, item);
    }

    void onTrackInfoLoaded(AudioItem item, TrackInfo2 loaded) {
        readTrackInfo(loaded, new Audioplayer_1594521878_9bc42e6f4a$TrackInfoDialogListener(this, item),
                new Audioplayer_1594521878_9bc42e6f4a$ShowTrackInfoRunnable(this, item),
                new Audioplayer_1594521878_9bc42e6f4a$TrackInfoErrorRunnable(this));
    }

    void refreshViews() {
        updatePlayerControls();
    }

    void updateTrackInfo() {
        // Genre is passed as null and infoYear fills the year slot, so this screen shows a year
        // but no genre.
        setTrackInfo(infoTitle, null, infoArtist, infoAlbum, infoYear, null, infoComment, infoUrl);
    }
}
