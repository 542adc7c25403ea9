/*
 * Runnable that handleTrackInfo passes to readTrackInfo as the second handler. It fills screen 9's
 * info fields from the item alone, pushes them to the views through updateTrackViews, and then
 * shows dialog 2.
 */
package com.dorsavex.murottal;

final class Audioplayer_1594426290_e4d4af7fe3$ShowTrackInfoRunnable implements Runnable {
    final Audioplayer_1594426290_e4d4af7fe3 outer;
    final AudioItem item;

    Audioplayer_1594426290_e4d4af7fe3$ShowTrackInfoRunnable ( Audioplayer_1594426290_e4d4af7fe3 _outer,
                                           AudioItem item ) {
        outer = _outer;
        this.item = item;
    }

    @Override
    public final void run ( ) {
        // Same flow as the track-info listener, but with no tags at all. Every tag field is
        // blanked and only the title and path come from the item.
        outer.removeDialog(3);
        outer.clearTrackInfo();
        // Here updatePlayerControls runs before the fields are filled, unlike the listener, which
        // calls it after setting infoRequested.
        outer.updatePlayerControls();
        outer.infoTitle = item.title;
        outer.infoArtist = "";
        outer.infoAlbum = "";
        outer.infoGenre = "";
        outer.infoComment = "";
        outer.infoPath = item.path;
        Audioplayer_1594426290_e4d4af7fe3.updateTrackViews(outer);
        outer.infoRequested = true;
        outer.showDialog(2);
    }
}
