/*
 * Callback through which a tag lookup hands back its TrackMetadata, or null.
 */
package com.valmetec.bhajans.wallpaper.app;

/**
 * Receives the tags read by AssetInfoTask or RemoteInfoTask, or null when they could not be read.
 */
interface TrackInfoListener
{
  void onTrackInfo(TrackMetadata metadata);
}
