package com.dorsavex.murottal;

final class Audioplayer_1594554095_398014e380$TrackInfoDialogListener implements TrackInfoListener {
    final Audioplayer_1594554095_398014e380 this$0;
    final AudioItem val$a;
    
    Audioplayer_1594554095_398014e380$TrackInfoDialogListener
    (Audioplayer_1594554095_398014e380 outer, AudioItem item)
    {
        this.this$0 = outer;
        this.val$a = item;
    }
    
    /**
     * Title and URL always come from the item. With null details, artist, album and year are
     * blanked so values from an earlier track do not remain. Dialog 3 is removed before dialog 2
     * is shown.
     */
    @Override
    public final void onTrackInfo(TrackInfo trackDetails) {
        this.this$0.removeDialog(3);
        this.this$0.clearTrackInfo();
        
        this.this$0.infoTitle = this.val$a.title;
        if(trackDetails != null) {
            this.this$0.infoArtist = trackDetails.artist;
            this.this$0.infoAlbum = trackDetails.album;
            this.this$0.infoYear = trackDetails.year;
        } else {
            this.this$0.infoArtist = "";
            this.this$0.infoAlbum = "";
            this.this$0.infoYear = "";
        }
        this.this$0.infoComment = "";            
        this.this$0.infoUrl = this.val$a.path;
        Audioplayer_1594554095_398014e380.updateTrackViews(this.this$0);
        
        this.this$0.showingTrackInfo = true;
        this.this$0.updatePlayerControls();
        this.this$0.showDialog(2);
    }
}
