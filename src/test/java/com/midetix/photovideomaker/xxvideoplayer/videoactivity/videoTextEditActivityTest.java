/*
 * Checks that pressing done on the text screen with no text entered shows the "Please Enter Some
 * Text" toast and leaves the screen open instead of finishing it.
 */
package com.midetix.photovideomaker.xxvideoplayer.videoactivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.midetix.photovideomaker.xxvideoplayer.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class videoTextEditActivityTest {
    @Test
    public void doneWithEmptyTextShowsAToastAndStays() {
        videoTextEditActivity text = Robolectric.buildActivity(videoTextEditActivity.class).setup().get();
        text.findViewById(R.id.crd_txt_done).performClick();
        assertEquals("Please Enter Some Text", ShadowToast.getTextOfLatestToast());
        assertFalse(text.isFinishing());
    }
}
