/*
 * Handles cancelling the loading dialog. It cancels the running track info task, interrupting it
 * if possible, forgets the pending item and the task, and removes dialog 3.
 */
package com.valmetec.bhajans.wallpaper.app;

import android.content.DialogInterface;

final class CancelLoadListener
  implements DialogInterface.OnCancelListener
{
  final Audio43327 audio;

  CancelLoadListener(Audio43327 audio)
  {
    this.audio = audio;
  }

  @Override
  public final void onCancel(DialogInterface dialog)
  {
    // Nothing happens when no task is running.
    if (this.audio.trackInfoTask != null)
    {
      this.audio.trackInfoTask.cancel(true);
      this.audio.pendingTrackItem = null;
      this.audio.trackInfoTask = null;
      this.audio.removeDialog(3);
    }
  }
}
