/*
 * Fallback track info that uses only the item's own title and subtitle. It clears the running task
 * and the pending item, blanks every metadata field, resets the scroll, marks the info as showing
 * and opens dialog 2.
 */
package com.valmetec.bhajans.wallpaper.app;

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
    this.audio.trackInfoTask = null;
    this.audio.pendingTrackItem = null;
    this.audio.trackInfoTitle = this.item.getTitle();
    this.audio.trackInfoArtist = "";
    this.audio.trackInfoAlbum = "";
    this.audio.trackInfoYear = "";
    this.audio.trackInfoShoutcast = "";
    this.audio.trackInfoDescription = this.item.getSubtitle();
    this.audio.trackInfoScrollY = 0;
    this.audio.showingTrackInfo = true;
    this.audio.showDialog(2);
  }
}
