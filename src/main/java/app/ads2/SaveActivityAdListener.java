/*
 * Logs the error code when a unified native ad on the save screen fails to load.
 */
package app.ads2;

import com.google.android.gms.ads.AdListener;
import com.midetix.photovideomaker.xxvideoplayer.videoactivity.videoSaveActivity;

import app.util.AppUtils;

public class SaveActivityAdListener extends AdListener {
    public SaveActivityAdListener(videoSaveActivity videosaveactivity) {
    }

    @Override // com.google.android.gms.ads.AdListener
    public void onAdFailedToLoad(int errorCode) {
        AppUtils.logInt("ADMOB -unified- native ads failed to load = ", errorCode);
    }
}
