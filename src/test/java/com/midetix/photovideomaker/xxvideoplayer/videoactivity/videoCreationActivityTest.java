/*
 * Tests the screen that lists saved videos from external storage's PhotoVideoMaker/MyCreation
 * folder. Two identical small clips are placed there before the activity starts. The test then
 * checks that tapping a row's thumbnail opens videoSaveActivity for that file, and that the delete
 * button removes the file only after the dialog's positive button is pressed, leaving one row.
 */
package com.midetix.photovideomaker.xxvideoplayer.videoactivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.midetix.photovideomaker.xxvideoplayer.TestHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;

import app.adapters.VideoListAdapter;

@RunWith(RobolectricTestRunner.class)
public class videoCreationActivityTest {
    /**
     * Idles the main looper first so pending layout passes run; findViewHolderForAdapterPosition
     * returns null for a row that has not been laid out yet.
     */
    private static VideoListAdapter.VideoViewHolder row(videoCreationActivity activity, int position) {
        shadowOf(Looper.getMainLooper()).idle();
        return (VideoListAdapter.VideoViewHolder) activity.creationList.findViewHolderForAdapterPosition(position);
    }

    @Test
    public void myCreationsListOpenAndDeleteAfterConfirmation() throws Exception {
        File folder = new File(Environment.getExternalStorageDirectory(), "PhotoVideoMaker/MyCreation");
        File first = TestHost.video(new File(folder, "Video_1.mp4"), 1, 64, 64);
        // The second file is a byte copy of the first, so both rows hold valid video and differ
        // only by name; no order between them is assumed.
        Files.copy(first.toPath(), new File(folder, "Video_2.mp4").toPath());
        ActivityController<videoCreationActivity> controller = Robolectric.buildActivity(videoCreationActivity.class).setup();
        videoCreationActivity activity = controller.get();
        // Two files give two adapter items, and with a non-empty list the empty-state text is
        // hidden.
        assertEquals(2, activity.creationList.getAdapter().getItemCount());
        assertEquals(View.GONE, activity.noDataText.getVisibility());

        VideoListAdapter.VideoViewHolder row = row(activity, 0);
        // The file is resolved from the name the row shows, because the test does not know which
        // of the two files sorts first.
        File tapped = new File(folder, row.nameText.getText().toString());
        row.thumb.performClick();
        Intent open = shadowOf(activity).getNextStartedActivity();
        assertEquals(videoSaveActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(tapped.getAbsolutePath(), open.getStringExtra("finlpath"));
        // The default is true, so this fails if the "onBack" extra is missing rather than passing
        // by accident.
        assertFalse(open.getBooleanExtra("onBack", true));

        row.deleteButton.performClick();
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(confirm.isShowing());
        // While the dialog is still open, the file must not yet be gone.
        assertTrue(tapped.exists());
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(tapped.exists());
        videoCreationActivity recreated = controller.get();
        assertEquals(1, recreated.creationList.getAdapter().getItemCount());
        // After deletion only one file remains in the folder, and row 0 must show its name.
        assertEquals(folder.listFiles()[0].getName(), row(recreated, 0).nameText.getText().toString());
    }
}
