/*
 * Specialises the shared Audioplayer screen for Audioplayer_1594441506_1a8ad880a7_PlaylistManager,
 * routing the manager class, action prefix, load intent and current playlist through that class.
 * Each item load gets an AudioplayerActivity$ItemLoadCallback. On success, handleTrackInfo hands
 * readTrackInfo a listener, a fallback runnable and an error runnable, all bound to this screen
 * and item. Those helpers write the info fields below and call updateTrackViews to pass them on to
 * setTrackInfo.
 */
package com.dorsavex.murottal;

import android.app.Service;
import android.content.Intent;

/**
 * Screen 3: its track info runs through its own classes and its playlist through
 * Audioplayer_1594441506_1a8ad880a7_PlaylistManager.
 */
public class AudioplayerActivity extends Audioplayer {
    /**
     * Holds the message from the last load error whose code was FILE_MISSING or NO_SOURCE; other
     * errors leave it unchanged.
     */
    String errorMessage;
    String infoTitle;
    String infoArtist;
    String infoAlbum;
    String infoYear;
    String infoComment;
    String infoPath;
    /**
     * Set true by both track-info helpers after updateTrackViews and before dialog 2 is shown.
     */
    boolean infoChanged;

    @Override
    Class<? extends Service> managerClass() {
        return Audioplayer_1594441506_1a8ad880a7_PlaylistManager.class;
    }

    @Override
    String actionPrefix() {
        return Audioplayer_1594441506_1a8ad880a7_PlaylistManager.getActionPrefix();
    }

    @Override
    String extraPrefix() {
        // A fixed string, unlike the action prefix, which comes from the manager.
        return "com.dorsavex.murottal.PlaylistManager.extra.";
    }

    @Override
    String expandAction() {
        // Formed by appending EXPAND to the manager's action prefix, so it follows any change to
        // that prefix.
        return Audioplayer_1594441506_1a8ad880a7_PlaylistManager.getActionPrefix() + "EXPAND";
    }

    @Override
    Intent createLoadIntent(String filename) {
        return Audioplayer_1594441506_1a8ad880a7_PlaylistManager.buildLoadIntent(this, filename);
    }

    @Override
    Playlist getCurrentPlaylist() {
        return Audioplayer_1594441506_1a8ad880a7_PlaylistManager.getCurrentPlaylist();
    }

    @Override
    void setCurrentPlaylist(Playlist playlist) {
        Audioplayer_1594441506_1a8ad880a7_PlaylistManager.setCurrentPlaylist(playlist);
    }

    @Override
    MediaLoader.LoadCallback createLoadCallback(AudioItem item) {
        return new AudioplayerActivity$ItemLoadCallback(this, item);
    }

    /**
     * Creates three handlers bound to the same screen and item and passes them, together with the
     * loaded info, to readTrackInfo.
     */
    static void handleTrackInfo(AudioplayerActivity screen, AudioItem item, TrackInfo2 loaded) {
        screen.readTrackInfo(loaded, new AudioplayerActivity$TrackInfoDialogListener(screen, item),
                new AudioplayerActivity$ShowTrackInfoRunnable(screen, item),
                new AudioplayerActivity$TrackInfoErrorRunnable(screen));
    }

    static void updateTrackViews(AudioplayerActivity screen) {
        // Argument order matters: title, artist, album, year, comment and path fill positions one,
        // three, four, five, seven and eight, with null in positions two and six.
        screen.setTrackInfo(screen.infoTitle, null, screen.infoArtist, screen.infoAlbum,
                screen.infoYear, null, screen.infoComment, screen.infoPath);
    }
}
