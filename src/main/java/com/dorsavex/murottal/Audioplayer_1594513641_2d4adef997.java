/*
 * Connects a player screen to Audioplayer_1594513641_2d4adef997_PlaylistManager, which supplies
 * the service class, action prefix, load intent and current playlist, and fixes the extra prefix
 * as a string. Each load gets an ItemLoadCallback. On success it calls handleTrackInfo, which
 * hands the TrackInfo2 to readTrackInfo with the dialog listener, the show runnable and the error
 * runnable for the same screen and item. Those handlers fill the info fields and call
 * updateTrackViews.
 */
package com.dorsavex.murottal;

import android.app.Service;
import android.content.Intent;

/**
 * Screen 18: its track info runs through its own classes and its playlist through
 * Audioplayer_1594513641_2d4adef997_PlaylistManager.
 */
public class Audioplayer_1594513641_2d4adef997 extends Audioplayer {
    /**
     * Set by ItemLoadCallback.onError when a load fails with FILE_MISSING or NO_SOURCE.
     */
    String errorMessage;
    String infoTitle;
    String infoArtist;
    String infoAlbum;
    String infoGenre;
    String infoComment;
    String infoPath;
    boolean showingTrackInfo;

    @Override
    Class<? extends Service> managerClass() {
        return Audioplayer_1594513641_2d4adef997_PlaylistManager.class;
    }

    @Override
    String actionPrefix() {
        return Audioplayer_1594513641_2d4adef997_PlaylistManager.getPrefix();
    }

    @Override
    String extraPrefix() {
        return "com.dorsavex.murottal.PlaylistManager.extra.";
    }

    @Override
    Intent createLoadIntent(String filename) {
        return Audioplayer_1594513641_2d4adef997_PlaylistManager.buildLoadIntent(this, filename);
    }

    @Override
    Playlist getCurrentPlaylist() {
        return Audioplayer_1594513641_2d4adef997_PlaylistManager.getCurrentPlaylist();
    }

    @Override
    void setCurrentPlaylist(Playlist playlist) {
        Audioplayer_1594513641_2d4adef997_PlaylistManager.setCurrentPlaylist(playlist);
    }

    @Override
    MediaLoader.LoadCallback createLoadCallback(AudioItem item) {
        return new Audioplayer_1594513641_2d4adef997$ItemLoadCallback(this, item);
    }

    static void handleTrackInfo(Audioplayer_1594513641_2d4adef997 screen, AudioItem item, TrackInfo2 loaded) {
        screen.readTrackInfo(loaded, new Audioplayer_1594513641_2d4adef997$TrackInfoDialogListener(screen, item),
                new Audioplayer_1594513641_2d4adef997$ShowTrackInfoRunnable(screen, item),
                new Audioplayer_1594513641_2d4adef997$TrackInfoErrorRunnable(screen));
    }

    /**
     * Year is passed as null, and the stored fields fill the title, artist, album, genre, comment
     * and path slots.
     */
    static void updateTrackViews(Audioplayer_1594513641_2d4adef997 screen) {
        screen.setTrackInfo(screen.infoTitle, null, screen.infoArtist, screen.infoAlbum, null,
                screen.infoGenre, screen.infoComment, screen.infoPath);
    }
}
