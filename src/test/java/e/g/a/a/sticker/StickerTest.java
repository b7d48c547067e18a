/*
 * Checks Sticker's hit test and the view's flip on small DrawableStickers built from blank
 * bitmaps. containsPoint takes a point in view coordinates and must follow whatever the sticker's
 * matrix has done, rotation included. flipCurrentSticker toggles the flip flags while the
 * sticker's on-screen corners keep the order the icons rely on.
 */
package e.g.a.a.sticker;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

import com.midetix.photovideomaker.xxvideoplayer.TestHost;
import com.midetix.photovideomaker.xxvideoplayer.videostickerView.videoStickerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StickerTest {
    /**
     * A blank bitmap of the given size; only its size matters for the bounds.
     */
    private static DrawableSticker sticker(int width, int height) {
        return new DrawableSticker(new BitmapDrawable(TestHost.app().getResources(),
                Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)));
    }

    /** Whether the point given in the sticker's own coordinates, mapped onto the view, hits the sticker. */
    private static boolean hits(Sticker sticker, float x, float y) {
        // Mapped before the check, because containsPoint works in view coordinates.
        float[] point = {x, y};
        sticker.matrix.mapPoints(point);
        return sticker.containsPoint(point);
    }

    @Test
    public void containsPointFollowsMovesAndRotations() {
        DrawableSticker sticker = sticker(100, 50);
        // Untransformed, the sticker covers 0..100 by 0..50, so x 101 and y 51 fall outside.
        assertTrue(sticker.containsPoint(new float[]{50, 25}));
        assertFalse(sticker.containsPoint(new float[]{101, 25}));
        assertFalse(sticker.containsPoint(new float[]{50, 51}));

        // After a move by (200,100) it covers 200..300 by 100..150.
        sticker.matrix.postTranslate(200, 100);
        assertFalse(sticker.containsPoint(new float[]{50, 25}));
        assertTrue(sticker.containsPoint(new float[]{250, 125}));

        // Turned by 30 degrees: points just outside an edge lie inside the turned sticker's bounding box.
        sticker.matrix.postRotate(30, 250, 125);
        // The rotation is about (250,125), the sticker's centre. Points inside near the corners
        // hit, while points 5 px past an edge miss, so the test follows the turned shape rather
        // than its box.
        assertTrue(hits(sticker, 5, 5));
        assertTrue(hits(sticker, 95, 45));
        assertFalse(hits(sticker, -5, 25));
        assertFalse(hits(sticker, 50, 55));
    }

    @Test
    public void flipsToggleAndMirrorTheMappedPoints() {
        videoStickerView view = new videoStickerView(TestHost.app());
        // The 100x50 sticker is added unscaled at the centre of the 400x400 view, covering
        // 150..250 by 175..225.
        view.layout(0, 0, 400, 400);
        DrawableSticker sticker = sticker(100, 50);
        view.addSticker(sticker, 1);
        float[] topLeft = {0, 0};
        float[] corners = new float[8];

        // Flip mode 1 is horizontal only: own (0,0) now maps to the top-right corner, (250,175).
        view.flipCurrentSticker(1);
        assertTrue(sticker.flippedHorizontally);
        assertFalse(sticker.flippedVertically);
        sticker.matrix.mapPoints(topLeft, new float[]{0, 0});
        assertArrayEquals(new float[]{250, 175}, topLeft, 0.01f);
        // A point near the left edge still hits, so the flipped sticker covers the same area.
        assertTrue(sticker.containsPoint(new float[]{160, 180}));
        // The corners stay in place on screen, so the icons keep their corners.
        sticker.fillCorners(corners);
        // Corners come back as x,y pairs in the order top-left, top-right, bottom-left,
        // bottom-right.
        sticker.matrix.mapPoints(corners);
        assertArrayEquals(new float[]{150, 175, 250, 175, 150, 225, 250, 225}, corners, 0.01f);

        // A second horizontal flip clears the flag and puts own (0,0) back at (150,175).
        view.flipCurrentSticker(1);
        assertFalse(sticker.flippedHorizontally);
        sticker.matrix.mapPoints(topLeft, new float[]{0, 0});
        assertArrayEquals(new float[]{150, 175}, topLeft, 0.01f);

        // Flip mode 2 is vertical: own (0,0) moves to the bottom edge at (150,225), and the
        // on-screen corner order is again unchanged.
        view.flipCurrentSticker(2);
        assertTrue(sticker.flippedVertically);
        sticker.matrix.mapPoints(topLeft, new float[]{0, 0});
        assertArrayEquals(new float[]{150, 225}, topLeft, 0.01f);
        sticker.fillCorners(corners);
        sticker.matrix.mapPoints(corners);
        assertArrayEquals(new float[]{150, 175, 250, 175, 150, 225, 250, 225}, corners, 0.01f);
    }
}
