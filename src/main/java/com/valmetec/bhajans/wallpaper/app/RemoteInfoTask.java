/*
 * In the background step, reads the tags of the first URL with MediaMetadataRetriever.
 * onPostExecute then passes the result, or null, to the listener. readTags and release come from
 * TrackInfoTask. Any further URLs are ignored.
 */
package com.valmetec.bhajans.wallpaper.app;

import android.media.MediaMetadataRetriever;
import java.util.HashMap;

/**
 * Reads the tags of a remote track from its URL. The listener gets null when the file cannot be
 * reached or read.
 */
final class RemoteInfoTask
  extends TrackInfoTask<String, TrackMetadata>
{
  final TrackInfoListener listener;

  RemoteInfoTask(TrackInfoListener listener)
  {
    this.listener = listener;
  }

  @Override
  protected final TrackMetadata doInBackground(String... uris)
  {
    MediaMetadataRetriever retriever = new MediaMetadataRetriever();
    try
    {
      // The form with headers is the one that reads from the network.
      retriever.setDataSource(uris[0], new HashMap<String, String>());
      return readTags(retriever);
    }
    catch (RuntimeException e)
    {
      e.printStackTrace();
      return null;
    }
    finally
    {
      // The retriever is released whether reading succeeded or threw.
      release(retriever);
    }
  }

  @Override
  protected final void onPostExecute(TrackMetadata metadata)
  {
    this.listener.onTrackInfo(metadata);
  }
}
