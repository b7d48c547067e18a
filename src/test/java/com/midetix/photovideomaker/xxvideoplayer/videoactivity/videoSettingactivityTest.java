/*
 * Checks that the home screen's settings button starts the settings screen, and that the settings
 * back image finishes it. The next activity is built from the intent Robolectric captured.
 */
package com.midetix.photovideomaker.xxvideoplayer.videoactivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.midetix.photovideomaker.xxvideoplayer.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class videoSettingactivityTest {
    @Test
    public void homeSettingsButtonOpensSettingsAndBackCloses() throws Exception {
        // The stub server starts before the home screen is built, so what the home screen fetches
        // during setup has a server to answer it.
        StubServer.start();
        videoCategoryActivity.timerEnabled = true;
        videoCategoryActivity home = Robolectric.buildActivity(videoCategoryActivity.class).setup().get();
        // The click only records the start in Robolectric; the settings screen is built by hand
        // from that intent.
        home.settingsButton.performClick();
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(videoSettingactivity.class.getName(), next.getComponent().getClassName());
        videoSettingactivity settings = Robolectric.buildActivity(videoSettingactivity.class, next).setup().get();
        settings.findViewById(R.id.img_setting_back).performClick();
        assertTrue(settings.isFinishing());
    }
}
