/*
 * Callbacks for finger down, move and up on a sticker control, each receiving the sticker view and
 * the raw motion event.
 */
package e.g.a.a.sticker;

import android.view.MotionEvent;

import com.midetix.photovideomaker.xxvideoplayer.videostickerView.videoStickerView;

public interface StickerTouchListener {
    void onUp(videoStickerView videoStickerView, MotionEvent motionEvent);

    void onDown(videoStickerView videoStickerView, MotionEvent motionEvent);

    void onMove(videoStickerView videoStickerView, MotionEvent motionEvent);
}
