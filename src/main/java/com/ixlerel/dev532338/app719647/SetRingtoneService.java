/*
 * Runs each request on the IntentService worker thread. onHandleIntent reads the extras, calls
 * setSound and broadcasts the outcome, echoing the request's item and type back in both cases.
 * setSound chooses the public folder for the type and fills the media-store values, then opens the
 * source. From Android Q it inserts the row first and writes through the content resolver. On
 * older systems it removes any earlier row for the same path, inserts a new one and writes the
 * file directly. If the copy fails, the inserted row is deleted. The default is set only after the
 * copy has finished.
 */
package com.ixlerel.dev532338.app719647;

import android.app.IntentService;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.LocalBroadcastManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

/**
 * Makes a track the default sound of a type (RINGTONE_TYPE: RingtoneManager.TYPE_RINGTONE,
 * TYPE_NOTIFICATION or TYPE_ALARM): copies it from the assets (AUDIO_FOLDER) or its address into
 * the matching public folder of shared storage, registers it in the media store and sets it as
 * default. Answers by local broadcast RINGTONE_SET (RINGTONE_URI) or ERROR (ERROR_MESSAGE).
 */
public class SetRingtoneService extends IntentService {

    /**
     * Builds the action and extra names used in both the request and the result broadcasts.
     */
    private static final String PREFIX = "com.ixlerel.dev532338.app719647.SetRingtoneService.";

    public SetRingtoneService() {
        super("SetRingtoneService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent == null) {
            return;
        }
        AudioItem item = intent.getParcelableExtra(PREFIX + "AUDIO_ITEM");
        // A missing type is treated as a ringtone, which matches the folder choice in setSound.
        int type = intent.getIntExtra(PREFIX + "RINGTONE_TYPE", RingtoneManager.TYPE_RINGTONE);
        Intent result;
        try {
            Uri uri = setSound(item, intent.getStringExtra(PREFIX + "AUDIO_FOLDER"), type);
            result = new Intent(PREFIX + "RINGTONE_SET");
            result.putExtra(PREFIX + "RINGTONE_URI", uri.toString());
        } catch (IOException | RuntimeException e) {
            e.printStackTrace();
            result = new Intent(PREFIX + "ERROR");
            // String.valueOf turns a null message into the text "null", so the extra is never
            // null.
            result.putExtra("com.ixlerel.dev532338.app719647.extra.ERROR_MESSAGE", String.valueOf(e.getMessage()));
        }
        result.addCategory(Intent.CATEGORY_DEFAULT);
        // The item and type go back with both outcomes, so a receiver can tell which request this
        // answer belongs to.
        result.putExtra(PREFIX + "AUDIO_ITEM", item);
        result.putExtra(PREFIX + "RINGTONE_TYPE", type);
        LocalBroadcastManager.getInstance(this).sendBroadcast(result);
    }

    private Uri setSound(AudioItem item, String folder, int type) throws IOException {
        // Any type other than notification or alarm goes to the ringtones folder.
        String directory = type == RingtoneManager.TYPE_NOTIFICATION ? Environment.DIRECTORY_NOTIFICATIONS
                : type == RingtoneManager.TYPE_ALARM ? Environment.DIRECTORY_ALARMS : Environment.DIRECTORY_RINGTONES;
        String name = Uri.parse(item.uri).getLastPathSegment();
        String mimeType = URLConnection.guessContentTypeFromName(name);
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.TITLE, item.title != null ? item.title : name);
        values.put(MediaStore.MediaColumns.MIME_TYPE, mimeType != null ? mimeType : "audio/*");
        // Only the flag of the chosen type is true, and the file is marked as not music.
        values.put(MediaStore.Audio.Media.IS_RINGTONE, type == RingtoneManager.TYPE_RINGTONE);
        values.put(MediaStore.Audio.Media.IS_NOTIFICATION, type == RingtoneManager.TYPE_NOTIFICATION);
        values.put(MediaStore.Audio.Media.IS_ALARM, type == RingtoneManager.TYPE_ALARM);
        values.put(MediaStore.Audio.Media.IS_MUSIC, false);
        Uri table = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
        ContentResolver resolver = getContentResolver();
        // The source is opened before any row is inserted, so if it cannot be opened nothing is
        // registered.
        InputStream in = item.isAsset()
                ? getAssets().open(Playlist.assetPath(folder, item.uri))
                : new URL(item.uri).openStream();
        // This stays null until an insert succeeds, so the cleanup below deletes only a row this
        // call created.
        Uri uri = null;
        try {
            OutputStream out;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                // The media store owns the file: it is registered in the public folder, then written through it.
                values.put(MediaStore.MediaColumns.DISPLAY_NAME, name);
                values.put(MediaStore.MediaColumns.RELATIVE_PATH, directory);
                uri = resolver.insert(table, values);
                if (uri == null) {
                    throw new IOException("Cannot register " + name);
                }
                out = resolver.openOutputStream(uri);
            } else {
                File dir = Environment.getExternalStoragePublicDirectory(directory);
                // mkdirs is tried only when the folder is missing; failing to create it aborts
                // before any row is inserted.
                if (!dir.isDirectory() && !dir.mkdirs()) {
                    throw new IOException("Cannot create " + dir);
                }
                File file = new File(dir, name);
                String path = file.getAbsolutePath();
                values.put(MediaStore.MediaColumns.DATA, path);
                // A file set before under the same name is registered anew.
                resolver.delete(table, MediaStore.MediaColumns.DATA + "=?", new String[]{path});
                uri = resolver.insert(table, values);
                if (uri == null) {
                    throw new IOException("Cannot register " + path);
                }
                // The file is written only after its row exists, so the cleanup can remove the row
                // if the copy fails.
                out = new FileOutputStream(file);
            }
            try {
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) != -1; ) {
                    out.write(buffer, 0, n);
                }
            } finally {
                // The output is closed even when the copy throws, and before the input is closed
                // in the outer finally.
                out.close();
            }
        } catch (IOException | RuntimeException e) {
            if (uri != null) {
                // Removes the row registered above, so a partly written file is not left in the
                // media store; the exception then reaches onHandleIntent as an ERROR.
                resolver.delete(uri, null, null);
            }
            throw e;
        } finally {
            // The source stream is closed on success and on every failure after it was opened.
            in.close();
        }
        // Reached only after a complete copy, so the default never points at a partial file.
        RingtoneManager.setActualDefaultRingtoneUri(this, type, uri);
        return uri;
    }
}
