/*
 * Robolectric tests of the video editor driven by a real 2 s clip that ffmpeg makes. openEditor
 * builds the activity with the clip path and steps the main looper and its clock until the
 * ExoPlayer preview is ready on a source longer than 1.5 s. The tests then check the square temp
 * video, the color of a chosen theme's frame over the preview, and the export, which must start
 * the save screen with a 400x400 mp4. ffprobe reads the sizes, and a count of live playback
 * threads shows whether the old preview player was released. registerDuration is called on the
 * temp video before each export so the shadow media classes know its length.
 */
package com.midetix.photovideomaker.xxvideoplayer.videoactivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.Looper;

import com.google.android.exoplayer2.Player;
import com.midetix.photovideomaker.xxvideoplayer.TestHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import app.adapters.ThemeAdapter;

/**
 * Native graphics mode, so the preview bitmap holds real pixels and getPixel returns the drawn
 * theme color.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class VideoActivityTest {
    /** "WIDTHxHEIGHT" of the first video stream, by ffprobe. */
    private static String size(String path) throws Exception {
        // With csv=s=x:p=0 the output is the bare size, for example "400x400".
        Process p = new ProcessBuilder("ffprobe", "-v", "error", "-select_streams", "v:0", "-show_entries",
                "stream=width,height", "-of", "csv=s=x:p=0", path).start();
        // Output is read before waitFor, so a full pipe cannot stall ffprobe while the test waits
        // on it.
        String out = new String(p.getInputStream().readAllBytes()).trim();
        p.waitFor();
        return out;
    }

    /** Like TestHost.idleUntil, but moves the clock on too, so ExoPlayer's timed work runs. */
    private static void advanceUntil(BooleanSupplier condition) throws InterruptedException {
        // Checks the condition first, then the 60 s limit; the 20 ms real sleep lets ffmpeg and
        // player threads make progress between clock steps.
        for (long end = System.currentTimeMillis() + 60000; !condition.getAsBoolean(); Thread.sleep(20)) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting");
            // idleFor moves the looper clock forward 20 ms and runs what falls due, which plain
            // idle() would leave waiting.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
    }

    private static long playbackThreads() {
        // Counts threads named ExoPlayer:Playback, one for each player that has not been released.
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t.getName().equals("ExoPlayer:Playback")).count();
    }

    /** Opens the editor on a 2 s clip and waits until the preview plays the square temp video. */
    private static VideoActivity openEditor() throws Exception {
        // A 2 s, 320x240, 10 fps clip with a sine track, so the source is neither square nor
        // silent.
        File input = TestHost.video(new File(TestHost.app().getCacheDir(), "clip.mp4"), 2, 320, 240);
        Intent intent = new Intent(TestHost.app(), VideoActivity.class).putExtra("videoPath", input.getAbsolutePath());
        VideoActivity activity = Robolectric.buildActivity(VideoActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        // Waits for a duration over 1500 ms, which a player on the full-length 2 s video meets.
        advanceUntil(() -> activity.player != null && activity.player.getPlaybackState() == Player.STATE_READY
                && activity.player.getDuration() > 1500);
        return activity;
    }

    @Test
    public void withNoThemeDownloadedTheExportStillMakesTheVideo() throws Exception {
        // No theme folders are created here, so the export has to work with an empty theme list.
        VideoActivity activity = openEditor();
        TestHost.registerDuration(activity.tempVideoPath);
        activity.exportButton.performClick();
        TestHost.idleUntil(() -> shadowOf(activity).peekNextStartedActivity() != null, 60000);
        // getNextStartedActivity also removes the intent that peek found.
        assertEquals("400x400", size(shadowOf(activity).getNextStartedActivity().getStringExtra("finlpath")));
    }

    @Test
    public void singleVideoIsSquaredPreviewedWithAThemeAndExportedToMyCreation() throws Exception {
        // Each theme gets a cover and two frames in its nested <theme>/<theme> folder, all filled
        // with the color its folder is named after.
        File themes = new File(TestHost.app().getFilesDir(), "PhotoVideoMaker/Themes");
        for (String theme : new String[] {"red", "blue"}) {
            TestHost.image(new File(themes, theme + "/cover.png"), theme, 64, 64);
            TestHost.image(new File(themes, theme + "/" + theme + "/" + theme + "_001.png"), theme, 64, 64);
            TestHost.image(new File(themes, theme + "/" + theme + "/" + theme + "_002.png"), theme, 64, 64);
        }
        // Baseline count, since playback threads from earlier work may still be alive.
        long players = playbackThreads();
        // The square temp video is made by ffmpeg, then the preview player is rebuilt over it,
        // releasing the one onResume built meanwhile.
        VideoActivity activity = openEditor();
        // Exactly one more than the baseline: the rebuilt preview player exists and the one from
        // onResume has ended its thread.
        TestHost.idleUntil(() -> playbackThreads() == players + 1, 3000);
        File temp = new File(activity.tempVideoPath);
        assertTrue(temp.exists());
        // The 320x240 input comes out as a 400x400 temp video.
        assertEquals("400x400", size(temp.getPath()));

        // Choosing the second theme (the first plays from the start) plays its frames over the preview.
        activity.styleClickLayout.performClick();
        // Waits until the theme list has bound position 1, so its view holder can be clicked.
        TestHost.idleUntil(() -> activity.styleRecycler.findViewHolderForAdapterPosition(1) != null, 5000);
        ((ThemeAdapter.ThemeViewHolder) activity.styleRecycler.findViewHolderForAdapterPosition(1))
                .selectedBorder.performClick();
        // Gives the frame animation 500 ms of clock to draw the chosen theme over the preview.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        // Folder names are color names, so Color.parseColor gives the frames' fill; themeFolders
        // order decides which one sits at position 1.
        int expected = Color.parseColor(activity.themeAdapter.themeFolders[1].getName());
        int pixel = ((BitmapDrawable) activity.previewView.getDrawable()).getBitmap().getPixel(200, 200);
        // The summed red and blue gap must be under 8. For example, expected blue (0,0,255)
        // against a pixel of (2,0,250) gives 2+5 = 7 and passes.
        assertTrue(Math.abs(Color.red(pixel) - Color.red(expected)) + Math.abs(Color.blue(pixel) - Color.blue(expected)) < 8);

        TestHost.registerDuration(activity.tempVideoPath);
        activity.exportButton.performClick();
        TestHost.idleUntil(() -> shadowOf(activity).peekNextStartedActivity() != null, 60000);
        Intent save = shadowOf(activity).getNextStartedActivity();
        assertEquals(videoSaveActivity.class.getName(), save.getComponent().getClassName());
        assertTrue(save.getBooleanExtra("onBack", false));
        File out = new File(save.getStringExtra("finlpath"));
        assertEquals(new File(Environment.getExternalStorageDirectory(), "PhotoVideoMaker/MyCreation"), out.getParentFile());
        assertTrue(out.getName().endsWith(".mp4"));
        assertEquals("400x400", size(out.getPath()));
        // Export also deletes the folder that held the temp video.
        assertFalse(temp.getParentFile().exists());
    }
}
