/*
 * Receives broadcasts and ignores them: onReceive has an empty body, so any delivered intent is
 * dropped.
 */
package com.dorsavex.murottal;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class AudioIntentReceiver extends BroadcastReceiver {    
    @Override
    public void onReceive(Context context, Intent intent) {
	}
}
