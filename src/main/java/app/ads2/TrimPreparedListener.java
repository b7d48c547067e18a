/*
 * Once the selected song's MediaPlayer is prepared, wires the activity's range slider to the trim
 * range and starts a once-per-second loop. Moving the start thumb updates its label, stores
 * trimStartMs and seeks there. Moving the end thumb updates its label and stores trimEndMs. The
 * loop, kept in activity.trimRunnable, seeks back to trimStartMs whenever playback reaches
 * trimEndMs.
 */
package app.ads2;

import android.media.MediaPlayer;
import android.os.Handler;

import com.midetix.photovideomaker.xxvideoplayer.videoactivity.videoAddMusicActivity;

import io.apptik.widget.MultiSlider;

public class TrimPreparedListener implements MediaPlayer.OnPreparedListener {
   public final videoAddMusicActivity activity;
   public final long durationSec;

   public TrimPreparedListener(videoAddMusicActivity activity, long durationSec) {
      this.activity = activity;
      this.durationSec = durationSec;
   }

   @Override
   public void onPrepared(final MediaPlayer mediaPlayer) {
      this.activity.rangeSlider.setOnThumbValueChangeListener(new MultiSlider.OnThumbValueChangeListener() {
         @Override
         public void onValueChanged(MultiSlider multiSlider, MultiSlider.Thumb thumb, int thumbIndex, int value) {
            // Thumb 0 is the start. Slider values are seconds, so 12 becomes 12000 ms, and
            // playback jumps there right away.
            if (thumbIndex == 0) {
               try {
                  activity.startTimeText.setText(videoAddMusicActivity.formatDuration(value));
                  videoAddMusicActivity.trimStartMs = value * 1000;
                  mediaPlayer.seekTo(videoAddMusicActivity.trimStartMs);
               } catch (Exception e) {
               }
            } else {
               // The end thumb does not seek; the loop below enforces it at its next check.
               activity.endTimeText.setText(videoAddMusicActivity.formatDuration(value));
               videoAddMusicActivity.trimEndMs = value * 1000;
            }
         }
      });
      this.activity.rangeSlider.invalidate();
      final Handler handler = new Handler();
      // Loops playback back to the trim start once the trim end is reached
      this.activity.trimRunnable = new Runnable() {
         @Override
         public void run() {
            try {
               // A trimEndMs of 0 means no end has been set, so it defaults to the full length;
               // for example, durationSec 30 gives 30000.
               if (videoAddMusicActivity.trimEndMs == 0) {
                  videoAddMusicActivity.trimEndMs = (int) (durationSec * 1000);
                  if (mediaPlayer.getCurrentPosition() >= videoAddMusicActivity.trimEndMs) {
                     mediaPlayer.seekTo(videoAddMusicActivity.trimStartMs);
                  }
                  // Every branch posts the runnable again after 1000 ms, so the end is checked
                  // once a second, and playback can run up to about a second past it before
                  // jumping back.
                  handler.postDelayed(activity.trimRunnable, 1000);
               } else if (mediaPlayer.getCurrentPosition() >= videoAddMusicActivity.trimEndMs) {
                  mediaPlayer.seekTo(videoAddMusicActivity.trimStartMs);
                  handler.postDelayed(activity.trimRunnable, 1000);
               } else {
                  handler.postDelayed(activity.trimRunnable, 1000);
               }
            } catch (Exception e) {
            }
         }
      };
      // The first check runs one second after preparation. The runnable re-posts whatever
      // activity.trimRunnable currently holds.
      handler.postDelayed(this.activity.trimRunnable, 1000);
   }
}
