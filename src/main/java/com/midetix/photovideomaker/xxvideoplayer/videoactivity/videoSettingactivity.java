/*
 * Shows a screen with a back button that finishes it and a native ad. onCreate reads the display
 * height into screenHeight before it builds and sends the ad request, so code that sizes the ad
 * through populateUnifiedAd afterwards gets the real height rather than 0. The loader asks for a
 * unified native ad whose video starts muted, and gives the load listener and both ad listeners
 * this activity.
 */
package com.midetix.photovideomaker.xxvideoplayer.videoactivity;

import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.VideoOptions;
import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.midetix.photovideomaker.xxvideoplayer.R;

import app.ads2.SettingActivityAdClickListener;
import app.ads2.SettingActivityAdListener;
import app.ads2.SettingActivityAdLoadListener;

/**
 * Settings screen, opened from home: a back button and a native ad, loaded as on the save screen.
 */
public class videoSettingactivity extends AppCompatActivity {
    /**
     * Height of the default display in pixels. It stays 0 until onCreate has read the metrics.
     */
    public int screenHeight = 0;

    /**
     * Fills the ad view the way the save screen does, sized for this screen.
     */
    public static void populateUnifiedAd(videoSettingactivity activity, UnifiedNativeAd nativeAd, UnifiedNativeAdView adView) {
        // Only the height crosses over; the save screen's method does all the binding of the ad's
        // assets to adView.
        videoSaveActivity.populateNativeAd(activity.screenHeight, nativeAd, adView);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.videoactivity_setting);
        findViewById(R.id.img_setting_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        screenHeight = metrics.heightPixels;

        // The ad unit id comes from the string resource ad_native_admob_id.
        AdLoader.Builder builder = new AdLoader.Builder(this, getString(R.string.ad_native_admob_id));
        builder.forUnifiedNativeAd(new SettingActivityAdLoadListener(this));
        builder.withAdListener(new SettingActivityAdClickListener(this));
        VideoOptions videoOptions = new VideoOptions.Builder().setStartMuted(true).build();
        builder.withNativeAdOptions(new NativeAdOptions.Builder().setVideoOptions(videoOptions).build());
        // build() and loadAd come only after every option is set. The loader is not kept in a
        // field, so nothing here can reload or cancel it.
        builder.withAdListener(new SettingActivityAdListener(this)).build().loadAd(new AdRequest.Builder().build());
    }
}
