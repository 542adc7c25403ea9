/*
 * Screen 5's player links the Audioplayer base to the playlist manager service named in the class
 * comment through the overridden hooks. Loads return through the callback from createLoadCallback
 * into handleTrackInfo. That method gives readTrackInfo three handlers bound to this screen and
 * the item, and the success handlers fill the info fields. updateTrackViews then copies those
 * fields into setTrackInfo.
 */
package com.dorsavex.murottal;

import android.app.Service;
import android.content.Intent;

/**
 * Screen 5: its track info runs through its own classes and its playlist through
 * Audioplayer_1594525443_86c570e621_PlaylistManager.
 */
public class Audioplayer_Activity extends Audioplayer {
    /**
     * Set only by the load callback for FILE_MISSING and NO_SOURCE; it holds the cached path or
     * the item's title, not always a URL.
     */
    String errorUrl;
    /**
     * The item's own title; infoTitle holds the tag title and is kept separately.
     */
    String infoName;
    String infoTitle;
    String infoArtist;
    String infoAlbum;
    String infoComment;
    String infoPath;
    boolean infoShown;

    @Override
    Class<? extends Service> managerClass() {
        return Audioplayer_1594525443_86c570e621_PlaylistManager.class;
    }

    @Override
    String actionPrefix() {
        return Audioplayer_1594525443_86c570e621_PlaylistManager.getActionPrefix();
    }

    @Override
    Intent createLoadIntent(String filename) {
        return Audioplayer_1594525443_86c570e621_PlaylistManager.createLoadIntent(this, filename);
    }

    @Override
    Playlist getCurrentPlaylist() {
        return Audioplayer_1594525443_86c570e621_PlaylistManager.getCurrentPlaylist();
    }

    @Override
    void setCurrentPlaylist(Playlist playlist) {
        Audioplayer_1594525443_86c570e621_PlaylistManager.setCurrentPlaylist(playlist);
    }

    @Override
    MediaLoader.LoadCallback createLoadCallback(AudioItem item) {
        return new Audioplayer_Activity$ItemLoadCallback(this, item);
    }

    /**
     * All three handlers share the screen and item; after a load error MediaLoader passes null
     * here as loaded.
     */
    static void handleTrackInfo(Audioplayer_Activity screen, AudioItem item, TrackInfo2 loaded) {
        screen.readTrackInfo(loaded, new Audioplayer_Activity$TrackInfoDialogListener(screen, item),
                new Audioplayer_Activity$ShowTrackInfoRunnable(screen, item),
                new Audioplayer_Activity$TrackInfoErrorRunnable(screen));
    }

    static void updateTrackViews(Audioplayer_Activity screen) {
        // Name and tag title fill the first two slots; slots five and six get null because this
        // screen keeps no value for them.
        screen.setTrackInfo(screen.infoName, screen.infoTitle, screen.infoArtist, screen.infoAlbum,
                null, null, screen.infoComment, screen.infoPath);
    }
}
