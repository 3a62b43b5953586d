/*
 * Runs the shared screen checks on screen 1589238230 with four track titles, and adds checks on
 * sharing and on sound settings. Sharing from the menu must name the app in the text. Sharing a
 * stream row from its context menu must give the stream's address on the port of the test's
 * server(). The sound check grants storage permission first, so each refusal it expects comes from
 * a later condition.
 */
package com.ixlerel.dev532338.app719647;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.telephony.TelephonyManager;

import com.android.internal.view.menu.ContextMenuBuilder;

import org.junit.Test;
import org.robolectric.shadows.ShadowEnvironment;

public class Audioplayer_1589238230_6c6cba5584Test extends AudioplayerScreenTest<Audioplayer_1589238230_6c6cba5584> {

    public Audioplayer_1589238230_6c6cba5584Test() {
        super(Audioplayer_1589238230_6c6cba5584.class, "Track one", "Track two", "Track three", "Track four");
    }

    @Test
    public void listeningTextCarriesAStreamsAddressOrTheAppsName() throws Exception {
        menu(R.id.share);
        assertEquals("Listening to Audio Player", shadowOf(activity).getNextStartedActivity().getStringExtra(Intent.EXTRA_TEXT));
        int stream = addStream(null);
        contextItem(stream, R.string.audio_context_menu_share);
        // The port comes from server() at run time, so the expected text is built from it, not
        // written out.
        assertEquals("Listening to Local radio http://127.0.0.1:" + server().getAddress().getPort() + "/stream",
                shadowOf(activity).getNextStartedActivity().getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void soundsRefuseAStreamMissingStorageAndARingtoneWithoutPhone() throws Exception {
        shadowOf(app).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        int stream = addStream(null);
        contextItem(stream, R.string.audio_context_menu_ringtone);
        assertEquals("A live stream cannot be set as the ringtone.", latestToast());
        // With storage unmounted, a track row's alarm-sound request must be refused with a toast.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
        contextItem(0, R.string.audio_context_menu_alarm_sound);
        assertEquals("Unable to set the alarm sound: no external storage is mounted.", latestToast());
        // A null here shows that the refused request started no service.
        assertNull(shadowOf(app).getNextStartedService());
        // With the phone type set to none, the row's context menu must still hold four items.
        shadowOf(app.getSystemService(TelephonyManager.class)).setPhoneType(TelephonyManager.PHONE_TYPE_NONE);
        ContextMenuBuilder menu = new ContextMenuBuilder(activity);
        row(0).createContextMenu(menu);
        assertEquals(4, menu.size());
        // Position 1 must then hold something other than the ringtone entry.
        assertFalse(app.getString(R.string.audio_context_menu_ringtone).contentEquals(menu.getItem(1).getTitle()));
    }
}
