/*
 * Drives the multi-image slideshow editor and its static helpers. The editor is fed small coloured
 * JPEGs through the static videoGalleryActivity.selectedImages list, optionally with a bundled
 * theme copied into filesDir first. The tests cover rendered transition frames, the style picker,
 * full exports checked with ffmpeg and ffprobe, the transition masks at their first and last
 * steps, EXIF rotation and recursive delete. Shared statics such as randomEffectEnabled, tempDir
 * and the storage folders are reset in openEditorWithoutTheme. Each rendering test waits for
 * processLayout to hide before reading frames.
 */
package com.midetix.photovideomaker.xxvideoplayer.videoactivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.ExifInterface;
import android.media.MediaMetadataRetriever;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.midetix.photovideomaker.xxvideoplayer.TestHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.time.Duration;

import e.g.a.a.grid.GridHelper;
import e.g.a.a.model.ImageData;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class videoMultipleActivityTest {
    /**
     * Reference colours matched channel by channel, each within 60, by near.
     */
    private static final int BLUE = Color.BLUE;
    private static final int YELLOW = Color.YELLOW;

    @Test
    public void editorRendersTransitionFramesFromEachImageToTheNext() throws Exception {
        // Three images give two transitions, blue to yellow and yellow to red.
        videoMultipleActivity editor = openEditor("blue", "yellow", "red");
        // 22 frames a transition, under <external>/<mainFolder>/.tempimg/effects/IMG_<n>/.
        assertEquals(44, editor.renderedFrames.size());
        assertEquals(new File(videoMultipleActivity.tempDir, "effects/IMG_000/img00.jpg").getPath(),
                editor.renderedFrames.get(0).thumbnail);
        // Index 43 is the 22nd frame of the second transition, named img21 in IMG_001 because
        // numbering restarts at img00 in each folder.
        assertEquals(new File(videoMultipleActivity.tempDir, "effects/IMG_001/img21.jpg").getPath(),
                editor.renderedFrames.get(43).thumbnail);
        // The first frame is mostly the first image. Frame 11, half way through, holds both
        // colours, and frame 21 is mostly the next image.
        assertTrue(share(frame(editor, 0), BLUE) > 0.9f);
        Bitmap middle = frame(editor, 11);
        assertTrue(share(middle, BLUE) > 0.05f && share(middle, YELLOW) > 0.05f);
        assertTrue(share(frame(editor, 21), YELLOW) > 0.9f);
        // Frame 22 starts the second transition, which begins from the yellow image.
        assertTrue(share(frame(editor, 22), YELLOW) > 0.9f);
        assertTrue(share(frame(editor, 43), Color.RED) > 0.9f);
    }

    @Test
    public void tappingAStylePicksItsTransitionAndTheFirstStyleGoesBackToRandom() throws Exception {
        videoMultipleActivity editor = openEditor("blue", "yellow");
        // A real touch on style 1 turns random mode off and records index 1 as the selected
        // effect.
        tap(editor.styleRecycler, 1);
        assertFalse(videoMultipleActivity.randomEffectEnabled);
        assertEquals(1, editor.selectedEffect);
        // The enabled flag marks the selected style: only item 1 is on.
        assertTrue(editor.styleItems.get(1).isEnabled() && !editor.styleItems.get(0).isEnabled());
        // The frames are read only after processLayout is hidden again.
        awaitRender(editor);
        // Style 1 is the cross: half way it has opened the middle onto the next image, not the corners.
        Bitmap middle = frame(editor, 11);
        // Assuming 400 by 400 frames, pixel (200, 200) is the centre and pixel (10, 10) is near a
        // corner.
        assertTrue(near(middle.getPixel(200, 200), YELLOW) && near(middle.getPixel(10, 10), BLUE));
        tap(editor.styleRecycler, 0);
        awaitRender(editor);
        // Tapping style 0 turns random mode back on and resets the selection to 0.
        assertTrue(videoMultipleActivity.randomEffectEnabled);
        assertEquals(0, editor.selectedEffect);
    }

    @Test
    public void exportWithoutAPickedSongJoinsFramesThemeBundledTrackAndStickerIntoAVideoInMyCreation() throws Exception {
        videoMultipleActivity editor = openEditor("blue", "yellow");
        // No song picked: the export mixes in the bundled track that home copies to .temp_audio/temp.mp3.
        Robolectric.buildActivity(videoCategoryActivity.class).get().copyTempAudio();
        TestHost.registerBundledTrack();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        // A non-null themeFolderPath shows that the installed theme was picked up.
        assertNotNull(editor.themeFolderPath);
        editor.editButton.performClick();
        editor.addStickerButton.performClick();
        // A short idle lets the sticker list lay out before its first row is tapped.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        tap(editor.stickerRecycler, 0);
        assertNotNull(videoMultipleActivity.stickerView.getCurrentSticker());
        // out.mp4 is made during the export; it holds the rendered frames at framesPerSecond.
        ShadowMediaMetadataRetriever.addMetadata(new File(videoMultipleActivity.tempDir, "out.mp4").getPath(),
                MediaMetadataRetriever.METADATA_KEY_DURATION,
                String.valueOf(editor.renderedFrames.size() * 1000 / editor.framesPerSecond));
        editor.exportButtonLayout.performClick();
        // Polls for up to 30000 ms; peek leaves the intent queued so the next line can still take
        // it.
        TestHost.idleUntil(() -> shadowOf(editor).peekNextStartedActivity() != null, 30000);
        Intent next = shadowOf(editor).getNextStartedActivity();
        assertEquals(videoSaveActivity.class.getName(), next.getComponent().getClassName());
        File video = new File(next.getStringExtra("finlpath"));
        assertEquals(new File(videoMultipleActivity.projectRootDir, "MyCreation"), video.getParentFile());
        // ffprobe prints one line per stream, so this means one 400 by 400 video stream followed
        // by one audio stream.
        assertEquals("video,400,400\naudio", probe(video));
        // ffmpeg extracts the exported video's first frame as a PNG so its pixels can be sampled.
        Bitmap first = BitmapFactory.decodeFile(TestHost.ffmpeg(new File(TestHost.app().getCacheDir(), "first.png"),
                "-i", video.getPath(), "-frames:v", "1").getPath());
        // The first photo is pure blue, so a strong red at the corner has to come from the theme
        // overlay.
        assertTrue(Color.red(first.getPixel(3, 3)) > 120);
        int sticker = first.getPixel(200, 200);
        // The centre is covered by the sticker, which is reddish with little blue, while x = 330
        // still shows the blue photo.
        assertTrue(Color.red(sticker) > 150 && Color.blue(sticker) < 120);
        assertTrue(Color.blue(first.getPixel(330, 200)) > 150);
        // The temporary folder is removed once the export finishes.
        assertFalse(videoMultipleActivity.tempDir.exists());
    }

    @Test
    public void withNoThemeDownloadedTheSlideshowStillExports() throws Exception {
        // No theme is installed here, so the export runs with themeFolderPath as the editor leaves
        // it.
        videoMultipleActivity editor = openEditorWithoutTheme("blue", "yellow");
        Robolectric.buildActivity(videoCategoryActivity.class).get().copyTempAudio();
        ShadowMediaMetadataRetriever.addMetadata(new File(videoMultipleActivity.tempDir, "out.mp4").getPath(),
                MediaMetadataRetriever.METADATA_KEY_DURATION, "2000");
        editor.exportButtonLayout.performClick();
        TestHost.idleUntil(() -> shadowOf(editor).peekNextStartedActivity() != null, 30000);
        assertEquals("video,400,400\naudio", probe(new File(shadowOf(editor).getNextStartedActivity().getStringExtra("finlpath"))));
    }

    @Test
    public void masksCoverNothingAtTheFirstStepAndAllAtTheLast() {
        // Built with new rather than through Robolectric, so no lifecycle runs; only the mask
        // methods are used.
        videoMultipleActivity editor = new videoMultipleActivity();
        int last = GridHelper.lastIndex;
        // Step 0 covers nothing exactly. The last step covers the whole 84 by 84 mask, exactly for
        // the circle hole and within 1% for the cross and blinds.
        assertEquals(0f, covered(editor.drawCrossMask(84, 84, 0)), 0f);
        assertEquals(1f, covered(editor.drawCrossMask(84, 84, last)), 0.01f);
        assertEquals(0f, covered(editor.drawCircleHoleMask(84, 84, 0)), 0f);
        assertEquals(1f, covered(editor.drawCircleHoleMask(84, 84, last)), 0f);
        assertEquals(0f, covered(editor.drawVerticalBlindsMask(84, 84, 0)), 0f);
        assertEquals(1f, covered(editor.drawVerticalBlindsMask(84, 84, last)), 0.01f);
        // The random grid keeps state between calls, so it is cleared first. cellSize calls then
        // leave the mask fully opaque, within 1%.
        GridHelper.clearGrid();
        Bitmap grid = null;
        for (int step = 0; step < GridHelper.cellSize; step++) grid = editor.drawRandomGridMask(84, 84);
        assertEquals(1f, covered(grid), 0.01f);
    }

    @Test
    public void photosTurnOnlyAsTheirExifOrientationSays() throws Exception {
        File photo = TestHost.image(new File(TestHost.app().getCacheDir(), "wide.jpg"), "red", 64, 32);
        // With no orientation tag, the 64 by 32 photo comes back unrotated.
        Bitmap upright = videoMultipleActivity.decodeRotatedBitmap(photo.getPath());
        assertEquals(64, upright.getWidth());
        ExifInterface exif = new ExifInterface(photo.getPath());
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_ROTATE_90));
        exif.saveAttributes();
        // ORIENTATION_ROTATE_90 swaps the sides, so the width becomes the original height of 32.
        assertEquals(32, videoMultipleActivity.decodeRotatedBitmap(photo.getPath()).getWidth());
    }

    @Test
    public void deleteRecursiveRemovesANestedTree() throws Exception {
        File root = new File(TestHost.app().getCacheDir(), "tree");
        new File(root, "a/b").mkdirs();
        Files.write(new File(root, "a/b/c.txt").toPath(), new byte[] {1});
        Files.write(new File(root, "d.txt").toPath(), new byte[] {2});
        // Returns true when the whole tree, files and subfolders included, was removed.
        assertTrue(videoMultipleActivity.deleteRecursive(root));
        assertFalse(root.exists());
        // A second call on the now-missing root returns false.
        assertFalse(videoMultipleActivity.deleteRecursive(root));
    }

    private static videoMultipleActivity openEditor(String... colors) throws Exception {
        installTheme("theme_1");
        return openEditorWithoutTheme(colors);
    }

    /** Picks images the way the gallery and the reorder screen hand them over, then opens the editor. */
    private static videoMultipleActivity openEditorWithoutTheme(String... colors) throws Exception {
        // The editor's folders are statics fixed when it first loads: keep the host's storage there.
        ShadowEnvironment.setExternalStorageDirectory(videoMultipleActivity.externalRootDir.toPath());
        // The style tests change this static, so each editor starts back in random mode.
        videoMultipleActivity.randomEffectEnabled = true;
        videoGalleryActivity.selectedImages.clear();
        for (String color : colors) {
            ImageData image = new ImageData();
            // Each colour becomes an 80 by 60 JPEG in the cache folder, named after the colour.
            image.imagePath = TestHost.image(new File(TestHost.app().getCacheDir(), color + ".jpg"), color, 80, 60).getPath();
            videoGalleryActivity.selectedImages.add(image);
        }
        videoMultipleActivity editor = Robolectric.buildActivity(videoMultipleActivity.class).setup().get();
        awaitRender(editor);
        return editor;
    }

    /** What home does on first start: a bundled theme copied into filesDir/<mainFolder>/Themes. */
    private static void installTheme(String theme) throws Exception {
        // Copies the assets folder theme/theme into filesDir/PhotoVideoMaker/Themes/theme/theme,
        // keeping the doubled folder name.
        File dir = new File(TestHost.app().getFilesDir(), "PhotoVideoMaker/Themes/" + theme);
        new File(dir, theme).mkdirs();
        for (String name : TestHost.app().getAssets().list(theme + "/" + theme)) {
            try (InputStream in = TestHost.app().getAssets().open(theme + "/" + theme + "/" + name)) {
                Files.copy(in, new File(dir, theme + "/" + name).toPath());
            }
        }
    }

    private static void awaitRender(videoMultipleActivity editor) throws InterruptedException {
        // Rendering is done once processLayout is hidden; the wait gives up after 30000 ms.
        TestHost.idleUntil(() -> editor.processLayout.getVisibility() == View.GONE, 30000);
    }

    /**
     * Sends a down and an up 50 ms apart at the row's centre through the list's own touch
     * dispatch, instead of calling performClick on the row. getX and getY are relative to the
     * list, which is the frame the events need.
     */
    private static void tap(RecyclerView list, int position) {
        View row = list.getLayoutManager().findViewByPosition(position);
        float x = row.getX() + row.getWidth() / 2f;
        float y = row.getY() + row.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    private static Bitmap frame(videoMultipleActivity editor, int index) {
        return BitmapFactory.decodeFile(editor.renderedFrames.get(index).thumbnail);
    }

    private static boolean near(int pixel, int color) {
        return Math.abs(Color.red(pixel) - Color.red(color)) < 60 && Math.abs(Color.green(pixel) - Color.green(color)) < 60
                && Math.abs(Color.blue(pixel) - Color.blue(color)) < 60;
    }

    /**
     * Samples every 4th pixel in both directions, so a 400 by 400 frame gives 100 by 100 = 10000
     * samples. Returns the fraction of samples that are near the colour.
     */
    private static float share(Bitmap bitmap, int color) {
        int hits = 0;
        int all = 0;
        for (int y = 0; y < bitmap.getHeight(); y += 4) {
            for (int x = 0; x < bitmap.getWidth(); x += 4, all++) {
                if (near(bitmap.getPixel(x, y), color)) hits++;
            }
        }
        return hits / (float) all;
    }

    /** The share of the mask's pixels that are opaque (those erase the current image). */
    private static float covered(Bitmap mask) {
        // Counts pixels whose alpha is above 127 and divides by the total pixel count; an 84 by 84
        // mask has 7056 pixels.
        int opaque = 0;
        for (int y = 0; y < mask.getHeight(); y++) {
            for (int x = 0; x < mask.getWidth(); x++) {
                if (Color.alpha(mask.getPixel(x, y)) > 127) opaque++;
            }
        }
        return opaque / (float) (mask.getWidth() * mask.getHeight());
    }

    private static String probe(File video) throws Exception {
        // Asks ffprobe for each stream's codec_type, width and height as bare CSV lines. An audio
        // stream has no size, so it prints just "audio".
        Process p = new ProcessBuilder("ffprobe", "-v", "error", "-show_entries", "stream=codec_type,width,height",
                "-of", "csv=p=0", video.getPath()).start();
        // Standard output is read to the end before waitFor, so a full pipe cannot stall the
        // process.
        String out = new String(p.getInputStream().readAllBytes()).trim();
        p.waitFor();
        return out;
    }
}
