/*
 * Shows the track info dialog using only the item's title and path, clearing the artist, album,
 * genre and comment fields.
 */
package com.dorsavex.murottal;

final class ShowBasicTrackInfoTask
    implements Runnable
{

    ShowBasicTrackInfoTask(Audioplayer_1594430846_e89cc4a278 activity, AudioItem item)
    {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void run()
    {
        activity.removeDialog(3);
        activity.resetTrackInfo();
        // Unlike TrackInfoDialogListener, the dialog is prepared before the fields are filled.
        activity.prepareTrackInfoDialog();
        activity.trackTitle = item.title;
        activity.trackArtist = "";
        activity.trackAlbum = "";
        activity.trackGenre = "";
        activity.trackComment = "";
        activity.trackPath = item.path;
        activity.updateTrackInfo();
        activity.trackInfoShown = true;
        activity.showDialog(2);
    }

    final Audioplayer_1594430846_e89cc4a278 activity;
    final AudioItem item;
}
