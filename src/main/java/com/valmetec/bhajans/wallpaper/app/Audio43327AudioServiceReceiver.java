/*
 * Turns AudioService broadcasts into updates on an Audio43327 screen. onReceive branches on the
 * action: state changes drive the play and pause buttons, the seek bar, the time text and its
 * toggle; position changes move the seek bar; now-playing and error messages set the title. It
 * reads and writes the activity's fields directly (seekBar, statusText, audioService), so it
 * shares that state with the activity. Each state change ends by refreshing the list adapter.
 */
package com.valmetec.bhajans.wallpaper.app;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;
import android.widget.SeekBar;

/**
 * Manages messages from the AudioService.
 */
public class Audio43327AudioServiceReceiver extends BroadcastReceiver
{
    /**
     * The one screen whose views and fields every broadcast updates; it is fixed at construction.
     */
    final Audio43327 activity;

    public Audio43327AudioServiceReceiver(Audio43327 audio43327)
    {
        // Initializing the activity is the only thing to do.
        activity = audio43327;
    }

    /**
     * Every broadcast is ignored unless the service is playing this activity's playlist, so
     * another list's playback never changes these controls. The STATE extra must be a
     * PlaybackState name, because null or unknown values make valueOf throw.
     */
    @Override
    public void onReceive(Context context, Intent intent)
    {
        // Get the type of broadcast action we received.
        String action = intent.getAction();

        // If we are playing the playlist,...
        if (activity.isPlaylistPlaying())
        {
            // If this a request to change the UI state,...
            if ("com.valmetec.bhajans.wallpaper.app.broadcast.STATE_CHANGED".equals(action))
            {
                // ...get the state value indicated by the message.
                String stateString = intent.getStringExtra("com.valmetec.bhajans.wallpaper.app.extra.STATE");

                // Read the type of player; it is not used.
                intent.getIntExtra("com.valmetec.bhajans.wallpaper.app.extra.PLAYER_TYPE", 0);

                // Determine which state we have received.
                PlaybackState state = PlaybackState.valueOf(stateString);

                // Handle the state change.
                switch (state)
                {
                    // If we have changed to the preparing state,...
                    case Preparing:
                    {
                        // If the audio service is available,...
                        if (activity.audioService != null)
                        {
                            // Set the track title.
                            activity.setTrackTitle(activity.audioService.getNowPlayingText());
                        }

                        // Show the pause button.
                        activity.updatePlayButtons(true);

                        // Make sure the current time is shown steadily.
                        activity.stopTimeToggle();

                        // If the seekbar has been set up,...
                        if (activity.seekBar != null)
                        {
                            // ...reset it.
                            activity.seekBar.setProgress(0);
                        }

                        // Reset the timer.
                        activity.setCurrentTime("0:00");
                        // Preparing takes the title from the service's own now-playing text, not
                        // from the broadcast, and skips it when the service is not bound. It
                        // zeroes the bar and time so the previous track's position is not shown.
                        break;
                    }
                    // If we have changed to the playing state,...
                    case Playing:
                    {
                        // Update the seekbar.
                        activity.updateSeekBar();

                        // Show the pause button.
                        activity.updatePlayButtons(true);

                        // Make sure the current time is shown steadily.
                        activity.stopTimeToggle();

                        // Break out of this state handler.
                        break;
                    }
                    // If we have changed to the paused state,...
                    case Paused:
                    {
                        // Show the play button.
                        activity.updatePlayButtons(false);

                        // Start toggling the current time.
                        activity.startTimeToggle();
                        // Paused is the only state that starts the time toggle; Preparing, Playing
                        // and Stopped all stop it.
                        break;
                    }
                    // If we have changed to the stopped state,...
                    case Stopped:
                    {
                        // If the handle to the seekbar hasn't been acquired,...
                        if (activity.seekBar == null)
                        {
                            // Get access to the seekbar.
                            activity.seekBar = (SeekBar) activity.findViewById(R.id.seekbar);
                        }

                        // If we have the seekbar,...
                        if (activity.seekBar != null)
                        {
                            // Set the seekbar to the start.
                            activity.seekBar.setProgress(0);
                        }

                        // Reset the current timer.
                        activity.setCurrentTime("0:00");

                        // ...manage the play/pause buttons.
                        activity.updatePlayButtons(false);

                        // Make sure the current time is shown steadily.
                        activity.stopTimeToggle();

                        // On stop the title is cleared, unless it already shows the no-track text,
                        // which is left in place.
                        if (activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track)))
                        {
                            activity.setTrackTitle("");
                        }
                        // After Stopped, the seek bar is looked up by id if needed and set to 0,
                        // the time reads 0:00 and the play button shows. Unlike Preparing, which
                        // skips a missing seek bar, Stopped tries to find one.
                        break;
                    }
                    // If we have changed to another state,...
                    default:
                    {
                        // Other PlaybackState values leave the buttons, bar and time as they are.
                        break;
                    }
                }

                // Let the activity update the list item display.
                BaseAdapter adapter = (BaseAdapter)activity.getListAdapter();
                // The list is redrawn after every state change, including unhandled ones, so the
                // rows reflect the service state.
                if (adapter != null)
                {
                    // notifyDataSetChanged makes the list view bind its visible rows again from
                    // the adapter.
                    adapter.notifyDataSetChanged();
                }
            }
            // If this is a broadcast to notify the UI the current position has changed,...
            else if ("com.valmetec.bhajans.wallpaper.app.broadcast.POSITION_CHANGED".equals(action))
            {
                // If the seekbar is available,...
                if (activity.seekBar != null)
                {
                    // Set the new progress.
                    int position = intent.getIntExtra("com.valmetec.bhajans.wallpaper.app.extra.SEEK_POSITION", 0);
                    // Positions share units with the seek bar maximum, which updateSeekBar sets
                    // from the service's duration.
                    activity.seekBar.setProgress(position);
                    // The label uses the same position as the bar, so the two agree. A missing
                    // SEEK_POSITION extra gives 0, moving the bar to the start. While seekBar is
                    // null, neither the bar nor the time text changes.
                    activity.setCurrentTime(TimeFormat.format(position));
                }
            }
            // If this is a broadcast to notify the UI that the now playing text has changed,...
            else if ("com.valmetec.bhajans.wallpaper.app.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action))
            {
                // An empty text becomes the no-track text. While stopped, a new text gives an
                // empty title unless the title already shows no-track, matching the Stopped
                // handling.
                String message = intent.getStringExtra("com.valmetec.bhajans.wallpaper.app.extra.NOW_PLAYING_TEXT");
                // Worked cases: null or "" gives the no-track string. "Song" while the service is
                // stopped and the title is not no-track gives "". "Song" in any other case is
                // shown as it is.
                if (message == null || message.length() == 0)
                    message = activity.getString(R.string.no_track);
                else if (activity.audioService != null && activity.audioService.getState() == PlaybackState.Stopped && activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track)))
                {
                    message = "";
                }
                activity.setTrackTitle(message);
            }
            // If this is a broadcast to notify the UI that the track has changed,...
            else if ("com.valmetec.bhajans.wallpaper.app.broadcast.TRACK_CHANGED".equals(action))
            {
                // Nothing to do when the track changes.
            }
            // If this is a broadcast to notify the UI that an error occurred,...
            else if ("com.valmetec.bhajans.wallpaper.app.broadcast.ERROR".equals(action))
            {
                // ...get the error message.
                String errorMessage = intent.getStringExtra("com.valmetec.bhajans.wallpaper.app.extra.ERROR_MESSAGE");

                // If we have an error message...
                if (errorMessage != null)
                {
                    // ...display it.
                    activity.setTrackTitle(errorMessage);
                }
            }
        }
    }
}
