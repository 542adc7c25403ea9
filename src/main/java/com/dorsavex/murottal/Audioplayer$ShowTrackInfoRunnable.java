package com.dorsavex.murottal;

final class Audioplayer$ShowTrackInfoRunnable implements Runnable
{
    final Audioplayer outer_Audioplayer;
    final AudioItem item;

    Audioplayer$ShowTrackInfoRunnable(final Audioplayer outer_Audioplayer, final AudioItem item) {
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
        outer_Audioplayer.clearTrackInfo();
        outer_Audioplayer.updatePlayerControls();
        outer_Audioplayer.trackLocation = item.path;
        outer_Audioplayer.trackTitle = "";
        outer_Audioplayer.trackArtist = "";
        outer_Audioplayer.trackAlbum = "";
        outer_Audioplayer.trackComment = "";
        outer_Audioplayer.trackName = item.title;
        Audioplayer.updateTrackViews(outer_Audioplayer);
        outer_Audioplayer.trackDialogPending = true;
        outer_Audioplayer.showDialog(2);
    }
}
