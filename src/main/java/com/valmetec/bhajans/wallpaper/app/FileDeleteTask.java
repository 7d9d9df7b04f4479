/*
 * Runs File.delete for the first path given to execute on a background thread. The result goes to
 * the callback in onPostExecute, which AsyncTask runs on the UI thread.
 */
package com.valmetec.bhajans.wallpaper.app;

import android.os.AsyncTask;

import java.io.File;

/**
 * Deletes a file off the UI thread and hands the outcome to its callback.
 */
final class FileDeleteTask extends AsyncTask<String, Void, Boolean> {

	final FileDeleteCallback callback;

	FileDeleteTask(FileDeleteCallback callback) {
		this.callback = callback;
	}

	@Override
	protected final Boolean doInBackground(String... paths) {
		return new File(paths[0]).delete();
	}

	@Override
	protected final void onPostExecute(Boolean deleted) {
		callback.onDeleteFinished(deleted.booleanValue());
	}
}
