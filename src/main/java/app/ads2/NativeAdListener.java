/*
 * Native-ad listener that ignores its activity argument. Clicks go to the base AdListener, and
 * load failures are dropped silently.
 */
package app.ads2;

import com.google.android.gms.ads.AdListener;
import com.midetix.photovideomaker.xxvideoplayer.videoactivity.videoCategoryActivity;

public class NativeAdListener extends AdListener {
   public NativeAdListener(videoCategoryActivity activity) {
   }

   @Override
   public void onAdClicked() {
      super.onAdClicked();
   }

   @Override
   public void onAdFailedToLoad(int errorCode) {
   }
}
