package com.dorsavex.murottal;

final class Audioplayer$TrackInfoDialogListener implements TrackInfoListener
{
    final Audioplayer outer_Audioplayer;
    final AudioItem item;

    Audioplayer$TrackInfoDialogListener(final Audioplayer outer_Audioplayer, final AudioItem item) {
        this.outer_Audioplayer = outer_Audioplayer;
        this.item = item;
    }

    /**
     * Closes dialog 3, refills every track field, then opens dialog 2. Null details blank title,
     * artist and album so the previous track's values do not carry over.
     */
    @Override
    public final void onTrackInfo(final TrackInfo trackDetails) {
        outer_Audioplayer.removeDialog(3);
        outer_Audioplayer.clearTrackInfo();
        outer_Audioplayer.trackLocation = item.path;
        if (trackDetails != null) {
            outer_Audioplayer.trackTitle = trackDetails.title;
            outer_Audioplayer.trackArtist = trackDetails.artist;
            outer_Audioplayer.trackAlbum = trackDetails.album;
        }
        else {
            outer_Audioplayer.trackTitle = "";
            outer_Audioplayer.trackArtist = "";
            outer_Audioplayer.trackAlbum = "";
        }
        outer_Audioplayer.trackComment = "";
        outer_Audioplayer.trackName = item.title;
        Audioplayer.updateTrackViews(outer_Audioplayer);
        // Set before showDialog so the dialog knows it has pending data to show.
        outer_Audioplayer.trackDialogPending = true;
        outer_Audioplayer.updatePlayerControls();
        outer_Audioplayer.showDialog(2);
    }
}
