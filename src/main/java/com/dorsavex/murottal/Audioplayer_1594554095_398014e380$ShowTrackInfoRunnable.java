package com.dorsavex.murottal;

final class Audioplayer_1594554095_398014e380$ShowTrackInfoRunnable implements Runnable {
    final Audioplayer_1594554095_398014e380 this$0;
    final AudioItem val$a;
    
    Audioplayer_1594554095_398014e380$ShowTrackInfoRunnable
    (Audioplayer_1594554095_398014e380 outer, AudioItem item)
    {
        this.this$0 = outer;
        this.val$a = item;
    }
    
    @Override
    public final void run() {
        // Same display as the details callback but with no details: every field except title and
        // URL is cleared so nothing from an earlier track remains.
        this.this$0.removeDialog(3);
        this.this$0.clearTrackInfo();
        this.this$0.updatePlayerControls();
        
        this.this$0.infoTitle = this.val$a.title;
        this.this$0.infoArtist = "";
        this.this$0.infoAlbum = "";
        this.this$0.infoYear = "";
        this.this$0.infoComment = "";
        this.this$0.infoUrl = this.val$a.path;
        Audioplayer_1594554095_398014e380.updateTrackViews(this.this$0);
        
        this.this$0.showingTrackInfo = true;
        this.this$0.showDialog(2);
    }
}
