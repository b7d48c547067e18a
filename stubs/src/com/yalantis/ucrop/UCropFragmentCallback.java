// Stand-in for the uCrop library's fragment callback (not served): what UCropFragment reports to
// its hosting activity.
package com.yalantis.ucrop;

public interface UCropFragmentCallback {
    void loadingProgress(boolean showLoader);

    void onCropFinish(UCropFragment.UCropResult result);
}
