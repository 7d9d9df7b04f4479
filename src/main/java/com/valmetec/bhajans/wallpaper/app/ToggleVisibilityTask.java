package com.valmetec.bhajans.wallpaper.app;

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
    // Each run flips the time view between visible (0) and invisible (4), which keeps its layout
    // space. Without the view nothing changes.
    if (this.audio.currentTimeView != null)
    {
      if (this.audio.currentTimeHidden)
        this.audio.currentTimeView.setVisibility(0);
      else
        this.audio.currentTimeView.setVisibility(4);
      this.audio.currentTimeHidden = !this.audio.currentTimeHidden;
    }
  }
}
