/*
 * Shown when track info cannot be fetched. It closes dialog 3 and shows a long toast with the
 * error message.
 */
package com.valmetec.bhajans.wallpaper.app;

import android.widget.Toast;

final class ShowTrackErrorTask
  implements Runnable
{
  final Audio43327 audio;

  ShowTrackErrorTask(Audio43327 audio)
  {
    this.audio = audio;
  }

  @Override
  public final void run()
  {
    this.audio.removeDialog(3);
    // The progress dialog is closed first.
    Toast.makeText(this.audio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
  }
}
