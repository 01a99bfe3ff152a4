/*
 * Lets app code that plays, measures and exports raw sounds run under Robolectric. install turns
 * the music stream up and registers a duration for every file named in the file arrays, keyed by
 * the same resource URI that source builds. installApp makes an intent resolve to a made-up
 * handler activity. Tests call install before starting activities, because MediaPlayer.create
 * needs the registered info.
 */
package com.norriren.animalsoundslite;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.media.AudioManager;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;

/**
 * Stands in for what a device has and Robolectric lacks: an Ogg Opus decoder, which tells its
 * MediaPlayer how long each raw sound is so that MediaPlayer.create plays it, a media volume that
 * is turned up, and other apps.
 */
class Device {
    static void install() throws IOException {
        Resources res = RuntimeEnvironment.getApplication().getResources();
        // Volume 7 is above zero so sounds are not reported as muted; one test lowers it to 0 to
        // get that message.
        RuntimeEnvironment.getApplication().getSystemService(AudioManager.class).setStreamVolume(AudioManager.STREAM_MUSIC, 7, 0);
        for (int files : ItemsFragment.fileArrays)
            for (String name : res.getStringArray(files))
                try (InputStream in = res.openRawResource(id(name))) {
                    // The second MediaInfo argument is a preparation delay of 0 ms.
                    ShadowMediaPlayer.addMediaInfo(source(name), new ShadowMediaPlayer.MediaInfo(lengthMs(in.readAllBytes()), 0));
                }
    }

    /** An app that handles the intent, such as a browser, a store or a document picker. */
    static void installApp(Intent intent) {
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.applicationInfo = new ApplicationInfo();
        info.activityInfo.packageName = info.activityInfo.applicationInfo.packageName = "com.example.handler";
        info.activityInfo.name = "Handler";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(intent, info);
    }

    /** The source that MediaPlayer.create gives a raw sound. */
    static DataSource source(String name) {
        Context ctx = RuntimeEnvironment.getApplication();
        return DataSource.toDataSource("android.resource://" + ctx.getPackageName() + "/" + id(name));
    }

    static int id(String name) {
        Context ctx = RuntimeEnvironment.getApplication();
        // getIdentifier gives 0 when no raw resource has the name, and opening resource 0 then
        // throws.
        return ctx.getResources().getIdentifier(name, "raw", ctx.getPackageName());
    }

    // Ogg Opus: the last page's granule position counts samples at 48 kHz, less the pre-skip that
    // the first page's header packet gives.
    private static int lengthMs(byte[] ogg) {
        ByteBuffer buf = ByteBuffer.wrap(ogg).order(ByteOrder.LITTLE_ENDIAN);
        // ISO-8859-1 maps each byte to one char, so the string index of the last "OggS" capture
        // pattern equals its byte offset.
        int lastPage = new String(ogg, StandardCharsets.ISO_8859_1).lastIndexOf("OggS");
        // The granule position is the 8-byte field at page offset 6. Offset 38 is the pre-skip
        // when the first page has one lacing byte: 27 header bytes, 1 lacing byte, then the 8-byte
        // OpusHead magic, version and channel count. Example: a granule of 22512 less a pre-skip
        // of 312 is 22200 samples, and dividing by 48 gives 462 ms.
        return (int) ((buf.getLong(lastPage + 6) - buf.getShort(38)) / 48);
    }
}
