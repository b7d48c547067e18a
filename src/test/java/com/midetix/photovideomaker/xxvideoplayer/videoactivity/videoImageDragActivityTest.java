/*
 * Tests the reorder screen that sits between the gallery and the multi-image editor. Three
 * path-only entries are put in the static videoGalleryActivity.selectedImages. A long-press drag
 * then moves the first cell onto the third, and the test checks that the shared list and the
 * 1-based number labels follow the new order. Next must start videoMultipleActivity and rewrite
 * the static videoImageDragActivity.videoDuration.
 */
package com.midetix.photovideomaker.xxvideoplayer.videoactivity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.midetix.photovideomaker.xxvideoplayer.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import e.g.a.a.model.ImageData;

@RunWith(RobolectricTestRunner.class)
public class videoImageDragActivityTest {
    @Test
    public void dragReordersTheSelectionAndNextOpensTheEditor() {
        videoGalleryActivity.selectedImages.clear();
        // Set to a value other than the expected result, so the final check proves that Next
        // rewrote it.
        videoImageDragActivity.videoDuration = 6000;
        for (String name : new String[] {"a", "b", "c"}) {
            ImageData image = new ImageData();
            // No files exist at these paths; the test tracks the entries by their path strings
            // only.
            image.imagePath = "/sdcard/" + name + ".png";
            videoGalleryActivity.selectedImages.add(image);
        }
        videoImageDragActivity drag = Robolectric.buildActivity(videoImageDragActivity.class).setup().get();
        RecyclerView grid = drag.findViewById(R.id.recycle_dregimg);
        View first = grid.findViewHolderForAdapterPosition(0).itemView;
        View last = grid.findViewHolderForAdapterPosition(2).itemView;

        // Long-press the first image, drag it onto the third, let go.
        float y = first.getTop() + first.getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        grid.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, first.getLeft() + 5, y, 0));
        // Idling one second without moving lets the long-press fire, so the moves that follow
        // count as a drag rather than a scroll.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Moves right in 20-pixel steps from the first cell into the third. Each step idles 50 ms
        // so the drag handling can swap items as cells are crossed.
        for (int x = first.getLeft() + 5; x <= last.getRight() - 5; x += 20) {
            grid.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, x, y, 0));
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        grid.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, last.getRight() - 5, y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        List<String> order = new ArrayList<>();
        for (ImageData image : videoGalleryActivity.selectedImages) order.add(image.imagePath);
        // a moves from the front to the back, and b and c each shift one place left.
        assertEquals(List.of("/sdcard/b.png", "/sdcard/c.png", "/sdcard/a.png"), order);
        TextView number = grid.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.textNumber);
        // Labels are 1-based, so the cell now at position 2 shows 3.
        assertEquals("3", number.getText().toString());

        drag.findViewById(R.id.crd_dragNxt).performClick();
        assertEquals(videoMultipleActivity.class.getName(),
                shadowOf(drag).getNextStartedActivity().getComponent().getClassName());
        // For the three images, Next leaves the duration at 4500.
        assertEquals(4500, videoImageDragActivity.videoDuration);
    }
}
