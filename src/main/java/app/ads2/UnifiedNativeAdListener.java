/*
 * Ad listener that ignores its activity argument and overrides only load failures, with an empty
 * body, so they are dropped.
 */
package app.ads2;

import com.google.android.gms.ads.AdListener;
import com.midetix.photovideomaker.xxvideoplayer.videoactivity.videoCategoryActivity;

public class UnifiedNativeAdListener extends AdListener {
   public UnifiedNativeAdListener(videoCategoryActivity activity) {
   }

   @Override
   public void onAdFailedToLoad(int errorCode) {
   }
}
