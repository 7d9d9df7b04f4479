package com.valmetec.bhajans.wallpaper.app;

/**
 * The order in which a playlist moves from one track to the next.
 */
public enum PlayOrder {

	// tracks follow the list order
	SEQUENTIAL,

	// every track plays once in a shuffled order, made by Playlist.shuffle()
	SHUFFLE,

	// each next track is picked at random, so a track may come again before the others
	RANDOM
}
