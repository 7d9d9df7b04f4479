/*
 * Updates the seek bar and current-time label from the playback position. While playing, it posts
 * audio.seekUpdater again one second later.
 */
package com.valmetec.bhajans.wallpaper.app;

final class ProgressUpdateTask
  implements Runnable
{
  final Audio43327 audio;

  ProgressUpdateTask(Audio43327 audio)
  {
    this.audio = audio;
  }

  @Override
  public final void run()
  {
    if (this.audio.audioService != null)
    {
      if (this.audio.seekBar != null)
      {
        // A position of -1 means none is known; the label then shows "0:00".
        int position = this.audio.audioService.getPosition();
        if (position != -1)
        {
          this.audio.seekBar.setProgress(position);
          this.audio.setCurrentTime(TimeFormat.format(position));
        }
        else
        {
          // ProgressBar clamps a negative progress to 0, so the bar shows the start.
          this.audio.seekBar.setProgress(position);
          this.audio.setCurrentTime("0:00");
        }
        // Keep updating once per second while playing
        if (this.audio.audioService.isPlaying())
          this.audio.seekBar.postDelayed(this.audio.seekUpdater, 1000L);
      }
    }
  }
}
