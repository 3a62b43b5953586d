package com.ixlerel.dev532338.app719647;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.os.Environment;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SetRingtoneServiceTest {
    private static final String SERVICE = "com.ixlerel.dev532338.app719647.SetRingtoneService.";

    @Test
    public void makesATrackTheDefaultNotificationSound() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        List<Intent> received = PlaylistTest.listen(SERVICE + "RINGTONE_SET", SERVICE + "ERROR");
        Playlist playlist = PlaylistTest.screenPlaylist(context);
        Intent intent = new Intent(context, SetRingtoneService.class);
        intent.putExtra(SERVICE + "AUDIO_ITEM", playlist.getItem(2));
        intent.putExtra(SERVICE + "AUDIO_FOLDER", playlist.folder);
        intent.putExtra(SERVICE + "RINGTONE_TYPE", RingtoneManager.TYPE_NOTIFICATION);
        Robolectric.buildContentProvider(MediaStoreStandIn.class).create(MediaStore.AUTHORITY);
        Robolectric.buildService(SetRingtoneService.class).create().get().onHandleIntent(intent);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(SERVICE + "RINGTONE_SET", received.get(0).getAction());
        assertEquals(received.get(0).getStringExtra(SERVICE + "RINGTONE_URI"),
                RingtoneManager.getActualDefaultRingtoneUri(context, RingtoneManager.TYPE_NOTIFICATION).toString());
        File copy = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_NOTIFICATIONS), "track_three.wav");
        assertTrue(copy.isFile());
        assertEquals(context.getAssets().open(playlist.folder + "/track_three.wav").available(), copy.length());
        assertEquals(copy.getPath(), MediaStoreStandIn.inserted.getAsString(MediaStore.MediaColumns.DATA));
        assertTrue(MediaStoreStandIn.inserted.getAsBoolean(MediaStore.Audio.Media.IS_NOTIFICATION));
    }

    /** The host has no media store: this one takes the insert. */
    public static class MediaStoreStandIn extends ContentProvider {
        static ContentValues inserted;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            inserted = values;
            return ContentUris.withAppendedId(uri, 7);
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            return null;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }
}
