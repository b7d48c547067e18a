/*
 * Tests the video gallery against MediaStore video rows. One video has its bucket name cleared,
 * one sits in Movies, and two sit in DCIM. The test checks that the folder grid still builds three
 * folder cells, and that opening DCIM shows its two videos. Tapping d1.mp4 must start
 * VideoActivity with that file's path in the "videoPath" extra.
 */
package com.midetix.photovideomaker.xxvideoplayer.videoactivity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.midetix.photovideomaker.xxvideoplayer.R;
import com.midetix.photovideomaker.xxvideoplayer.TestHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

import e.g.a.a.model.ImageData;

@RunWith(RobolectricTestRunner.class)
public class videoGalleryVideoActivityTest {
    @Test
    public void tappingAFolderShowsItsVideosAndAVideoOpensTheEditor() throws Exception {
        TestHost.grantStorage();
        // A video with no bucket name comes first; the rest still form their folders.
        Uri unnamed = TestHost.mediaUri(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, "Movies/", "n1.mp4", "video/mp4");
        ContentValues noBucket = new ContentValues();
        noBucket.putNull(MediaStore.Video.Media.BUCKET_DISPLAY_NAME);
        // Overwrites the bucket column with null after insert, giving a row whose grouping key is
        // missing.
        TestHost.app().getContentResolver().update(unnamed, noBucket, null, null);
        video("Movies/", "m1.mp4");
        File clip = video("DCIM/", "d1.mp4");
        video("DCIM/", "d2.mp4");
        videoGalleryVideoActivity gallery = Robolectric.buildActivity(videoGalleryVideoActivity.class).setup().get();
        GridView folders = gallery.findViewById(R.id.grid_imgfolder);
        GridView videos = gallery.findViewById(R.id.grid_subimage);
        // The unnamed video, the Movies video and the DCIM pair yield three folder cells; the null
        // bucket does not stop the others from grouping.
        assertEquals(3, folders.getChildCount());

        for (int i = 0; i < folders.getChildCount(); i++) {
            View row = folders.getChildAt(i);
            // Clicks the cell whose label is DCIM; the cell order is not assumed.
            if (((TextView) row.findViewById(R.id.txt_foldername)).getText().toString().equals("DCIM")) row.performClick();
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("DCIM", ((TextView) gallery.findViewById(R.id.tv_title)).getText().toString());
        // Only DCIM's two videos are shown once the folder is open.
        assertEquals(2, videos.getChildCount());

        // Walks the adapter until it finds d1's path, because the order of the two DCIM videos is
        // not fixed.
        int at = 0;
        while (!clip.getPath().equals(((ImageData) videos.getAdapter().getItem(at)).imagePath)) at++;
        videos.getChildAt(at).performClick();
        Intent next = shadowOf(gallery).getNextStartedActivity();
        assertEquals(VideoActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(clip.getAbsolutePath(), next.getStringExtra("videoPath"));
    }

    /**
     * Registers a MediaStore video row in the given relative directory, then has TestHost.video
     * write a small clip for it.
     */
    private static File video(String dir, String name) throws Exception {
        return TestHost.video(TestHost.mediaRow(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, dir, name, "video/mp4"), 1, 64, 64);
    }
}
