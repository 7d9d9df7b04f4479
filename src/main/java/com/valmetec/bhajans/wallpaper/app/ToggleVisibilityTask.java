package com.valmetec.bhajans.wallpaper.app;

import android.view.View;

final class ToggleVisibilityTask
  implements Runnable
{
  final Audio43327 audio;

  ToggleVisibilityTask(Audio43327 audio)
  {
    this.audio = audio;
  }

  @Override
  public final void run()
  {
    // Each run flips the time view between visible and invisible, which keeps its layout
    // space. Without the view nothing changes.
    if (this.audio.currentTimeView != null)
    {
      if (this.audio.currentTimeHidden)
        this.audio.currentTimeView.setVisibility(View.VISIBLE);
      else
        this.audio.currentTimeView.setVisibility(View.INVISIBLE);
      this.audio.currentTimeHidden = !this.audio.currentTimeHidden;
    }
  }
}
