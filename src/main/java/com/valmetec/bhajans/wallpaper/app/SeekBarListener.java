/*
 * Seeks playback when the user drags the bar. Programmatic updates pass fromUser as false, so
 * ProgressUpdateTask's setProgress calls never trigger a seek.
 */
package com.valmetec.bhajans.wallpaper.app;

import android.widget.SeekBar;

final class SeekBarListener
  implements SeekBar.OnSeekBarChangeListener
{
  final Audio43327 audio;

  SeekBarListener(Audio43327 audio)
  {
    this.audio = audio;
  }

  @Override
  public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
  {
    if ((fromUser) && (this.audio.audioService != null))
    {
      // Outside playlist playback, only the time label follows the drag.
      if (this.audio.isPlaylistPlaying())
        this.audio.audioService.seekTo(progress);
      this.audio.setCurrentTime(TimeFormat.format(progress));
    }
  }

  @Override
  public final void onStartTrackingTouch(SeekBar seekBar)
  {
  }

  @Override
  public final void onStopTrackingTouch(SeekBar seekBar)
  {
  }
}
