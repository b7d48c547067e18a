/*
 * Touch handler that flips the view's current sticker on finger lift, passing 1 to
 * flipCurrentSticker; press and move do nothing.
 */
package e.g.a.a.sticker;

import android.view.MotionEvent;

import com.midetix.photovideomaker.xxvideoplayer.videostickerView.videoStickerView;

public class FlipListener implements StickerTouchListener {

    @Override
    public void onUp(videoStickerView stickerView, MotionEvent e) {
        stickerView.flipCurrentSticker(1);
    }

    @Override
    public void onDown(videoStickerView stickerView, MotionEvent e) {

    }

    @Override
    public void onMove(videoStickerView stickerView, MotionEvent e) {

    }
}
