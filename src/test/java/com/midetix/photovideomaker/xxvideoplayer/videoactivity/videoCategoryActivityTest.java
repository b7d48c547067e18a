/*
 * Robolectric tests of the home screen: copying the bundled theme assets and default audio, the
 * storage permission flow, sharing, exit on back, and the category catalog. @Before starts
 * StubServer and resets the activity's static lists and flags and the static interstitial, since
 * each outlives the activity. awaitThemesCopied polls for the last frame of the last theme before
 * a test reads the copied files. responseListener finds the listener fetchCategories uses by
 * reflection, so a test can feed it a catalog reply of its own.
 */
package com.midetix.photovideomaker.xxvideoplayer.videoactivity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.os.Looper;

import androidx.appcompat.app.AlertDialog;

import com.android.volley.Response;
import com.midetix.photovideomaker.xxvideoplayer.R;
import com.midetix.photovideomaker.xxvideoplayer.TestHost;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Constructor;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import app.ads.AdManager;
import app.video.maker.core.util.ResponseKeys;
import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class videoCategoryActivityTest {
    /**
     * Write before read, the order the activity is expected to request them in.
     */
    static final String[] STORAGE = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};

    @Before
    public void reset() throws Exception {
        StubServer.start();
        videoCategoryActivity.timerEnabled = true;
        videoCategoryActivity.pendingExitDialog = false;
        videoCategoryActivity.categoryItems.clear();
        videoCategoryActivity.categoryIds.clear();
        videoCategoryActivity.uniqueCategoryIds.clear();
        videoCategoryActivity.categoryNames.clear();
        AdManager.interstitialAd = null;
    }

    static videoCategoryActivity home() {
        return Robolectric.buildActivity(videoCategoryActivity.class).setup().get();
    }

    /** The frame folder <filesDir>/<mainFolder>/<theme_folder>/<t>/<t>/ of a theme. */
    static File frames(videoCategoryActivity home, String theme) {
        return new File(home.getFilesDir(), home.getString(R.string.mainFolder) + "/" + home.getString(R.string.theme_folder)
                + "/" + theme + "/" + theme);
    }

    static void awaitThemesCopied(videoCategoryActivity home) throws Exception {
        // Counts the asset frames of the last theme; with 12 of them the file awaited is
        // <theme>_011.png.
        String last = ResponseKeys.themeFolders[ResponseKeys.themeFolders.length - 1];
        int count = home.getAssets().list(last + "/" + last).length;
        // The copy counts as done once that last frame has bytes on disk.
        TestHost.idleUntil(() -> new File(frames(home, last), String.format(last + "_%03d.png", count - 1)).length() > 0, 10000);
    }

    @Test
    public void startCopiesBundledThemesAndDefaultAudio() throws Exception {
        // Storage is granted before the activity is built, so the copy can start without asking.
        TestHost.grantStorage();
        videoCategoryActivity home = home();
        awaitThemesCopied(home);
        for (String theme : ResponseKeys.themeFolders) {
            // The cover is checked only by decoded width against its asset.
            File cover = new File(frames(home, theme).getParentFile(), home.getString(R.string.theme_img_name));
            Bitmap asset = BitmapFactory.decodeStream(home.getAssets().open(theme + "/" + home.getString(R.string.theme_img_name)));
            assertEquals(asset.getWidth(), BitmapFactory.decodeFile(cover.getPath()).getWidth());
            String[] names = home.getAssets().list(theme + "/" + theme);
            assertEquals(names.length, frames(home, theme).list().length);
            for (int j = 0; j < names.length; j++) {
                // Frames are renamed to <theme>_NNN.png by their index in the asset listing and
                // must match pixel for pixel.
                Bitmap frame = BitmapFactory.decodeFile(new File(frames(home, theme), String.format(theme + "_%03d.png", j)).getPath());
                Bitmap original = BitmapFactory.decodeStream(home.getAssets().open(theme + "/" + theme + "/" + names[j]));
                assertTrue(theme + " frame " + j, original.sameAs(frame));
            }
        }
        // The default audio goes to external storage under mainFolder/.temp_audio/temp.mp3.
        File audio = new File(Environment.getExternalStorageDirectory(), home.getString(R.string.mainFolder) + "/.temp_audio/temp.mp3");
        byte[] raw;
        try (InputStream in = home.getResources().openRawResource(R.raw._2)) {
            raw = in.readAllBytes();
        }
        // Only the first raw.length bytes are compared; a shorter file is padded with zeros by
        // copyOf and so fails.
        assertArrayEquals(raw, Arrays.copyOf(Files.readAllBytes(audio.toPath()), raw.length));
    }

    @Test
    public void actionWaitsForStoragePermissionAndResumesWhenGranted() throws Exception {
        videoCategoryActivity home = home();
        ShadowActivity shadow = shadowOf(home);
        home.multiImageButton.performClick();
        // Under Robolectric the permission request shows up as a started activity with this
        // action.
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadow.getNextStartedActivity().getAction());
        ShadowActivity.PermissionsRequest request = shadow.getLastRequestedPermission();
        assertEquals(200, request.requestCode);
        assertArrayEquals(STORAGE, request.requestedPermissions);

        // Denied while the system still asks: the retry dialog asks again.
        shadowOf(home.getPackageManager()).setShouldShowRequestPermissionRationale(STORAGE[0], true);
        // -1 is PERMISSION_DENIED for both permissions.
        home.onRequestPermissionsResult(200, STORAGE, new int[] {-1, -1});
        clickPositive();
        // A new request object shows the retry dialog asked again.
        assertNotSame(request, shadow.getLastRequestedPermission());
        assertEquals(200, shadow.getLastRequestedPermission().requestCode);
        // Denied for good: the settings dialog opens this app's details page.
        shadowOf(home.getPackageManager()).setShouldShowRequestPermissionRationale(STORAGE[0], false);
        home.onRequestPermissionsResult(200, STORAGE, new int[] {-1, -1});
        clickPositive();
        Intent settings = shadow.getNextStartedActivity();
        assertEquals("android.settings.APPLICATION_DETAILS_SETTINGS", settings.getAction());
        // The settings URI has the form package:<name>, so its scheme-specific part is the package
        // name.
        assertEquals(home.getPackageName(), settings.getData().getSchemeSpecificPart());

        TestHost.grantStorage();
        // 0 is PERMISSION_GRANTED; the action that was waiting runs once.
        home.onRequestPermissionsResult(200, STORAGE, new int[] {0, 0});
        Intent gallery = shadow.getNextStartedActivity();
        assertEquals(videoGalleryActivity.class.getName(), gallery.getComponent().getClassName());
        assertFalse(gallery.getBooleanExtra("isSingle", true));
        // Exactly one activity starts after the grant.
        assertNull(shadow.getNextStartedActivity());

        // With storage denied again, the creation button's action waits for the next grant.
        shadowOf(TestHost.app()).denyPermissions(STORAGE);
        home.creationButton.performClick();
        TestHost.grantStorage();
        home.onRequestPermissionsResult(200, STORAGE, new int[] {0, 0});
        assertEquals(videoCreationActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
        // Waits for the theme copy to write its last frame before the test ends.
        awaitThemesCopied(home);
    }

    static void clickPositive() {
        // Takes the most recent dialog; it must still be showing before its positive button is
        // pressed.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the work the click posted.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void shareSendsTheShareMessageThroughAChooser() {
        videoCategoryActivity home = home();
        home.shareButton.performClick();
        Intent chooser = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser carries the real send intent as its EXTRA_INTENT.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/plain", send.getType());
        assertEquals(home.getString(R.string.share_msg, "https://play.google.com/store/apps/details?id=" + home.getPackageName()),
                send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void backWithoutLoadedInterstitialAsksBeforeExit() {
        videoCategoryActivity home = home();
        // No interstitial is ready after this load, so back has to ask instead of showing an ad.
        AdManager.loadInterstitialAd(home);
        shadowOf(Looper.getMainLooper()).idle();
        home.backButton.performClick();
        assertFalse(home.isFinishing());
        clickPositive();
        assertTrue(home.isFinishing());
    }

    @Test
    public void catalogKeepsOneEntryPerRunAndOneNamePerCategory() throws Exception {
        videoCategoryActivity home = home();
        // Waits until the catalog fetched at start has filled the names.
        TestHost.idleUntil(() -> !videoCategoryActivity.categoryNames.isEmpty(), 10000);
        // The stand-in serves Love, Love, Party (uids 1, 1, 2).
        assertEquals(List.of("Love", "Party"), videoCategoryActivity.categoryNames);
        assertEquals(List.of(1, 2), videoCategoryActivity.uniqueCategoryIds);

        // A second answer replaces the first.
        responseListener(home).onResponse("{\"products\":[" + product(1, "A") + "," + product(1, "A") + ","
                + product(2, "B") + "," + product(1, "A") + "," + product(3, "C") + "]}");
        assertEquals(4, videoCategoryActivity.categoryItems.size());
        assertEquals(List.of(1, 2, 1, 3), videoCategoryActivity.categoryIds);
        // The unique ids and names keep the first-seen order across the reply.
        assertEquals(List.of(1, 2, 3), videoCategoryActivity.uniqueCategoryIds);
        assertEquals(List.of("A", "B", "C"), videoCategoryActivity.categoryNames);
    }

    static String product(int uid, String category) {
        // A minimal product with a uid, a category and an mp3 file name.
        return "{\"uid\":" + uid + ",\"category\":\"" + category + "\",\"mp3file\":\"x.mp3\"}";
    }

    /** The response listener fetchCategories hands to its request. */
    @SuppressWarnings("unchecked")
    static Response.Listener<Object> responseListener(videoCategoryActivity home) throws Exception {
        // Tries the anonymous classes $1, $2 and so on until one is a Response.Listener declared
        // inside fetchCategories; if none matches, Class.forName throws when the numbers run out.
        for (int n = 1; ; n++) {
            Class<?> c = Class.forName(videoCategoryActivity.class.getName() + "$" + n);
            if (Response.Listener.class.isAssignableFrom(c) && "fetchCategories".equals(c.getEnclosingMethod().getName())) {
                // The constructor takes the enclosing activity as its only parameter, so the
                // listener runs against home.
                Constructor<?> k = c.getDeclaredConstructor(videoCategoryActivity.class);
                k.setAccessible(true);
                return (Response.Listener<Object>) k.newInstance(home);
            }
        }
    }
}
