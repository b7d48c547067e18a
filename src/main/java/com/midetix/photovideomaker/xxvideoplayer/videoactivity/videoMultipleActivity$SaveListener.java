/*
 * Passes a save step's ProgressListener callbacks back to videoMultipleActivity on its UI thread.
 * Failure dismisses the activity's saving dialog; success hands the stored path to the static
 * saveFinalVideo. Progress updates are ignored.
 */
package com.midetix.photovideomaker.xxvideoplayer.videoactivity;

import callback.ProgressListener;

public class videoMultipleActivity$SaveListener implements ProgressListener {
    public final videoMultipleActivity activity;
    /**
     * Output path fixed when the listener is built and passed to saveFinalVideo on success.
     */
    public final String path;

    public videoMultipleActivity$SaveListener(videoMultipleActivity activity, String path) {
        this.activity = activity;
        this.path = path;
    }

    @Override
    public void onFailure() {
        // runOnUiThread makes the dismissal run on the main thread, where the dialog must be
        // touched.
        this.activity.runOnUiThread(new SaveDismissRunnable());
    }

    @Override
    public void onSuccess() {
        this.activity.runOnUiThread(new SaveStartRunnable());
    }

    @Override
    public void onProgress(float progress) {
    }

    public class SaveDismissRunnable implements Runnable {
        @Override
        public void run() {
            videoMultipleActivity$SaveListener.this.activity.savingDialog.dismiss();
        }
    }

    public class SaveStartRunnable implements Runnable {
        @Override
        public void run() {
            // saveFinalVideo is static, so the activity is passed to it explicitly along with the
            // path.
            videoMultipleActivity.saveFinalVideo(activity, videoMultipleActivity$SaveListener.this.path);
        }
    }
}
