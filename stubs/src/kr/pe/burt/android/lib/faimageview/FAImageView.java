// Stand-in for the FAImageView library (not served): an ImageView that shows its frames in turn.
package kr.pe.burt.android.lib.faimageview;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

/** While started, shows the next frame every interval; after the last it starts over when looping. */
public class FAImageView extends ImageView {
    private final List<Bitmap> frames = new ArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private int interval = 100;
    private boolean loop;
    private int index;
    private boolean running;

    private final Runnable nextFrame = new Runnable() {
        @Override
        public void run() {
            if (!running || frames.isEmpty()) return;
            if (index >= frames.size()) {
                if (!loop) {
                    running = false;
                    return;
                }
                index = 0;
            }
            setImageBitmap(frames.get(index++));
            handler.postDelayed(this, interval);
        }
    };

    public FAImageView(Context context) {
        super(context);
    }

    public FAImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Stops and removes every frame. */
    public void reset() {
        stopAnimation();
        frames.clear();
        index = 0;
    }

    public void addImageFrame(Bitmap frame) {
        frames.add(frame);
    }

    /** Shows the frames from where it stopped (from the first after reset). */
    public void startAnimation() {
        stopAnimation();
        running = true;
        nextFrame.run();
    }

    public void stopAnimation() {
        running = false;
        handler.removeCallbacks(nextFrame);
    }

    public void setInterval(int ms) {
        interval = ms;
    }

    public void setLoop(boolean loop) {
        this.loop = loop;
    }
}
