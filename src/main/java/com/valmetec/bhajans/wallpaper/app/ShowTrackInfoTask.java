package com.valmetec.bhajans.wallpaper.app;

/**
 * Shows the info dialog with only the item's title and subtitle. Every tag and stream field is
 * cleared first.
 */
final class ShowTrackInfoTask
  implements Runnable
{
  final Audio43327 audio;
  final AudioItem item;

  ShowTrackInfoTask(Audio43327 audio, AudioItem item)
  {
    this.audio = audio;
    this.item = item;
  }

  @Override
  public final void run()
  {
    this.audio.removeDialog(3);
    Audio43327.access$4400(this.audio);
    Audio43327.access$5100(this.audio);
    this.audio.trackInfoTitle = this.item.getTitle();
    this.audio.trackInfoArtist = "";
    this.audio.trackInfoAlbum = "";
    this.audio.trackInfoYear = "";
    this.audio.trackInfoShoutcast = "";
    this.audio.trackInfoExtra = this.item.getSubtitle();
    Audio43327.access$4800(this.audio);
    this.audio.showingTrackInfo = true;
    this.audio.showDialog(2);
  }
}
