/*
 * Follows the set-as-sound entries of a row's context menu through to the system default sound:
 * the confirm dialog, the write-settings screen, the storage permission request, and
 * SetRingtoneService copying the track. External storage is mounted before every test.
 * allowWriteSettings flips the WRITE_SETTINGS app-op, so each test decides whether the settings
 * screen is needed. Tests then read RingtoneManager's default for ringtone, notification or alarm
 * to see whether a copy landed.
 */
package com.weldalix.ostsinetroncintayanghilangterbaru;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AppOpsManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.Process;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;

import com.sun.net.httpserver.HttpServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.InetSocketAddress;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class SetAsSoundTest {
    private final Host host = new Host();

    @Before
    public void storageIsMounted() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    private void allowWriteSettings(boolean allowed) {
        // MODE_ERRORED denies the op; the uid and package are the test app's own.
        shadowOf((AppOpsManager) host.app.getSystemService(Context.APP_OPS_SERVICE)).setMode(
                AppOpsManager.OPSTR_WRITE_SETTINGS, Process.myUid(), host.app.getPackageName(),
                allowed ? AppOpsManager.MODE_ALLOWED : AppOpsManager.MODE_ERRORED);
    }

    private static void answer(int button) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void aGrantedRequestCopiesTheTrackAndMakesItTheRingtone() throws Exception {
        allowWriteSettings(false);
        Activity screen = host.launch(Audio317385.class).get();
        ScreenBaseTest.pickFromRowMenu(screen, 1, "Set as ringtone");
        // Write settings is denied, so confirming must open ACTION_MANAGE_WRITE_SETTINGS for a
        // result.
        answer(DialogInterface.BUTTON_POSITIVE);
        ShadowActivity.IntentForResult settings = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_MANAGE_WRITE_SETTINGS, settings.intent.getAction());
        allowWriteSettings(true);
        // The op is allowed before the result arrives, so an OK result leads on to the storage
        // permission request.
        shadowOf(screen).receiveResult(settings.intent, Activity.RESULT_OK, null);
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                shadowOf(screen).getLastRequestedPermission().requestedPermissions[0]);
        shadowOf(host.app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Granting storage under request code 1 starts the copy. The new default ringtone must
        // then read byte for byte like row 1's asset kenangan.ogg.
        screen.onRequestPermissionsResult(1, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_GRANTED});
        host.settle();
        Uri ringtone = RingtoneManager.getActualDefaultRingtoneUri(host.app, RingtoneManager.TYPE_RINGTONE);
        assertNotNull(ringtone);
        InputStream copy = host.app.getContentResolver().openInputStream(ringtone);
        InputStream track = host.app.getAssets().open(
                "Audio317385/playlist_798632_245788_317385/kenangan.ogg");
        assertTrue(Arrays.equals(track.readAllBytes(), copy.readAllBytes()));
    }

    @Test
    public void aTrackAtAWebAddressIsStoredAsServedOrReportedAsAnError() throws Exception {
        // A local server returns fixed bytes at the track's URL, so the stored sound can be
        // compared with exactly what was served.
        final byte[] served = "OggS lagu".getBytes("UTF-8");
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/lagu.ogg", exchange -> {
            exchange.sendResponseHeaders(200, served.length);
            exchange.getResponseBody().write(served);
            exchange.close();
        });
        server.start();
        host.saveAudio317387Playlist("URL", new String[]{"http://127.0.0.1:"
                + server.getAddress().getPort() + "/lagu.ogg"}, new String[]{"Lagu"});
        // Both grants are in place up front, so picking the entry goes straight to the copy
        // without a dialog.
        allowWriteSettings(true);
        shadowOf(host.app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Activity screen = host.launch(Audio317387.class).get();
        ScreenBaseTest.pickFromRowMenu(screen, 0, "Set as notification sound");
        host.settle();
        Uri sound = RingtoneManager.getActualDefaultRingtoneUri(host.app, RingtoneManager.TYPE_NOTIFICATION);
        assertTrue(Arrays.equals(served, host.app.getContentResolver().openInputStream(sound).readAllBytes()));

        // With the server gone the download fails. After the clear, the first broadcast must be
        // SetRingtoneService's ERROR, and no alarm default is set.
        server.stop(0);
        shadowOf(host.app).clearBroadcastIntents();
        ScreenBaseTest.pickFromRowMenu(screen, 0, "Set as alarm sound");
        host.settle();
        assertEquals(Host.PACKAGE + ".SetRingtoneService.ERROR",
                shadowOf(host.app).getBroadcastIntents().get(0).getAction());
        assertNull(RingtoneManager.getActualDefaultRingtoneUri(host.app, RingtoneManager.TYPE_ALARM));
    }

    @Test
    public void aRefusalLeavesNothingPending() {
        allowWriteSettings(false);
        Audio317387 screen = host.launch(Audio317387.class).get();
        ScreenBaseTest.pickFromRowMenu(screen, 0, "Set as alarm sound");
        // After a refusal in the dialog, a later write-settings result under request code 50 must
        // not go on to ask for storage permission.
        answer(DialogInterface.BUTTON_NEGATIVE);
        allowWriteSettings(true);
        screen.onActivityResult(50, Activity.RESULT_OK, null);
        assertNull(shadowOf(screen).getLastRequestedPermission());

        ScreenBaseTest.pickFromRowMenu(screen, 0, "Set as notification sound");
        // A denied storage permission for the notification entry, request code 2, must start no
        // SetRingtoneService and leave the notification default unset.
        screen.onRequestPermissionsResult(2, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_DENIED});
        host.settle();
        assertNull(host.services.get(SetRingtoneService.class));
        assertNull(RingtoneManager.getActualDefaultRingtoneUri(host.app, RingtoneManager.TYPE_NOTIFICATION));
    }

    @Test
    public void aLiveStreamCannotBeASound() throws Exception {
        host.saveAudio317387Playlist("LIVE_STREAM", new String[]{"http://radio/stream"},
                new String[]{"Radio"});
        shadowOf(host.app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Activity screen = host.launch(Audio317387.class).get();
        // A LIVE_STREAM row is turned away with a toast before any permission step.
        ScreenBaseTest.pickFromRowMenu(screen, 0, "Set as ringtone");
        assertEquals("A live stream cannot be set as the ringtone", ShadowToast.getTextOfLatestToast());
    }
}
