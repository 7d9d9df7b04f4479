/*
 * Receives the two result actions of SetRingtoneService, RINGTONE_SET and ERROR, by matching the
 * intent's action. Both branches, and any other action, end without touching the screen.
 */
package com.valmetec.bhajans.wallpaper.app;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives the results of setting a ringtone.
 */
public class Audio43327SetRingtoneReceiver extends BroadcastReceiver
{
    final Audio43327 activity;

    /**
     * Keeps the activity that created this receiver; the receiver holds no other state.
     */
    public Audio43327SetRingtoneReceiver(Audio43327 audio43327)
    {
        // Use the activity as our parent.
        activity = audio43327;
    }

    /**
     * Both results arrive here, but nothing is shown. The only user feedback for setting a sound
     * comes from the checks in setAsRingtone before the service is started.
     */
    @Override
    public void onReceive(Context context, Intent intent)
    {
        // Determine what kind of status we are sending to the activity.
        String action = intent.getAction();

        // If the ringtone has been set,...
        if ("com.valmetec.bhajans.wallpaper.app.SetRingtoneService.RINGTONE_SET".equals(action))
        {
            // Nothing is shown when the ringtone has been set.
        }
        // If the service couldn't set the ringtone,...
        else if ("com.valmetec.bhajans.wallpaper.app.SetRingtoneService.ERROR".equals(action))
        {
            // Nothing is shown when setting the ringtone failed.
        }
    }

}
