/*
 * Exercises videoStickerView the way the editors use it: a 400x400 view with close, resize and
 * flip icons and one 100x100 red sticker, driven by raw touch events for drags and icon taps. The
 * sticker's position is read by mapping its own (0,0) through its matrix. Drawn pixels are read
 * back from a canvas, which needs native graphics mode. The locked test checks that locking hides
 * the icons and ignores touches while the sticker itself still draws.
 */
package com.midetix.photovideomaker.xxvideoplayer.videostickerView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;

import androidx.core.content.ContextCompat;

import com.midetix.photovideomaker.xxvideoplayer.R;
import com.midetix.photovideomaker.xxvideoplayer.TestHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.Arrays;

import e.g.a.a.sticker.DeleteListener;
import e.g.a.a.sticker.DrawableSticker;
import e.g.a.a.sticker.FlipListener;
import e.g.a.a.sticker.ResizeListener;
import e.g.a.a.sticker.StickerIcon;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class videoStickerViewTest {
    private videoStickerView view;

    /** A 400x400 view with its icons set up as the editors do, and a 100x100 sticker added (fit to 200x200 in the middle). */
    private DrawableSticker editorWithSticker() {
        // Laying out at 0..400 gives the view its size without a parent, and the sticker is placed
        // against that size.
        view = new videoStickerView(TestHost.app());
        view.layout(0, 0, 400, 400);
        // The second argument picks the icon's corner: 0 is top-left and 1 top-right, as the taps
        // below show.
        StickerIcon close = new StickerIcon(ContextCompat.getDrawable(TestHost.app(), R.drawable.sticker_ic_close_white_18dp), 0);
        close.setListener(new DeleteListener());
        StickerIcon scale = new StickerIcon(ContextCompat.getDrawable(TestHost.app(), R.drawable.sticker_ic_scale_white_18dp), 3);
        scale.setListener(new ResizeListener());
        StickerIcon flip = new StickerIcon(ContextCompat.getDrawable(TestHost.app(), R.drawable.sticker_ic_flip_white_18dp), 1);
        flip.setListener(new FlipListener());
        view.setIcons(Arrays.asList(close, scale, flip));
        // Unlocked so touches are handled; the locked test turns this back on later.
        view.setLocked(false);
        view.setConstrained(true);
        Bitmap red = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        red.eraseColor(0xFFFF0000);
        DrawableSticker sticker = new DrawableSticker(new BitmapDrawable(TestHost.app().getResources(), red));
        // Adding makes the sticker current. The 100x100 sticker ends up 200x200 and centred, with
        // its top-left at (100,100).
        view.addSticker(sticker, 1);
        return sticker;
    }

    /**
     * Down, a move to the end point 20 ms later, then up; when start and end are equal this is a
     * tap.
     */
    private void touch(float x, float y, float toX, float toY) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 20, MotionEvent.ACTION_MOVE, toX, toY, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 40, MotionEvent.ACTION_UP, toX, toY, 0));
    }

    /**
     * Maps a point in the sticker's own coordinates through its matrix into view coordinates.
     */
    private float[] mapped(DrawableSticker sticker, float x, float y) {
        float[] point = {x, y};
        sticker.matrix.mapPoints(point);
        return point;
    }

    @Test
    public void addedStickerIsDraggedFlippedAndDeletedThroughItsIcons() {
        DrawableSticker sticker = editorWithSticker();
        assertSame(sticker, view.getCurrentSticker());
        // Own (0,0) starts at view x 100, the centred 200x200 position.
        assertEquals(100, mapped(sticker, 0, 0)[0], 0.01);

        // Dragging from the centre by (+50, +20) moves the top-left from (100,100) to (150,120).
        touch(200, 200, 250, 220);
        assertEquals(150, mapped(sticker, 0, 0)[0], 0.01);
        assertEquals(120, mapped(sticker, 0, 0)[1], 0.01);

        // Flip icon at the top-right corner (350, 120): left and right change places.
        touch(350, 120, 350, 120);
        // The sticker now spans x 150..350, so after the horizontal flip its own (0,0) maps to the
        // right edge: 150 + 200 = 350.
        assertTrue(sticker.flippedHorizontally);
        assertEquals(350, mapped(sticker, 0, 0)[0], 0.01);

        // Close icon at the top-left corner (150, 120).
        touch(150, 120, 150, 120);
        // The close icon removes the sticker and leaves nothing current.
        assertNull(view.getCurrentSticker());
        assertTrue(view.stickers.isEmpty());
    }

    @Test
    public void lockedViewDrawsNoIconsAndTakesNoTouches() {
        DrawableSticker sticker = editorWithSticker();
        // Just outside the sticker's top-right corner (300, 100), inside the flip icon's circle.
        assertTrue(Color.alpha(capture().getPixel(305, 95)) > 0);
        // While unlocked, an icon drawn past the corner gives (305,95) a non-zero alpha; locking
        // takes it away.
        view.setLocked(true);
        assertEquals(0, Color.alpha(capture().getPixel(305, 95)));
        // The sticker itself still draws: its centre pixel stays opaque red.
        assertEquals(0xFFFF0000, capture().getPixel(200, 200));
        // A drag on the locked view changes nothing, so own (0,0) stays at x 100.
        touch(200, 200, 250, 220);
        assertEquals(100, mapped(sticker, 0, 0)[0], 0.01);
    }

    /**
     * Draws the whole view into a fresh 400x400 bitmap so single pixels can be checked.
     */
    private Bitmap capture() {
        Bitmap shot = Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(shot));
        return shot;
    }
}
