/*
 * Immutable holder for the artist, album and year that TrackInfoTask.readTags fills in.
 */
package com.valmetec.bhajans.wallpaper.app;

/**
 * The tags read from an audio file. A tag the file does not carry is an empty string.
 */
final class TrackMetadata
{
  private final String artist;
  private final String album;
  private final String year;

  /**
   * Stores the three strings as given; readTags never passes null.
   */
  TrackMetadata(String artist, String album, String year)
  {
    this.artist = artist;
    this.album = album;
    this.year = year;
  }

  final String getArtist()
  {
    return this.artist;
  }

  final String getAlbum()
  {
    return this.album;
  }

  final String getYear()
  {
    return this.year;
  }
}
