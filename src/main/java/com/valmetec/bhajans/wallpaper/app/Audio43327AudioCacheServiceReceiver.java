/*
 * Receiver for audio cache broadcasts. onReceive ignores every intent, so registering it changes
 * nothing on the screen.
 */
package com.valmetec.bhajans.wallpaper.app;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Manages messages from the AudioCacheService.
 */
public class Audio43327AudioCacheServiceReceiver extends BroadcastReceiver
{
    Audio43327 activity;

    /**
     * onReceive does nothing, so any cache broadcast delivered here has no effect.
     */
    @Override
    public void onReceive(Context context, Intent intent)
    {
        // Audio cache messages need no handling here.
    }
}
