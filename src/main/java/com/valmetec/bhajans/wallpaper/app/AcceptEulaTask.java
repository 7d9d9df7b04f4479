/*
 * Saves the user's EULA acceptance on a background thread by writing true under the
 * "accepted_eula" key in the context's default shared preferences.
 */
package com.valmetec.bhajans.wallpaper.app;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.preference.PreferenceManager;

/**
 * A task to asynchronously store the user's EULA acceptance in a persistent
 * preference setting.
 *
 */
final class AcceptEulaTask extends AsyncTask<Void, Void, Object> {
    final Context context;

    AcceptEulaTask(Context context) {
        this.context = context;
    }

    @Override
    protected final Object doInBackground(Void... voids) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(
                context).edit();

        editor.putBoolean("accepted_eula", true);
        // commit() writes synchronously and blocks until done, which is fine here because
        // doInBackground runs off the main thread.
        editor.commit();

        return null;
    }
}
