/*
 * Decides on each screen's creation whether to block it behind the EULA, keyed on one boolean in
 * the default shared preferences. When that boolean is missing or false, it shows a dialog whose
 * two buttons hand the activity to AcceptEulaListener and ExitOnClickListener.
 */
package com.valmetec.bhajans.wallpaper.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.preference.PreferenceManager;

/**
 * Common setup each screen runs from onCreate: the EULA until it is accepted.
 */
final class ActivitySetup {
    /**
     * The default preference AcceptEulaTask stores once the user accepts the EULA.
     */
    static final String ACCEPTED_EULA = "accepted_eula";

    static void init(Activity activity) {
        // The EULA is shown on every start until it has been accepted. Accept stores the
        // preference; the other button finishes the activity.
        if (!PreferenceManager.getDefaultSharedPreferences(activity).getBoolean(ACCEPTED_EULA, false)) {
            // setCancelable(false) stops the back key and outside taps from dismissing the dialog,
            // so the user must pick one of the two buttons.
            new AlertDialog.Builder(activity)
                    .setTitle(R.string.eula_title)
                    .setMessage(R.string.eula_text)
                    .setCancelable(false)
                    .setPositiveButton(R.string.eula_accept, new AcceptEulaListener(activity))
                    .setNegativeButton(R.string.eula_refuse, new ExitOnClickListener(activity))
                    .show();
        }
    }
}
