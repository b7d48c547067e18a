/*
 * Covers the splash screen's two ways out to the home screen. One is an interstitial that fails to
 * load; the other is a timer that moves on by itself when the ad gives no answer. The second test
 * also checks that nothing more starts once the timer has fired and a late failure arrives, or
 * once back was pressed. StubServer gives the home screen its category names.
 */
package com.midetix.photovideomaker.xxvideoplayer.videoactivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.google.android.gms.ads.AdListener;
import com.midetix.photovideomaker.xxvideoplayer.TestHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class videoSplashActivityTest {
    @Test
    public void splashHandsOverToTheHomeScreenWhenTheInterstitialFails() throws Exception {
        StubServer.start();
        videoSplashActivity splash = Robolectric.buildActivity(videoSplashActivity.class).setup().get();
        Intent next = null;
        // The ad failure arrives off the main thread, so the loop idles the looper and sleeps 20
        // ms, up to 100 times (about 2 s), until the splash starts something.
        for (int i = 0; i < 100 && next == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            next = shadowOf(splash).getNextStartedActivity();
            Thread.sleep(20);
        }
        assertEquals(videoCategoryActivity.class.getName(), next.getComponent().getClassName());
        // Handing over also finishes the splash.
        assertTrue(splash.isFinishing());
        videoCategoryActivity home = Robolectric.buildActivity(videoCategoryActivity.class, next).setup().get();
        // The home screen is built from the captured intent and given up to 10 s to fill the
        // static categoryNames from the server.
        TestHost.idleUntil(() -> !videoCategoryActivity.categoryNames.isEmpty(), 10000);
        System.out.println("Home screen reached: " + home.getClass().getSimpleName()
                + ", categories " + videoCategoryActivity.categoryNames);
    }

    @Test
    public void theTimerMovesOnWhenTheAdDoesNotAnswerButNotAfterBackOrALateAnswer() throws Exception {
        // Runs the first test first, so the server is started and the home screen's data is in
        // place.
        splashHandsOverToTheHomeScreenWhenTheInterstitialFails();
        // This splash's ad answers only after its timer has moved on.
        ActivityController<videoSplashActivity> slow = Robolectric.buildActivity(videoSplashActivity.class).create();
        // The listener the splash installed during create is kept, then swapped for an empty one
        // so the ad's own result never reaches the splash.
        AdListener lateAnswer = slow.get().interstitialAd.getAdListener();
        slow.get().interstitialAd.setAdListener(new AdListener());
        slow.start().resume();
        // Five seconds of main-looper time is enough for the timer alone to start the home screen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(videoCategoryActivity.class.getName(), shadowOf(slow.get()).getNextStartedActivity().getComponent().getClassName());
        // Delivering the saved failure this late must not start a second home screen.
        lateAnswer.onAdFailedToLoad(3);
        assertNull(shadowOf(slow.get()).getNextStartedActivity());

        ActivityController<videoSplashActivity> left = Robolectric.buildActivity(videoSplashActivity.class).create();
        left.get().interstitialAd.setAdListener(new AdListener());
        left.start().resume();
        // Back is pressed before the timer fires, so after the same 5 s nothing has been started.
        left.get().onBackPressed();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertNull(shadowOf(left.get()).getNextStartedActivity());
    }
}
