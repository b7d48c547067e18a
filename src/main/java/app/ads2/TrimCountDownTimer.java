package app.ads2;

import android.os.CountDownTimer;

import com.midetix.photovideomaker.xxvideoplayer.videoactivity.videoCategoryActivity;

/**
 * timerEnabled stays false on every tick. When the countdown ends, both timerEnabled and
 * timerActive become true.
 */
public final class TrimCountDownTimer extends CountDownTimer {
   public TrimCountDownTimer(long j, long j2) {
      super(j, j2);
   }

   @Override
   public void onFinish() {
      videoCategoryActivity.timerEnabled = true;
      videoCategoryActivity.timerActive = true;
   }

   @Override
   public void onTick(long j) {
      videoCategoryActivity.timerEnabled = false;
   }
}
