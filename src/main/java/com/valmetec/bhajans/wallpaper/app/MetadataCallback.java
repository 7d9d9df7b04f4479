/*
 * Receives stream metadata for a track the user asked about. It closes dialog 3, builds the title
 * and a multi-line status text from the metadata, blanks the tag fields, uses the item's subtitle
 * as the description and shows dialog 2.
 */
package com.valmetec.bhajans.wallpaper.app;

final class MetadataCallback
  implements MetadataListener
{
  final Audio43327 audio;
  final AudioItem item;

  MetadataCallback(Audio43327 audio, AudioItem item)
  {
    this.audio = audio;
    this.item = item;
  }

  @Override
  public final void onMetadata(StreamInfo info)
  {
    this.audio.removeDialog(3);
    this.audio.trackInfoTask = null;
    // Null, or the object returned by StreamInfo.empty() compared by reference, falls back to the
    // title alone with no status text.
    if ((info != null) && (info != StreamInfo.empty()))
    {
      String separator = System.getProperty("line.separator");
      // The server name goes below a blank line; for example, title "Morning" and server "Radio X"
      // give "Morning", an empty line, then "Radio X".
      if (info.getServerName().length() > 0)
        this.audio.trackInfoTitle = this.item.getTitle() + separator + separator + info.getServerName();
      else
        this.audio.trackInfoTitle = this.item.getTitle();
      // Five lines joined by the line separator, with none trailing: online or offline, current
      // and unique listeners, peak, max and bitrate.
      this.audio.trackInfoShoutcast = new StringBuilder()
        .append(info.getOnlineStatus() != 0 ? this.audio.getString(R.string.metadata_status_online)
          : this.audio.getString(R.string.metadata_status_offline)).append(separator)
        .append(this.audio.getString(R.string.metadata_current_listeners, info.getCurrentListeners(),
          info.getUniqueListeners())).append(separator)
        .append(this.audio.getString(R.string.metadata_peak_listeners, info.getPeakListeners())).append(separator)
        .append(this.audio.getString(R.string.metadata_max_listeners, info.getMaxListeners())).append(separator)
        .append(this.audio.getString(R.string.metadata_bitrate, info.getBitrate())).toString();
    }
    else
    {
      this.audio.trackInfoTitle = this.item.getTitle();
      this.audio.trackInfoShoutcast = "";
    }
    this.audio.trackInfoArtist = "";
    this.audio.trackInfoAlbum = "";
    this.audio.trackInfoYear = "";
    this.audio.trackInfoDescription = this.item.getSubtitle();
    // The dialog reopens scrolled to the top.
    this.audio.trackInfoScrollY = 0;
    this.audio.showingTrackInfo = true;
    this.audio.pendingTrackItem = null;
    this.audio.showDialog(2);
  }
}
