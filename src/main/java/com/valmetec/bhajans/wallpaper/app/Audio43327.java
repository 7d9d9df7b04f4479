package com.valmetec.bhajans.wallpaper.app;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Parcelable;
import android.telephony.TelephonyManager;
import android.text.format.DateUtils;
import android.view.ContextMenu;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockListActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.view.SubMenu;
import com.actionbarsherlock.widget.ShareActionProvider;

import java.io.File;
import java.io.IOException;

/**
 * Shows one playlist and drives the shared AudioService for it. The service is bound
 * asynchronously, so every action that needs it checks audioService for null first. The playlist
 * either comes from the playlist manager broadcasts or is built locally in onCreate.
 */
public class Audio43327 extends SherlockListActivity implements View.OnClickListener
{
    private static boolean DEBUG = true;

    // The handler we will use to display messages to the user.
    private final Handler handler = new Handler();

    // The background image view, if there is one.
    private ImageView backgroundImage;

    // True to enable the ringtone context menu action, false to disable.
    private boolean ringtoneEnabled = true;

    // True to enable the notification sound context menu action, false to disable.
    private boolean notificationEnabled = true;

    // True to enable the alarm sound context menu action, false to disable.
    private boolean alarmEnabled = true;

    // True to enable the share context menu action, false to disable.
    private boolean shareEnabled = true;

    // True to enable the share options menu action, false to disable.
    private boolean shareMenuEnabled = true;

    boolean currentTimeHidden = false;

    // The playlist to use.
    Playlist playlist;

    // The offset within the playlist for the list view positions.
    private int indexOffset;

    // The saved state of the list view.
    private Parcelable listState;

    // An instance of an object we can use for up navigation.
    private static UpNavigationChecker upNavigation = new UpNavigationChecker();

    // The view of the track info.
    private View trackInfoView;

    // True if track info is being displayed, false if not.
    boolean showingTrackInfo;

    // True if the playlist can be expanded, false if not.
    private boolean playlistExpandable;

    // The audio item for a track for which information is being retrieved.
    AudioItem pendingTrackItem;

    // The task we will use to get track info.
    TrackInfoTask trackInfoTask;

    // The current audio cache task.
    AudioCacheTask currentTask;

    // The task that is cancelled when the activity stops.
    CacheUpdateTask loadTask;

    // True if the initial load of the playlist has been requested and has not yet occurred, false if not.
    boolean initialLoadPending;

    // The desired scroll y position for the track info description text view.
    int trackInfoScrollY;

    // The title of the track being shown.
    String trackInfoTitle;

    // The album name of the track being shown.
    String trackInfoAlbum;

    // The artist of the track being shown.
    String trackInfoArtist;

    // The year the track being shown was produced.
    String trackInfoYear;

    // The Shoutcast feed information for the track being shown.
    String trackInfoShoutcast;

    // The description of the track being shown.
    String trackInfoDescription;

    // A progress bar to be shown on the action bar.
    private MenuItem refreshMenuItem;

    // True if the progress action view should be but is not yet enabled, false if not.
    private boolean progressPending;

    // True if we need the action to refresh the actively managed playlist.
    private boolean needRefreshAction;

    // The text shown as the track title.
    String statusText;

    // True if the activity is retaining config state, false otherwise.
    private boolean retainingConfig;

    // An instance of the TextView to display the current time of the currently playing track.
    TextView currentTimeView;

    // An instance of the TextView to display the total time of the currently playing track.
    private TextView totalTimeView;

    // An instance of the TextView to display the text describing the track which was selected.
    private TextView trackTitleView;

    // An instance of the SeekBar associated with the current track.
    SeekBar seekBar;

    // True if the audio cache service is connected, false if not.
    boolean cacheServiceConnected;

    // The instance of the audio caching service we will use to retrieve the audio content.
    AudioCacheService audioCacheService;

    // The instance of the audio service we will use to play the audio content.
    AudioService audioService;

    // The themeIndex we will use with this activity.
    int themeIndex = -1;

    // The play button on the UI.
    private ImageButton playButton;

    // The pause button on the UI.
    private ImageButton pauseButton;

    // The audioServiceConnection we use to communicate with the service.
    private ServiceConnection audioConnection = new PlaybackServiceConnection(this);

    // The audioCacheConnection we use to communicate with the service.
    private ServiceConnection audioCacheConnection = new CacheServiceConnection(this);

    // The broadcast receiver we will use to update playback status.
    private Audio43327AudioServiceReceiver audioServiceReceiver;

    // The broadcast receiver we will use when we set ringtones or notification sounds.
    private Audio43327SetRingtoneReceiver setRingtoneReceiver;

    // The broadcast receiver we will use when we load or expand a playlist.
    private Audio43327PlaylistManagerReceiver playlistManagerReceiver;

    /**
     * Replaced from PodcastPreferences in every onStart, so this initial value only holds until
     * the first start.
     */
    private PlaybackMode streamingMode = PlaybackMode.STREAM;

    // The Toast we will use to display status.
    private Toast statusToast = null;

    // Updates the SeekBar while a track is playing.
    Runnable seekUpdater = new ProgressUpdateTask(this);

    // True if the service is bound, false if not.
    boolean serviceBound = false;

    // True if the service is to be bound, false if not.
    private boolean bindRequested = false;

    // Toggles the visibility of the current time view.
    VisibilityToggler timeToggler = new VisibilityToggler(new ToggleVisibilityTask(this));

    // The display rotation at the time the activity was created.
    private int lastRotation = -1;

    /**
     * Builds the "listening to" text for an item. Example: title "Om", artist "A", no album, year
     * "1999" gives "Om (A, 1999)" before formatting. An item without a title uses only its URI,
     * with no details and no extra URI. A null item formats an empty title.
     */
    private String formatTrackTitle(AudioItem trackItem)
    {
        // Initialize the track title.
        String trackTitle = "";

        // If the audio item exists...
        if (trackItem != null)
        {
            // ...get the name of the track.
            trackTitle = trackItem.getTitle();

            // If the name of the track exists...
            if (trackTitle != null && trackTitle.length() > 0)
            {
                // ...get the artist, album and year of the track, if available.
                String artist = trackItem.getArtist();
                String album = trackItem.getAlbum();
                String year = trackItem.getYear();
                // Null and empty values count alike as missing, so a blank detail never leaves a
                // stray comma or empty parentheses.
                boolean haveArtist = artist != null && artist.length() > 0;
                boolean haveAlbum = album != null && album.length() > 0;
                boolean haveYear = year != null && year.length() > 0;

                // If we have any of these details...
                if (haveArtist || haveAlbum || haveYear)
                {
                    // ...include them in parentheses after the track name.
                    trackTitle += " (";

                    // If we have the artist name,...
                    if (haveArtist)
                    {
                        // ...start with it.
                        trackTitle += artist;

                        // If we have the album name,...
                        if (haveAlbum)
                        {
                            // ...add it next.
                            trackTitle += ", " + album;
                        }

                        // If we have the year the track being shown was produced,...
                        if (haveYear)
                        {
                            // ...add it next.
                            trackTitle += ", " + year;
                        }
                    }
                    // If we have the album name, but no artist,...
                    else if (haveAlbum)
                    {
                        // ...include it first instead.
                        trackTitle += album;

                        // If we have the year the track being shown was produced,...
                        if (haveYear)
                        {
                            // ...add it next.
                            trackTitle += ", " + year;
                        }
                    }
                    // If we have the year the track being shown was produced, but no artist or album,...
                    else if (haveYear)
                    {
                        // ...include it first instead.
                        trackTitle += year;
                    }

                    // Reached only when at least one detail was added, so the parentheses always
                    // enclose something.
                    trackTitle += ")";
                }

                // If the track's location should be shown,...
                if (trackItem.showsUri())
                {
                    // The title is known to be non-empty on this branch, so this check always
                    // passes and the URI always follows a space.
                    if (trackTitle.length() > 0)
                    {
                        trackTitle += " ";
                    }
                    trackTitle += trackItem.getUri();
                }
            }
            // If we don't have a name for the track,...
            else
            {
                // ...get the name of the file being used for the track.
                trackTitle = trackItem.getUri();

                // If we have the name of the file being used for the track,...
                if (trackTitle != null && trackTitle.length() > 0)
                {
                    // ...use it for the track title.
                    trackTitle = trackItem.getUri();
                }
                // If we don't have the name of the file being used for the track,...
                else
                {
                    // ...just use an empty string for the track title.
                    trackTitle = "";
                }
            }

        }

        // Format the track title and return it to the caller.
        return getString(R.string.listening_to, trackTitle);
    }

    /**
     * Checks run in this order: mounted external storage, a playlist, a valid index, not a live
     * stream, then telephony, but telephony only for a ringtone. Notification and alarm sounds
     * skip that test. ringtoneType must be one of the three RingtoneManager types, because
     * getTypeLabel throws for anything else. The service reports its own success or failure later
     * by broadcast to SetRingtoneReceiver.
     */
    private void setAsRingtone(int trackIndex, int ringtoneType)
    {
        // If external storage is available...
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()))
        {
            // ...if the playlist exists...
            if (playlist != null)
            {
                // ...initialize the audio item.
                AudioItem trackItem = null;

                // If the index is valid for the playlist...
                if (playlist.isValidIndex(trackIndex))
                {
                    // ...get the list item at the specified position.
                    trackItem = playlist.getTrack(trackIndex);
                }

                // If we have the track item...
                if (trackItem != null)
                {
                    // If the selected item is a live stream...
                    if (trackItem.getType().isLiveStream())
                    {
                        // ...let the user know it is not supported.
                        Toast.makeText(this, getString(R.string.unable_to_set_live_stream, getTypeLabel(ringtoneType)), Toast.LENGTH_LONG).show();
                    }
                    // If the selected item is not a live stream,...
                    else
                    {
                        // If the device has no telephony and a ringtone is being set...
                        if (!hasTelephony() && ringtoneType == RingtoneManager.TYPE_RINGTONE)
                        {
                            // ...let the user know we cannot set a ringtone on this device.
                            Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                        }
                        // If we can set the sound...
                        else
                        {
                            // ...create an intent we will use to set the ringtone.
                            Intent setRingtoneIntent = new Intent(this, SetRingtoneService.class);

                            // Pass the audio item to the intent.
                            setRingtoneIntent.putExtra("com.valmetec.bhajans.wallpaper.app.SetRingtoneService.AUDIO_ITEM", trackItem);

                            // Pass the folder name to the intent.
                            setRingtoneIntent.putExtra("com.valmetec.bhajans.wallpaper.app.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());

                            // Pass the type of ringtone to set to the intent.
                            setRingtoneIntent.putExtra("com.valmetec.bhajans.wallpaper.app.SetRingtoneService.RINGTONE_TYPE", ringtoneType);

                            // Start the service we are to use to set ringtones and notification sounds.
                            startService(setRingtoneIntent);
                        }
                    }
                }
                // If we failed to get the track item,...
                else
                {
                    // ...let the user know there was an error.
                    Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                }
            }
            // If the playlist does not exist,...
            else
            {
                // ...let the user know there is no playlist.
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        }
        // If external storage is not available,...
        else
        {
            // ...let the the user know that external storage is not available.
            Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, getTypeLabel(ringtoneType)), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * The result arrives asynchronously as PLAYLIST_LOADED, or as PLAYLIST_NOT_LOADED, which makes
     * the receiver call expandPlaylist. The file name must stay the same as in savePlaylist and
     * expandPlaylist, or saved playlists are never found again.
     */
    private void loadPlaylist(long maxAge)
    {
        // Load the playlist, if possible.
        Intent pmIntent = new Intent("com.valmetec.bhajans.wallpaper.app.Audio43327.PlaylistManager.action.LOAD", null, this, Audio43327_PlaylistManager.class);

        // The file name to load the playlist from.
        pmIntent.putExtra("com.valmetec.bhajans.wallpaper.app.PlaylistManager.extra.FILENAME", "Audio43327_playlist.json");

        // The maximum age of the previous saved playlist, if any, before we want to discard it.
        pmIntent.putExtra("com.valmetec.bhajans.wallpaper.app.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);

        // Start the service we will use to load the playlist.
        startService(pmIntent);
    }

    /**
     * Binds the current playlist to the list and restores the scroll position saved by
     * saveListPosition. The adapter is created only once. Later calls swap in the playlist, which
     * may be null. Nothing happens when lv is null.
     */
    void refreshList(ListView lv)
    {
        // If the list view is not null,...
        if (lv != null)
        {
            // ...if the adapter has not been initialized,...
            if (getListAdapter() == null)
            {
                // ...create it.
                setListAdapter(new PlaylistAdapter(this, playlist));
            }
            // If the adapter has been initialized...
            else
            {
                // ...get access to the adapter.
                PlaylistAdapter pa = (PlaylistAdapter) getListAdapter();

                // If we were able to get access to the adapter,...
                if (pa != null)
                {
                    // ...use the current playlist with the adapter.
                    pa.setPlaylist(playlist);
                }
            }

            // Get access to the preferences we will use to restore the list state.
            SharedPreferences preferences = getPreferences(Context.MODE_PRIVATE);

            // If we were able to get access to the preferences,...
            if (preferences != null)
            {
                // Restore the list index and the current item's top position.
                int listIndex = preferences.getInt("listIndex", 0);
                // These keys live in the activity-private file from getPreferences. That is a
                // different file from the one holding the shuffle and repeat modes.
                int listTop = preferences.getInt("listTop", 0);

                // ...position the list at the saved position.
                getListView().setSelectionFromTop(listIndex, listTop);
            }

            // If we are waiting for the initial load of the playlist...
            if (initialLoadPending && playlist != null)
            {
                // The initial-load flag stays set until the service is connected, so a later call
                // can still start playback.
                if (audioService != null)
                {
                    // Track 0 starts when the service is idle, or when it is active with a
                    // playlist that does not match this one. A matching playlist keeps playing
                    // untouched.
                    boolean samePlaylist = playlist.matches(audioService.getPlaylist());

                    // If a new track should be selected...
                    if (audioService.isIdle() || (audioService.isActive() && !samePlaylist))
                    {
                        // ...start playing the first track in the playlist.
                        playTrack(0);
                    }

                    // Indicate that we are no longer waiting for the initial load of the playlist.
                    initialLoadPending = false;
                }
            }
        }
    }

    /**
     * Any value other than SHUFFLE shows the shuffle-off image, including values added to
     * PlayOrder later.
     */
    void updateShuffleIcon(PlayOrder mode)
    {
        // If we were able to get the shuffle mode button,...
        ImageView shuffleIndicator = (ImageView) findViewById(R.id.indicator_shuffle);
        if (shuffleIndicator != null)
        {
            // mode must not be null, because switching on a null enum throws NullPointerException.
            switch (mode)
            {
                // If the playlist is in sequential play mode,...
                case SEQUENTIAL:
                {
                    // ...set the image for sequential play mode.
                    shuffleIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
                    break;
                }
                // If the playlist is in shuffle play mode,...
                case SHUFFLE:
                {
                    // ...set the image for shuffle play mode.
                    shuffleIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_on));
                    break;
                }
                default:
                {
                    // ...set the image for sequential play mode.
                    shuffleIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
                    break;
                }
            }
        }
    }

    /**
     * The play order goes to the local playlist and, if the service holds one, to the service's
     * playlist. Then the icon is updated and the mode is stored. A null or empty msg shows no
     * toast, as the menu handlers rely on.
     */
    private void setPlaylistMode(PlayOrder playMode, String msg)
    {
        // If the playlist exists,...
        if (playlist != null)
        {
            // ...set the new mode for the playlist.
            playlist.setPlayOrder(playMode);

            // If the new mode is shuffle,...
            if (playMode == PlayOrder.SHUFFLE)
            {
                // ...shuffle the playlist.
                playlist.shuffle();
            }
        }

        // Initialize the service playlist.
        Playlist servicePlaylist = null;

        // If the audio service exists,...
        if (audioService != null)
        {
            // ...get its playlist.
            servicePlaylist = audioService.getPlaylist();
        }

        // If the service playlist exists,...
        if (servicePlaylist != null)
        {
            // ...set the new mode for the playlist.
            servicePlaylist.setPlayOrder(playMode);

            // If the new mode is shuffle,...
            if (playMode == PlayOrder.SHUFFLE)
            {
                // ...if we have no local playlist or the service playlist is not a copy of it,...
                if (playlist != null ? !servicePlaylist.isSame(playlist) : true)
                {
                    // ...shuffle the service playlist.
                    servicePlaylist.shuffle();
                }
            }
        }

        // Update the shuffle icon.
        updateShuffleIcon(playMode);

        // Save the playlist mode preference.
        SharedPreferences preferences = getSharedPreferences("com.valmetec.bhajans.wallpaper.app.AudioActivity", Context.MODE_PRIVATE);
        // PLAYLIST_MODE and REPEAT_MODE store enum names in a file shared with getPlaylistMode and
        // getRepeatMode. Renaming an enum constant makes stored values throw in valueOf.
        if (preferences != null)
        {
            SharedPreferences.Editor editor = preferences.edit();
            if (editor != null)
            {
                editor.putString("PLAYLIST_MODE", playMode.name());
                // commit writes on this thread before returning.
                editor.commit();
            }
        }

        // If the message is set,...
        if (msg != null && msg.length() > 0)
        {
            // ...show the message.
            showStatusToast(msg);
        }
    }

    /**
     * Any value other than ONE_TRACK or ALL_TRACKS shows the repeat-off image.
     */
    void updateRepeatIcon(RepeatMode mode)
    {
        // If we were able to get the repeat mode button,...
        ImageView repeatIndicator = (ImageView)findViewById(R.id.indicator_repeat);
        if (repeatIndicator != null)
        {
            // mode must not be null, because switching on a null enum throws NullPointerException.
            switch (mode)
            {
                case OFF:
                {
                    // ...set the image for repeat off mode.
                    repeatIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
                    break;
                }
                // If the playlist is in repeat one mode,...
                case ONE_TRACK:
                {
                    // ...set the image for repeat one mode.
                    repeatIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_one));
                    break;
                }
                // If the playlist is in repeat all mode,...
                case ALL_TRACKS:
                {
                    // ...set the image for repeat all mode.
                    repeatIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_all));
                    break;
                }
                default:
                {
                    // ...set the image for repeat off mode.
                    repeatIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
                    break;
                }
            }
        }
    }

    /**
     * The mode is pushed to the service whatever playlist it is playing, then to the local
     * playlist, then saved in the same shared file as the play order.
     */
    private void setRepeatMode(RepeatMode rMode, String msg)
    {
        // If the audio service exists,...
        if (audioService != null)
        {
            // ...set the repeat mode for it.
            audioService.setRepeatMode(rMode);
        }

        // If the playlist exists,...
        if (playlist != null)
        {
            // ...set the repeat mode for the playlist.
            playlist.setRepeatMode(rMode);
        }

        // Update the repeat icon.
        updateRepeatIcon(rMode);

        // Save the repeat mode preference.
        SharedPreferences preferences = getSharedPreferences("com.valmetec.bhajans.wallpaper.app.AudioActivity", Context.MODE_PRIVATE);
        if (preferences != null)
        {
            SharedPreferences.Editor editor = preferences.edit();
            if (editor != null)
            {
                editor.putString("REPEAT_MODE", rMode.name());
                editor.commit();
            }
        }

        // If the message is set,...
        if (msg != null && msg.length() > 0)
        {
            // ...show the message.
            showStatusToast(msg);
        }
    }

    /**
     * One toast is reused, so quick repeated taps on shuffle or repeat replace its text instead of
     * queuing a toast per tap.
     */
    private void showStatusToast(String msg)
    {
        // If the message is set,...
        if (msg != null && msg.length() > 0)
        {
            // ...if the status toast has not been created yet,...
            if (statusToast == null)
            {
                // ...create it.
                statusToast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            }

            // If the status toast was created,...
            if (statusToast != null)
            {
                // ...set the text message for it.
                statusToast.setText(msg);

                // ...start the toast running.
                statusToast.show();
            }
        }
    }

    /**
     * Exactly one of play and pause is visible. Pause shows only while playing and while the
     * service plays this playlist. If the service plays another playlist, this screen still offers
     * play.
     */
    void updatePlayButtons(boolean isPlaying)
    {
        // Determine if we should hide the play button.
        boolean disablePlayButton = isPlaying && isPlaylistPlaying();

        // If the play button has not been retrieved,...
        if (playButton == null)
        {
            // ...retrieve it now.
            playButton = (ImageButton)findViewById(R.id.play);
        }

        // If we were able to get the play button,...
        if (playButton != null)
        {
            // If we want to disable the play button,...
            if (disablePlayButton)
            {
                // ...hide it.
                playButton.setVisibility(View.GONE);
            }
            // If we want to enable the play button,...
            else
            {
                // ...show it.
                playButton.setVisibility(View.VISIBLE);
            }
        }

        // If the pause button has not been retrieved,...
        if (pauseButton == null)
        {
            // ...retrieve it now.
            pauseButton = (ImageButton)findViewById(R.id.pause);
        }

        // If we were able to get the pause button,...
        if (pauseButton != null)
        {
            // If we want to disable the play button,...
            if (disablePlayButton)
            {
                // ...show the pause button.
                pauseButton.setVisibility(View.VISIBLE);
            }
            // If we want to enable the play button,...
            else
            {
                // ...hide the pause button.
                pauseButton.setVisibility(View.GONE);
            }
        }
    }

    // Returns true if a cached copy of the given track exists.
    boolean isCached(String uri)
    {
        // Touches the file system only when the cache service is bound and the URI is non-empty.
        // Otherwise it reports false.
        return audioCacheService != null && uri != null && uri.length() > 0
                && new File(audioCacheService.getPath(uri)).exists();
    }

    /**
     * Makes trackIndex current locally, then hands this playlist to the service and starts that
     * track. The list adapter must already be set, because getListAdapter() is used without a
     * check. With no service, only the local selection changes.
     */
    void playTrack(int trackIndex)
    {
        // If the playlist is set,...
        if (playlist != null)
        {
            // ...indicate which track we want to play.
            playlist.setCurrentTrack(trackIndex);
        }

        // Get the track item for the specified track.
        AudioItem trackItem = (AudioItem) getListAdapter().getItem(trackIndex);

        // If the track item was found and the audio service has been initialized,...
        if (trackItem != null && audioService != null)
        {
            // The playlist is handed over before the play intent, so the TRACK_INDEX extra refers
            // to this playlist's positions.
            audioService.setPlaylist(playlist);
            audioService.notifyPlaylistChanged();
            audioService.setTemporary(false);
            Intent trackIntent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
            // Specify which track we want to start playing.
            trackIntent.putExtra("com.valmetec.bhajans.wallpaper.app.extra.TRACK_INDEX", trackIndex);
            startService(trackIntent);
            // Clearing the cached view makes updateSeekBar look it up again and set the new
            // now-playing title.
            trackTitleView = null;

            // Binding reuses the play intent. bindRequested stops onStart from issuing a second
            // bind before the connection arrives.
            if (!serviceBound)
            {
                bindRequested = true;
                bindService(trackIntent, audioConnection, BIND_AUTO_CREATE);
            }
            else
            {
                // Already bound, so the seek bar is refreshed now.
                updateSeekBar();
            }
        }
    }

    // Hands the new playlist to the audio service, keeping the service's current track where possible.
    void syncServicePlaylist(Playlist newPlaylist)
    {
        // If the audio service and the new playlist exist...
        if (audioService != null && newPlaylist != null)
        {
            // When the service has no playlist, the new one is set directly, with no state or
            // track index copied.
            Playlist currentPlaylist = audioService.getPlaylist();
            if (currentPlaylist != null)
            {
                // When the service already holds the local playlist, no index mapping is done, and
                // only the playback state is copied below.
                Playlist.logState();

                // If the audio service playlist is not the same as the local playlist...
                if (!currentPlaylist.isSame(playlist))
                {
                    // If the service playlist does not match the new playlist, leave the service alone.
                    if (!currentPlaylist.matches(newPlaylist))
                    {
                        // A service playing an unrelated playlist keeps it. The new playlist is
                        // not handed over at all.
                        return;
                    }

                    // ...assume that the new playlist should have the same track.
                    int trackIndex = currentPlaylist.getCurrentTrackIndex();

                    // If the index does not refer to the service's current track...
                    if (trackIndex == -1 || !AudioItem.sameTrack(currentPlaylist.getTrack(trackIndex), audioService.getCurrentItem()))
                    {
                        // ...find that track in the new playlist, if available.
                        AudioItem currentAudioItem = audioService.getCurrentItem();
                        if (currentAudioItem != null)
                        {
                            // Look up the track by item first, then by URI. If both give -1,
                            // isValidIndex rejects it and the new playlist's current track stays
                            // as it was.
                            trackIndex = newPlaylist.indexOf(currentAudioItem);
                            if (trackIndex == -1)
                            {
                                // ...find the current track based on its file name.
                                trackIndex = newPlaylist.indexOfFile(currentAudioItem.getUri());
                            }
                        }
                        else
                        {
                            trackIndex = -1;
                        }
                    }

                    // If we have a valid track index...
                    if (newPlaylist.isValidIndex(trackIndex))
                    {
                        // ...set the current track index in the new playlist.
                        newPlaylist.setCurrentTrack(trackIndex);
                    }
                }

                // ...synchronize the state of the list with that of the service.
                newPlaylist.setState(audioService.getState());
            }

            // Set the playlist in the service.
            audioService.setPlaylist(newPlaylist);

            // ...indicate that the audio service has a new playlist.
            audioService.notifyPlaylistChanged();
        }
    }

    /**
     * Looks up the view lazily and caches it. Does nothing when the layout has no total time view.
     */
    private void setTotalTime(String message)
    {
        // If the total time view has not been retrieved,...
        if (totalTimeView == null)
        {
            // ...retrieve it now.
            totalTimeView = (TextView) findViewById(R.id.time_total);
        }

        // If we were able to get the total time view,...
        if (totalTimeView != null)
        {
            // ...set its text.
            totalTimeView.setText(message);
        }
    }

    /**
     * Only the three RingtoneManager types have labels. Any other value throws
     * IllegalArgumentException, also from the toasts in setAsRingtone.
     */
    private String getTypeLabel(int ringtoneType)
    {
        // Initialize the label.
        String typeLabel;

        // Get the type of sound that this context menu action is for.
        switch (ringtoneType)
        {
            case (RingtoneManager.TYPE_RINGTONE):
            {
                // ...indicate that this is for a ringtone.
                typeLabel = getString(R.string.ringtone);
                break;
            }
            case (RingtoneManager.TYPE_NOTIFICATION):
            {
                // ...indicate that this is for a notification sound.
                typeLabel = getString(R.string.notification_sound);
                break;
            }
            case (RingtoneManager.TYPE_ALARM):
            {
                // ...indicate that this is for an alarm sound.
                typeLabel = getString(R.string.alarm_sound);
                break;
            }
            default:
            {
                throw new IllegalArgumentException("Invalid type: " + ringtoneType);
            }
        }

        // Return the label to the caller.
        return typeLabel;
    }

    /**
     * Caches the view lazily. stopTimeToggle acts only once this cache is filled.
     */
    void setCurrentTime(String message)
    {
        // If the current time view has not been retrieved,...
        if (currentTimeView == null)
        {
            // ...retrieve it now.
            currentTimeView = (TextView) findViewById(R.id.time_current);
        }

        // If we were able to get the current time view,...
        if (currentTimeView != null)
        {
            // ...set its text.
            currentTimeView.setText(message);
        }
    }

    /**
     * statusText is stored even when the view is missing. onSaveInstanceState saves it, and the
     * stop handling in the receiver compares against it.
     */
    final void setTrackTitle(String message)
    {
        // Save the status text.
        statusText = message;

        // If the track title view has not been retrieved,...
        if (trackTitleView == null)
        {
            // ...retrieve it now.
            trackTitleView = (TextView) findViewById(R.id.track_title);
        }

        // If we were able to get the track title view,...
        if (trackTitleView != null)
        {
            // ...set its text.
            trackTitleView.setText(message);
        }
    }

    /**
     * The playlist travels through the manager's static setter, not the intent, so it is set
     * before startService. The progress indicator stays until PLAYLIST_EXPANDED or an
     * ERROR_EXPANDING broadcast hides it.
     */
    final void expandPlaylist()
    {
        // Start using the playlist manager service to expand the playlist.
        Intent pmIntent = new Intent("com.valmetec.bhajans.wallpaper.app.Audio43327.PlaylistManager.action.EXPAND", null, getApplicationContext(), Audio43327_PlaylistManager.class);

        // Build the playlist we want to expand.
        Playlist expandedPlaylist = new PlaylistExpander(this)
                .setSource("Audio43327/playlist_364316_257169_43327")
                .setFormat(InputOutputFormat.AUTOMATIC)
                .setPlayOrder(getPlaylistMode())
                .setRepeatMode(getRepeatMode())
                .setOwner(this.getClass().getName())
                .build();

        // If we have a playlist,...
        if (expandedPlaylist != null)
        {
            // ...hand it to the playlist manager.
            Audio43327_PlaylistManager.setCurrentPlaylist(expandedPlaylist);

            // Pass the resources describing the tracks.
            pmIntent.putExtra("com.valmetec.bhajans.wallpaper.app.PlaylistManager.extra.FILES_RES_ID", R.array.Audio43327_track_files);
            pmIntent.putExtra("com.valmetec.bhajans.wallpaper.app.PlaylistManager.extra.TITLES_RES_ID", R.array.Audio43327_track_titles);
            pmIntent.putExtra("com.valmetec.bhajans.wallpaper.app.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Audio43327_track_descriptions);
            pmIntent.putExtra("com.valmetec.bhajans.wallpaper.app.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Audio43327_track_types);

            // Set the name of the file used for loading or saving the playlist.
            pmIntent.putExtra("com.valmetec.bhajans.wallpaper.app.PlaylistManager.extra.FILENAME", "Audio43327_playlist.json");

            // Indicate that we want the expanded playlist to be saved.
            pmIntent.putExtra("com.valmetec.bhajans.wallpaper.app.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);

            // Start the service we will use to expand the playlist.
            startService(pmIntent);

            // Show the progress animation.
            showProgress();
        } else {
            // When no playlist can be built, the list is refreshed with whatever playlist is
            // already held, and no progress is shown.
            Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
            refreshList(getListView());
        }
    }

    /**
     * Returns the stored repeat mode, or OFF when none is stored.
     */
    final RepeatMode getRepeatMode()
    {
        RepeatMode theMode = null;

        // Retrieve the audio activity settings.
        SharedPreferences preferences = this.getSharedPreferences("com.valmetec.bhajans.wallpaper.app.AudioActivity", Context.MODE_PRIVATE);
        if (preferences != null)
        {
            // valueOf never returns null, and an unknown stored name throws
            // IllegalArgumentException. So the fallback below runs only when no preferences object
            // is returned.
            theMode = RepeatMode.valueOf(preferences.getString("REPEAT_MODE", RepeatMode.OFF.name()));
        }

        // If we haven't retrieved the repeat mode from the preferences...
        if (theMode == null)
        {
            // ...if the playlist exists,...
            if (playlist != null)
            {
                // ...get its repeat mode.
                theMode = playlist.getRepeatMode();
            }
            // If the playlist doesn't exist,...
            else
            {
                // ...if the audio service exists,...
                if (audioService != null)
                {
                    // ...retrieve it's repeat mode.
                    theMode = audioService.getRepeatMode();
                }
                // If the audio service doesn't exist,...
                else
                {
                    // ...set off as the default repeat mode.
                    theMode = RepeatMode.OFF;
                }
            }
        }

        // Return the repeat mode to the caller.
        return theMode;
    }

    /**
     * Returns the stored play order, or SEQUENTIAL when none is stored.
     */
    final PlayOrder getPlaylistMode()
    {
        PlayOrder theMode = null;

        // Retrieve the audio activity settings.
        SharedPreferences preferences = this.getSharedPreferences("com.valmetec.bhajans.wallpaper.app.AudioActivity", Context.MODE_PRIVATE);
        if (preferences != null)
        {
            // valueOf never returns null, and an unknown stored name throws
            // IllegalArgumentException. So the fallback below runs only when no preferences object
            // is returned.
            theMode = PlayOrder.valueOf(preferences.getString("PLAYLIST_MODE", PlayOrder.SEQUENTIAL.name()));
        }

        // If we haven't retrieved the play order from the preferences...
        if (theMode == null)
        {
            // ...if the playlist exists,...
            if (playlist != null)
            {
                // ...get its mode.
                theMode = playlist.getPlayOrder();
            }
            // If the playlist doesn't exist,...
            else
            {
                // ...if the audio service exists,...
                if (audioService != null)
                {
                    // ...retrieve it's play order.
                    theMode = audioService.getPlayOrder();
                }
                // If the audio service doesn't exist,...
                else
                {
                    // ...set sequential as the default play order.
                    theMode = PlayOrder.SEQUENTIAL;
                }
            }
        }

        // Return the play mode to the caller.
        return theMode;
    }

    /**
     * Stores the first visible row and its pixel offset. Example: row 12 scrolled 30 pixels out of
     * view gives listIndex 12 and listTop -30. setSelectionFromTop(12, -30) in refreshList then
     * puts it back exactly. An empty list stores offset 0.
     */
    private void saveListPosition()
    {
        // Assume a top position of zero.
        int listTop = 0;

        // Get the first visible position.
        int listIndex = getListView().getFirstVisiblePosition();

        // Get access to the currently visible top item.
        View topItem = getListView().getChildAt(0);

        // If we were able to get access to the topItem,...
        if (topItem != null)
        {
            // ...save off its top position.
            listTop = topItem.getTop();
        }

        // Retrieve preferences we will use to restore the list state.
        SharedPreferences preferences = getPreferences(Context.MODE_PRIVATE);

        // If we were able to get access to the preferences,...
        if (preferences != null)
        {
            // ...save the list index and the current item's top position.
            SharedPreferences.Editor editor = preferences.edit();
            if (editor != null)
            {
                editor.putInt("listIndex", listIndex);
                editor.putInt("listTop", listTop);
                if (playlist != null)
                {
                    // The player state and current track are stored only when a playlist exists.
                    editor.putString("playerState", playlist.getState().name());
                    editor.putInt("currentTrack", playlist.getCurrentTrackIndex());
                }
                editor.commit();
            }
        }
    }

    /**
     * True only when both the service and the playlist exist and the service's playlist matches
     * this one. Callers rely on this to use audioService without another null check.
     */
    final boolean isPlaylistPlaying()
    {
        boolean playlistPlaying = false;

        if (audioService != null && playlist != null)
        {
            playlistPlaying = playlist.matches(audioService.getPlaylist());
        }

        return playlistPlaying;
    }

    // Stops toggling the current time view and shows it.
    void stopTimeToggle()
    {
        // Pending toggle posts are removed before the view is forced visible, so no post already
        // queued can run afterwards.
        if (timeToggler != null && currentTimeView != null)
        {
            VisibilityToggler toggler = timeToggler;
            toggler.handler.removeCallbacks(toggler.task);
            toggler.running = false;
            currentTimeView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Returns true when the device reports any phone type other than PHONE_TYPE_NONE. Also returns
     * true when no telephony manager is available.
     */
    private boolean hasTelephony()
    {
        // Assume the device has telephony if we cannot tell.
        boolean hasTelephony = true;

        // Get access to the telephony manager.
        TelephonyManager telManager = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);

        // If we were able to get access to the telephony manager,...
        if (telManager != null)
        {
            // ...determine whether or not the device has a phone.
            hasTelephony = telManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
        }

        // Return the result to the caller.
        return hasTelephony;
    }

    /**
     * Share text priority: the service's now-playing text (unless it is the no-track text), plus
     * the URI when the item shows it. Otherwise the playlist's current track is used, and
     * otherwise the app title. Built when the options menu is created and again on each share
     * selection.
     */
    private Intent buildShareIntent()
    {
        // Initialize the message we want to share.
        String message = "";

        // If the audio service has a prepared track,...
        if (audioService != null && audioService.isPrepared())
        {
            // Get the current track name.
            String name = audioService.getNowPlayingText();

            // If we have the current track name,...
            if (name != null && name.length() > 0)
            {
                // ...if we got a real track...
                if (!name.equals(getString(R.string.no_track)))
                {
                    // ...use it.
                    message = getString(R.string.listening_to, name);
                }
            }

            // ...get the current track item.
            AudioItem trackItem = audioService.getCurrentItem();

            // If the track item exists...
            if (trackItem != null)
            {
                // ...if the track's location should be shown,...
                if (trackItem.showsUri())
                {
                    // ...if we already have a message...
                    if (message.length() > 0)
                    {
                        // ...separate it from the location.
                        message += " ";
                    }

                    // ...add the location to the message.
                    message += trackItem.getUri();
                }
            }
        }
        // If the service has no prepared track,...
        else
        {
            // ..if there is a playlist with a current track...
            if (playlist != null && playlist.getCurrentTrackIndex() != -1)
            {
                // ...get the current item.
                AudioItem trackItem = playlist.getCurrentTrack();

                // ...use the formatted track title as the message to share.
                message = formatTrackTitle(trackItem);
            }
        }

        // If we don't have any specific information we can share,...
        if (message.length() == 0)
        {
            // ...use the general title.
            message = getString(R.string.listening_to, ActivityUtils.getAppTitle(this, themeIndex));
        }

        // Create the intent we will use to share the information.
        Intent shareIntent = new Intent(Intent.ACTION_SEND);

        // Specify that we are sharing text.
        shareIntent.setType("text/plain");

        // Pass the message to the intent.
        shareIntent.putExtra(Intent.EXTRA_TEXT, message);

        // Return the intent we built.
        return shareIntent;
    }

    /**
     * Before the options menu exists there is no item to animate. The request is kept in
     * progressPending, which onCreateOptionsMenu replays and which is saved across recreation.
     */
    private void showProgress()
    {
        // If the menu item to be used for the progress action view has been retrieved,...
        if (refreshMenuItem != null)
        {
            // ...start the progress action view.
            refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);

            // ...indicate that it is no longer pending.
            progressPending = false;
        }
        // If the refresh menu item has not been retrieved yet,...
        else
        {
            // ...indicate that a progress action view is pending.
            progressPending = true;
        }
    }

    // Resets the seek bar and the current time.
    void resetSeekBar()
    {
        // If the handle to the seekbar hasn't been acquired,...
        if (seekBar == null)
        {
            // ...get access to the seekbar.
            seekBar = (SeekBar) findViewById(R.id.seekbar);
        }

        // If we have the seekbar,...
        if (seekBar != null)
        {
            // ...set the seekbar to the start.
            seekBar.setProgress(0);
        }

        // Reset the current time.
        setCurrentTime("0:00");
    }

    /**
     * Also clears a pending request, so a progress view asked for before the menu existed is not
     * shown later.
     */
    final void hideProgress()
    {
        // If the refresh menu item exists,...
        if (refreshMenuItem != null)
        {
            // ...stop the progress action view.
            refreshMenuItem.setActionView(null);
        }

        // ...indicate that no progress action view is pending.
        progressPending = false;
    }

    /**
     * The seek bar is looked up again on every call, because onStop drops the reference. It is
     * enabled only while the service plays this playlist. While playing, seekUpdater is posted to
     * run one second later. Each call installs a new change listener.
     */
    final void updateSeekBar()
    {
        // Get access to the seek bar.
        seekBar = (SeekBar) findViewById(R.id.seekbar);

        // If we have the seek bar,...
        if (seekBar != null)
        {
            // If we have the audio service and the playlist is playing...
            if (audioService != null && isPlaylistPlaying())
            {
                // ...enable the seekbar.
                seekBar.setEnabled(true);

                // Duration and position are read only once a track is prepared. Before that the
                // bar just sits at 0.
                if (audioService.isPrepared())
                {
                    // Set the maximum value...
                    seekBar.setMax(audioService.getDuration());

                    // If we don't have a track title yet...
                    if (trackTitleView == null)
                    {
                        // ...get the track title and show it.
                        setTrackTitle(audioService.getNowPlayingText());
                    }

                    // Get the current position.
                    int currentPos = audioService.getPosition();

                    // If we were able to get the current position,...
                    if (currentPos != -1)
                    {
                        // ...set the current progress.
                        seekBar.setProgress(currentPos);

                        // show the time code for the current position.
                        setCurrentTime(TimeFormat.format(currentPos));
                    }
                    // If we were not able to get the current position...
                    else
                    {
                        // ...set the current progress to the start of the track.
                        seekBar.setProgress(0);

                        // show the time code for the current position.
                        setCurrentTime("0:00");
                    }

                    // Get the total length of the track.
                    int totalPos = audioService.getDuration();

                    // If we were able to get the total length,...
                    if (totalPos != -1)
                    {
                        // ...show the total time for the track.
                        setTotalTime(TimeFormat.format(totalPos));
                    }
                    // If we were not able to get the total length...
                    else
                    {
                        // ...show that we don't know the total time for the track.
                        setTotalTime("0:00");
                    }

                    // If we are playing,...
                    if (audioService.isPlaying())
                    {
                        // ...start updating the seekbar.
                        seekBar.postDelayed(seekUpdater, 1000);
                    }
                }
                // If no track is prepared,...
                else
                {
                    // ...reset the seekbar position.
                    seekBar.setProgress(0);
                }

                // Add a listener for SeekBar change events.
                seekBar.setOnSeekBarChangeListener(new SeekBarListener(this));

                // Show the play or pause button depending on the playback state.
                updatePlayButtons(audioService.isPlaying());
            }
            // If there is no audio service or the playlist is not playing,...
            else
            {
                // ...disable the seek bar.
                seekBar.setEnabled(false);
            }
        }
    }

    /**
     * Like expandPlaylist, this hands the playlist through the manager's static setter before
     * starting the service. The resulting PLAYLIST_SAVED broadcast needs no handling.
     */
    final void savePlaylist()
    {
        // Start using the playlist manager service to save the playlist.
        Intent pmIntent = new Intent("com.valmetec.bhajans.wallpaper.app.Audio43327.PlaylistManager.action.SAVE", null, this, Audio43327_PlaylistManager.class);

        // Set the name of the file used for loading or saving the playlist.
        pmIntent.putExtra("com.valmetec.bhajans.wallpaper.app.PlaylistManager.extra.FILENAME", "Audio43327_playlist.json");

        // Pass the playlist to the service.
        Audio43327_PlaylistManager.setCurrentPlaylist(playlist);

        // Start the service we will use to save the playlist.
        startService(pmIntent);
    }

    // Starts toggling the current time view, unless it is already toggling.
    void startTimeToggle()
    {
        // The running flag keeps repeated Paused broadcasts from posting the toggle task more than
        // once. The first toggle comes after one interval, not at once.
        if (timeToggler != null)
        {
            VisibilityToggler toggler = timeToggler;
            if (!toggler.running)
            {
                toggler.handler.postDelayed(toggler.task, toggler.interval);
                toggler.running = true;
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed()
    {
        // Let the lifecycle tracker know.
        LifecycleTracker.onBackPressed(this);

        // Continue with the parent processing.
        super.onBackPressed();
    }

    /**
     * Handles every player control by view id. Service actions are skipped while audioService is
     * null. Shuffle treats any mode other than SEQUENTIAL as on and switches it off.
     */
    @Override
    public void onClick(View v)
    {
        // If the view provided is valid,...
        if (v != null)
        {
            // ...get its id.
            int viewId = v.getId();

            // If the id is for the play button,...
            if (viewId == R.id.play)
            {
                // ...if the audio service has been initialized,...
                if (audioService != null)
                {
                    // The service is given this playlist before play, so play always resumes this
                    // list rather than whatever the service held.
                    audioService.setPlaylist(playlist);
                    audioService.notifyPlaylistChanged();
                    // Play the current track.
                    Intent playIntent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                    // Without a playlist the service is asked for track 0.
                    playIntent.putExtra("com.valmetec.bhajans.wallpaper.app.extra.TRACK_INDEX", playlist != null ? playlist.getCurrentTrackIndex() : 0);
                    // Player type 0 matches the value in the bind intent from onStart.
                    playIntent.putExtra("com.valmetec.bhajans.wallpaper.app.extra.PLAYER_TYPE", 0);
                    startService(playIntent);
                }
            }
            // If the id is for the pause button,...
            else if (viewId == R.id.pause)
            {
                // ...if the audio service has been initialized,...
                if (audioService != null)
                {
                    // ...use it to pause the current track.
                    Intent pauseIntent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                    startService(pauseIntent);
                }
            }
            // If the id is for the stop button,...
            else if (viewId == R.id.stop)
            {
                // ...if the audio service has been initialized,...
                if (audioService != null)
                {
                    // ...use it to stop the current track.
                    Intent stopIntent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                    startService(stopIntent);
                }
            }
            // If the id is for the prev button,...
            else if (viewId == R.id.prev)
            {
                // If the service is playing this playlist...
                if (isPlaylistPlaying())
                {
                    // ...start playback of the previous track.
                    Intent prevIntent = new Intent(audioService.getPreviousAction(), null, this, audioService.getClass());
                    // isPlaylistPlaying() is true only with a non-null audioService, so the
                    // service is used here without a check. Otherwise only the local cursor moves
                    // and the list redraws, with no playback started.
                    startService(prevIntent);
                }
                else if (playlist != null)
                {
                    // ...set the current track position to the previous track.
                    playlist.previousTrack();

                    // Notify the adapter that the dataset has changed.
                    BaseAdapter adapter = (BaseAdapter) getListAdapter();

                    // If we were able to get access to the adapter,...
                    if (adapter != null)
                    {
                        // ...notify the adapter that the dataset has changed.
                        adapter.notifyDataSetChanged();
                    }
                }
                else
                {
                    // ...let the user know there is no playlist.
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            }
            // If the id is for the next button,...
            else if (viewId == R.id.next)
            {
                // If the service is playing this playlist...
                if (isPlaylistPlaying())
                {
                    // ...start playback of the next track.
                    Intent nextIntent = new Intent(audioService.getSkipAction(), null, this, audioService.getClass());
                    // Same rule as previous: with this playlist playing the service moves on,
                    // otherwise only the local cursor advances.
                    startService(nextIntent);
                }
                else if (playlist != null)
                {
                    // ...manually move the playlist to the next track.
                    playlist.nextTrack(TrackChangeReason.MANUAL);

                    // Notify the adapter that the dataset has changed.
                    BaseAdapter adapter = (BaseAdapter) getListAdapter();

                    // If we were able to get access to the adapter,...
                    if (adapter != null)
                    {
                        // ...notify the adapter that the dataset has changed.
                        adapter.notifyDataSetChanged();
                    }
                }
                else
                {
                    // ...let the user know there is no playlist.
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            }
            // If the id is for the shuffle box,...
            else if (viewId == R.id.indicator_shuffle_box)
            {
                // If the playlist mode is sequential,...
                if (getPlaylistMode() == PlayOrder.SEQUENTIAL)
                {
                    // ...set the new play order and show a message indicating what we are setting it to.
                    setPlaylistMode(PlayOrder.SHUFFLE, getString(R.string.audio_shuffle_is_on));
                }
                // If the playlist mode is shuffle,...
                else
                {
                    // ...set the new play order and show a message indicating what we are setting it to.
                    setPlaylistMode(PlayOrder.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
                }
            }
            // If the id is for the repeat box,...
            else if (viewId == R.id.indicator_repeat_box)
            {
                // Get the current repeat mode from the preferences.
                RepeatMode rMode = getRepeatMode();

                // Toggle the repeat mode.
                switch (rMode)
                {
                    // Cycles OFF to ONE_TRACK, ONE_TRACK to ALL_TRACKS, ALL_TRACKS to OFF. Any
                    // other mode is left unchanged.
                    case OFF:
                    {
                        // ...use repeat one.
                        setRepeatMode(RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
                        break;
                    }
                    case ONE_TRACK:
                    {
                        // ...use repeat all.
                        setRepeatMode(RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
                        break;
                    }
                    case ALL_TRACKS:
                    {
                        // ...use repeat off.
                        setRepeatMode(RepeatMode.OFF, getString(R.string.repeat_is_off));
                        break;
                    }
                }
            }
        }
    }

    /**
     * The item id is the visible row position set in onCreateContextMenu. Adding indexOffset turns
     * it into a playlist index, so both methods must use the same offset. Every listed group
     * returns true even when its feature is disabled, so those items never reach the parent.
     */
    @Override
    public boolean onContextItemSelected(android.view.MenuItem item)
    {
        // Initialize the handled status.
        boolean handled = false;

        // The item id is the list position of the selected entry.
        int itemId = item.getItemId();

        // If it has an id,...
        if (itemId != -1)
        {
            // ...get the position of the item.
            int position = indexOffset + itemId;

            // Determine which context menu action was selected.
            AudioItem trackItem;
            // Groups 1 to 4 and 6 are the ones added by onCreateContextMenu. The other cases
            // download, purge, play, pause, stop, reset or delete the track at the same absolute
            // position.
            switch (item.getGroupId())
            {
                // If it is the set ringtone action,...
                case 1:
                {
                    // ...if ringtones are enabled...
                    if (ringtoneEnabled)
                    {
                        // ...set this selection as the ringtone.
                        setAsRingtone(position, RingtoneManager.TYPE_RINGTONE);
                    }

                    // We handled this option.
                    handled = true;
                    break;
                }
                // If it is the set notification sound action,...
                case 2:
                {
                    // ...if notification sounds are enabled...
                    if (notificationEnabled)
                    {
                        // ...set this selection as the notification sound.
                        setAsRingtone(position, RingtoneManager.TYPE_NOTIFICATION);
                    }

                    // We handled this option.
                    handled = true;
                    break;
                }
                // If it is the set alarm sound action,...
                case 3:
                {
                    // ...if alarm sounds are enabled...
                    if (alarmEnabled)
                    {
                        // ...set this selection as the alarm sound.
                        setAsRingtone(position, RingtoneManager.TYPE_ALARM);
                    }

                    // We handled this option.
                    handled = true;
                    break;
                }
                // If it is the share action,...
                case (4):
                {
                    // ...if sharing is enabled...
                    if (shareEnabled)
                    {
                        // ...initialize the intent we will use for sharing.
                        Intent shareIntent = null;

                        // If the playlist exists,...
                        if (playlist != null)
                        {
                            // ...get the track item at the specified position.
                            trackItem = playlist.getTrack(position);

                            // The text describes the chosen row, not the playing track. It goes
                            // straight to startActivity with ACTION_SEND.
                            if (trackItem != null)
                            {
                                // ...use the formatted track title as the message to share.
                                String message = formatTrackTitle(trackItem);

                                // If we don't have any specific information we can share,...
                                if (message.length() == 0)
                                {
                                    // ...use the general title.
                                    message = getString(R.string.listening_to, ActivityUtils.getAppTitle(this, themeIndex));
                                }

                                // Create the intent we will use to share the information.
                                shareIntent = new Intent(Intent.ACTION_SEND);

                                // Specify that we are sharing text.
                                shareIntent.setType("text/plain");

                                // Pass the message to the intent.
                                shareIntent.putExtra(Intent.EXTRA_TEXT, message);
                            }
                            // If we didn't get the track item,...
                            else
                            {
                                // ...let the user know there was an error.
                                Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                            }
                        }
                        // If there is no playlist,...
                        else
                        {
                            // ...let the user know there is no playlist.
                            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                        }

                        // If we have a share intent,...
                        if (shareIntent != null)
                        {
                            // ...use it to share the track.
                            startActivity(shareIntent);
                        }
                    }

                    // We handled this option.
                    handled = true;
                    break;
                }
                // Only records the track and shows dialog 3. onPrepareDialog then picks and starts
                // the lookup task, so the discarded isLiveStream call decides nothing.
                case 6:
                {
                    // If the playlist exists,...
                    if (playlist != null)
                    {
                        // If the track item exists,...
                        trackItem = playlist.getTrack(position);
                        if (trackItem != null)
                        {
                            // ...query the track type; the result is not used.
                            trackItem.getType().isLiveStream();

                            // ...save the track item.
                            pendingTrackItem = trackItem;

                            // ...display a progress dialog while we are retrieving the track info.
                            showDialog(3);
                        }
                    }

                    // We handled this option.
                    handled = true;
                    break;
                }
                // The third download argument is true here and false in case 12, just as the
                // AUTOPLAY extra of the fallback intent. Non-cacheable items and live streams are
                // ignored without a message.
                case (11):
                {
                    // If we have a list to get the item from,...
                    if (playlist != null)
                    {
                        // ...if the track item exists,...
                        trackItem = playlist.getTrack(position);
                        if (trackItem != null)
                        {
                            // ...if the track is cacheable,...
                            if (trackItem.isCacheable())
                            {
                                // ...if the track is not a live stream,...
                                if (!trackItem.getType().isLiveStream())
                                {
                                    // ...if we have an instance of the audio cache service,...
                                    if (audioCacheService != null)
                                    {
                                        // ...use it to download and play the item.
                                        audioCacheService.download(trackItem.getUri(), false, true);
                                    }
                                    // If we don't have the audio cache service,...
                                    else
                                    {
                                        // ...create an intent for the audio cache service to use to cache the specified track.
                                        Intent intent = new Intent("com.valmetec.bhajans.wallpaper.app.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);

                                        // Set the URI for the track to cache.
                                        intent.putExtra("com.valmetec.bhajans.wallpaper.app.extra.FROM_URI", trackItem.getUri());

                                        // Indicate that after we cache the track, we will want to play it.
                                        intent.putExtra("com.valmetec.bhajans.wallpaper.app.extra.AUTOPLAY", true);

                                        // Start the audio download service.
                                        startService(intent);
                                    }
                                }
                            }
                        }
                    }

                    // We handled this option.
                    handled = true;
                    break;
                }
                // Same rules as case 11, but the track is only cached, with no playback
                // afterwards.
                case (12):
                {
                    // If we have a list to get the item from,...
                    if (playlist != null)
                    {
                        // ...if the track item exists,...
                        trackItem = playlist.getTrack(position);
                        if (trackItem != null)
                        {
                            // ...if the track is cacheable,...
                            if (trackItem.isCacheable())
                            {
                                // ...if the track is not a live stream,...
                                if (!trackItem.getType().isLiveStream())
                                {
                                    // ...if we have an instance of the audio cache service,...
                                    if (audioCacheService != null)
                                    {
                                        // ...use it to download the item.
                                        audioCacheService.download(trackItem.getUri(), false, false);
                                    }
                                    // If we don't have the audio cache service,...
                                    else
                                    {
                                        // ...create an intent for the audio cache service to use to cache the specified track.
                                        Intent intent = new Intent("com.valmetec.bhajans.wallpaper.app.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);

                                        // Set the URI for the track to cache.
                                        intent.putExtra("com.valmetec.bhajans.wallpaper.app.extra.FROM_URI", trackItem.getUri());

                                        // Indicate that after we cache the track, we will not want to play it.
                                        intent.putExtra("com.valmetec.bhajans.wallpaper.app.extra.AUTOPLAY", false);

                                        // Start the audio download service.
                                        startService(intent);
                                    }
                                }
                            }
                        }
                    }

                    // We handled this option.
                    handled = true;
                    break;
                }
                // Unlike the download and delete cases, there is no intent fallback, so nothing
                // happens while the cache service is unbound.
                case (13):
                {
                    // If we have an instance of the audio cache service to use,...
                    if (playlist != null && audioCacheService != null)
                    {
                        // If the track item exists,...
                        trackItem = playlist.getTrack(position);
                        if (trackItem != null)
                        {
                            // ...remove it from the cache.
                            audioCacheService.deleteCache(trackItem.getUri());
                        }
                    }

                    // We handled this option.
                    handled = true;
                    break;
                }
                // Cases 14 and 15 both start the track at this position, as a row tap does.
                case (14):
                {
                    playTrack(position);

                    // We handled this option.
                    handled = true;
                    break;
                }
                case (15):
                {
                    playTrack(position);

                    // We handled this option.
                    handled = true;
                    break;
                }
                // Pause applies only when the chosen row is the current track of the playlist the
                // service is playing. Other rows are ignored.
                case (16):
                {
                    // If we have a list to get the item from and we have the audio service,...
                    if (audioService != null)
                    {
                        if (playlist != null)
                        {
                            // ...if the service plays this playlist and the position is the current track...
                            boolean needToPause = isPlaylistPlaying() && playlist.isCurrentTrack(position);
                            if (needToPause)
                            {
                                audioService.notifyPlaylistChanged();
                                audioService.setTemporary(false);
                                Intent pauseIntent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                                startService(pauseIntent);
                            }
                        }
                    }

                    // We handled this option.
                    handled = true;
                    break;
                }
                // Stop follows the same rule as pause: only the current track of the playlist
                // being played is affected.
                case (17):
                {
                    // If we have a list to get the item from and we have the audio service,...
                    if (audioService != null)
                    {
                        if (playlist != null)
                        {
                            // ...if the service plays this playlist and the position is the current track...
                            boolean needToStop = isPlaylistPlaying() && playlist.isCurrentTrack(position);
                            if (needToStop)
                            {
                                audioService.notifyPlaylistChanged();
                                audioService.setTemporary(false);
                                Intent stopIntent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                                startService(stopIntent);
                            }
                        }
                    }

                    // We handled this option.
                    handled = true;
                    break;
                }
                // For the playing track, the service is reset and the list redrawn even while the
                // cache service is unbound. For any other row nothing changes without the cache
                // service.
                case (18):
                {
                    // If we have the audio service and a list to get the item from...
                    if (audioService != null && playlist != null)
                    {
                        // ...assume that we will not need to update the list.
                        boolean needToUpdateList = false;

                        // If the service plays this playlist and the position is the current track...
                        boolean needToReset = isPlaylistPlaying() && playlist.isCurrentTrack(position);

                        // If we matched the audio service's current track,...
                        if (needToReset)
                        {
                            audioService.notifyPlaylistChanged();
                            audioService.setTemporary(false);
                            audioService.reset(0);
                            needToUpdateList = true;

                            // ...remove the downloaded track.
                            if (audioCacheService != null)
                            {
                                audioCacheService.deleteCache(playlist.getTrackPath(position));
                            }
                        }
                        // If we didn't match the audio service's current track,...
                        else
                        {
                            // If the audio cache service is available,...
                            if (audioCacheService != null)
                            {
                                // ...ask the service to remove the downloaded track.
                                audioCacheService.deleteCache(playlist.getTrackPath(position));

                                needToUpdateList = true;
                            }
                        }

                        if (needToUpdateList)
                        {
                            // Notify the adapter that the dataset has changed.
                            BaseAdapter adapter = (BaseAdapter) getListAdapter();

                            // If we were able to get access to the adapter,...
                            if (adapter != null)
                            {
                                // ...notify the adapter that the dataset has changed.
                                adapter.notifyDataSetChanged();
                            }
                        }
                    }

                    // We handled this option.
                    handled = true;
                    break;
                }
                // Deletes directly through a bound cache service, or otherwise sends a DELETE
                // intent to start it.
                case (19):
                {
                    // If we have a list to get the item from,...
                    if (playlist != null)
                    {
                        // If the track item exists,...
                        trackItem = playlist.getTrack(position);
                        if (trackItem != null)
                        {
                            // If we have an instance of the audio cache service to use,...
                            if (audioCacheService != null)
                            {
                                // ...delete it from the cache.
                                audioCacheService.deleteCache(trackItem.getUri());
                            }
                            // If we don't have the audio cache service,...
                            else
                            {
                                // ...create an intent for the audio cache service to use to delete the specified track.
                                Intent intent = new Intent("com.valmetec.bhajans.wallpaper.app.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);

                                // Set the URI for the track to delete.
                                intent.putExtra("com.valmetec.bhajans.wallpaper.app.extra.FROM_URI", trackItem.getUri());

                                // Start the audio cache service.
                                startService(intent);
                            }
                        }
                    }

                    // We handled this option.
                    handled = true;
                    break;
                }
            }
        }

        // If the option was not handled here,...
        if (!handled)
        {
            // ...continue with the parent processing.
            handled = super.onContextItemSelected(item);
        }

        return handled;
    }

    /**
     * Restores track info and progress state from the bundle, then either waits for a running
     * playlist manager or starts work. An expandable playlist is loaded from its saved file. Any
     * other playlist is built at once from the bundled source. initialLoadPending is always false
     * after this method.
     */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        // Continue with the parent processing.
        super.onCreate(savedInstanceState);

        // Set the content view.
        setContentView(R.layout.audio_list);

        ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
        if (stub != null)
        {
            stub.setLayoutResource(R.layout.music_controls);
            // With View.NO_ID the inflated controls keep the id of their own layout root.
            stub.setInflatedId(View.NO_ID);
            View musicControls = stub.inflate();

            if (musicControls == null)
            {
                stub.setVisibility(View.GONE);
            }
            else
            {
                TextView titleView = (TextView) musicControls.findViewById(R.id.track_title);
                if (titleView != null)
                {
                    String colorString = "#bebebe";
                    try
                    {
                        String color = colorString;
                        if (colorString.charAt(0) == '#')
                        {
                            // Color.parseColor takes only #RRGGBB or #AARRGGBB. Example: "#abc"
                            // becomes "#aabbcc" and "#abcd" becomes "#aabbccdd". Seven- and
                            // nine-character strings pass through unchanged.
                            switch (colorString.length())
                            {
                                // Expand the short color forms by doubling each digit.
                                case 4:
                                case 5:
                                {
                                    color = "#";
                                    for (int i = 1; i < colorString.length(); i++)
                                    {
                                        char digit = colorString.charAt(i);
                                        color += digit;
                                        color += digit;
                                    }
                                }
                            }
                        }
                        // An unparseable string throws IllegalArgumentException. It is caught
                        // below, so the layout's own text color stays.
                        titleView.setTextColor(Color.parseColor(color));
                    }
                    catch (IllegalArgumentException e)
                    {
                        // Keep the default text color.
                    }
                }
            }
        }

        // If we have not yet retrieved the play button,...
        if (playButton == null)
        {
            // ...retrieve it now.
            playButton = (ImageButton)findViewById(R.id.play);
        }

        // ..add a listener to the play button;
        if (playButton != null)
        {
            // All controls share onClick, which tells them apart by view id.
            playButton.setOnClickListener(this);
        }

        // If we have not yet retrieved the pause button,...
        if (pauseButton == null)
        {
            // ...retrieve it now.
            pauseButton = (ImageButton)findViewById(R.id.pause);
        }

        // ..add a listener to the pause button;
        if (pauseButton != null)
        {
            pauseButton.setOnClickListener(this);
        }

        // Get access to the previous track button on the player.
        ImageButton prevButton = (ImageButton)findViewById(R.id.prev);

        // ..add a listener to the previous button;
        if (prevButton != null)
        {
            prevButton.setOnClickListener(this);
        }

        // Get access to the next button on the player.
        ImageButton nextButton = (ImageButton)findViewById(R.id.next);

        // ..add a listener to the next button;
        if (nextButton != null)
        {
            nextButton.setOnClickListener(this);
        }

        // Get access to the stop button on the player, and add a listener to it.
        ImageButton stopButton = (ImageButton)findViewById(R.id.stop);
        if (stopButton != null)
        {
            stopButton.setOnClickListener(this);
        }

        // Get access to the shuffle mode box for the player.
        View shuffleBox = findViewById(R.id.indicator_shuffle_box);

        // ..add a listener to the shuffle box;
        if (shuffleBox != null)
        {
            shuffleBox.setOnClickListener(this);
        }

        // Get access to the repeat mode box for the player.
        View repeatBox = findViewById(R.id.indicator_repeat_box);

        // ..add a listener to the repeat box;
        if (repeatBox != null)
        {
            repeatBox.setOnClickListener(this);
        }

        // Determine the themeIndex to go with this activity.
        if (themeIndex == -1)
        {
            // -1 means no theme chosen yet, so the theme index is read only once per instance.
            themeIndex = ActivityUtils.getThemeIndex(this);
        }

        // Specify the style of the action bar.
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null)
        {
            // Decide whether to use the Up button to go back to the home activity.
            ActivityUtils.setHomeAsUp(actionBar, false, upNavigation.shouldUseHomeAsUp(this, "list"));
            ActivityUtils.applyTheme(this, actionBar, themeIndex);
        }

        // Register the context menu for the list view.
        ListView lv = getListView();
        // A long press on a row opens the menu built by onCreateContextMenu.
        registerForContextMenu(lv);

        // Get a handle to the background image view.
        backgroundImage = (ImageView) findViewById(R.id.background_image);

        // If we were able to get the background image view,...
        if (backgroundImage != null)
        {
            // ...load the background image.
            BitmapDecoder.load(backgroundImage, getResources(), R.drawable.audio43327_background_image);
        }

        // Get access to the background frosting view.
        View frosting = findViewById(R.id.background_frosting);

        // If we were able to get the view,...
        if (frosting != null)
        {
            // ...set the background color for it.
            frosting.setBackgroundColor(0x7F333333);
        }

        // Assume that we are not getting or showing track info.
        boolean gettingTrackInfo = false;

        // If we have a saved instance state,...
        if (savedInstanceState != null)
        {
            // ...get its show state.
            showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");

            // Get the track item for which we may still be getting information.
            pendingTrackItem = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
            // Track info counts as in progress when a lookup item was saved. Otherwise it depends
            // on whether the info dialog was showing.
            gettingTrackInfo = pendingTrackItem != null ? true : showingTrackInfo;

            // Restore the other track information.
            trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
            trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
            trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
            trackInfoYear = savedInstanceState.getString("TrackInfoYear");
            trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
            trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
            trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY",0);

            // ...get the status text.
            statusText = savedInstanceState.getString("StatusText");

            // ...display the status text.
            if (statusText != null)
            {
                setTrackTitle(statusText);
            }

            // ...get the pending progress state.
            progressPending = savedInstanceState.getBoolean("StartProgressWhenActionReady");

            // Get the setting indicating whether or not we need the action to refresh the actively managed playlist.
            needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");

            // Get the setting which indicates whether the playlist is expandable.
            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }

        // The initial load of the playlist is not pending.
        initialLoadPending = false;

        // If the playlist manager is not already active...
        if (!Audio43327_PlaylistManager.isLoadingOrExpanding(this))
        {
            // ...determine whether the playlist can be expanded.
            playlistExpandable = Playlist.isExpandable(this);
            // A load is started only when the manager is idle, so recreation during a load or an
            // expansion does not queue a second one.
            if (playlistExpandable)
            {
                // This keeps the refresh item in the options menu.
                needRefreshAction = true;

                // ...load the saved playlist, using one day in milliseconds as the maximum age,
                // or zero if track info is being shown or retrieved.
                loadPlaylist((showingTrackInfo || gettingTrackInfo) ? 0 : DateUtils.DAY_IN_MILLIS);
            }
            // If the playlist can't be expanded,...
            else
            {
                // ...build it from the local resources.
                playlist = new PlaylistExpander(this)
                        .setSource("Audio43327/playlist_364316_257169_43327")
                        .setContext(this)
                        .setFormat(InputOutputFormat.AUTOMATIC)
                        .setPlayOrder(getPlaylistMode())
                        .setRepeatMode(getRepeatMode())
                        .setOwner(this.getClass().getName())
                        .build();

                // ...fill the list with the playlist.
                refreshList(lv);
            }
        }
        // If the playlist manager is active...
        else {
            // ...if we are starting fresh...
            if (savedInstanceState == null) {
                // ...get the playlist expandable state.
                needRefreshAction = playlistExpandable = Playlist.isExpandable(this);
            }

            // A running expansion gets its progress indicator back after recreation.
            // PLAYLIST_EXPANDED or ERROR_EXPANDING hides it.
            if (Audio43327_PlaylistManager.isExpanding(this))
            {
                showProgress();
            }
        }

        // Let the volume keys control the music stream.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        // Let the lifecycle tracker know.
        LifecycleTracker.onCreate(this);

        ActivitySetup.init(this);

        // Get the default display.
        Display display = ((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay();

        // If we were able to get access to the display,...
        if (display != null)
        {
            // ...save the current rotation.
            lastRotation = display.getRotation();
        }
    }

    /**
     * Item ids are visible positions (info.position), not playlist indexes. onContextItemSelected
     * adds indexOffset back. No entries are added for positions outside the playlist. The ringtone
     * entry depends on hasTelephony as well as ringtoneEnabled.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo)
    {
        // Continue with the parent processing.
        super.onCreateContextMenu(menu, v, menuInfo);

        // Get the context menu information for the selected item.
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;

        // Get the position of the selected item.
        int position = indexOffset + info.position;

        // Exclude context menu for any item outside of the playlist's range.
        if (playlist != null && playlist.isValidIndex(position))
        {
            // Get the track item for the specified position if we can.
            AudioItem trackItem = playlist.getTrack(position);

            // ...if it exists,...
            if (trackItem != null)
            {
                // Set the context menu header to the track title.
                menu.setHeaderTitle(trackItem.getTitle());

                // ...add a menu option for the track info.
                menu.add(6, info.position, 0, R.string.audio_context_menu_track_info);
            }
            // If we couldn't get the track item,...
            else
            {
                // Set a generic context menu header.
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }

            // Only add the ringtone menu entry if the device has telephony.
            if (ringtoneEnabled && hasTelephony())
            {
                // Add a menu option for setting this track as the ringtone.
                menu.add(1, info.position, 0, R.string.audio_context_menu_ringtone);
            }

            // If notification sounds are enabled,...
            if (notificationEnabled)
            {
                // ...add a menu option for setting this track as the notification sound.
                menu.add(2, info.position, 0, R.string.audio_context_menu_notification_sound);
            }

            // If alarm sounds are enabled,...
            if (alarmEnabled)
            {
                // ...add a menu option for setting this track as the alarm sound.
                menu.add(3, info.position, 0, R.string.audio_context_menu_alarm_sound);
            }

            // If sharing is enabled,...
            if (shareEnabled)
            {
                // ...add a menu option for sharing this track.
                menu.add(4, info.position, 0, R.string.audio_context_menu_share);
            }
        }
    }

    /**
     * Dialog ids: 0 is about, 2 is track info, 3 is lookup progress. Each is created once per id
     * and refilled in onPrepareDialog on every show. trackInfoView is kept because onPrepareDialog
     * fills it and onSaveInstanceState reads its scroll position.
     */
    @Override
    protected Dialog onCreateDialog(int id)
    {
        // Initialize the dialog.
        Dialog dialog = null;

        // Determine which dialog to create.
        switch (id)
        {
            // If it is the about dialog,...
            case ActivityUtils.ABOUT_DIALOG:
            {
                // ...create it.
                dialog = AboutDialogFactory.create(this);
                break;
            }
            // If it is the track info dialog,...
            case 2:
            {
                // ...get access to a resource inflator.
                LayoutInflater resourceInflator = LayoutInflater.from(this);

                // ...inflate the track info view for use in the dialog.
                trackInfoView = resourceInflator.inflate(R.layout.audio_track_info, null);

                // ...create the track info dialog.
                dialog = new AlertDialog.Builder(this)
                .setTitle(R.string.track_info_dialog_title)
                .setView(trackInfoView)
                .setPositiveButton(android.R.string.ok, new ClickDismissListener(this))
                .setOnCancelListener(new CancelListener(this))
                .create();
                break;
            }
            // If it is the progress dialog shown while getting track info,...
            case 3:
            {
                // Cancelling runs CancelLoadListener. The lookup itself starts in onPrepareDialog,
                // once for every showing.
                ProgressDialog pd = new ProgressDialog(this);
                pd.setMessage(getString(R.string.getting_track_info));
                pd.setIndeterminate(true);

                // ...add a cancel listener to the new dialog.
                pd.setOnCancelListener(new CancelLoadListener(this));

                // ...indicate the dialog to be returned to the caller.
                dialog = pd;
                break;
            }
            // If it is some other dialog,...
            default:
            {
                // ...get the dialog from the parent.
                dialog = super.onCreateDialog(id);
            }
        }

        // Return the dialog to the caller.
        return dialog;
    }

    /**
     * The refresh item is kept only when needRefreshAction is set, and a pending progress request
     * is replayed on it. Without the flag, refreshMenuItem is cleared so showProgress just stays
     * pending. The share item is removed when shareMenuEnabled is false.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        // Get the menu inflater.
        MenuInflater inflater = getSupportMenuInflater();

        // Start with our menu options.
        inflater.inflate(R.menu.audio_list_options_menu, menu);

        // If sharing is enabled,...
        if (shareMenuEnabled)
        {
            // ..get the share menu item.
            MenuItem shareItem = menu.findItem(R.id.share);

            // If we were able to get the share menu item,...
            if (shareItem != null)
            {
                // ...get the share action provider for the share menu item.
                ShareActionProvider shareProvider = (ShareActionProvider)shareItem.getActionProvider();

                // ...set the history filename.
                shareProvider.setShareHistoryFileName("share_history.xml");

                // ...set the share intent.
                shareProvider.setShareIntent(buildShareIntent());
            }
        }
        // If sharing is not enabled,...
        else
        {
            // ...remove the share menu item.
            menu.removeItem(R.id.share);
        }

        // Add the standard menu items.
        inflater.inflate(R.menu.default_options_menu, menu);

        // If we will need the refresh action to update a playlist,...
        if (needRefreshAction)
        {
            // ..get the refresh menu item.
            refreshMenuItem = menu.findItem(R.id.refresh);

            // If a progress action view is pending,...
            if (progressPending)
            {
                // ...show it now.
                showProgress();
            }
        }
        // If we will never need the refresh action to update a playlist,...
        else
        {
            // ...existing progress can be reset.
            refreshMenuItem = null;

            // ...get rid of the refresh action.
            menu.removeItem(R.id.refresh);
        }

        // Defer to the super class for additional options.
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Cancels a running track info lookup and releases the background image drawables. The service
     * is not unbound here, because onStop already does that.
     */
    @Override
    protected void onDestroy()
    {
        // Let the lifecycle tracker know.
        LifecycleTracker.onDestroy(this);

        // Continue with parent processing.
        super.onDestroy();

        // If the task is still retrieving the track info,...
        if (trackInfoTask != null)
        {
            // ...stop it.
            trackInfoTask.cancel(true);
            trackInfoTask = null;
        }

        // Forget the track we were getting info for.
        pendingTrackItem = null;

        // We no longer need the service.
        audioService = null;

        // If we were using a background image,...
        if (backgroundImage != null)
        {
            // ...clear the image resource.
            backgroundImage.setImageDrawable(null);

            // ...clear the background.
            backgroundImage.setBackgroundDrawable(null);

            // We no longer need to access the background image.
            backgroundImage = null;
        }
    }

    /**
     * Row positions are shifted by indexOffset. A negative result plays nothing, but the parent
     * still sees the click.
     */
    @Override
    protected void onListItemClick(ListView l, View v, int position, long id)
    {
        // Start playback of the specified track.
        int trackIndex = indexOffset + position;
        if (trackIndex >= 0)
        {
            playTrack(trackIndex);
        }

        // Continue with parent processing.
        super.onListItemClick(l, v, position, id);
    }

    /**
     * The shuffle items leave handled false, so after changing the mode they are also offered to
     * ActivityUtils and the parent. The repeat items count as handled only with a playlist.
     * Without one nothing changes, and they fall through the same way.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // Initialize the handled status.
        boolean handled = false;

        // Determine which item was selected.
        switch (item.getItemId())
        {
            case (R.id.stop):
            {
                // If the audio service has been initialized,...
                if (audioService != null)
                {
                    // ...use it to stop the current track.
                    Intent stopIntent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                    startService(stopIntent);
                }

                // We handled this option.
                handled = true;
                break;
            }
            // The list position is saved first, so refreshList can put the list back when the
            // expanded playlist arrives.
            case R.id.refresh:
            {
                // Save the current list position.
                saveListPosition();

                // Start the background task to expand the playlist.
                expandPlaylist();

                // We handled this option.
                handled = true;
                break;
            }
            case R.id.share:
            {
                // Start sharing.
                startActivity(buildShareIntent());

                // We handled this option.
                handled = true;
                break;
            }
            case R.id.shuffle_mode_on:
            {
                // Indicate that shuffle is on.
                setPlaylistMode(PlayOrder.SHUFFLE, null);
                break;
            }
            case R.id.shuffle_mode_off:
            {
                // Indicate that shuffle is off.
                setPlaylistMode(PlayOrder.SEQUENTIAL, null);
                break;
            }
            case R.id.repeat_mode_off:
            {
                if (playlist != null)
                {
                    // Set the repeat mode.
                    setRepeatMode(RepeatMode.OFF, null);

                    // We handled this option.
                    handled = true;
                }
                break;
            }
            case R.id.repeat_mode_single:
            {
                if (playlist != null)
                {
                    // Set the repeat mode.
                    setRepeatMode(RepeatMode.ONE_TRACK, null);

                    // We handled this option.
                    handled = true;
                }
                break;
            }
            case R.id.repeat_mode_all:
            {
                if (playlist != null)
                {
                    // Set the repeat mode.
                    setRepeatMode(RepeatMode.ALL_TRACKS, null);

                    // We handled this option.
                    handled = true;
                }
                break;
            }
            case R.id.goto_current_track:
            {
                // If the playlist has a current track, scroll the list to it.
                if (playlist != null && playlist.getCurrentTrackIndex() != -1)
                    getListView().setSelection(playlist.getCurrentTrackIndex() - indexOffset);
                // Otherwise let the user know there is no current track.
                else
                    Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();

                // We handled this option.
                handled = true;
                break;
            }
        }

        // If we handled the option,...
        if (handled)
        {
            // ...indicate that we handled it.
            handled = true;
        }
        // If we didn't handle the option,...
        else
        {
            // ...let the activity utilities get a chance to handle it.
            if (ActivityUtils.handleOptionsItem(this, item))
            {
                // ...indicate that the item was handled.
                handled = true;
            }
            // If the activity utilities didn't handle the option,...
            else
            {
                // ...let the parent get a chance to handle it.
                handled = super.onOptionsItemSelected(item);
            }
        }

        // Return the results of the options processing attempt.
        return handled;
    }

    /**
     * The list position is saved on every pause, so leaving by any route keeps it.
     */
    @Override
    protected void onPause()
    {
        // Let the lifecycle tracker know.
        LifecycleTracker.onPause(this);

        // Continue with parent handling.
        super.onPause();

        // ...save the current list position.
        saveListPosition();

        // ...indicate that we are not hanging onto the configuration.
        retainingConfig = false;
    }

    /**
     * Dialog 2 is refilled from the trackInfo fields on every show. For each optional field,
     * heading, divider line and text are shown or hidden together, and null counts as empty.
     * Dialog 3 picks the lookup: live streams use StreamInfoTask, local assets AssetInfoTask, and
     * other tracks RemoteInfoTask. trackInfoTask always holds the latest task, so onDestroy can
     * cancel it.
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog)
    {
        // Continue with parent processing.
        super.onPrepareDialog(id, dialog);

        // Determine which dialog to prepare; 2 is the track info dialog.
        if (id == 2)
        {
            // If we are showing the track info...
            if (showingTrackInfo)
            {
                // ...if the view has been created...
                if (trackInfoView != null)
                {
                    // If the title field is available...
                    TextView text = (TextView) trackInfoView.findViewById(R.id.title_text);
                    if (text != null)
                    {
                        if (trackInfoTitle != null && trackInfoTitle.length() > 0)
                        {
                            // ...show the title on it.
                            text.setText(trackInfoTitle);
                        }
                        // If the title is not available,...
                        else
                        {
                            // ...let the user know that the track has no title.
                            text.setText(getString(R.string.track_has_no_title));
                        }
                    }

                    View headingView = trackInfoView.findViewById(R.id.artist_heading);
                    View borderView = trackInfoView.findViewById(R.id.artist_line);
                    text = (TextView) trackInfoView.findViewById(R.id.artist_text);

                    // If the track has the artist name available...
                    if (trackInfoArtist != null && trackInfoArtist.length() > 0)
                    {
                        // ...if the heading field exists,...
                        if (headingView != null)
                        {
                            // ...enable it.
                            headingView.setVisibility(View.VISIBLE);
                        }

                        // If the border for the heading field exists,...
                        if (borderView != null)
                        {
                            // ...enable it.
                            borderView.setVisibility(View.VISIBLE);
                        }

                        // ...and a field to retrieve the artist name for display,...
                        if (text != null)
                        {
                            // ...show the artist name on it.
                            text.setText(trackInfoArtist);

                            // ...show the field.
                            text.setVisibility(View.VISIBLE);
                        }
                    }
                    // If the track does not have the artist name available,...
                    else
                    {
                        // ...if the heading field exists,...
                        if (headingView != null)
                        {
                            // ...disable it.
                            headingView.setVisibility(View.GONE);
                        }

                        // If the border for the heading field exists,...
                        if (borderView != null)
                        {
                            // ...disable it.
                            borderView.setVisibility(View.GONE);
                        }

                        // ...if there is a field to retrieve the artist name for display,...
                        if (text != null)
                        {
                            // ...hide the field;
                            text.setVisibility(View.GONE);
                        }
                    }

                    headingView = trackInfoView.findViewById(R.id.album_heading);
                    borderView = trackInfoView.findViewById(R.id.album_line);
                    text = (TextView) trackInfoView.findViewById(R.id.album_text);

                    // If the track has the album name available...
                    if (trackInfoAlbum != null && trackInfoAlbum.length() > 0)
                    {
                        // ...if the heading field exists,...
                        if (headingView != null)
                        {
                            // ...enable it.
                            headingView.setVisibility(View.VISIBLE);
                        }

                        // If the border for the heading field exists,...
                        if (borderView != null)
                        {
                            // ...enable it.
                            borderView.setVisibility(View.VISIBLE);
                        }

                        // ...and a field to retrieve the album name for display,...
                        if (text != null)
                        {
                            // ...show the album name on it.
                            text.setText(trackInfoAlbum);

                            // ...show the field.
                            text.setVisibility(View.VISIBLE);
                        }
                    }
                    // If the track does not have the album name available,...
                    else
                    {
                        // ...if the heading field exists,...
                        if (headingView != null)
                        {
                            // ...disable it.
                            headingView.setVisibility(View.GONE);
                        }

                        // If the border for the heading field exists,...
                        if (borderView != null)
                        {
                            // ...disable it.
                            borderView.setVisibility(View.GONE);
                        }

                        // ...and a field to retrieve the album name for display,...
                        if (text != null)
                        {
                            // ...hide the field.
                            text.setVisibility(View.GONE);
                        }
                    }

                    headingView = trackInfoView.findViewById(R.id.year_heading);
                    borderView = trackInfoView.findViewById(R.id.year_line);
                    text = (TextView) trackInfoView.findViewById(R.id.year_text);

                    // If the track has the year it was produced...
                    if (trackInfoYear != null && trackInfoYear.length() > 0)
                    {
                        // ...if the heading field exists,...
                        if (headingView != null)
                        {
                            // ...enable it.
                            headingView.setVisibility(View.VISIBLE);
                        }

                        // If the border for the heading field exists,...
                        if (borderView != null)
                        {
                            // ...enable it.
                            borderView.setVisibility(View.VISIBLE);
                        }

                        // ...and a field to retrieve the year for display,...
                        if (text != null)
                        {
                            // ...show the year on it.
                            text.setText(trackInfoYear);

                            // ...show the field.
                            text.setVisibility(View.VISIBLE);
                        }
                    }
                    // If the track does not have the year it was produced,...
                    else
                    {
                        // ...if the heading field exists,...
                        if (headingView != null)
                        {
                            // ...disable it.
                            headingView.setVisibility(View.GONE);
                        }

                        // If the border for the heading field exists,...
                        if (borderView != null)
                        {
                            // ...disable it.
                            borderView.setVisibility(View.GONE);
                        }

                        // ...and a field to retrieve the year for display,...
                        if (text != null)
                        {
                            // ...hide the field.
                            text.setVisibility(View.GONE);
                        }
                    }

                    headingView = trackInfoView.findViewById(R.id.shoutcast_heading);
                    borderView = trackInfoView.findViewById(R.id.shoutcast_line);
                    text = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);

                    // If the track has the Shoutcast feed information...
                    if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0)
                    {
                        // ...if the heading field exists,...
                        if (headingView != null)
                        {
                            // ...enable it.
                            headingView.setVisibility(View.VISIBLE);
                        }

                        // If the border for the heading field exists,...
                        if (borderView != null)
                        {
                            // ...enable it.
                            borderView.setVisibility(View.VISIBLE);
                        }

                        // ...and a field to retrieve the Shoutcast feed information for display,...
                        if (text != null)
                        {
                            // ...show the Shoutcast feed information on it.
                            text.setText(trackInfoShoutcast);

                            // ...show the field.
                            text.setVisibility(View.VISIBLE);
                        }
                    }
                    // If the track does not have the Shoutcast feed information...
                    else
                    {
                        // ...if the heading field exists,...
                        if (headingView != null)
                        {
                            // ...disable it.
                            headingView.setVisibility(View.GONE);
                        }

                        // If the border for the heading field exists,...
                        if (borderView != null)
                        {
                            // ...disable it.
                            borderView.setVisibility(View.GONE);
                        }

                        // ...if there is a field to retrieve the Shoutcast feed information for display,...
                        if (text != null)
                        {
                            // ...hide the field;
                            text.setVisibility(View.GONE);
                        }
                    }

                    headingView = trackInfoView.findViewById(R.id.description_heading);
                    borderView = trackInfoView.findViewById(R.id.description_line);
                    text = (TextView) trackInfoView.findViewById(R.id.description_text);

                    // If the track has a description...
                    if (trackInfoDescription != null && trackInfoDescription.length() > 0)
                    {
                        // ...if the heading field exists,...
                        if (headingView != null)
                        {
                            // ...enable it.
                            headingView.setVisibility(View.VISIBLE);
                        }

                        // If the border for the heading field exists,...
                        if (borderView != null)
                        {
                            // ...enable it.
                            borderView.setVisibility(View.VISIBLE);
                        }

                        // ...and a field to retrieve the description for display,...
                        if (text != null)
                        {
                            // ...show the description on it.
                            text.setText(trackInfoDescription);

                            // ...show the field.
                            text.setVisibility(View.VISIBLE);

                            // If we found the containing scroll view,...
                            ScrollView scrollView = (ScrollView)trackInfoView.findViewById(R.id.scrollview);
                            if (scrollView != null)
                            {
                                // ...restore the scroll position once it is laid out.
                                scrollView.post(new ScrollToPositionTask(this, scrollView));
                            }
                        }
                    }
                    // If the track does not have a description...
                    else
                    {
                        // ...if the heading field exists,...
                        if (headingView != null)
                        {
                            // ...disable it.
                            headingView.setVisibility(View.GONE);
                        }

                        // If the border for the heading field exists,...
                        if (borderView != null)
                        {
                            // ...disable it.
                            borderView.setVisibility(View.GONE);
                        }

                        // ...hide the section.
                        if (text != null)
                        {
                            // ...disable the field.
                            text.setVisibility(View.GONE);
                        }
                    }
                }
            }
        }
        // 3 is the progress dialog shown while getting track info.
        else if (id == 3)
        {
            // Get the track we are to get information for.
            AudioItem trackItem = pendingTrackItem;

            // If we have a track to get information for,...
            if (trackItem != null)
            {
                // If the track is a live stream,...
                if (trackItem.getType().isLiveStream())
                {
                    // ...save the track item we will try to get track information for.
                    pendingTrackItem = trackItem;

                    // ...prepare to fill in the track information when the task has completed.
                    MetadataCallback callback = new MetadataCallback(this, trackItem);

                    // ...create the task to retrieve the information for the selected item.
                    StreamInfoTask task = new StreamInfoTask(callback);

                    // ...save our instance of the task
                    trackInfoTask = task;

                    // ...execute the task to populate the track information.
                    task.execute(trackItem.getUri());
                }
                // If the track is not a live stream,...
                else
                {
                    // ...save the track item we will try to get track information for.
                    pendingTrackItem = trackItem;

                    // ...prepare to fill in the track information when the task has completed.
                    TrackInfoCallback callback = new TrackInfoCallback(this, trackItem);

                    // If the audio item indicates that it is a local asset...
                    if (trackItem.isAsset())
                    {
                        // ...use the local assets task to get the track info.
                        AssetInfoTask task = new AssetInfoTask(callback);

                        // ...save our instance of the task
                        trackInfoTask = task;

                        // ...make sure we can open the asset we will use to pull the info in.
                        try
                        {
                            // Get the asset name for the track item.
                            String assetName = trackItem.getUri();
                            // Asset URIs are relative to the playlist folder. Example: folder
                            // "music" and URI "a.mp3" open "music/a.mp3". A null or empty folder
                            // opens the URI as it is.
                            String folderName = playlist.getFolder();
                            if (folderName != null && !"".equals(folderName))
                            {
                                assetName = folderName + "/" + assetName;
                            }

                            // Create the file descriptor.
                            AssetFileDescriptor descriptor = getAssets().openFd(assetName);

                            // ...execute the task to populate the track information.
                            task.execute(descriptor);
                        }
                        // If we failed to create the file descriptor,...
                        catch (IOException e)
                        {
                            // On failure the task and pending item are cleared, and the result
                            // goes through ShowTrackInfoTask on the handler.
                            e.printStackTrace();

                            // ...forget the task.
                            trackInfoTask = null;

                            // ...indicate that we are no longer getting the track information.
                            pendingTrackItem = null;

                            // ...if the handler exists,...
                            if (handler != null)
                            {
                                // ...let the user know there was an error.
                                handler.post(new ShowTrackInfoTask(this, trackItem));
                            }
                        }
                    }
                    // If we are requesting the track information remotely,...
                    else
                    {
                        // ...use the remote task to get the track info.
                        RemoteInfoTask task = new RemoteInfoTask(callback);

                        // ...save our instance of the task
                        trackInfoTask = task;

                        // ...execute the task to populate the track information.
                        task.execute(trackItem.getUri());
                    }
                }
            }
            // If we don't have a track to use,...
            else
            {
                // ...if the handler exists,...
                if (handler != null)
                {
                    // ...let the user know there was an error.
                    handler.post(new ShowTrackErrorTask(this));
                }
            }
        }
    }

    /**
     * Checks the submenu items matching the stored modes. Any play order other than SEQUENTIAL
     * checks shuffle on.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu)
    {
        // ...get the shuffle mode menu item.
        MenuItem shuffleMode = menu.findItem(R.id.shuffle_mode);
        if (shuffleMode != null)
        {
            // ...get its submenu.
            SubMenu modeMenu = shuffleMode.getSubMenu();

            // If we retrieved the menu,...
            if (modeMenu != null)
            {
                // ...get the sub menu item to check.
                MenuItem modeItem = modeMenu.findItem((getPlaylistMode() == PlayOrder.SEQUENTIAL) ? R.id.shuffle_mode_off : R.id.shuffle_mode_on);

                // If we have the menu item to check,...
                if (modeItem != null)
                {
                    // ...check it.
                    modeItem.setChecked(true);
                }
            }
        }

        // ...get the repeat mode menu item.
        MenuItem repeatMode = menu.findItem(R.id.repeat_mode);
        if (repeatMode != null)
        {
            // ...get its submenu.
            SubMenu modeMenu = repeatMode.getSubMenu();

            // If we retrieved the menu,...
            if (modeMenu != null)
            {
                // ...get the sub menu item to check.
                MenuItem modeItem = null;

                // Get the current repeat mode.
                RepeatMode rMode = getRepeatMode();

                // rMode comes from getRepeatMode and must not be null, because switching on a null
                // enum throws NullPointerException.
                switch (rMode)
                {
                    case OFF:
                    {
                        // ...check repeat off.
                        modeItem = modeMenu.findItem(R.id.repeat_mode_off);
                        break;
                    }
                    case ONE_TRACK:
                    {
                        // ...check repeat single.
                        modeItem = modeMenu.findItem(R.id.repeat_mode_single);
                        break;
                    }
                    case ALL_TRACKS:
                    {
                        // ...check repeat all.
                        modeItem = modeMenu.findItem(R.id.repeat_mode_all);
                        break;
                    }
                    default:
                    {
                        // ...check repeat off.
                        modeItem = modeMenu.findItem(R.id.repeat_mode_off);
                        break;
                    }
                }

                // If we were able to get the menu item to check,...
                if (modeItem != null)
                {
                    // ...check it.
                    modeItem.setChecked(true);
                }
            }
        }

        // Continue with parent processing.
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Only expandable playlists are refreshed on restart. An EXPANDED status expands again, and a
     * SAVED status reloads with a one-day limit. Any other status leaves the list as it is.
     */
    @Override
    protected void onRestart()
    {
        // Continue with the parent processing.
        super.onRestart();

        // If we are using a playlist that can be expanded,...
        if (playlistExpandable)
        {
            // Let the lifecycle tracker know.
            LifecycleTracker.onRestart();

            // ...get the playlist manager's status.
            LoadStatus playlistStatus = Audio43327_PlaylistManager.readStatus(this);

            // If the playlist was expanded,...
            if (playlistStatus == LoadStatus.EXPANDED)
            {
                // ...start the background task to expand the playlist.
                expandPlaylist();
            }
            // If we should load the saved playlist,...
            else if (playlistStatus == LoadStatus.SAVED)
            {
                // ...use one day (in milliseconds) as the maximum age guideline.
                loadPlaylist(DateUtils.DAY_IN_MILLIS);
            }
        }
    }

    /**
     * The state is only held here. onResume applies it.
     */
    @Override
    protected void onRestoreInstanceState(Bundle state)
    {
        // Continue with the parent processing.
        super.onRestoreInstanceState(state);

        // Restore the list state, if we have it.
        listState = state.getParcelable("listState");
    }

    @Override
    protected void onResume()
    {
        // Continue with parent processing.
        super.onResume();

        // If we are holding on to the list state,...
        if (listState != null)
        {
            // ...restore the list state.
            // Cleared after use, so a later resume does not jump back to this old position.
            getListView().onRestoreInstanceState(listState);

            // ...we no longer need to retain it.
            listState = null;
        }

        // Let the lifecycle tracker know.
        LifecycleTracker.onResume(this);
    }

    /**
     * retainingConfig stays true from here until the next onPause.
     */
    @Override
    public Object onRetainNonConfigurationInstance()
    {
        // Indicate that we are retaining config state.
        retainingConfig = true;

        // Return the results of the parent processing.
        return super.onRetainNonConfigurationInstance();
    }

    /**
     * These keys must match the ones read in onCreate and onRestoreInstanceState. GettingTrackInfo
     * is left out when no lookup is pending, and onCreate reads that back as null.
     * TrackInfoScrollY is written only while the dialog is showing. Otherwise onCreate falls back
     * to 0.
     */
    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        // Continue with the parent processing.
        super.onSaveInstanceState(outState);

        // Save the current list state.
        listState = getListView().onSaveInstanceState();
        outState.putParcelable("listState", listState);

        // If we have a track we are getting info about,...
        if (pendingTrackItem != null)
        {
            // ...save the track item.
            outState.putParcelable("GettingTrackInfo", pendingTrackItem);
        }

        // ...and the show state.
        outState.putBoolean("ShowingTrackInfo", showingTrackInfo);

        // If we are showing the track info and the view has been retrieved...
        if (showingTrackInfo && trackInfoView != null)
        {
            // ...find the scroll view, if it exists.
            View scrollView = trackInfoView.findViewById(R.id.scrollview);

            // ...if the scroll view was found,...
            if (scrollView != null)
            {
                // ...remember the current position of the track info.
                trackInfoScrollY = scrollView.getScrollY();

                // ...save the current position of the track info.
                outState.putInt("TrackInfoScrollY", trackInfoScrollY);
            }
        }

        // ...save the other track information.
        outState.putString("TrackInfoTitle", trackInfoTitle);
        outState.putString("TrackInfoAlbum", trackInfoAlbum);
        outState.putString("TrackInfoArtist", trackInfoArtist);
        outState.putString("TrackInfoYear", trackInfoYear);
        outState.putString("TrackInfoShoutcast", trackInfoShoutcast);
        outState.putString("TrackInfoDescription", trackInfoDescription);

        // ...save the progress action view state.
        outState.putBoolean("StartProgressWhenActionReady", progressPending);

        // Save the setting indicating whether or not we need the action to refresh the actively managed playlist.
        outState.putBoolean("NeedRefreshAction", needRefreshAction);

        // Save the setting which indicates whether the playlist is expandable.
        outState.putBoolean("PlaylistIsExpandable", playlistExpandable);

        // ...save the status text.
        outState.putString("StatusText", statusText);
    }

    /**
     * Binds to AudioService unless it is bound or a bind is already requested. Registers each of
     * the three receivers once and refreshes the seek bar. onStop undoes each step, so starts and
     * stops stay paired.
     */
    @Override
    protected void onStart()
    {
        // Continue with the parent processing.
        super.onStart();

        // Let the lifecycle tracker know.
        LifecycleTracker.onStart(this);

        // Apply the theme to the action bar.
        ActivityUtils.updateActionBar(getSupportActionBar(), themeIndex);

        // ...get the streaming mode preference.
        streamingMode = PodcastPreferences.getPlaybackMode(this);

        // Bind to the audio cache service.
        bindService(new Intent(this, AudioCacheService.class), audioCacheConnection, BIND_AUTO_CREATE);

        // If the service is not bound,...
        if (!serviceBound && !bindRequested)
        {
            // Bind to the audio service.
            bindRequested = true;
            Intent bindIntent = new Intent("com.valmetec.bhajans.wallpaper.app.audio.action.START", null, this, AudioService.class);
            bindIntent.putExtra("com.valmetec.bhajans.wallpaper.app.extra.PLAYER_TYPE", 0);
            bindService(bindIntent, audioConnection, BIND_AUTO_CREATE);
        }

        // If the audio service receiver has not yet been initialized,...
        if (audioServiceReceiver == null)
        {
            // ...start listening to the audio service messages.
            IntentFilter filter = new IntentFilter("com.valmetec.bhajans.wallpaper.app.broadcast.STATE_CHANGED");
            filter.addAction("com.valmetec.bhajans.wallpaper.app.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.valmetec.bhajans.wallpaper.app.broadcast.POSITION_CHANGED");
            filter.addAction("com.valmetec.bhajans.wallpaper.app.broadcast.TRACK_CHANGED");
            filter.addAction("com.valmetec.bhajans.wallpaper.app.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            // Each receiver is registered only while its field is null. onStop nulls it after
            // unregistering, so no receiver is registered twice.
            audioServiceReceiver = new Audio43327AudioServiceReceiver(this);
            if (audioServiceReceiver != null)
            {
                registerReceiver(audioServiceReceiver, filter);
            }
        }

        // If the ringtone notification receiver has not yet been initialized,...
        if (setRingtoneReceiver == null)
        {
            // ...start listening for notification that the ringtone has been set.
            IntentFilter filter = new IntentFilter("com.valmetec.bhajans.wallpaper.app.SetRingtoneService.RINGTONE_SET");
            filter.addAction("com.valmetec.bhajans.wallpaper.app.SetRingtoneService.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            setRingtoneReceiver = new Audio43327SetRingtoneReceiver(this);
            if (setRingtoneReceiver != null)
            {
                registerReceiver(setRingtoneReceiver, filter);
            }
        }

        // If the playlist receiver has not yet been initialized,...
        if (playlistManagerReceiver == null)
        {
            // ...start listening for playlist manager broadcasts.
            IntentFilter filter = new IntentFilter("com.valmetec.bhajans.wallpaper.app.Audio43327.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction("com.valmetec.bhajans.wallpaper.app.Audio43327.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("com.valmetec.bhajans.wallpaper.app.Audio43327.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("com.valmetec.bhajans.wallpaper.app.Audio43327.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("com.valmetec.bhajans.wallpaper.app.Audio43327.PlaylistManager.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistManagerReceiver = new Audio43327PlaylistManagerReceiver(this);

            if (playlistManagerReceiver != null)
            {
                registerReceiver(playlistManagerReceiver, filter);
            }
        }

        // Update the seekbar.
        updateSeekBar();
    }

    /**
     * Saves an expandable playlist unless the manager is already saving it, then releases
     * everything onStart acquired. bindRequested is cleared along with the unbind, so the next
     * onStart binds again.
     */
    @Override
    protected void onStop()
    {
        // Continue with the parent processing.
        super.onStop();

        // If the playlist is expandable and the playlist manager is not saving it...
        if (playlistExpandable && !Audio43327_PlaylistManager.isSavingOrExpanding(this))
        {
            // ...save the changes now.
            savePlaylist();
        }

        // If the loader task is active,...
        if (loadTask != null)
        {
            // ...stop it.
            loadTask.cancel(true);
            loadTask = null;
        }

        // If the service is bound,...
        if (serviceBound)
        {
            // ...disconnect from the service.
            unbindService(audioConnection);

            // Indicate that the service is no longer bound.
            serviceBound = false;

            // Indicate that we no longer want to bind to the audio service.
            bindRequested = false;
        }

        // Disconnect from the audio cache service, which onStart binds every time.
        unbindService(audioCacheConnection);

        // If we are currently listening to audio service messages,...
        if (audioServiceReceiver != null)
        {
            // ...stop listening now.
            unregisterReceiver(audioServiceReceiver);
            audioServiceReceiver = null;
        }

        // If we are listening for ringtone messages,...
        if (setRingtoneReceiver != null)
        {
            // ...stop listening for notification that the ringtone has been set.
            unregisterReceiver(setRingtoneReceiver);
            setRingtoneReceiver = null;
        }

        // If we are listening for playlist manager messages,...
        if (playlistManagerReceiver != null)
        {
            // ...stop listening now.
            unregisterReceiver(playlistManagerReceiver);
            playlistManagerReceiver = null;
        }

        // Release any existing reference we have to the track title and seekbar.
        trackTitleView = null;
        // Dropping these forces fresh lookups after restart. A null trackTitleView also makes
        // updateSeekBar set the now-playing title again.
        seekBar = null;

        // Hide the progress animation.
        hideProgress();

        // Let the lifecycle tracker know.
        LifecycleTracker.onStop(this);
    }

    @Override
    protected void onUserLeaveHint()
    {
        // Nothing to do when the user leaves the activity.
    }
}
