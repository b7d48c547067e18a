package com.midetix.photovideomaker.xxvideoplayer.videoactivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class videoSplashActivityTest {
    @Test
    public void splashHandsOverToTheHomeScreenWhenTheInterstitialFails() throws Exception {
        videoSplashActivity.adLoaded = false;
        videoSplashActivity splash = Robolectric.buildActivity(videoSplashActivity.class).setup().get();
        Intent next = null;
        for (int i = 0; i < 100 && next == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            next = shadowOf(splash).getNextStartedActivity();
            Thread.sleep(20);
        }
        assertEquals(videoCategoryActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());
        videoCategoryActivity home = Robolectric.buildActivity(videoCategoryActivity.class, next).setup().get();
        System.out.println("Home screen reached: " + home.getClass().getSimpleName());
    }
}
