/*
 * Fallback given to readTrackInfo in onTrackInfoLoaded. It replaces dialog 3 with dialog 2,
 * showing the item's title and path and empty artist, album, year and comment.
 */
package com.dorsavex.murottal;

final class Audioplayer_1594521878_9bc42e6f4a$ShowTrackInfoRunnable implements Runnable {
    Audioplayer_1594521878_9bc42e6f4a$ShowTrackInfoRunnable(Audioplayer_1594521878_9bc42e6f4a outer, AudioItem item) {
        this.outer = outer;
        this.item = item;
    }

    @Override
    public final void run() {
        outer.removeDialog(3);
        outer.clearTrackInfo();
        outer.infoTitle = item.title;
        outer.infoArtist = "";
        outer.infoAlbum = "";
        outer.infoYear = "";
        outer.infoComment = "";
        outer.infoUrl = item.path;
        outer.updateTrackInfo();
        // The flag is set before refreshViews and showDialog(2) run.
        outer.showTrackInfo = true;
        outer.refreshViews();
        outer.showDialog(2);
    }

	final Audioplayer_1594521878_9bc42e6f4a outer;
	final AudioItem item;
}
