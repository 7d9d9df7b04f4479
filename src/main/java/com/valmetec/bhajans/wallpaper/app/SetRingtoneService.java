/*
 * Handles one request per intent on the IntentService worker thread. onHandleIntent unpacks the
 * track, its assets folder and the sound type, then calls setSound and broadcasts the outcome.
 * setSound picks the public folder for the type, makes a media store entry flagged for that type
 * alone, and streams the track into it. It deletes the entry if the copy fails, and only then
 * makes the entry the system default for the type. On Android Q and newer, the media store creates
 * and opens the file; older versions write the file themselves and register its path.
 */
package com.valmetec.bhajans.wallpaper.app;

import android.app.IntentService;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.webkit.MimeTypeMap;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

/**
 * An {@link android.app.IntentService} subclass that sets a track as the ringtone, notification
 * sound or alarm sound: it copies the track into the folder where the system keeps sounds of that
 * type, registers the copy with the media store, makes it the default sound of the type and
 * broadcasts RINGTONE_SET, or ERROR when any step fails.
 */
public class SetRingtoneService extends IntentService {

    /** The AudioItem of the track. */
    public static final String EXTRA_AUDIO_ITEM = "com.valmetec.bhajans.wallpaper.app.SetRingtoneService.AUDIO_ITEM";
    /** The playlist folder in the assets that holds a bundled track. */
    public static final String EXTRA_AUDIO_FOLDER = "com.valmetec.bhajans.wallpaper.app.SetRingtoneService.AUDIO_FOLDER";
    /** RingtoneManager.TYPE_RINGTONE, TYPE_NOTIFICATION or TYPE_ALARM. */
    public static final String EXTRA_RINGTONE_TYPE = "com.valmetec.bhajans.wallpaper.app.SetRingtoneService.RINGTONE_TYPE";

    /** Sent when the sound has been set. */
    public static final String BROADCAST_RINGTONE_SET = "com.valmetec.bhajans.wallpaper.app.SetRingtoneService.RINGTONE_SET";
    /** Sent when the sound could not be set. */
    public static final String BROADCAST_ERROR = "com.valmetec.bhajans.wallpaper.app.SetRingtoneService.ERROR";

    public SetRingtoneService() {
        super("SetRingtoneService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        AudioItem item = intent.getParcelableExtra(EXTRA_AUDIO_ITEM);
        String folder = intent.getStringExtra(EXTRA_AUDIO_FOLDER);
        // When no type is given, the ringtone type is used.
        int type = intent.getIntExtra(EXTRA_RINGTONE_TYPE, RingtoneManager.TYPE_RINGTONE);

        boolean set = false;
        try {
            // A null track skips setSound and reports ERROR. An IOException or a runtime failure,
            // such as a SecurityException, is logged and also reports ERROR.
            set = (item != null) && setSound(item, folder, type);
        } catch (IOException | RuntimeException e) {
            e.printStackTrace();
        }
        sendBroadcast(new Intent(set ? BROADCAST_RINGTONE_SET : BROADCAST_ERROR));
    }

    private boolean setSound(AudioItem item, String folder, int type) throws IOException {
        // The system's folder for sounds of this type.
        String directory = Environment.DIRECTORY_RINGTONES;
        if (type == RingtoneManager.TYPE_NOTIFICATION) {
            directory = Environment.DIRECTORY_NOTIFICATIONS;
        } else if (type == RingtoneManager.TYPE_ALARM) {
            directory = Environment.DIRECTORY_ALARMS;
        }
        // The file name is the URI's last path segment, so "bhajans/om.mp3" gives "om.mp3". A URI
        // with no path segments gives null and ends the method here.
        String name = Uri.parse(item.getUri()).getLastPathSegment();
        if (name == null) {
            return false;
        }

        // The copy is registered as a sound of this type only.
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.TITLE, item.getTitle());
        // The MIME type is looked up from the name's extension. An unknown extension yields null,
        // which is stored as the value.
        values.put(MediaStore.MediaColumns.MIME_TYPE,
                MimeTypeMap.getSingleton().getMimeTypeFromExtension(MimeTypeMap.getFileExtensionFromUrl(name)));
        values.put(MediaStore.Audio.AudioColumns.IS_RINGTONE, type == RingtoneManager.TYPE_RINGTONE);
        values.put(MediaStore.Audio.AudioColumns.IS_NOTIFICATION, type == RingtoneManager.TYPE_NOTIFICATION);
        values.put(MediaStore.Audio.AudioColumns.IS_ALARM, type == RingtoneManager.TYPE_ALARM);
        // IS_MUSIC is false so the copy is kept out of music listings.
        values.put(MediaStore.Audio.AudioColumns.IS_MUSIC, false);
        ContentResolver resolver = getContentResolver();
        Uri table = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;

        Uri sound;
        OutputStream out;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // The media store makes the file in the folder, under a new name if the name is taken,
            // and hands it out to be written.
            values.put(MediaStore.MediaColumns.DISPLAY_NAME, name);
            values.put(MediaStore.MediaColumns.RELATIVE_PATH, directory);
            sound = resolver.insert(table, values);
            // A failed insert leaves out null, and the check below then returns false.
            out = (sound != null) ? resolver.openOutputStream(sound) : null;
        } else {
            // Older systems take the path of a file written in the folder, which replaces any
            // earlier copy and its entry.
            File dir = Environment.getExternalStoragePublicDirectory(directory);
            // The public folder is created when it is missing, and if that fails the method ends.
            if (!dir.isDirectory() && !dir.mkdirs()) {
                return false;
            }
            String path = new File(dir, name).getAbsolutePath();
            out = new FileOutputStream(path);
            values.put(MediaStore.MediaColumns.DATA, path);
            resolver.delete(table, MediaStore.MediaColumns.DATA + "=?", new String[] { path });
            // Here a null insert result still lets the copy run. The file is written, but the
            // check after the copy returns false.
            sound = resolver.insert(table, values);
        }
        if (out == null) {
            return false;
        }

        // Copy the bundled asset, or download the remote file. An entry whose copy failed goes.
        boolean copied = false;
        try {
            InputStream in;
            // A bundled track's URI is a name inside its playlist folder. So "bhajans" and
            // "om.mp3" open "bhajans/om.mp3", and without a folder the URI itself is the asset
            // path.
            if (item.isAsset()) {
                in = getAssets().open(((folder != null) && (folder.length() > 0)) ? folder + "/" + item.getUri() : item.getUri());
            } else {
                in = new URL(item.getUri()).openStream();
            }
            try {
                byte[] buffer = new byte[8192];
                int count;
                while ((count = in.read(buffer)) != -1) {
                    out.write(buffer, 0, count);
                }
            } finally {
                in.close();
            }
            copied = true;
        } finally {
            // The output closes on every path. When opening or reading throws, copied stays false,
            // so the new entry is deleted and the exception then reaches onHandleIntent.
            out.close();
            if (!copied && (sound != null)) {
                resolver.delete(sound, null, null);
            }
        }
        // With no media store entry there is no URI to make the default, even if a file was
        // written.
        if (sound == null) {
            return false;
        }

        // Make it the default sound of the type.
        RingtoneManager.setActualDefaultRingtoneUri(this, type, sound);
        return true;
    }
}
