/*
 * Control handle drawn as a filled circle at centerX, centerY plus its drawable under the sticker
 * matrix. Each touch callback is passed to an optional delegate listener, and position is stored
 * as given.
 */
package e.g.a.a.sticker;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;

import com.midetix.photovideomaker.xxvideoplayer.videostickerView.videoStickerView;

public class StickerIcon extends DrawableSticker implements StickerTouchListener {
    public float centerX;
    public float centerY;
    public float radius = 20.0f;
    public int position = 0;

    public StickerTouchListener listener;

    /* Constructor */
    public StickerIcon(Drawable drawable, int pos) {
        super(drawable);
        position = pos;
    }

    public void drawIcon(Canvas canvas, Paint paint) {
        // The circle uses plain canvas coordinates; save and restore keep the matrix concat from
        // affecting later drawing.
        canvas.drawCircle(centerX, centerY, radius, paint);
        canvas.save();
        canvas.concat(matrix);
        drawable.setBounds(bounds2);
        drawable.draw(canvas);
        canvas.restore();
    }

    @Override
    public void onUp(videoStickerView stickerView, MotionEvent e) {
        // With no listener set, touches on the icon are ignored.
        if (listener != null)
            listener.onUp(stickerView, e);
    }

    @Override
    public void onMove(videoStickerView stickerView, MotionEvent e) {
        if (listener != null)
            listener.onMove(stickerView, e);
    }

    @Override
    public void onDown(videoStickerView stickerView, MotionEvent e) {
        if (listener != null)
            listener.onDown(stickerView, e);
    }


    public void setListener(StickerTouchListener listener) {
        this.listener = listener;
    }
}
