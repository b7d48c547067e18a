package com.midetix.photovideomaker.xxvideoplayer.videoactivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.midetix.photovideomaker.xxvideoplayer.TestHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class videoSplashActivityTest {
    @Test
    public void splashHandsOverToTheHomeScreenWhenTheInterstitialFails() throws Exception {
        StubServer.start();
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
        TestHost.idleUntil(() -> !videoCategoryActivity.categoryNames.isEmpty(), 10000);
        System.out.println("Home screen reached: " + home.getClass().getSimpleName()
                + ", categories " + videoCategoryActivity.categoryNames);
    }
}
