/*
 * Clears the activity's showingTrackInfo flag when the dialog this listener is attached to is
 * cancelled.
 */
package com.valmetec.bhajans.wallpaper.app;

import android.content.DialogInterface;

final class CancelListener
  implements DialogInterface.OnCancelListener
{
  final Audio43327 audio;

  CancelListener(Audio43327 audio)
  {
    this.audio = audio;
  }

  @Override
  public final void onCancel(DialogInterface dialog)
  {
    this.audio.showingTrackInfo = false;
  }
}
