/*
 * Shows a full-screen splash, then opens the category screen and finishes. The first event decides
 * the route: a failed interstitial load opens it at once, a loaded ad is shown and opens it when
 * closed, and a 5-second timer opens it only if neither has happened, all coordinated through
 * adLoaded. A receiver for the "referral" broadcast, registered in onCreate and unregistered in
 * onDestroy, stores the code it receives in referralCode.
 */
package com.midetix.photovideomaker.xxvideoplayer.videoactivity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.cardview.widget.CardView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.midetix.photovideomaker.xxvideoplayer.R;

import androidx.appcompat.app.AppCompatActivity;

import app.ads.AdManager;

public class videoSplashActivity extends AppCompatActivity {
    /**
     * Stays "NA" until a referral broadcast arrives.
     */
    public String referralCode = "NA";
    public BroadcastReceiver referralReceiver = new ReferralReceiver();

    /**
     * Set on both load and failure so the timer doesn't open a second category screen. Each
     * splash screen starts with it false.
     */
    public boolean adLoaded = false;

    public InterstitialAd interstitialAd;

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);

        setContentView(R.layout.videoactivity_splash);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        CardView crdUpdate = findViewById(R.id.btnUpdate);
        CardView skipCard = findViewById(R.id.btnSkip);
        AppCompatTextView updateText = findViewById(R.id.txtUpdate);
        AppCompatTextView skipText = findViewById(R.id.txtSkip);
        LinearLayout normalLayout = findViewById(R.id.layoutNormal);
        LinearLayout updateLayout = findViewById(R.id.layoutUpdate);
        TextView descText = findViewById(R.id.txtDesc);
        TextView titleText = findViewById(R.id.txtTitle);
        // The 5000 ms fallback timer is posted to the queue of the thread running onCreate.
        new Handler().postDelayed(new DelayedStartTask(), 5000L);

        // Starts AdManager's own interstitial load alongside the local one set up below.
        AdManager.loadInterstitialAd(videoSplashActivity.this);
        registerReceiver(referralReceiver, new IntentFilter("referral"));

        loadInterstitial(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The receiver field is set when the activity is constructed, so this undoes the
        // registration from onCreate.
        if (referralReceiver != null) {
            unregisterReceiver(referralReceiver);
        }
    }


    /**
     * Finishing keeps the splash out of the back stack, so back from the categories doesn't return
     * here.
     */
    public void openCategories() {
        Intent intent = new Intent(videoSplashActivity.this, videoCategoryActivity.class);
        startActivity(intent);
        finish();
    }

    public class DelayedStartTask implements Runnable {
        @Override
        public void run() {
            // Navigates only if the ad has neither loaded nor failed and the user hasn't left;
            // after a load, closing the ad does it.
            if (!adLoaded && !isFinishing()){
                Intent intent = new Intent(videoSplashActivity.this, videoCategoryActivity.class);
                startActivity(intent);
                finish();
            }
        }
    }

    public class ReferralReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Each broadcast overwrites the code with its "referral" extra.
            referralCode = intent.getExtras().getString("referral");
        }
    }

    public void loadInterstitial(Context context){
        // Creates a new ad object on each call, bound to the ad unit in R.string.inter_ad.
        interstitialAd = new InterstitialAd(context);
        interstitialAd.setAdUnitId(context.getResources().getString(R.string.inter_ad));
        AdRequest adRequest = new AdRequest.Builder().build();
        interstitialAd.loadAd(adRequest);
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                super.onAdClosed();

                // Once an ad has loaded and been shown, closing it is the path to the categories.
                openCategories();
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);

                adLoaded = true;
                // Once the timer has moved on or the user has left, a late answer does nothing.
                if (!isFinishing()) {
                    openCategories();
                }
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                // Setting the flag stops the timer from also navigating while the ad is up.
                adLoaded = true;
                // The ad is shown only while the splash is still alive.
                if (!isFinishing()) {
                    interstitialAd.show();
                }

            }

            @Override
            public void onAdOpened() {
                super.onAdOpened();

            }
        });
    }
}
