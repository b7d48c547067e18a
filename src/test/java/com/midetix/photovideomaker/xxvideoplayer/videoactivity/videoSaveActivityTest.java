/*
 * Drives the video save screen through Robolectric in two ways. The first test covers sharing to
 * an app that isn't installed and the one-time rating dialog. The second opens the screen from
 * another app's ACTION_VIEW on a MediaStore video. Each test launches the activity on a real clip
 * written by TestHost, then checks the toast text, the shared preferences and the next started
 * intent. The rating test depends on the "check" preference, which the positive button writes, to
 * keep the dialog away on a second launch.
 */
package com.midetix.photovideomaker.xxvideoplayer.videoactivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;

import com.google.android.exoplayer2.Player;

import com.midetix.photovideomaker.xxvideoplayer.TestHost;
import com.midetix.photovideomaker.xxvideoplayer.videoutils.videoApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class videoSaveActivityTest {
    @Test
    public void saveScreenSharesOnlyToInstalledAppsAndAsksForARatingOnce() throws Exception {
        // A short 64x64 clip in the cache directory. Its path goes in as the "finlpath" extra,
        // which the screen takes as the video to share.
        File video = TestHost.video(new File(TestHost.app().getCacheDir(), "Video_1.mp4"), 1, 64, 64);
        Intent intent = new Intent(TestHost.app(), videoSaveActivity.class).putExtra("finlpath", video.getPath());
        videoSaveActivity activity = Robolectric.buildActivity(videoSaveActivity.class, intent).setup().get();

        // Robolectric's package manager has no WhatsApp package, so the share ends in the
        // not-installed toast.
        activity.whatsappView.performClick();
        assertEquals("WhatsApp is not Installed.", ShadowToast.getTextOfLatestToast());

        // The rating dialog shows on this first launch because "check" is not yet set in the
        // preferences.
        AlertDialog rating = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(rating.isShowing());
        rating.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs the work posted by the click before the preference and the
        // started intent are checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(videoApplication.preferences.getBoolean("check", false));
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        // The store link must end in the details path for this app's own package name.
        assertTrue(store.getDataString().endsWith("details?id=" + activity.getPackageName()));

        // Clearing the shadow's record means the null check below can only pass if the second
        // launch opened no dialog.
        ShadowAlertDialog.reset();
        Robolectric.buildActivity(videoSaveActivity.class, intent).setup();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void anotherAppViewingAMediaStoreVideoOpensThisScreenAndBackOnlyClosesIt() throws Exception {
        // Inserts a MediaStore video row under Movies/. dataOf gives the file path the row points
        // at, and the clip is written there.
        Uri row = TestHost.mediaUri(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, "Movies/", "clip.mp4", "video/mp4");
        File video = TestHost.video(TestHost.dataOf(row), 1, 64, 64);
        Intent view = new Intent(Intent.ACTION_VIEW).setDataAndType(row, "video/mp4");
        // Resolving through the package manager checks that the manifest routes a video/mp4
        // ACTION_VIEW to this screen.
        ResolveInfo resolved = TestHost.app().getPackageManager().resolveActivity(view, 0);
        assertEquals(videoSaveActivity.class.getName(), resolved.activityInfo.name);

        view.setClassName(resolved.activityInfo.packageName, resolved.activityInfo.name);
        videoSaveActivity activity = Robolectric.buildActivity(videoSaveActivity.class, view).setup().get();
        // The content Uri must be turned back into the row's file path.
        assertEquals(video.getPath(), activity.filePath);
        // Waits up to 10 s for the player to prepare. The duration must then be 1000 ms, give or
        // take 100.
        TestHost.idleUntil(() -> activity.player.getPlaybackState() == Player.STATE_READY, 10000);
        assertEquals(1000, activity.player.getDuration(), 100);

        // Back only finishes the screen; nothing else is started afterwards.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
        assertNull(shadowOf(activity).getNextStartedActivity());

        // A Uri with no row opens the screen without a video, and sharing says it can't.
        Intent missing = new Intent(Intent.ACTION_VIEW, Uri.withAppendedPath(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, "999"));
        // Row 999 was never inserted, so the screen has no file and the WhatsApp button falls
        // through to the error toast.
        videoSaveActivity empty = Robolectric.buildActivity(videoSaveActivity.class, missing).setup().get();
        empty.whatsappView.performClick();
        assertEquals("Something went wrong...!!", ShadowToast.getTextOfLatestToast());
    }
}
