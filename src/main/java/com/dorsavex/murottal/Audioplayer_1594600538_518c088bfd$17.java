package com.dorsavex.murottal;

final class Audioplayer_1594600538_518c088bfd$17 implements TrackInfoListener {
    final Audioplayer_1594600538_518c088bfd activity;
    final AudioItem item;

    Audioplayer_1594600538_518c088bfd$17(Audioplayer_1594600538_518c088bfd audioplayer_1594600538_518c088bfd, AudioItem audioItem) {
        this.activity = audioplayer_1594600538_518c088bfd;
        this.item = audioItem;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackInfo) {
        this.activity.removeDialog(3);
        Audioplayer_1594600538_518c088bfd.access$5300(this.activity);
        this.activity.title = this.item.title;
        if (trackInfo != null) {
            // When trackInfo is null, the fields are blanked instead, so values from the previous
            // track do not carry over.
            this.activity.reciter = trackInfo.artist;
            this.activity.source = trackInfo.album;
            this.activity.album = trackInfo.album;
        } else {
            this.activity.reciter = "";
            this.activity.source = "";
            this.activity.album = "";
        }
        this.activity.extra = "";
        this.activity.path = this.item.path;
        Audioplayer_1594600538_518c088bfd.access$5100(this.activity);
        // Here pending is set before access$5500 runs. The Runnable variant calls it before
        // setting pending.
        this.activity.pending = true;
        Audioplayer_1594600538_518c088bfd.access$5500(this.activity);
        this.activity.showDialog(2);
    }
}
