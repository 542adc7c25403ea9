/*
 * The noTags path of readTrackInfo, run on the UI thread when a track's source has no tags. It
 * swaps the loading dialog for dialog 2, which shows the track's name and URL.
 */
package com.dorsavex.murottal;

final class Audioplayer$ShowTrackInfoRunnable implements Runnable
{
    final Audioplayer activity;
    final AudioItem item;

    Audioplayer$ShowTrackInfoRunnable(final Audioplayer activity, final AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    /**
     * Path for when no details are available: blanks every field as in the null-details case, so
     * dialog 2 shows only the location and name.
     */
    @Override
    public final void run() {
        activity.removeDialog(3);
        activity.clearTrackInfo();
        // The controls refresh here before the fields are set; the tag listener refreshes them
        // after.
        activity.updatePlayerControls();
        activity.trackLocation = item.path;
        activity.trackTitle = "";
        activity.trackArtist = "";
        activity.trackAlbum = "";
        activity.trackComment = "";
        activity.trackName = item.title;
        Audioplayer.updateTrackViews(activity);
        activity.trackDialogPending = true;
        activity.showDialog(2);
    }
}
