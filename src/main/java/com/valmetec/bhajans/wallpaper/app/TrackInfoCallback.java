/*
 * Receives tag metadata for a track the user asked about. It closes dialog 3, takes the title and
 * description from the item and the artist, album and year from the metadata. It clears the stream
 * status text and shows dialog 2.
 */
package com.valmetec.bhajans.wallpaper.app;

final class TrackInfoCallback
  implements TrackInfoListener
{
  final Audio43327 audio;
  final AudioItem item;

  TrackInfoCallback(Audio43327 audio, AudioItem item)
  {
    this.audio = audio;
    this.item = item;
  }

  @Override
  public final void onTrackInfo(TrackMetadata metadata)
  {
    this.audio.removeDialog(3);
    this.audio.trackInfoTask = null;
    this.audio.trackInfoTitle = this.item.getTitle();
    // Without metadata, the three tag fields are blanked instead of keeping values from an earlier
    // track.
    if (metadata != null)
    {
      this.audio.trackInfoArtist = metadata.getArtist();
      this.audio.trackInfoAlbum = metadata.getAlbum();
      this.audio.trackInfoYear = metadata.getYear();
    }
    else
    {
      this.audio.trackInfoArtist = "";
      this.audio.trackInfoAlbum = "";
      this.audio.trackInfoYear = "";
    }
    this.audio.trackInfoShoutcast = "";
    this.audio.trackInfoDescription = this.item.getSubtitle();
    this.audio.trackInfoScrollY = 0;
    this.audio.showingTrackInfo = true;
    this.audio.pendingTrackItem = null;
    this.audio.showDialog(2);
  }
}
