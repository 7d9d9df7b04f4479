/*
 * Helpers shared by background tag lookups. A subclass sets a MediaMetadataRetriever's data source
 * and calls readTags to turn its artist, album and year into a TrackMetadata. It then calls
 * release. tag maps a missing tag to an empty string, so no field that readTags fills is ever
 * null.
 */
package com.valmetec.bhajans.wallpaper.app;

import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;
import java.io.IOException;

/**
 * A lookup behind the track info dialog, run while dialog 3 shows. Audio43327 keeps the latest
 * one in trackInfoTask so that cancelling dialog 3, or leaving the screen, cancels it; a cancelled
 * lookup calls no listener.
 */
abstract class TrackInfoTask<Params, Result>
  extends AsyncTask<Params, Void, Result>
{
  /**
   * Reads artist, album and year from a retriever whose data source is set. Tags the file does
   * not carry become empty strings.
   */
  static TrackMetadata readTags(MediaMetadataRetriever retriever)
  {
    return new TrackMetadata(tag(retriever, MediaMetadataRetriever.METADATA_KEY_ARTIST),
      tag(retriever, MediaMetadataRetriever.METADATA_KEY_ALBUM), tag(retriever, MediaMetadataRetriever.METADATA_KEY_YEAR));
  }

  /**
   * Frees the retriever; an IOException from release is printed and not passed on.
   */
  static void release(MediaMetadataRetriever retriever)
  {
    try
    {
      retriever.release();
    }
    catch (IOException e)
    {
      e.printStackTrace();
    }
  }

  private static String tag(MediaMetadataRetriever retriever, int key)
  {
    String value = retriever.extractMetadata(key);
    return value != null ? value : "";
  }
}
