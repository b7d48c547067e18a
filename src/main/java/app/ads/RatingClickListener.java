package app.ads;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.midetix.photovideomaker.xxvideoplayer.videoactivity.videoSaveActivity;
import com.midetix.photovideomaker.xxvideoplayer.videoutils.videoApplication;

/**
 * The rating dialog's OK: opens this app's page in the store (the web page when no store app can
 * take it) and stores "check" = true, so the save screen stops asking.
 */
public class RatingClickListener implements DialogInterface.OnClickListener {
    public final videoSaveActivity activity;

    public RatingClickListener(videoSaveActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        videoApplication.preferences.edit().putBoolean("check", true).apply();
        String packageName = activity.getPackageName();
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
        } catch (ActivityNotFoundException e) {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
        }
    }
}
