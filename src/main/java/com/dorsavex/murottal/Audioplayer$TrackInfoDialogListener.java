/*
 * Receives the tags that readTrackInfo read from a track's source, on the UI thread, and shows
 * them in dialog 2 along with the track's name and URL.
 */
package com.dorsavex.murottal;

final class Audioplayer$TrackInfoDialogListener implements TrackInfoListener
{
    final Audioplayer activity;
    final AudioItem item;

    Audioplayer$TrackInfoDialogListener(final Audioplayer activity, final AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    /**
     * Closes dialog 3, refills every track field, then opens dialog 2. Null details blank title,
     * artist and album so the previous track's values do not carry over.
     */
    @Override
    public final void onTrackInfo(final TrackInfo trackDetails) {
        activity.removeDialog(3);
        // Clearing first makes every row visible before the fields are rewritten.
        activity.clearTrackInfo();
        activity.trackLocation = item.path;
        if (trackDetails != null) {
            activity.trackTitle = trackDetails.title;
            activity.trackArtist = trackDetails.artist;
            activity.trackAlbum = trackDetails.album;
        }
        else {
            activity.trackTitle = "";
            activity.trackArtist = "";
            activity.trackAlbum = "";
        }
        // The comment row is always blank, and updateTrackViews hides year and genre. Only name,
        // title, artist, album, comment and location appear.
        activity.trackComment = "";
        activity.trackName = item.title;
        Audioplayer.updateTrackViews(activity);
        // Set before showDialog so the dialog knows it has pending data to show.
        activity.trackDialogPending = true;
        activity.updatePlayerControls();
        activity.showDialog(2);
    }
}
