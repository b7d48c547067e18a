/*
 * Shows and reloads a full-screen interstitial ad. loadInterstitialAd must run before
 * showInterstitialAd, because the delayed show step reads the static interstitialAd that it
 * creates. When a network is available, showInterstitialAd puts up a cancelable progress dialog.
 * One second later it dismisses that dialog, sets videoCategoryActivity.pendingExitDialog and
 * shows the ad. Closing the ad triggers a fresh load, so the static field always holds the next ad
 * to show.
 */
package app.ads;

import android.app.ProgressDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.midetix.photovideomaker.xxvideoplayer.R;
import com.midetix.photovideomaker.xxvideoplayer.videoactivity.videoCategoryActivity;

public class AdManager {
   /**
    * Shared by both methods; it stays null until loadInterstitialAd is first called, and each
    * reload replaces it.
    */
   public static InterstitialAd interstitialAd = null;
   public static ProgressDialog progressDialog;

   public static void showInterstitialAd(final Context ctx) {
      try {
         if (isNetworkConnected(ctx)) {
            try {
               progressDialog = ProgressDialog.show(ctx, "", "Showing ads...", true);
               progressDialog.setCancelable(true);
            } catch (Exception e) { e.printStackTrace(); }
         }
      } catch (Exception e) { e.printStackTrace(); }
      // The no-argument Handler posts to the calling thread's Looper, so this method must be
      // called from a thread that has one, such as the main thread.
      new Handler().postDelayed(new Runnable() {
         @Override
         public void run() {
            try {
               if (isNetworkConnected(ctx) && progressDialog != null && progressDialog.isShowing()) {
                  try { progressDialog.dismiss(); } catch (Exception e) { e.printStackTrace(); }
               }
            } catch (Exception e) { e.printStackTrace(); }
            // This and the show call run whether or not the network check passed, so the ad is
            // shown even when no dialog appeared.
            videoCategoryActivity.pendingExitDialog = true;
            interstitialAd.show();
         }
      }, 1000);
   }

   public static void loadInterstitialAd(final Context context) {
      interstitialAd = new InterstitialAd(context);
      interstitialAd.setAdUnitId(context.getResources().getString(R.string.inter_ad));
      interstitialAd.loadAd(new AdRequest.Builder().build());
      // The listener is attached after loadAd, on the same instance that the show step will later
      // use.
      interstitialAd.setAdListener(new AdListener() {
         @Override
         public void onAdClosed() { super.onAdClosed();
            // Builds and loads a new ad after each close, replacing the static field, so the next
            // showInterstitialAd has an ad to show.
            loadInterstitialAd(context);
         }
         @Override
         public void onAdFailedToLoad(int errorCode) { super.onAdFailedToLoad(errorCode);
         }
         @Override
         public void onAdLoaded() {
            super.onAdLoaded();
         }
         @Override
         public void onAdOpened() {
            super.onAdOpened();
         }
      });
   }

   public static boolean isNetworkConnected(Context ctx) {
      ConnectivityManager connectivityManager = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
      // A missing ConnectivityManager or no active network both yield false instead of throwing.
      NetworkInfo activeNetworkInfo = connectivityManager != null ? connectivityManager.getActiveNetworkInfo() : null;
      return activeNetworkInfo != null && activeNetworkInfo.isConnected();
   }

}
