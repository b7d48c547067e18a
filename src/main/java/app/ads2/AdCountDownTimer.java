/*
 * Countdown that keeps videoCategoryActivity.timerEnabled false while it runs, then sets both
 * timerEnabled and timerActive to true when it ends.
 */
package app.ads2;

import android.os.CountDownTimer;

import com.midetix.photovideomaker.xxvideoplayer.videoactivity.videoCategoryActivity;

public final class AdCountDownTimer extends CountDownTimer {
   public AdCountDownTimer(long millisInFuture, long countDownInterval) {
      super(millisInFuture, countDownInterval);
   }

   @Override
   public void onFinish() {
      videoCategoryActivity.timerEnabled = true;
      videoCategoryActivity.timerActive = true;
   }

   @Override
   public void onTick(long millisUntilFinished) {
      // Set again on every tick, so the flag stays false for the whole countdown.
      videoCategoryActivity.timerEnabled = false;
   }
}
