package com.valmetec.bhajans.wallpaper.app;

import android.app.Activity;
import android.content.DialogInterface;

/**
 * Listener that stores the user's EULA acceptance and dismisses the dialog.
 *
 */
final class AcceptEulaListener implements DialogInterface.OnClickListener {
    final Activity activity;

    AcceptEulaListener(Activity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // The preference is saved on a background task, and the dialog closes without waiting for
        // the save to finish.
        new AcceptEulaTask(activity).execute();
        dialog.dismiss();
    }
}
