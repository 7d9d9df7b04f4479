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
    // Does nothing unless a track-info task exists. true lets cancel interrupt it if it is already
    // running.
    if (this.audio.trackInfoTask != null)
    {
      this.audio.trackInfoTask.cancel(true);
      Audio43327.access$5100(this.audio);
      Audio43327.access$4400(this.audio);
      this.audio.removeDialog(3);
    }
  }
}
