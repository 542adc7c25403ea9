/*
 * Connects the shared Audioplayer screen to Audioplayer_1594397303_8e2c86131a_PlaylistManager. Its
 * getCurrent and setCurrent hold the current playlist, and its action prefix and load intent are
 * used as they are. Each load gets an ItemLoadCallback; on success, handleTrackInfo hands
 * readTrackInfo a listener, a fallback runnable and an error runnable for the same item. They
 * write the fields below and call updateTrackViews, which maps them into setTrackInfo.
 */
package com.dorsavex.murottal;

import android.app.Service;
import android.content.Intent;

/**
 * Screen 8: its track info runs through its own classes and its playlist through
 * Audioplayer_1594397303_8e2c86131a_PlaylistManager.
 */
public class Audioplayer_1594397303_8e2c86131a extends Audioplayer {
    /**
     * Message from the last FILE_MISSING or NO_SOURCE load error only.
     */
    String trackInfoError;
    String infoTitle;
    String infoArtist;
    String infoAlbum;
    /**
     * When track info is present, the listener stores the genre here, not a comment.
     */
    String infoComment;
    /**
     * Both track-info helpers set this to an empty string.
     */
    String infoDetails;
    String infoFile;
    /**
     * Set by both helpers after updateTrackViews and before showDialog(2).
     */
    boolean trackInfoShown;

    @Override
    Class<? extends Service> managerClass() {
        return Audioplayer_1594397303_8e2c86131a_PlaylistManager.class;
    }

    @Override
    String actionPrefix() {
        return Audioplayer_1594397303_8e2c86131a_PlaylistManager.getActionPrefix();
    }

    @Override
    String extraPrefix() {
        // A fixed string, not derived from the manager's action prefix.
        return "com.sampledev.murottal.PlaylistManager.extra.";
    }

    @Override
    Intent createLoadIntent(String filename) {
        return Audioplayer_1594397303_8e2c86131a_PlaylistManager.createLoadIntent(this, filename);
    }

    @Override
    Playlist getCurrentPlaylist() {
        return Audioplayer_1594397303_8e2c86131a_PlaylistManager.getCurrent();
    }

    @Override
    void setCurrentPlaylist(Playlist playlist) {
        Audioplayer_1594397303_8e2c86131a_PlaylistManager.setCurrent(playlist);
    }

    @Override
    MediaLoader.LoadCallback createLoadCallback(AudioItem item) {
        return new Audioplayer_1594397303_8e2c86131a$ItemLoadCallback(this, item);
    }

    static void handleTrackInfo(Audioplayer_1594397303_8e2c86131a screen, AudioItem item, TrackInfo2 loaded) {
        // Creates three handlers bound to this screen and item and passes them, together with the
        // loaded info, to readTrackInfo.
        screen.readTrackInfo(loaded, new Audioplayer_1594397303_8e2c86131a$TrackInfoDialogListener(screen, item),
                new Audioplayer_1594397303_8e2c86131a$ShowTrackInfoRunnable(screen, item),
                new Audioplayer_1594397303_8e2c86131a$TrackInfoErrorRunnable(screen));
    }

    static void updateTrackViews(Audioplayer_1594397303_8e2c86131a screen) {
        // There is no year field here, so the fifth argument is null; infoComment fills the sixth,
        // infoDetails the seventh and infoFile the eighth.
        screen.setTrackInfo(screen.infoTitle, null, screen.infoArtist, screen.infoAlbum, null,
                screen.infoComment, screen.infoDetails, screen.infoFile);
    }
}
