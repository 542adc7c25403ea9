package com.dorsavex.murottal;

import android.app.Service;
import android.content.Intent;

/**
 * Screen 14: its track info runs through its own classes and its playlist through
 * Audioplayer_1594443890_58d339a557_PlaylistManager.
 */
public class Audioplayer_1594443890_58d339a557 extends Audioplayer {
    String errorMessage;
    String trackYear;
    String trackUrl;
    boolean trackInfoShown;

    @Override
    Class<? extends Service> managerClass() {
        return Audioplayer_1594443890_58d339a557_PlaylistManager.class;
    }

    @Override
    String actionPrefix() {
        return Audioplayer_1594443890_58d339a557_PlaylistManager.getPrefix();
    }

    @Override
    Intent createLoadIntent(String filename) {
        return Audioplayer_1594443890_58d339a557_PlaylistManager.createLoadIntent(this, filename);
    }

    @Override
    Playlist getCurrentPlaylist() {
        return Audioplayer_1594443890_58d339a557_PlaylistManager.getCurrentPlaylist();
    }

    @Override
    void setCurrentPlaylist(Playlist playlist) {
        Audioplayer_1594443890_58d339a557_PlaylistManager.setCurrentPlaylist(playlist);
    }

    @Override
    MediaLoader.LoadCallback createLoadCallback(AudioItem item) {
        return new Audioplayer_1594443890_58d339a557$16(this, item);
    }

    static void access$3300(Audioplayer_1594443890_58d339a557 screen, AudioItem item, TrackInfo2 loaded) {
        screen.readTrackInfo(loaded, new Audioplayer_1594443890_58d339a557$17(screen, item),
                new Audioplayer_1594443890_58d339a557$18(screen, item),
                new Audioplayer_1594443890_58d339a557$19(screen));
    }

    static void access$5100(Audioplayer_1594443890_58d339a557 screen) {
        screen.setTrackInfo(screen.trackTitle, null, screen.trackArtist, screen.trackAlbum,
                screen.trackYear, null, screen.trackComment, screen.trackUrl);
    }
}
