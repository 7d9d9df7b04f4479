/*
 * Dialog button handler that cancels the dialog and then finishes the given activity, closing the
 * screen that showed the dialog.
 */
package com.valmetec.bhajans.wallpaper.app;

import android.app.Activity;
import android.content.DialogInterface;

/**
 * Listener that cancels the dialog and finishes the activity.
 *
 */
final class ExitOnClickListener implements DialogInterface.OnClickListener {
    final Activity activity;

    ExitOnClickListener(Activity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.cancel();

        activity.finish();
    }
}
