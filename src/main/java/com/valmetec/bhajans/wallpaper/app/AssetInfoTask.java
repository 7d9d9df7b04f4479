/*
 * Reads a bundled track's tags in the background: doInBackground feeds the asset's descriptor to a
 * MediaMetadataRetriever and uses readTags and release from TrackInfoTask. onPostExecute then
 * passes the result, or null on failure, to the listener given at construction.
 */
package com.valmetec.bhajans.wallpaper.app;

import android.content.res.AssetFileDescriptor;
import android.media.MediaMetadataRetriever;
import java.io.IOException;

/**
 * Reads the tags of a bundled track from its opened asset, which it closes. The listener gets
 * null when the file cannot be read.
 */
final class AssetInfoTask
  extends TrackInfoTask<AssetFileDescriptor, TrackMetadata>
{
  final TrackInfoListener listener;

  AssetInfoTask(TrackInfoListener listener)
  {
    this.listener = listener;
  }

  @Override
  protected final TrackMetadata doInBackground(AssetFileDescriptor... descriptors)
  {
    // Only the first descriptor is read, so execute must be given at least one.
    AssetFileDescriptor descriptor = descriptors[0];
    MediaMetadataRetriever retriever = new MediaMetadataRetriever();
    try
    {
      // The asset may sit inside the package file, so its offset and length go with it.
      retriever.setDataSource(descriptor.getFileDescriptor(), descriptor.getStartOffset(), descriptor.getLength());
      return readTags(retriever);
    }
    catch (RuntimeException e)
    {
      // A source the retriever cannot open throws here; null then tells the listener that no tags
      // were read.
      e.printStackTrace();
      return null;
    }
    finally
    {
      // The finally block runs on success and on failure, so the retriever is released and the
      // given descriptor is closed every time.
      release(retriever);
      try
      {
        descriptor.close();
      }
      catch (IOException e)
      {
        e.printStackTrace();
      }
    }
  }

  @Override
  protected final void onPostExecute(TrackMetadata metadata)
  {
    this.listener.onTrackInfo(metadata);
  }
}
