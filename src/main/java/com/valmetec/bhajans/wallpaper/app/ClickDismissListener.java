/*
 * Clears the activity's showingTrackInfo flag when a button on the dialog this listener is
 * attached to is clicked.
 */
package com.valmetec.bhajans.wallpaper.app;

import android.content.DialogInterface;

final class ClickDismissListener
  implements DialogInterface.OnClickListener
{
  final Audio43327 audio;

  ClickDismissListener(Audio43327 audio)
  {
    this.audio = audio;
  }

  @Override
  public final void onClick(DialogInterface dialog, int which)
  {
    this.audio.showingTrackInfo = false;
  }
}
