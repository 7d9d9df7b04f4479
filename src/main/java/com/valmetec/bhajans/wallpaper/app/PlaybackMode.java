/*
 * Two ways to play: stream the media, or download it first.
 */
package com.valmetec.bhajans.wallpaper.app;

enum PlaybackMode {
	
	STREAM,
	DOWNLOAD_AND_PLAY
}
