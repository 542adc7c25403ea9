/*
 * Binds one player screen to Audioplayer_1594452763_f7f98ac248_PlaylistManager. The service class,
 * action prefix, load intent and current playlist all come from that manager's static members,
 * while the extra prefix is a fixed string. A load is answered through AudioItemLoadCallback.
 * handleTrackInfo hands the loaded TrackInfo2 to readTrackInfo with a listener, a show runnable
 * and a failure runnable built for the same screen and item. updateTrackViews pushes the stored
 * title, artist, album, year, genre and description into setTrackInfo.
 */
package com.dorsavex.murottal;

import android.app.Service;
import android.content.Intent;

/**
 * Screen 16: its track info runs through its own classes and its playlist through
 * Audioplayer_1594452763_f7f98ac248_PlaylistManager.
 */
public class Audioplayer_1594452763_f7f98ac248 extends Audioplayer {
    String failedFilename;
    String trackYear;
    String trackGenre;
    String trackDescription;
    boolean showTrackInfo;

    @Override
    Class<? extends Service> managerClass() {
        return Audioplayer_1594452763_f7f98ac248_PlaylistManager.class;
    }

    @Override
    String actionPrefix() {
        return Audioplayer_1594452763_f7f98ac248_PlaylistManager.getActionPrefix();
    }

    @Override
    String extraPrefix() {
        return "com.dorsavex.murottal.PlaylistManager.extra.";
    }

    @Override
    Intent createLoadIntent(String filename) {
        return Audioplayer_1594452763_f7f98ac248_PlaylistManager.buildLoadIntent(this, filename);
    }

    @Override
    Playlist getCurrentPlaylist() {
        return Audioplayer_1594452763_f7f98ac248_PlaylistManager.getCurrentPlaylist();
    }

    @Override
    void setCurrentPlaylist(Playlist playlist) {
        Audioplayer_1594452763_f7f98ac248_PlaylistManager.setCurrentPlaylist(playlist);
    }

    @Override
    MediaLoader.LoadCallback createLoadCallback(AudioItem item) {
        return new AudioItemLoadCallback(this, item);
    }

    static void handleTrackInfo(Audioplayer_1594452763_f7f98ac248 screen, AudioItem item, TrackInfo2 loaded) {
        screen.readTrackInfo(loaded, new AudioItemTrackInfoListener(screen, item),
                new ShowAudioItemRunnable(screen, item), new TrackInfoFailedRunnable(screen));
    }

    /**
     * The path slot, the last argument, is null here, so this screen never passes a path to
     * setTrackInfo.
     */
    static void updateTrackViews(Audioplayer_1594452763_f7f98ac248 screen) {
        screen.setTrackInfo(screen.trackTitle, null, screen.trackArtist, screen.trackAlbum,
                screen.trackYear, screen.trackGenre, screen.trackDescription, null);
    }
}
