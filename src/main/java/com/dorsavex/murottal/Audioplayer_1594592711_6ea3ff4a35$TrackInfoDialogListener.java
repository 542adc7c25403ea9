package com.dorsavex.murottal;

// Inner class

final class Audioplayer_1594592711_6ea3ff4a35$TrackInfoDialogListener implements TrackInfoListener {
    final Audioplayer_1594592711_6ea3ff4a35 this$0;
    final AudioItem val$item;


    Audioplayer_1594592711_6ea3ff4a35$TrackInfoDialogListener(Audioplayer_1594592711_6ea3ff4a35 this$0, AudioItem audioitem) {
        super();
        this.this$0 = this$0;
        val$item = audioitem;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackinfo) {
        // Dialog 3 is removed before dialog 2 is shown, and the info fields are filled in between
        // so dialog 2 shows this item.
        this$0.removeDialog(3);
        this$0.clearTrackInfo();
        this$0.infoTitle = val$item.title;
        if (trackinfo != null) {
            this$0.infoArtist = trackinfo.artist;
            this$0.infoAlbum = trackinfo.album;
            this$0.infoYear = trackinfo.year;
        } else {
            this$0.infoArtist = "";
            this$0.infoAlbum = "";
            this$0.infoYear = "";
        }
        this$0.infoComment = "";
        this$0.infoUrl = val$item.path;
        Audioplayer_1594592711_6ea3ff4a35.updateTrackViews(this$0);
        this$0.infoDialogShown = true;
        this$0.updatePlayerControls();
        this$0.showDialog(2);
    }
}
