package com.valmetec.bhajans.wallpaper.app;

public enum PlayerState {

	/**
 	* Created or reset
 	*
 	*/
	IDLE, 

	/**
 	* Error, the player should be recreated
 	*
 	*/
	ERROR,

	/**
 	* Data source set, for instance with setDataSource(String)
 	*
 	*/
	INITIALIZED, 

	/**
 	* Preparing, in transition to the {@link #PREPARED Prepared} state
 	*
 	*/
	PREPARING, 

	/**
 	* Player is prepared now.
 	*
 	*/
	PREPARED, 

	/**
 	* Playing
 	*
 	*/
	STARTED, 
	
	/**
 	* Stopped
 	*
 	*/
	STOPPED, 
	
	/**
 	* Playback completed
 	*
 	*/
	PLAYBACK_COMPLETED,

	/**
	 * Paused 
	 *
	 */
	PAUSED,

	/**
	 * Only set inside release(), just before RELEASED.
	 */
	RELEASING,

	/**
	 * Released, final state
	 *
	 */
	RELEASED

}
