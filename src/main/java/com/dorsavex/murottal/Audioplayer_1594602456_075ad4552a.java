/*
 * Player screen that plugs its PlaylistManager into Audioplayer. Playlist reads and writes go to
 * the manager's getLoadedPlaylist and setLoadedPlaylist, and extraPrefix returns a fixed string.
 * createLoadCallback wraps each item in a MediaLoadCallback, and applyTrackInfo hands loaded data
 * to readTrackInfo with a listener, a fallback runnable and an error runnable. The static helpers
 * wrap clearTrackInfo, setTrackInfo and stopPlayback as calls that take the screen.
 */
package com.dorsavex.murottal;

import android.app.Service;
import android.content.Intent;

/**
 * Screen 28: its track info runs through its own classes and its playlist through
 * Audioplayer_1594602456_075ad4552a_PlaylistManager.
 */
public class Audioplayer_1594602456_075ad4552a extends Audioplayer {
    String loadErrorMessage;
    String infoTitle;
    String infoArtist;
    String infoAlbum;
    String infoGenre;
    String infoComment;
    String infoPath;
    boolean showingTrackInfo;

    @Override
    Class<? extends Service> managerClass() {
        return Audioplayer_1594602456_075ad4552a_PlaylistManager.class;
    }

    @Override
    String actionPrefix() {
        return Audioplayer_1594602456_075ad4552a_PlaylistManager.getActionPrefix();
    }

    @Override
    String extraPrefix() {
        return "com.dorsavex.murottal.PlaylistManager.extra.";
    }

    @Override
    Intent createLoadIntent(String filename) {
        return Audioplayer_1594602456_075ad4552a_PlaylistManager.createLoadIntent(this, filename);
    }

    @Override
    Playlist getCurrentPlaylist() {
        return Audioplayer_1594602456_075ad4552a_PlaylistManager.getLoadedPlaylist();
    }

    @Override
    void setCurrentPlaylist(Playlist playlist) {
        Audioplayer_1594602456_075ad4552a_PlaylistManager.setLoadedPlaylist(playlist);
    }

    @Override
    MediaLoader.LoadCallback createLoadCallback(AudioItem item) {
        return new Audioplayer_1594602456_075ad4552a$MediaLoadCallback(this, item);
    }

    static void applyTrackInfo(Audioplayer_1594602456_075ad4552a screen, AudioItem item, TrackInfo2 loaded) {
        // Fresh handler objects are made per call: the listener and fallback capture the item, the
        // error runnable only the screen.
        screen.readTrackInfo(loaded,
                new Audioplayer_1594602456_075ad4552a$TrackInfoDialogListener(screen, item),
                new Audioplayer_1594602456_075ad4552a$ShowTrackInfoRunnable(screen, item),
                new Audioplayer_1594602456_075ad4552a$TrackInfoErrorRunnable(screen));
    }

    static void clearTrackState(Audioplayer_1594602456_075ad4552a screen) {
        screen.clearTrackInfo();
    }

    static void refreshTrackView(Audioplayer_1594602456_075ad4552a screen) {
        // infoGenre goes in position six and position five gets null, the reverse of the screens
        // that pass a year fifth.
        screen.setTrackInfo(screen.infoTitle, null, screen.infoArtist, screen.infoAlbum, null,
                screen.infoGenre, screen.infoComment, screen.infoPath);
    }

    static void stopPlayback(Audioplayer_1594602456_075ad4552a screen) {
        screen.stopPlayback();
    }
}
