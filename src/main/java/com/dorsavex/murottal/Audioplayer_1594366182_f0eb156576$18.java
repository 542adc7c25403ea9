package com.dorsavex.murottal;

/**
 * Fallback that shows the info dialog with only the item's title and url filled in.
 */
final class Audioplayer_1594366182_f0eb156576$18
        implements Runnable {
    final Audioplayer_1594366182_f0eb156576
            audioplayer;
    final AudioItem item;

    Audioplayer_1594366182_f0eb156576$18(Audioplayer_1594366182_f0eb156576 _audioplayer, AudioItem _item) {
        audioplayer = _audioplayer;
        item = _item;
    }

    @Override
    public final void run() {
        // Dialog 3 is removed before dialog 2 is shown.
        audioplayer.removeDialog(3);
        Audioplayer_1594366182_f0eb156576.access$5300(audioplayer);
        // Here access$5500 runs before the fields are set and before infoReady becomes true.
        Audioplayer_1594366182_f0eb156576.access$5500(audioplayer);
        audioplayer.infoTitle = item.title;
        audioplayer.infoArtist = "";
        audioplayer.infoAlbum = "";
        audioplayer.infoGenre = "";
        audioplayer.infoComment = "";
        audioplayer.infoUrl = item.path;
        Audioplayer_1594366182_f0eb156576.access$5100(audioplayer);
        audioplayer.infoReady = true;
        audioplayer.showDialog(2);
    }
}
