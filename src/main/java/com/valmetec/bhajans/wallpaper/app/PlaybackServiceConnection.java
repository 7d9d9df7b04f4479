/*
 * Runs when the playback service connects. It stores the service, marks it bound, refreshes the
 * seek bar and starts the time toggle if playback is paused. It then brings the activity's and the
 * service's playlists into line and launches a fresh CacheUpdateTask. Disconnecting only clears
 * the bound flag.
 */
package com.valmetec.bhajans.wallpaper.app;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlaybackServiceConnection
  implements ServiceConnection
{
  final Audio43327 audio;

  PlaybackServiceConnection(Audio43327 audio)
  {
    this.audio = audio;
  }

  @Override
  public final void onServiceConnected(ComponentName name, IBinder binder)
  {
    this.audio.audioService = ((AudioService)((ServiceBinder)binder).getService());
    this.audio.serviceBound = true;
    this.audio.updateSeekBar();
    if (this.audio.audioService.getState() == PlaybackState.Paused)
      this.audio.startTimeToggle();
    if ((this.audio.playlist != null) && (this.audio.audioService != null))
    {
      Playlist servicePlaylist = this.audio.audioService.getPlaylist();
      // A non-empty service playlist wins when it differs; an empty or missing one is replaced by
      // the activity's playlist.
      if ((servicePlaylist != null) && (servicePlaylist.size() != 0))
      {
        // Adopt the service's playlist when it differs from the one shown
        if (this.audio.playlist.differsFrom(servicePlaylist))
        {
          this.audio.playlist = servicePlaylist;
          this.audio.audioService.reload();
          // The current index comes from the adopted playlist, so playback resumes where the
          // service left off.
          this.audio.audioService.setCurrentIndex(this.audio.playlist.getCurrentTrackIndex());
          PlaylistAdapter adapter = (PlaylistAdapter)this.audio.getListAdapter();
          if (adapter != null)
            adapter.setPlaylist(servicePlaylist);
        }
      }
      else
      {
        this.audio.audioService.setPlaylist(this.audio.playlist);
        this.audio.audioService.reload();
        this.audio.audioService.setCurrentIndex(this.audio.playlist.getCurrentTrackIndex());
      }
      // A pending first load is finished now that the service playlist is known.
      if (this.audio.initialLoadPending)
      {
        this.audio.refreshList(this.audio.getListView());
      }
    }
    // A new task runs on every connection; audio must be set before execute because doInBackground
    // reads it.
    this.audio.loadTask = new CacheUpdateTask();
    this.audio.loadTask.audio = this.audio;
    this.audio.loadTask.execute();
  }

  @Override
  public final void onServiceDisconnected(ComponentName name)
  {
    this.audio.serviceBound = false;
  }
}
