/*
 * Displays a loaded native ad in the given activity. It clears the hybridads background, shows the
 * placeholder frame, inflates the ad layout, has videoCategoryActivity.showNativeAd fill that
 * layout from the ad, and puts it in the frame.
 */
package app.ads2;

import android.graphics.Color;
import android.view.View;
import android.widget.FrameLayout;

import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.midetix.photovideomaker.xxvideoplayer.R;
import com.midetix.photovideomaker.xxvideoplayer.videoactivity.videoCategoryActivity;

public class NativeAdLoadedListener implements UnifiedNativeAd.OnUnifiedNativeAdLoadedListener {
   public final videoCategoryActivity activity;

   public NativeAdLoadedListener(videoCategoryActivity activity) {
      this.activity = activity;
   }

   @Override
   public void onUnifiedNativeAdLoaded(UnifiedNativeAd unifiedNativeAd) {
      activity.findViewById(R.id.hybridads).setBackgroundColor(Color.TRANSPARENT);
      FrameLayout frameLayout = (FrameLayout) activity.findViewById(R.id.fl_adplaceholder);
      frameLayout.setVisibility(View.VISIBLE);
      // Inflated with no parent, so the view is attached only by the addView call below.
      UnifiedNativeAdView adView = (UnifiedNativeAdView) activity.getLayoutInflater().inflate(R.layout.ad_admob_unified, null);
      videoCategoryActivity.showNativeAd(activity, unifiedNativeAd,adView);
      // Clearing the frame first means each newly loaded ad replaces the previous one instead of
      // being added beside it.
      frameLayout.removeAllViews();
      frameLayout.addView(adView);
   }
}
