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
    // Flag 1 is Toast.LENGTH_LONG. The progress dialog is closed first.
    Toast.makeText(this.audio, R.string.unable_to_get_track_info, 1).show();
  }
}
