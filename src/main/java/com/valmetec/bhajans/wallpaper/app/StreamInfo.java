/*
 * Holds one unchanging snapshot of a stream server's status, with every field set once in the
 * constructor. empty() always returns the same shared instance, with no name and all counts zero.
 * StreamInfoTask returns it when no status page could be read, so that result can be recognized by
 * identity.
 */
package com.valmetec.bhajans.wallpaper.app;

/**
 * The details a live stream's server gives on its status page. empty() is the one instance that
 * stands for no details at all.
 */
final class StreamInfo
{
  /**
   * Its online status of 0 also reads as a stream that is down.
   */
  private static final StreamInfo EMPTY = new StreamInfo("", 0, 0, 0, 0, 0, 0);

  private final String serverName;
  private final int onlineStatus;
  /**
   * The current, unique and maximum listener counts and the bitrate all come from the server's
   * "Stream is up" row, while the peak comes from a separate row.
   */
  private final int currentListeners;
  private final int uniqueListeners;
  private final int peakListeners;
  private final int maxListeners;
  private final int bitrate;

  StreamInfo(String serverName, int onlineStatus, int currentListeners, int uniqueListeners, int peakListeners,
    int maxListeners, int bitrate)
  {
    this.serverName = serverName;
    this.onlineStatus = onlineStatus;
    this.currentListeners = currentListeners;
    this.uniqueListeners = uniqueListeners;
    this.peakListeners = peakListeners;
    this.maxListeners = maxListeners;
    this.bitrate = bitrate;
  }

  static StreamInfo empty()
  {
    return EMPTY;
  }

  final String getServerName()
  {
    return this.serverName;
  }

  // 1 while the stream is up, 0 when it is down.
  final int getOnlineStatus()
  {
    return this.onlineStatus;
  }

  final int getCurrentListeners()
  {
    return this.currentListeners;
  }

  final int getUniqueListeners()
  {
    return this.uniqueListeners;
  }

  final int getPeakListeners()
  {
    return this.peakListeners;
  }

  final int getMaxListeners()
  {
    return this.maxListeners;
  }

  // In kbps.
  final int getBitrate()
  {
    return this.bitrate;
  }
}
