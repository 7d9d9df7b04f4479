package com.valmetec.bhajans.wallpaper.app;

import android.media.MediaPlayer;

import java.io.IOException;

/**
 * Wraps one MediaPlayer and mirrors its state in 'state', so calls can be checked against the
 * current state before they reach the player.
 */
public final class PlaybackController {

	private StateObserver stateObserver = null;
	private ActionObserver actionObserver = null;

	ControllerHolder holder;

	// ------ Streaming support -------------
	boolean isStreaming    = false;
	/**
	 * Played time for streams: the total up to the last pause or seek, plus the wall-clock start
	 * of the current run, where 0 means not running.
	 */
	long accumulatedMillis = 0;
	long playStartMillis   = 0;
	// --------------------------------------

	PlaybackController() {
		//
		// setup listeners:
		//
		//	  - track internal state
		//	  - forward to replaceable listeners
		//
		// notes:
		//
		// 	  - calls are forwarded to listeners only after internal state
		//		tracking (for instance the track state change before calling
		//		external listener).
		//		
		
		mediaPlayer.setOnPreparedListener(preparedForwarder);
		// All field initializers, including the player and the three forwarders, run before this
		// body, so none of them is null here.
		mediaPlayer.setOnCompletionListener(completionForwarder);
		mediaPlayer.setOnErrorListener(errorForwarder);

	}

	/**
	 * Records the action even when the caller then rejects it as not allowed, so lastAction can
	 * name a call that never reached the player.
	 */
	final void setLastAction(PlaybackCommand newAction) {
		//
		// set last action to check if a reset is needed before to call the 
		//	  next action,
		// note:
		//		NONE actions are not set (it's just the initial state)
		//		
		
		if (newAction.isValid())
			lastAction = newAction;

		if (actionObserver != null) {
			// ActionObserver declares no callbacks
		}

	}

	// player is preparing the data source
	private boolean isPreparing() {
		return (state == PlayerState.PREPARING);
	}

	public final void recreatePlayer() {
		//
		// release the current player and construct a new one,
		// used to recycle the player in case of Error state
		//
		
		// the player is released on a separate thread while in 'preparing'
		// state, to avoid locking the UI.
		if (isPreparing())
			new Thread(new ReleaseTask(mediaPlayer)).start();
		else if (mediaPlayer != null) {
			// Release may block while preparing, so only that case goes to a background thread.
			mediaPlayer.release();
			// releasing the player will not change the internal state 
			// (to spare RELEASED from proceeding states).
		}

		// The new player starts idle with no listeners and no data source, so the tracked state
		// and source are reset to match.
		mediaPlayer = new MediaPlayer();
		
		setState(PlayerState.IDLE);
		lastAction = PlaybackCommand.NONE;
		
		if (actionObserver != null) {
			// ActionObserver declares no callbacks
		}
		
		sourceType = DataSourceType.NONE;
		dataSource = "";

		// re-set listeners:
		mediaPlayer.setOnPreparedListener(preparedForwarder);
		// The same forwarder instances are reused, and they still point at this controller.
		mediaPlayer.setOnCompletionListener(completionForwarder);
		mediaPlayer.setOnErrorListener(errorForwarder);

		// re-set optional (individually set) listeners:
		if (bufferingUpdateListener != null) {
			mediaPlayer.setOnBufferingUpdateListener(bufferingUpdateListener);
		}
		if (infoListener != null) {
			mediaPlayer.setOnInfoListener(infoListener);
		}
		if (seekCompleteListener != null) {
			mediaPlayer.setOnSeekCompleteListener(seekCompleteListener);
		}
		if (videoSizeListener != null) {
			mediaPlayer.setOnVideoSizeChangedListener(videoSizeListener);
		}

	}

	//
	// ------------------------------------------------------
	// --------------------- Data source --------------------
	// ------------------------------------------------------
	//

	// data source may use different calls due to different access type,
	// to remember which kind of data source is set we keep track of the
	// type used 

	DataSourceType sourceType = DataSourceType.NONE;

	/** data source.
 	* <p>	
 	* URL or pathname
 	*/
	String dataSource = "";

	/**
	 * Only valid from IDLE. On any failure from the player the state becomes ERROR and the
	 * exception is rethrown, so recreatePlayer is the way back.
	 */
	public final void setDataSource(String pathOrUrl) throws IOException {
		setLastAction(PlaybackCommand.SET_DATA_SOURCE);

		// This method can be called only when the player is in idle state,
		// otherwise an illegal state exception is thrown
		if (state != PlayerState.IDLE) {
			throw new java.lang.IllegalStateException();
		}
		
		try {
			mediaPlayer.setDataSource(pathOrUrl);
			sourceType = DataSourceType.PATH_OR_URL;
			dataSource = pathOrUrl;
			setState(PlayerState.INITIALIZED);
			// Must follow setState(INITIALIZED): isStreamingUrl only answers true while the state
			// counts as playable.
			isStreaming = isStreamingUrl();

		// An IllegalArgumentException is thrown if an argument passed is invalid.
		// An IllegalStateException is thrown if this method is called in the wrong state.
		// An IOException is thrown if cannot access the specified resource.

		} catch (java.lang.IllegalArgumentException e) {
			setState(PlayerState.ERROR);
			throw e;
		} catch (java.lang.IllegalStateException e) {
			setState(PlayerState.ERROR);
			throw e;
		} catch (java.io.IOException e) {
			setState(PlayerState.ERROR);
			throw e;
		}
	}

	/**
	 * Sets a part of an open file, such as an uncompressed asset, as the source. Like
	 * setDataSource(String), valid only from IDLE, and any failure leaves the state ERROR.
	 */
	public final void setDataSource(java.io.FileDescriptor fd, long offset, long length) throws IOException {
		setLastAction(PlaybackCommand.SET_DATA_SOURCE);

		if (state != PlayerState.IDLE) {
			throw new java.lang.IllegalStateException();
		}

		try {
			mediaPlayer.setDataSource(fd, offset, length);
			sourceType = DataSourceType.FILE_DESCRIPTOR;
			dataSource = "";
			setState(PlayerState.INITIALIZED);
			isStreaming = false;
		} catch (java.lang.IllegalArgumentException e) {
			setState(PlayerState.ERROR);
			throw e;
		} catch (java.lang.IllegalStateException e) {
			setState(PlayerState.ERROR);
			throw e;
		} catch (java.io.IOException e) {
			setState(PlayerState.ERROR);
			throw e;
		}
	}

	/**
	 * Throws IllegalStateException in states where SET_LOOPING is not allowed.
	 */
	public final void setLooping(boolean looping) {
			setLastAction(PlaybackCommand.SET_LOOPING);
			if (!isActionAllowed(PlaybackCommand.SET_LOOPING))
				throw new IllegalStateException();
			mediaPlayer.setLooping(looping);
	}

	//
	// ------------------------------------------------------
	// ---------------- State and life-cycle ----------------
	// ------------------------------------------------------
	//

	MediaPlayer mediaPlayer = new MediaPlayer();

	/**
	 * Volatile because forwarder callbacks write it as well as the calling methods.
	 */
	volatile PlayerState state = PlayerState.IDLE;
	volatile PlaybackCommand lastAction = PlaybackCommand.NONE;

	public final boolean isPlayable() {
		// INITIALIZED and PREPARING count as playable, so a source that is set but not yet
		// prepared qualifies.
		return (isPlaying() || isPaused() || (state == PlayerState.INITIALIZED) || (state == PlayerState.PREPARING) || (state == PlayerState.PREPARED) || (state == PlayerState.PLAYBACK_COMPLETED)); 
	}

	public final boolean isActionAllowed(PlaybackCommand action) {
		return action.isAllowedIn(state);
	}

	/**
	 * Matches by prefix, ignoring case. The length guards keep substring in range: "http:" needs
	 * at least 5 characters. isPlayable goes through isPlaying, which may record IS_PLAYING as the
	 * last action.
	 */
	public final boolean isStreamingUrl() {
		if (isPlayable()) {
			if (sourceType == DataSourceType.PATH_OR_URL) {
				String pathOrUrl = dataSource;
				if (pathOrUrl != null
					&& ( ( (pathOrUrl.length() > 4) && "http:".equalsIgnoreCase(pathOrUrl.substring(0,5)) )
						||
						( (pathOrUrl.length() > 5) && "https:".equalsIgnoreCase(pathOrUrl.substring(0,6)) )
						|| 
						( (pathOrUrl.length() > 4) && "rtsp:".equalsIgnoreCase(pathOrUrl.substring(0,5)) )
					)
				)
					return true;
			}
		}
		return false;
	}

	    
	public final boolean isPlaying() {
		setLastAction(PlaybackCommand.IS_PLAYING);
		if (isActionAllowed(PlaybackCommand.IS_PLAYING))
			return mediaPlayer.isPlaying();
		// Returns false instead of throwing in states where the query is not allowed.
		return false;
	    }

	public final boolean isPaused() {
		return (state == PlayerState.PAUSED);
	}

	/**
	 * Setting the same state again is ignored.
	 */
	final void setState(PlayerState newState) {
		if (newState != state) {
			if (stateObserver != null) {
				// StateObserver declares no callbacks
			}
			state = newState;
		}
	}

	/**
	 * wasPreparing is read before RELEASING replaces the state. The player reference is dropped
	 * afterwards, so only recreatePlayer gives a usable player again.
	 */
	public final synchronized void release() {
	    
		boolean wasPreparing = isPreparing();
		setLastAction(PlaybackCommand.RELEASE);
		setState(PlayerState.RELEASING);
		// see recreatePlayer() for documentation of async release
		if (wasPreparing)
			new Thread(new ReleaseTask(mediaPlayer)).start();
		else
			mediaPlayer.release();
		setState(PlayerState.RELEASED);
		mediaPlayer = null;

	}

	public final void reset() {
		
		setLastAction(PlaybackCommand.RESET);
		mediaPlayer.reset();
		// The played-time tally is cleared only for streams, and isStreaming itself is kept.
		if (isStreaming) {
			playStartMillis  = 0;
			accumulatedMillis = 0;
		}
		setState(PlayerState.IDLE);
	}


	//
	// ------------------------------------------------------
	// ----------------------- Playback ---------------------
	// ------------------------------------------------------
	//
	
	public final void seekTo(int millis) {
		setLastAction(PlaybackCommand.SEEK_TO);
		if (!isActionAllowed(PlaybackCommand.SEEK_TO))
			throw new IllegalStateException();
		mediaPlayer.seekTo(millis);
		if (isStreaming) {
			// After a seek the tally restarts at the target. Example: seekTo(90000) while STARTED
			// counts from 90000 onward.
			accumulatedMillis = millis;
			playStartMillis  
				= (state == PlayerState.STARTED) ? 
					System.currentTimeMillis()
				  :
				  	0
				  ;
		}
	}

	/**
	 * Starts preparing. PreparedForwarder moves the state on to PREPARED when the player is ready.
	 */
	public final void prepareAsync() {
		setLastAction(PlaybackCommand.PREPARE_ASYNC);
		if (!isActionAllowed(PlaybackCommand.PREPARE_ASYNC))
			throw new IllegalStateException();
		setState(PlayerState.PREPARING);
		mediaPlayer.prepareAsync();
	}

	public final void start() {
		setLastAction(PlaybackCommand.START);
		if (!isActionAllowed(PlaybackCommand.START))
			throw new IllegalStateException();
		mediaPlayer.start();
		// For streams the wall-clock start of this run is counted from here.
		if (isStreaming && playStartMillis == 0)
			playStartMillis = System.currentTimeMillis();
		setState(PlayerState.STARTED);
	}

	public final void stop() {
		setLastAction(PlaybackCommand.STOP);
		if (!isActionAllowed(PlaybackCommand.STOP))
			throw new IllegalStateException();
		mediaPlayer.stop();
		// A stopped stream starts its tally again from 0 once prepared and started.
		if (isStreaming) {
			playStartMillis  = 0;
			accumulatedMillis = 0;
		}
		setState(PlayerState.STOPPED);
	}

	/**
	 * Returns -1 in states where the duration is not known.
	 */
	public final int getDuration() {
		setLastAction(PlaybackCommand.GET_DURATION);
		if (isActionAllowed(PlaybackCommand.GET_DURATION))
			return mediaPlayer.getDuration();
		return -1;
	}

	public final void pause() {
		setLastAction(PlaybackCommand.PAUSE);
		if (!isActionAllowed(PlaybackCommand.PAUSE))
			throw new IllegalStateException();
		mediaPlayer.pause();
		// playStartMillis of 0 means nothing is running, so nothing is added.
		if (isStreaming && playStartMillis > 0) {
			// add the time played since the last start
			accumulatedMillis += System.currentTimeMillis() - playStartMillis;
			playStartMillis = 0;
		}
		setState(PlayerState.PAUSED);
	}

	public final int getCurrentPosition() {
		int position = 0;

		setLastAction(PlaybackCommand.GET_CURRENT_POSITION);

		if (isActionAllowed(PlaybackCommand.GET_CURRENT_POSITION)) {
				if (!isStreaming)
					position = mediaPlayer.getCurrentPosition();
				else { // Handle stream, if any
					 position = mediaPlayer.getCurrentPosition();
					// For a stream that reports 0, the position is estimated. Example: 30000 ms
					// accumulated and started 5000 ms ago gives 35000.
					if (position == 0) {
						 if (accumulatedMillis > 0 || playStartMillis > 0) {
						 long actualAccumulatedMillis = accumulatedMillis;

						 if (playStartMillis > 0) {
							 // if playback is running, add the time played
							 // since it started
							 actualAccumulatedMillis += System.currentTimeMillis() - playStartMillis;
						 }
						 position = (int)actualAccumulatedMillis;
					 }
				 } else {// reset variables to stop tracking
					 // Once the player reports a nonzero position, estimation stops for this
					 // source.
					 accumulatedMillis = 0;
					 playStartMillis  = 0;
					 isStreaming = false;
				 }
			 }
		}
		return position;
	}

	// ------------------------------------------------------
	// ------------- Listener setters/enablers --------------
	// ------------------------------------------------------

	MediaPlayer.OnInfoListener infoListener = null;
	MediaPlayer.OnSeekCompleteListener seekCompleteListener = null;
	private MediaPlayer.OnVideoSizeChangedListener videoSizeListener = null;
	// we track state and forward all MediaPlayer listeners
	private MediaPlayer.OnBufferingUpdateListener bufferingUpdateListener = null;
	MediaPlayer.OnCompletionListener completionListener = null;
	MediaPlayer.OnErrorListener errorListener = null;
	MediaPlayer.OnPreparedListener preparedListener = null;

	private MediaPlayer.OnPreparedListener preparedForwarder = new PreparedForwarder(this);

	private MediaPlayer.OnCompletionListener completionForwarder = new CompletionForwarder(this);

		private MediaPlayer.OnErrorListener errorForwarder = new ErrorForwarder(this);

		/** set volume.
 	*
 	*
 	*/
		public final void setVolume(float leftVolume, float rightVolume) {
			setLastAction(PlaybackCommand.SET_VOLUME);
			if (!isActionAllowed(PlaybackCommand.SET_VOLUME))
				throw new IllegalStateException();
			mediaPlayer.setVolume(leftVolume, rightVolume);
		}

	}
