package com.dorsavex.murottal;

import android.widget.Toast;

final class AudioplayerActivity$19
    implements Runnable
{
    final AudioplayerActivity player;

    @Override
    public final void run()
    {
        player.removeDialog(3);
        // A duration of 1 is Toast.LENGTH_LONG. Dialog 3 is closed first.
        Toast.makeText(player, R.string.unable_to_get_track_info, 1).show();
    }

    AudioplayerActivity$19(AudioplayerActivity audioplayer)
    {
        player = audioplayer;
    }
}
