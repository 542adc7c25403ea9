/*
 * Adapts Audioplayer for screen 14 by sending the service class, action prefix, load intents and
 * playlist get/set to static methods of its manager class; it does not override the extra prefix.
 * Track info for an item goes from createLoadCallback to handleTrackInfo. That method hands
 * readTrackInfo a listener, a show runnable and an error runnable, which fill the track fields and
 * call updateTrackViews.
 */
package com.dorsavex.murottal;

import android.app.Service;
import android.content.Intent;

/**
 * Screen 14: its track info runs through its own classes and its playlist through
 * Audioplayer_1594443890_58d339a557_PlaylistManager.
 */
public class Audioplayer_1594443890_58d339a557 extends Audioplayer {
    /**
     * Written only by the load callback's onError, for FILE_MISSING or NO_SOURCE; other codes
     * leave it unchanged.
     */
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
        return new Audioplayer_1594443890_58d339a557$ItemLoadCallback(this, item);
    }

    static void handleTrackInfo(Audioplayer_1594443890_58d339a557 screen, AudioItem item, TrackInfo2 loaded) {
        screen.readTrackInfo(loaded, new Audioplayer_1594443890_58d339a557$TrackInfoDialogListener(screen, item),
                new Audioplayer_1594443890_58d339a557$ShowTrackInfoRunnable(screen, item),
                new Audioplayer_1594443890_58d339a557$TrackInfoErrorRunnable(screen));
    }

    static void updateTrackViews(Audioplayer_1594443890_58d339a557 screen) {
        // trackTitle, trackArtist, trackAlbum and trackComment are inherited, while trackYear and
        // trackUrl are declared here; the year goes in the fifth slot.
        screen.setTrackInfo(screen.trackTitle, null, screen.trackArtist, screen.trackAlbum,
                screen.trackYear, null, screen.trackComment, screen.trackUrl);
    }
}
