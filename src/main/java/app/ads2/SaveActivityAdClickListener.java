/*
 * Ad listener for the save screen. It keeps the default click handling and logs the error code
 * when a native ad fails to load.
 */
package app.ads2;

import com.google.android.gms.ads.AdListener;
import com.midetix.photovideomaker.xxvideoplayer.videoactivity.videoSaveActivity;

import app.util.AppUtils;

public class SaveActivityAdClickListener extends AdListener {
    public SaveActivityAdClickListener(videoSaveActivity videosaveactivity) {
    }

    @Override // com.google.android.gms.ads.AdListener
    public void onAdClicked() {
        super.onAdClicked();
    }

    @Override // com.google.android.gms.ads.AdListener
    public void onAdFailedToLoad(int errorCode) {
        AppUtils.logInt("ADMOB - native ads failed to load = ", errorCode);
    }
}
