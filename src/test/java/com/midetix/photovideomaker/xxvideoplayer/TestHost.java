package com.midetix.photovideomaker.xxvideoplayer;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ContentValues;
import android.database.Cursor;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;


import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

/** What the device gives the app, fed from real files: permissions, MediaStore rows, media made by ffmpeg. */
public final class TestHost {
    private TestHost() {
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    public static void grantStorage() {
        shadowOf(app()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /** Idles the main looper until the condition holds, letting background threads (ffmpeg, http) run. */
    public static void idleUntil(BooleanSupplier condition, long timeoutMs) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMs;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting");
            Thread.sleep(20);
        }
    }

    /** Runs Debian's ffmpeg: -y, then the given arguments; fails the test if it fails. */
    public static File ffmpeg(File out, String... args) throws Exception {
        out.getParentFile().mkdirs();
        List<String> command = new ArrayList<>(Arrays.asList("ffmpeg", "-v", "error", "-y"));
        command.addAll(Arrays.asList(args));
        command.add(out.getPath());
        if (new ProcessBuilder(command).inheritIO().start().waitFor() != 0) throw new AssertionError(command);
        return out;
    }

    public static File image(File out, String color, int width, int height) throws Exception {
        return ffmpeg(out, "-f", "lavfi", "-i", "color=c=" + color + ":s=" + width + "x" + height, "-frames:v", "1");
    }

    public static File video(File out, int seconds, int width, int height) throws Exception {
        return ffmpeg(out, "-f", "lavfi", "-i", "testsrc=d=" + seconds + ":s=" + width + "x" + height + ":r=10",
                "-f", "lavfi", "-i", "sine=d=" + seconds, "-shortest", "-c:v", "libx264", "-pix_fmt", "yuv420p");
    }

    public static File song(File out, int seconds) throws Exception {
        return ffmpeg(out, "-f", "lavfi", "-i", "sine=frequency=440:duration=" + seconds, "-ac", "1", "-b:a", "32k");
    }

    /** Inserts a MediaStore row for a file the caller then writes at the returned path (its _data). */
    public static File mediaRow(Uri collection, String relativePath, String name, String mime) {
        return dataOf(mediaUri(collection, relativePath, name, mime));
    }

    /** Inserts a MediaStore row and returns its content Uri. */
    public static Uri mediaUri(Uri collection, String relativePath, String name, String mime) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, name);
        values.put(MediaStore.MediaColumns.MIME_TYPE, mime);
        values.put(MediaStore.MediaColumns.RELATIVE_PATH, relativePath);
        return app().getContentResolver().insert(collection, values);
    }

    /** The file of a MediaStore row (its _data). */
    public static File dataOf(Uri row) {
        try (Cursor c = app().getContentResolver().query(row, new String[] {"_data"}, null, null, null)) {
            c.moveToFirst();
            return new File(c.getString(0));
        }
    }

    /** Tells the host's MediaPlayer and MediaMetadataRetriever the real duration of a media file. */
    public static long registerDuration(String path) throws Exception {
        long ms = durationMs(path);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo((int) ms, 0));
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app(), Uri.fromFile(new File(path))),
                new ShadowMediaPlayer.MediaInfo((int) ms, 0));
        ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(path),
                MediaMetadataRetriever.METADATA_KEY_DURATION, String.valueOf(ms));
        return ms;
    }

    /** Tells the host's MediaPlayer the real length of the bundled track, as MediaPlayer.create(ctx, R.raw._2) opens it. */
    public static void registerBundledTrack() throws Exception {
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://" + app().getPackageName() + "/" + R.raw._2),
                new ShadowMediaPlayer.MediaInfo((int) durationMs("src/main/res/raw/_2.mp3"), 0));
    }

    private static long durationMs(String path) throws Exception {
        Process probe = new ProcessBuilder("ffprobe", "-v", "error", "-show_entries", "format=duration", "-of",
                "csv=p=0", path).start();
        long ms = Math.round(Double.parseDouble(new String(probe.getInputStream().readAllBytes()).trim()) * 1000);
        probe.waitFor();
        return ms;
    }
}
