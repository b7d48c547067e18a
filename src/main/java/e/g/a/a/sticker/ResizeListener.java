/*
 * Touch handler for zoom and rotate: a press hands the event to zoomAndRotateCurrentSticker, and a
 * lift tells the operation listener, if one is set, that zooming finished.
 */
package e.g.a.a.sticker;

import android.view.MotionEvent;

import com.midetix.photovideomaker.xxvideoplayer.videostickerView.videoStickerView;

public class ResizeListener implements StickerTouchListener {

    @Override
    public void onUp(videoStickerView stickerView, MotionEvent e) {
        if (stickerView.getOnStickerOperationListener() != null)
            stickerView.getOnStickerOperationListener().onStickerZoomFinished(stickerView.getCurrentSticker());
    }

    @Override
    public void onDown(videoStickerView stickerView, MotionEvent e) {
        stickerView.zoomAndRotateCurrentSticker(e);
    }

    @Override
    public void onMove(videoStickerView stickerView, MotionEvent e) {

    }
}
