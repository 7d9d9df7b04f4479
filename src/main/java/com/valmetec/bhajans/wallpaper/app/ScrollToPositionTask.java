/*
 * Scrolls the track info view back to the saved vertical offset, with the horizontal offset at
 * zero.
 */
package com.valmetec.bhajans.wallpaper.app;

import android.widget.ScrollView;

final class ScrollToPositionTask
  implements Runnable
{
  final Audio43327 audio;
  final ScrollView view;

  ScrollToPositionTask(Audio43327 audio, ScrollView view)
  {
    this.audio = audio;
    this.view = view;
  }

  @Override
  public final void run()
  {
    this.view.scrollTo(0, this.audio.trackInfoScrollY);
  }
}
