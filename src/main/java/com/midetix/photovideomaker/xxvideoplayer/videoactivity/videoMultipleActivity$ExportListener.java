/*
 * Passes an export's ProgressListener callbacks back to videoMultipleActivity on its UI thread.
 * Failure dismisses the activity's saving dialog; success hands the stored path to
 * addThemeAndMusic. Progress updates are ignored.
 */
package com.midetix.photovideomaker.xxvideoplayer.videoactivity;

import callback.ProgressListener;

public class videoMultipleActivity$ExportListener implements ProgressListener {
    public final videoMultipleActivity activity;
    /**
     * Output path fixed when the listener is built and passed on unchanged on success.
     */
    public final String path;

    public videoMultipleActivity$ExportListener(videoMultipleActivity activity, String path) {
        this.activity = activity;
        this.path = path;
    }

    @Override
    public void onFailure() {
        // runOnUiThread makes the dismissal run on the main thread, where the dialog must be
        // touched.
        this.activity.runOnUiThread(new ExportDismissRunnable());
    }

    @Override
    public void onSuccess() {
        // Success moves on to addThemeAndMusic, also on the main thread.
        this.activity.runOnUiThread(new ExportStartRunnable());
    }

    @Override
    public void onProgress(float progress) {
    }

    public class ExportDismissRunnable implements Runnable {
        @Override
        public void run() {
            videoMultipleActivity$ExportListener.this.activity.savingDialog.dismiss();
        }
    }

    public class ExportStartRunnable implements Runnable {
        @Override
        public void run() {
            activity.addThemeAndMusic(videoMultipleActivity$ExportListener.this.path);
        }
    }
}
