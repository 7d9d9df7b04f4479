package com.valmetec.bhajans.wallpaper.app;

/**
 * State of a playlist file or expansion task.
 */
enum TaskState {

	// created, not yet started
	PENDING,

	// in progress
	RUNNING,

	// finished successfully
	DONE,

	// failed
	ERROR,

	// cancelled before it finished
	CANCELLED
}
