package com.dorsavex.murottal;

final class Audioplayer$18 implements Runnable
{
    final Audioplayer outer_Audioplayer;
    final AudioItem item;

    Audioplayer$18(final Audioplayer outer_Audioplayer, final AudioItem item) {
        this.outer_Audioplayer = outer_Audioplayer;
        this.item = item;
    }

    /**
     * Path for when no details are available: blanks every field as in the null-details case, so
     * dialog 2 shows only the location and name.
     */
    @Override
    public final void run() {
        outer_Audioplayer.removeDialog(3);
        Audioplayer.access$5300(outer_Audioplayer);
        Audioplayer.access$5500(outer_Audioplayer);
        outer_Audioplayer.trackLocation = item.path;
        outer_Audioplayer.trackTitle = "";
        outer_Audioplayer.trackArtist = "";
        outer_Audioplayer.trackAlbum = "";
        outer_Audioplayer.trackComment = "";
        outer_Audioplayer.trackName = item.title;
        Audioplayer.access$5100(outer_Audioplayer);
        outer_Audioplayer.trackDialogPending = true;
        outer_Audioplayer.showDialog(2);
    }
}
