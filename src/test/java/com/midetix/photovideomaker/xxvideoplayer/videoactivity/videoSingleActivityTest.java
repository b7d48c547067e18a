/*
 * Walks the single-photo editor from a cropped image to an exported video. It adds a text through
 * the text editor screen, adds a sticker from the sticker list, then exports and checks both the
 * save screen's intent and the file written. The editor and the text screen share the static
 * stickerView, which is how a text finished in one activity shows up in the other. Native graphics
 * mode gives real bitmaps and drawing for the export.
 */
package com.midetix.photovideomaker.xxvideoplayer.videoactivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.midetix.photovideomaker.xxvideoplayer.R;
import com.midetix.photovideomaker.xxvideoplayer.TestHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class videoSingleActivityTest {
    @Test
    public void textAndStickerArePlacedAndExportOpensTheSaveScreen() throws Exception {
        // Storage is granted first because the export writes under external storage.
        TestHost.grantStorage();
        videoImageDragActivity.videoDuration = 1000;
        File photo = TestHost.image(new File(TestHost.app().getCacheDir(), "cropped.jpg"), "blue", 400, 400);
        Intent start = new Intent(TestHost.app(), videoSingleActivity.class).setData(Uri.fromFile(photo));
        videoSingleActivity single = Robolectric.buildActivity(videoSingleActivity.class, start).setup().get();
        // Runs the work the editor posted during setup before the first click.
        shadowOf(Looper.getMainLooper()).idle();

        // A text: videoTextEditActivity with "number" 0 adds it to this editor's sticker view.
        single.findViewById(R.id.txt_single_text).performClick();
        Intent textIntent = shadowOf(single).getNextStartedActivity();
        assertEquals(0, textIntent.getIntExtra("number", -1));
        videoTextEditActivity text = Robolectric.buildActivity(videoTextEditActivity.class, textIntent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ((EditText) text.findViewById(R.id.edt_filter_text)).setText("Hello");
        // Done with non-empty text finishes the text screen and leaves one sticker in the shared
        // static view.
        text.findViewById(R.id.crd_txt_done).performClick();
        assertTrue(text.isFinishing());
        assertEquals(1, videoSingleActivity.stickerView.stickers.size());

        // A sticker: a tap on the first row of the sticker list.
        View row = ((androidx.recyclerview.widget.RecyclerView) single.findViewById(R.id.rv_single_stickers)).getChildAt(0);
        // The tap goes to the RecyclerView itself, at the row's centre in the list's coordinates,
        // so the list's own touch handling picks the row.
        tap((View) row.getParent(), row.getLeft() + row.getWidth() / 2f, row.getTop() + row.getHeight() / 2f);
        assertEquals(2, videoSingleActivity.stickerView.stickers.size());

        single.findViewById(R.id.txt_single_export).performClick();
        // A one-element array lets the lambda below keep the intent it finds.
        Intent[] save = new Intent[1];
        // Export runs off the main thread, so this idles for up to 20 s until the save screen is
        // started.
        TestHost.idleUntil(() -> (save[0] = shadowOf(single).getNextStartedActivity()) != null, 20000);
        assertEquals(videoSaveActivity.class.getName(), save[0].getComponent().getClassName());
        assertTrue(save[0].getBooleanExtra("onBack", false));
        File video = new File(save[0].getStringExtra("finlpath"));
        // The video must land in the my_creation folder inside the app's main folder on external
        // storage, as a non-empty .mp4.
        File creations = new File(new File(Environment.getExternalStorageDirectory(), single.getString(R.string.mainFolder)),
                single.getString(R.string.my_creation));
        assertEquals(creations, video.getParentFile());
        assertTrue(video.getName().endsWith(".mp4") && video.length() > 0);
    }

    /**
     * Sends a down, then an up 50 ms later, at one point, which the view reads as a tap.
     */
    private static void tap(View view, float x, float y) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
    }
}
