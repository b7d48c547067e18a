/*
 * Puts a loaded unified native ad on the save screen. It clears the hybridads background and shows
 * the fl_adplaceholder frame. It then inflates the ad_admob_unified layout, has
 * videoSaveActivity.showNativeAd fill it, and places it in the frame.
 */
package app.ads2;

import android.graphics.Color;
import android.view.View;
import android.widget.FrameLayout;

import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.midetix.photovideomaker.xxvideoplayer.R;
import com.midetix.photovideomaker.xxvideoplayer.videoactivity.videoSaveActivity;

public class SaveActivityAdLoadListener implements UnifiedNativeAd.OnUnifiedNativeAdLoadedListener {
    public final videoSaveActivity activity;

    public SaveActivityAdLoadListener(videoSaveActivity videosaveactivity) {
        this.activity = videosaveactivity;
    }

    @Override // com.google.android.gms.ads.formats.UnifiedNativeAd.OnUnifiedNativeAdLoadedListener
    public void onUnifiedNativeAdLoaded(UnifiedNativeAd unifiedNativeAd) {
        this.activity.findViewById(R.id.hybridads).setBackgroundColor(Color.TRANSPARENT);
        FrameLayout frameLayout = (FrameLayout) this.activity.findViewById(R.id.fl_adplaceholder);
        frameLayout.setVisibility(View.VISIBLE);
        UnifiedNativeAdView unifiedNativeAdView = (UnifiedNativeAdView) this.activity.getLayoutInflater().inflate(R.layout.ad_admob_unified, null);
        videoSaveActivity.showNativeAd(this.activity, unifiedNativeAd, unifiedNativeAdView);
        // Clearing first means a later load replaces the earlier ad view instead of stacking a
        // second one.
        frameLayout.removeAllViews();
        frameLayout.addView(unifiedNativeAdView);
    }
}
