/*
 * Listener handed to readTrackInfo. Once details arrive, it copies them and the item's title and
 * path into the screen's shared info fields. It then pushes them to the views through
 * updateTrackViews, marks the info as showing and opens dialog 2.
 */
package com.dorsavex.murottal;

final class Audioplayer_1594554095_398014e380$TrackInfoDialogListener implements TrackInfoListener {
    final Audioplayer_1594554095_398014e380 activity;
    final AudioItem item;
    
    Audioplayer_1594554095_398014e380$TrackInfoDialogListener
    (Audioplayer_1594554095_398014e380 outer, AudioItem item)
    {
        this.activity = outer;
        this.item = item;
    }
    
    /**
     * Title and URL always come from the item. With null details, artist, album and year are
     * blanked so values from an earlier track do not remain. Dialog 3 is removed before dialog 2
     * is shown.
     */
    @Override
    public final void onTrackInfo(TrackInfo trackDetails) {
        this.activity.removeDialog(3);
        this.activity.clearTrackInfo();
        
        this.activity.infoTitle = this.item.title;
        if(trackDetails != null) {
            this.activity.infoArtist = trackDetails.artist;
            this.activity.infoAlbum = trackDetails.album;
            this.activity.infoYear = trackDetails.year;
        } else {
            this.activity.infoArtist = "";
            this.activity.infoAlbum = "";
            this.activity.infoYear = "";
        }
        // The comment is blanked on both branches; only artist, album and year are read from the
        // details.
        this.activity.infoComment = "";            
        this.activity.infoUrl = this.item.path;
        Audioplayer_1594554095_398014e380.updateTrackViews(this.activity);
        
        this.activity.showingTrackInfo = true;
        // Here updatePlayerControls runs after showingTrackInfo is set, while the fallback
        // runnable calls it before writing any field.
        this.activity.updatePlayerControls();
        this.activity.showDialog(2);
    }
}
