/*
 * Each request runs on the IntentService worker thread, one at a time. onHandleIntent reads the
 * track, its asset folder and the sound type from extras. store copies and registers the file, and
 * only a URI it returns becomes the new default. Any IOException or runtime failure along the way
 * becomes the error broadcast, so the caller hears back once per request.
 */
package com.weldalix.ostsinetroncintayanghilangterbaru;

import android.app.IntentService;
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
 * Sets a track as the ringtone, notification or alarm sound: it copies the track into the shared
 * folder for that kind of sound, registers the copy with the media store and makes it the default
 * sound of its type. It answers with a RINGTONE_SET or ERROR broadcast.
 */
public class SetRingtoneService extends IntentService {
    /**
     * Shared by extra keys and broadcast actions, so a success arrives as PREFIX + "RINGTONE_SET"
     * and the error text arrives under PREFIX + "ERROR_MESSAGE".
     */
    private static final String PREFIX = "com.weldalix.ostsinetroncintayanghilangterbaru.SetRingtoneService.";
    static final String AUDIO_ITEM = PREFIX + "AUDIO_ITEM";
    static final String AUDIO_FOLDER = PREFIX + "AUDIO_FOLDER";
    static final String RINGTONE_TYPE = PREFIX + "RINGTONE_TYPE";

    public SetRingtoneService() {
        super("SetRingtoneService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        AudioItem item = intent.getParcelableExtra(AUDIO_ITEM);
        String folder = intent.getStringExtra(AUDIO_FOLDER);
        // Without the extra the track becomes the phone ringtone.
        int type = intent.getIntExtra(RINGTONE_TYPE, RingtoneManager.TYPE_RINGTONE);
        try {
            RingtoneManager.setActualDefaultRingtoneUri(this, type, store(item, folder, type));
            sendBroadcast(newBroadcast("RINGTONE_SET"));
        } catch (IOException | RuntimeException e) {
            e.printStackTrace();
            Intent error = newBroadcast("ERROR");
            // String.valueOf turns a null message into the text "null", so the extra is never
            // null.
            error.putExtra(PREFIX + "ERROR_MESSAGE", String.valueOf(e.getMessage()));
            sendBroadcast(error);
        }
    }

    /**
     * Copies the track, an asset or the file at its web address, into the folder for its kind of
     * sound and returns its media store entry. From Android 10 on the media store writes the file;
     * before, the app does and registers it.
     */
    private Uri store(AudioItem item, String folder, int type) throws IOException {
        // Any type other than ringtone or notification lands in the alarms folder.
        String directory = type == RingtoneManager.TYPE_RINGTONE ? Environment.DIRECTORY_RINGTONES
                : type == RingtoneManager.TYPE_NOTIFICATION ? Environment.DIRECTORY_NOTIFICATIONS
                : Environment.DIRECTORY_ALARMS;
        // The last path segment of item.uri is both the copy's file name and the source of its
        // extension; for example, "song.mp3" gives the extension mp3 for the MIME lookup.
        String name = new File(item.uri).getName();
        String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(
                MimeTypeMap.getFileExtensionFromUrl(name));
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.TITLE, item.title);
        values.put(MediaStore.MediaColumns.MIME_TYPE, mimeType != null ? mimeType : "audio/ogg");
        values.put(MediaStore.Audio.AudioColumns.IS_RINGTONE, type == RingtoneManager.TYPE_RINGTONE);
        values.put(MediaStore.Audio.AudioColumns.IS_NOTIFICATION, type == RingtoneManager.TYPE_NOTIFICATION);
        values.put(MediaStore.Audio.AudioColumns.IS_ALARM, type == RingtoneManager.TYPE_ALARM);
        values.put(MediaStore.Audio.AudioColumns.IS_MUSIC, false);
        // Assets are opened under the given folder; for example, folder "a" and uri "b.ogg" give
        // "a/b.ogg". Other tracks are opened as URLs. The finally below closes this stream on
        // every path.
        InputStream in = item.isAsset() ? getAssets().open(folder + "/" + item.uri)
                : new URL(item.uri).openStream();
        Uri uri;
        try {
            // From API 29 the entry is inserted first with a relative path, the media store
            // creates the file, and the bytes go through its output stream.
            if (Build.VERSION.SDK_INT >= 29) {
                values.put(MediaStore.MediaColumns.DISPLAY_NAME, name);
                values.put(MediaStore.MediaColumns.RELATIVE_PATH, directory);
                uri = getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
                if (uri != null) {
                    copy(in, getContentResolver().openOutputStream(uri));
                }
            } else {
                // Before API 29 the app writes to the public folder itself, creating it when
                // missing, and only then inserts a row whose DATA column points at the written
                // file.
                File dir = Environment.getExternalStoragePublicDirectory(directory);
                if (!dir.isDirectory() && !dir.mkdirs()) {
                    throw new IOException("Cannot create " + dir);
                }
                File copy = new File(dir, name);
                copy(in, new FileOutputStream(copy));
                values.put(MediaStore.MediaColumns.DATA, copy.getAbsolutePath());
                uri = getContentResolver().insert(
                        MediaStore.Audio.Media.getContentUriForPath(copy.getAbsolutePath()), values);
            }
        } finally {
            in.close();
        }
        // Both branches report a refused insert as a null URI, which ends here as the ERROR
        // broadcast.
        if (uri == null) {
            throw new IOException("The media store did not take " + name);
        }
        return uri;
    }

    /**
     * Copies until read reports end of stream and always closes the output; closing the input is
     * left to the finally in store.
     */
    private static void copy(InputStream in, OutputStream out) throws IOException {
        try {
            byte[] buffer = new byte[8192];
            int count;
            while ((count = in.read(buffer)) > 0) {
                out.write(buffer, 0, count);
            }
        } finally {
            out.close();
        }
    }

    private Intent newBroadcast(String name) {
        Intent intent = new Intent(PREFIX + name);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        // Restricting the package keeps the result broadcast inside this app.
        intent.setPackage(getPackageName());
        return intent;
    }
}
