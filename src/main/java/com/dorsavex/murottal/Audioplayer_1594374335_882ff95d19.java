/*
 * Adapts the shared Audioplayer screen to Audioplayer_1594374335_882ff95d19_PlaylistManager, whose
 * getPrefix, getLoadedPlaylist and setLoadedPlaylist back the action prefix and the current
 * playlist. Each load gets an ItemLoadCallback. On success, handleTrackInfo gives readTrackInfo a
 * listener, a fallback runnable and an error runnable, all bound to this screen and item. Those
 * helpers fill the fields below and call updateTrackViews.
 */
package com.dorsavex.murottal;

import android.app.Service;
import android.content.Intent;

/**
 * Screen 2: its track info runs through its own classes and its playlist through
 * Audioplayer_1594374335_882ff95d19_PlaylistManager.
 */
public class Audioplayer_1594374335_882ff95d19 extends Audioplayer {
    /**
     * Holds the message from the last FILE_MISSING or NO_SOURCE load error only.
     */
    String lastErrorMessage;
    String mTitle;
    String mAlbum;
    String mArtist;
    String mYear;
    String mGenre;
    String mUri;
    /**
     * Set true by both track-info helpers just before dialog 2 is shown.
     */
    boolean trackInfoShown;

    @Override
    Class<? extends Service> managerClass() {
        return Audioplayer_1594374335_882ff95d19_PlaylistManager.class;
    }

    @Override
    String actionPrefix() {
        return Audioplayer_1594374335_882ff95d19_PlaylistManager.getPrefix();
    }

    @Override
    String extraPrefix() {
        // A fixed string, not taken from the manager as the action prefix is.
        return "com.sampledev.murottal.PlaylistManager.extra.";
    }

    @Override
    Intent createLoadIntent(String filename) {
        return Audioplayer_1594374335_882ff95d19_PlaylistManager.createLoadIntent(this, filename);
    }

    @Override
    Playlist getCurrentPlaylist() {
        return Audioplayer_1594374335_882ff95d19_PlaylistManager.getLoadedPlaylist();
    }

    @Override
    void setCurrentPlaylist(Playlist playlist) {
        Audioplayer_1594374335_882ff95d19_PlaylistManager.setLoadedPlaylist(playlist);
    }

    @Override
    MediaLoader.LoadCallback createLoadCallback(AudioItem item) {
        return new Audioplayer_1594374335_882ff95d19$ItemLoadCallback(this, item);
    }

    /**
     * Bundles three handlers for the same screen and item and passes them, together with the
     * loaded metadata, to readTrackInfo.
     */
    static void handleTrackInfo(Audioplayer_1594374335_882ff95d19 screen, AudioItem item, TrackInfo2 loaded) {
        screen.readTrackInfo(loaded, new Audioplayer_1594374335_882ff95d19$TrackInfoDialogListener(screen, item),
                new Audioplayer_1594374335_882ff95d19$ShowTrackInfoRunnable(screen, item),
                new Audioplayer_1594374335_882ff95d19$TrackInfoErrorRunnable(screen));
    }

    static void updateTrackViews(Audioplayer_1594374335_882ff95d19 screen) {
        // The seventh argument, the comment slot, is always null here; mGenre is passed in the
        // sixth but both helpers set it to an empty string.
        screen.setTrackInfo(screen.mTitle, null, screen.mArtist, screen.mAlbum, screen.mYear,
                screen.mGenre, null, screen.mUri);
    }
}
