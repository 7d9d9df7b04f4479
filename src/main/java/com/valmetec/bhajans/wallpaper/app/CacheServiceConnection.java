/*
 * Links the activity to the audio cache service. On connect it stores the service on the shared
 * Audio43327, sets the connected flag and queues loading the cache data file. On disconnect it
 * clears only the flag.
 */
package com.valmetec.bhajans.wallpaper.app;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection
  implements ServiceConnection
{
  final Audio43327 audio;

  CacheServiceConnection(Audio43327 audio)
  {
    this.audio = audio;
  }

  @Override
  public final void onServiceConnected(ComponentName name, IBinder binder)
  {
    this.audio.audioCacheService = ((AudioCacheService)((ServiceBinder)binder).getService());
    this.audio.cacheServiceConnected = true;
    this.audio.audioCacheService.queueLoad("Audio43327_cache.dat");
  }

  @Override
  public final void onServiceDisconnected(ComponentName name)
  {
    // Clears the connected flag. audioCacheService still holds its last reference.
    this.audio.cacheServiceConnected = false;
  }
}
