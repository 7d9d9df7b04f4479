package com.valmetec.bhajans.wallpaper.app;

/**
 * Status of the Audio43327_PlaylistManager, persisted by name so it outlives the service.
 */
enum LoadStatus {

	// no status has been recorded yet
	UNKNOWN,

	// loading a playlist from file
	LOADING,

	// the loaded playlist is within the age limit
	FRESH,

	// the loaded playlist is older than the age limit
	STALE,

	// no playlist file was found
	NOT_FOUND,

	// the playlist file could not be read
	ERROR_LOADING,

	// the load was cancelled
	CANCELLED_LOADING,

	// expanding a playlist from resource arrays
	EXPANDING,

	// the playlist was expanded
	EXPANDED,

	// the playlist could not be expanded
	ERROR_EXPANDING,

	// the expansion was cancelled
	CANCELLED_EXPANDING,

	// saving a playlist to file
	SAVING,

	// the playlist was saved
	SAVED,

	// the playlist could not be saved
	ERROR_SAVING
}
