/*
 * Screen 29's player links the Audioplayer base to its own playlist manager service through the
 * overridden hooks, and keeps the fields that dialog 2 shows. A media load comes back through the
 * callback from createLoadCallback, which calls handleTrackInfo. That method hands readTrackInfo
 * three handlers bound to this screen and the item, and the two success handlers write the details
 * fields. updateTrackViews then passes those fields to setTrackInfo.
 */
package com.dorsavex.murottal;

import android.app.Service;
import android.content.Intent;

/**
 * Screen 29: its track info runs through its own classes and its playlist through
 * Audioplayer_1594605459_4e13bf8f6e_PlaylistManager.
 */
public class Audioplayer_1594605459_4e13bf8f6e extends Audioplayer {
    /**
     * Set only by the load callback, and only for NO_SOURCE and FILE_MISSING errors.
     */
    String lastErrorMessage;
    /**
     * The six details fields hold what dialog 2 shows; the handlers rewrite all six before each
     * updateTrackViews call.
     */
    String detailsTitle;
    String detailsArtist;
    String detailsAlbum;
    String detailsGenre;
    String detailsComment;
    String detailsUrl;
    boolean showingDetails;

    @Override
    Class<? extends Service> managerClass() {
        return Audioplayer_1594605459_4e13bf8f6e_PlaylistManager.class;
    }

    @Override
    String actionPrefix() {
        return Audioplayer_1594605459_4e13bf8f6e_PlaylistManager.getActionPrefix();
    }

    @Override
    Intent createLoadIntent(String filename) {
        return Audioplayer_1594605459_4e13bf8f6e_PlaylistManager.createLoadIntent(this, filename);
    }

    @Override
    Playlist getCurrentPlaylist() {
        return Audioplayer_1594605459_4e13bf8f6e_PlaylistManager.getLoadedPlaylist();
    }

    @Override
    void setCurrentPlaylist(Playlist playlist) {
        Audioplayer_1594605459_4e13bf8f6e_PlaylistManager.setLoadedPlaylist(playlist);
    }

    @Override
    MediaLoader.LoadCallback createLoadCallback(AudioItem item) {
        return new Audioplayer_1594605459_4e13bf8f6e$ItemLoadCallback(this, item);
    }

    /**
     * All three handlers share this screen and item, and readTrackInfo chooses which one runs;
     * after a load error MediaLoader passes null here as loaded.
     */
    static void handleTrackInfo(Audioplayer_1594605459_4e13bf8f6e screen, AudioItem item, TrackInfo2 loaded) {
        screen.readTrackInfo(loaded, new Audioplayer_1594605459_4e13bf8f6e$TrackInfoDialogListener(screen, item),
                new Audioplayer_1594605459_4e13bf8f6e$ShowTrackInfoRunnable(screen, item),
                new Audioplayer_1594605459_4e13bf8f6e$TrackInfoErrorRunnable(screen));
    }

    static void updateTrackViews(Audioplayer_1594605459_4e13bf8f6e screen) {
        // Slots two and five get null because this screen keeps no value for them; genre goes in
        // the sixth slot.
        screen.setTrackInfo(screen.detailsTitle, null, screen.detailsArtist, screen.detailsAlbum,
                null, screen.detailsGenre, screen.detailsComment, screen.detailsUrl);
    }
}
