/*
 * Reconciles the cache service's entries with storage and playback state on a background thread,
 * walking the activity's playlist. Finished downloads whose files are gone are marked incomplete.
 * Queued streamable tracks are started downloading, and the current track's status is set from the
 * playback service. doInBackground reports whether anything changed, and onPostExecute uses that
 * to refresh the list adapter.
 */
package com.valmetec.bhajans.wallpaper.app;

import android.os.AsyncTask;
import android.os.Environment;
import android.widget.BaseAdapter;

final class CacheUpdateTask extends AsyncTask
{
  Audio43327 audio;

  @Override
  protected final Object doInBackground(Object[] params)
  {
    boolean changed = false;
    // Both the playlist and the cache service are needed; otherwise the result is false and the
    // list is not refreshed.
    if ((this.audio.playlist != null) && (this.audio.audioCacheService != null))
    {
      String state = Environment.getExternalStorageState();
      // Read-only storage still counts as mounted here, because only the presence of cached files
      // is checked, not writing.
      boolean storageMounted = "mounted".equals(state) || "mounted_ro".equals(state);
      boolean storageReady = FileUtils.isExternalStorageReady();
      if (this.audio.audioService != null)
      {
        // When the service plays another playlist, currentItem is the empty item, so no track in
        // this loop counts as current.
        boolean samePlaylist = this.audio.playlist.matches(this.audio.audioService.getPlaylist());
        AudioItem currentItem = samePlaylist ? this.audio.audioService.getCurrentItem() : AudioItem.empty();
        int count = this.audio.playlist.size();
        // Cancellation stops the loop early, but changes already sent to the cache service stay.
        for (int index = 0; (index < count) && (!isCancelled()); index++)
        {
          AudioItem item = this.audio.playlist.getTrack(index);
          if (item != null)
          {
            String path = item.getUri();
            boolean isCurrent = item.isSameTrack(currentItem);
            if (this.audio.audioCacheService.contains(path))
            {
              CacheItem cacheItem = this.audio.audioCacheService.getItem(path);
              // A completed download whose file is no longer available is marked incomplete
              if (cacheItem.isCompleted() && !(storageMounted && this.audio.isCached(path)))
              {
                this.audio.audioCacheService.setCompleted(path, false);
                changed = true;
              }
              CacheState status = cacheItem.getStatus();
              // A queued track is downloaded only when storage is ready, the track is streamable
              // and its download is not complete.
              if (storageReady && status == CacheState.QUEUED)
              {
                if (item.isStreamable() && !cacheItem.isCompleted())
                  this.audio.audioCacheService.download(item.getUri(), false, false);
              }
              else if ((status == CacheState.PLAYING || status == CacheState.STREAMING) && (!samePlaylist || !isCurrent))
              {
                this.audio.audioCacheService.setStatus(path, CacheState.STOPPED);
                changed = true;
              }
            }
            // This runs whether or not the cache service already held the path.
            if (samePlaylist && isCurrent)
            {
              if (this.audio.audioService.isPlaying())
              {
                if (this.audio.audioService.isStreaming())
                {
                  this.audio.audioCacheService.setStatus(path, CacheState.STREAMING);
                  changed = true;
                }
                else
                {
                  this.audio.audioCacheService.setStatus(path, CacheState.PLAYING);
                  changed = true;
                }
              }
              else if (this.audio.audioService.isPaused())
              {
                this.audio.audioCacheService.setStatus(path, CacheState.PAUSED);
                changed = true;
              }
            }
          }
        }
      }
      else
      {
        // Without a playback service, only the completed-but-missing check is done.
        int count = this.audio.playlist.size();
        for (int index = 0; (index < count) && (!isCancelled()); index++)
        {
          AudioItem item = this.audio.playlist.getTrack(index);
          if (item != null)
          {
            String path = item.getUri();
            if (this.audio.audioCacheService.contains(path) && this.audio.audioCacheService.getItem(path).isCompleted()
                && !(storageMounted && this.audio.isCached(path)))
            {
              this.audio.audioCacheService.setCompleted(path, false);
              changed = true;
            }
          }
        }
      }
    }
    return new Boolean(changed);
  }

  @Override
  protected final void onCancelled()
  {
  }

  @Override
  protected final void onPostExecute(Object result)
  {
    Boolean changed = (Boolean)result;
    // The adapter is refreshed only when the task was not cancelled and at least one entry
    // changed.
    if ((!isCancelled()) && (changed.booleanValue()))
    {
      BaseAdapter adapter = (BaseAdapter)this.audio.getListAdapter();
      if (adapter != null)
        adapter.notifyDataSetChanged();
    }
  }
}
