/*
 * Connects the platform's audio focus to an AudioService. The service calls requestFocus and
 * abandonFocus, and this object, registered as the focus listener, turns the platform's focus
 * codes into FocusState values passed to AudioService.onFocusChanged.
 */
package com.valmetec.bhajans.wallpaper.app;

import android.content.Context;
import android.media.AudioManager;

/**
 * Requests and gives up the audio focus for an AudioService, and tells it when the focus changes.
 */
final class AudioFocusHelper implements AudioManager.OnAudioFocusChangeListener {

	private final AudioManager audioManager;
	private final AudioService service;

	AudioFocusHelper(Context context, AudioService service) {
		// getSystemService may return null, and then both requests simply return false.
		this.audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		this.service = service;
	}

	// Returns true when the focus for the stream is granted.
	final boolean requestFocus(int stream) {
		return audioManager != null
				&& audioManager.requestAudioFocus(this, stream, AudioManager.AUDIOFOCUS_GAIN) == AudioManager.AUDIOFOCUS_REQUEST_GRANTED;
	}

	// Returns true when the focus is given up.
	final boolean abandonFocus() {
		return audioManager != null
				&& audioManager.abandonAudioFocus(this) == AudioManager.AUDIOFOCUS_REQUEST_GRANTED;
	}

	@Override
	public final void onAudioFocusChange(int focusChange) {
		switch (focusChange) {
			case AudioManager.AUDIOFOCUS_GAIN:
				service.onFocusChanged(FocusState.Focused);
				break;
			case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
				service.onFocusChanged(FocusState.NoFocusCanDuck);
				break;
			case AudioManager.AUDIOFOCUS_LOSS:
			case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
				// A permanent and a transient loss are handled alike, and AudioService pauses on
				// both. Any other code is ignored.
				service.onFocusChanged(FocusState.NoFocusNoDuck);
				break;
		}
	}
}
