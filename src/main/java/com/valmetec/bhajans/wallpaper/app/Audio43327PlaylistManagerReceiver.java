/*
 * Applies PlaylistManager results to an Audio43327 screen. A NOT_LOADED broadcast makes the
 * activity expand the playlist, and a later EXPANDED broadcast carries the result, so load and
 * expand form a two-step chain that ends in the same install path. To install a playlist, the code
 * reads it from Audio43327_PlaylistManager.getCurrentPlaylist rather than from the intent and
 * applies the modes the activity reported before the swap. It then syncs the playlist to the
 * service, refreshes the list and icons, and may hand it to the audio service. The progress shown
 * for expansion is hidden on EXPANDED or on an ERROR_EXPANDING status.
 */
package com.valmetec.bhajans.wallpaper.app;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Manages notification or broadcasts back from the PlaylistManager.
 */
public class Audio43327PlaylistManagerReceiver extends BroadcastReceiver
{
    /**
     * The screen whose playlist, audioService, list view and icons each broadcast reads and
     * replaces. It is set once at construction, and activity.playlist is overwritten whenever the
     * manager supplies a non-null playlist. The repeat and shuffle modes are read from the
     * activity before that overwrite and written onto the new list right after it. As a result,
     * the new playlist carries the screen's modes into syncServicePlaylist, refreshList and the
     * icon updates that follow.
     */
    final Audio43327 activity;

    /**
     * Traced audioServiceChanged, where && binds tighter than ||. With no service, the first term
     * is true, the negation gives false, and nothing is handed over. With a service whose playlist
     * is null, the && term is false, so the result is true: setPlaylist and notifyPlaylistChanged
     * run. With a service playing a list that does not match activity.playlist, the && term is
     * true, so the result is false and the service keeps its own list. The LOADED branch also
     * updates the seek bar and, while this playlist is paused, restarts the time toggle; EXPANDED
     * does neither.
     */
    public Audio43327PlaylistManagerReceiver(Audio43327 audio43327)
    {
        // Initializing the activity is the only thing to do.
        activity = audio43327;
    }

    /**
     * LOADED and EXPANDED are handled alike. The new playlist takes the stored shuffle and repeat
     * modes, is synced to the service and shown. audioServiceChanged is computed before
     * activity.playlist is replaced, so it compares against the old playlist. No service gives
     * false, a service without a playlist gives true, a matching playlist gives true, and any
     * other gives false. Only LOADED saves again, because the expansion request already asked for
     * saving.
     */
    @Override
    public void onReceive(Context context, Intent intent)
    {
        // Determine what kind of status we are sending to the activity.
        String action = intent.getAction();

        // If the playlist manager loaded the playlist,...
        if ("com.valmetec.bhajans.wallpaper.app.Audio43327.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action))
        {
            // The service gets the new playlist only if it exists and has no playlist or one matching ours.
            boolean audioServiceChanged = !(activity.audioService == null
                    || activity.audioService.getPlaylist() != null && !activity.audioService.getPlaylist().matches(activity.playlist));

            // ...retrieve the repeat mode for the activity.
            RepeatMode repeatMode = activity.getRepeatMode();

            // ...retrieve the shuffle mode for the activity.
            PlayOrder mode = activity.getPlaylistMode();

            // ...get the playlist.
            Playlist newPlaylist = Audio43327_PlaylistManager.getCurrentPlaylist();

            // If we got the playlist,...
            if (newPlaylist != null)
            {
                // ...take ownership of it.
                activity.playlist = newPlaylist;

                // ...remember the current repeat mode.
                activity.playlist.setRepeatMode(repeatMode);

                // ...remember the current shuffle mode.
                activity.playlist.setPlayOrder(mode);

                // ...hand the playlist to the audio service where appropriate.
                activity.syncServicePlaylist(activity.playlist);

                // ...use the new playlist.
                activity.refreshList(activity.getListView());

                // ...indicate the current playlist mode.
                activity.updateShuffleIcon(activity.getPlaylistMode());

                // ...indicate the current repeat mode.
                activity.updateRepeatIcon(activity.getRepeatMode());

                // ...save the playlist.
                activity.savePlaylist();

                // If the service should use the new playlist,...
                if (audioServiceChanged)
                {
                    // ...indicate that the audio service has a new playlist.
                    activity.audioService.setPlaylist(activity.playlist);
                    // audioServiceChanged can be true only when audioService was non-null as it
                    // was computed.
                    activity.audioService.notifyPlaylistChanged();
                }

                // Update the seekbar.
                activity.updateSeekBar();

                // If playback of this playlist is paused,...
                if (activity.audioService != null && activity.isPlaylistPlaying() && activity.audioService.getState() == PlaybackState.Paused)
                {
                    // ...start toggling the current time.
                    activity.startTimeToggle();
                }
            }
        }
        // If the playlist manager could not load the playlist,...
        else if ("com.valmetec.bhajans.wallpaper.app.Audio43327.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action))
        {
            // ...expand the playlist.
            activity.expandPlaylist();
        }
        // If the playlist manager expanded the playlist,...
        else if ("com.valmetec.bhajans.wallpaper.app.Audio43327.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action))
        {
            // The service gets the new playlist only if it exists and has no playlist or one matching ours.
            boolean audioServiceChanged = !(activity.audioService == null
                    || activity.audioService.getPlaylist() != null && !activity.audioService.getPlaylist().matches(activity.playlist));

            // ...retrieve the repeat mode for the activity.
            RepeatMode repeatMode = activity.getRepeatMode();

            // ...retrieve the shuffle mode for the activity.
            PlayOrder mode = activity.getPlaylistMode();

            // ...get the playlist.
            Playlist newPlaylist = Audio43327_PlaylistManager.getCurrentPlaylist();

            // If we got the playlist,...
            if (newPlaylist != null)
            {
                // ...take ownership of it.
                activity.playlist = newPlaylist;

                // ...remember the current repeat mode.
                activity.playlist.setRepeatMode(repeatMode);

                // ...remember the current shuffle mode.
                activity.playlist.setPlayOrder(mode);

                // ...hand the playlist to the audio service where appropriate.
                activity.syncServicePlaylist(activity.playlist);

                // ...use the new playlist.
                activity.refreshList(activity.getListView());

                // ...indicate the current playlist mode.
                activity.updateShuffleIcon(activity.getPlaylistMode());

                // ...indicate the current repeat mode.
                activity.updateRepeatIcon(activity.getRepeatMode());

                // If the service should use the new playlist,...
                if (audioServiceChanged)
                {
                    // ...indicate that the audio service has a new playlist.
                    activity.audioService.setPlaylist(activity.playlist);
                    // The progress indicator is hidden below even when no playlist arrived.
                    activity.audioService.notifyPlaylistChanged();
                }
            }

            // ...hide the progress animation.
            activity.hideProgress();
        }
        // If the playlist manager just saved the playlist,...
        else if ("com.valmetec.bhajans.wallpaper.app.Audio43327.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action))
        {
            // Nothing more to do once the playlist is saved.
        }
        // If the playlist manager reported an error,...
        else if ("com.valmetec.bhajans.wallpaper.app.Audio43327.PlaylistManager.broadcast.ERROR".equals(action))
        {
            // ...get the status that led to the error.
            String errorStatus = intent.getStringExtra("com.valmetec.bhajans.wallpaper.app.PlaylistManager.extra.STATUS");

            // If we have the status,...
            if (errorStatus != null)
            {
                // ...get the error value.
                LoadStatus status = LoadStatus.valueOf(errorStatus);

                // Determine what kind of error we got.
                switch (status)
                {
                    // Other error statuses are ignored. A status name not in LoadStatus makes
                    // valueOf throw.
                    case ERROR_EXPANDING:
                    {
                        // ...hide the progress animation.
                        activity.hideProgress();
                        // ERROR_EXPANDING is the only status handled: it ends the progress shown
                        // while expanding and leaves the current playlist and controls as they
                        // were. The switch reads the STATUS extra, not the action, so one ERROR
                        // action covers every LoadStatus. A missing extra skips the switch, and
                        // then the progress stays up. This is the failure end of the NOT_LOADED,
                        // expand chain, matching the hideProgress call that ends the EXPANDED
                        // branch.
                        break;
                    }
                }
            }
        }
    }
}
