/*
 * A one-method callback, so implementers supply only onMetadata.
 */
package com.valmetec.bhajans.wallpaper.app;

/**
 * Receives the stream details read by StreamInfoTask, or StreamInfo.empty() when there are none.
 */
interface MetadataListener
{
  void onMetadata(StreamInfo info);
}
