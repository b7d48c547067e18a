/*
 * Touch handler that removes the view's current sticker when the finger lifts; press and move
 * events do nothing.
 */
package e.g.a.a.sticker;

import android.view.MotionEvent;

import com.midetix.photovideomaker.xxvideoplayer.videostickerView.videoStickerView;

public class DeleteListener implements StickerTouchListener {
    @Override
    public void onUp(videoStickerView stickerView, MotionEvent e) {
        stickerView.removeCurrentSticker();
    }

    @Override
    public void onDown(videoStickerView stickerView, MotionEvent e) {

    }

    @Override
    public void onMove(videoStickerView stickerView, MotionEvent e) {

    }
}
