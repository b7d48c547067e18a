/*
 * Tests the effect store against the stub server: which items the grid lists, what a download
 * leaves on disk, and how a failing download ends. Each test clears the static loaded flag and
 * opens a fresh store, which fills a RecyclerView with the server's items. A download ends with a
 * folder named after the effect under the app's PhotoVideoMaker/Themes, and no archive left beside
 * it. The editor's loadEffectThemes then finds that folder, so the store and videoMultipleActivity
 * share this layout.
 */
package com.midetix.photovideomaker.xxvideoplayer.videoactivity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.midetix.photovideomaker.xxvideoplayer.R;
import com.midetix.photovideomaker.xxvideoplayer.TestHost;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.net.ServerSocket;
import java.net.Socket;
import java.time.Duration;
import java.util.Arrays;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class videoStoreActivityTest {
    /**
     * Themes folder under the app's files directory, where the store unpacks and the editor looks.
     */
    File themes;

    @Before
    public void setUp() throws Exception {
        StubServer.start();
        // The static flag outlives each activity, so it is cleared before every test to keep an
        // earlier store's state from carrying over.
        videoStoreActivity.loaded = false;
        themes = new File(TestHost.app().getFilesDir(), "PhotoVideoMaker/Themes");
    }

    /** Opens the store and waits for the server's items to fill its grid. */
    private videoStoreActivity openStore() throws Exception {
        videoStoreActivity store = Robolectric.buildActivity(videoStoreActivity.class).setup().get();
        // Waits up to 10 s for the adapter, which appears once the server's list has been handled.
        TestHost.idleUntil(() -> store.adapter != null, 10000);
        // A manual measure and layout at 1080x1920 make the RecyclerView create its child views;
        // without them getChildCount stays 0.
        store.storeList.measure(1080, 1920);
        store.storeList.layout(0, 0, 1080, 1920);
        return store;
    }

    @Test
    public void listsTheServersEffectsExceptOneOnDisk() throws Exception {
        // A folder named after an effect marks it as already on disk, so the store leaves it out.
        new File(themes, "effect_rain/effect_rain").mkdirs();
        videoStoreActivity store = openStore();
        RecyclerView grid = store.storeList;
        // Of the server's two effects, only effect_stars is left, and its path ends in the archive
        // name /effect_stars.zip.
        assertEquals(1, grid.getAdapter().getItemCount());
        assertEquals(1, grid.getChildCount());
        assertEquals("effect_stars", store.storeItems.get(0).name);
        assertTrue(store.storeItems.get(0).path.endsWith("/effect_stars.zip"));
    }

    @Test
    public void downloadUnzipsTheThemeWhereTheEditorsListThemes() throws Exception {
        videoStoreActivity store = openStore();
        RecyclerView grid = store.storeList;
        // With nothing on disk both items show; position 1 is effect_stars, the one downloaded
        // below.
        assertEquals(2, grid.getChildCount());
        grid.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.txtDownload).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Download Effect", ((TextView) dialog.findViewById(R.id.txtTitle)).getText().toString());
        dialog.findViewById(R.id.btnWatch).performClick();
        // Moves the looper clock by the store's own totalWaitMillis, so the wait that follows the
        // watch button ends at once.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(store.totalWaitMillis));
        // The store finishes once the download is done, within 15 s.
        TestHost.idleUntil(store::isFinishing, 15000);

        File theme = new File(themes, "effect_stars");
        assertTrue(new File(theme, "cover.png").isFile());
        // The archive unpacks to cover.png plus a same-named folder of numbered frames, sorted
        // here because list order is not fixed.
        String[] frames = new File(theme, "effect_stars").list();
        Arrays.sort(frames);
        assertArrayEquals(new String[] {"effect_stars_000.png", "effect_stars_001.png", "effect_stars_002.png"}, frames);
        // No zip is left behind after unpacking.
        assertFalse(new File(themes, "effect_stars.zip").exists());

        // The editor is created without setup, so onCreate has not run; its effect list is
        // supplied by hand before loadEffectThemes fills the adapter.
        videoMultipleActivity editor = Robolectric.buildActivity(videoMultipleActivity.class).get();
        editor.effectRecycler = new RecyclerView(editor);
        editor.loadEffectThemes();
        assertTrue(Arrays.asList(editor.effectAdapter.themeFolders).contains(theme));
    }

    @Test
    public void aDownloadThatCannotOpenOrBreaksOffEndsAndKeepsNoArchive() throws Exception {
        // Port 0 lets the system pick a free port for the breaking server.
        try (ServerSocket server = new ServerSocket(0)) {
            // Sends the start of a chunked body, then drops the connection.
            new Thread(() -> {
                // Accepts one connection after another until the try block closes the socket,
                // which makes accept throw and ends the loop.
                while (!server.isClosed()) {
                    try (Socket client = server.accept()) {
                        client.getInputStream().read(new byte[1024]);
                        // The chunk header promises 0x400 = 1024 bytes, but only 100 bytes follow
                        // before the socket closes, so the body breaks off.
                        client.getOutputStream().write(("HTTP/1.1 200 OK\r\nTransfer-Encoding: chunked\r\n\r\n400\r\n"
                                + "PK".repeat(50)).getBytes());
                    } catch (Exception ignored) {
                    }
                }
            }).start();
            // First an address the download can't open, then the breaking server. Each round opens
            // a new store and starts the download directly.
            for (String url : new String[] {"http://store-host.example/missing.zip",
                    "http://localhost:" + server.getLocalPort() + "/effect_broken.zip"}) {
                videoStoreActivity store = openStore();
                store.downloadUrl = url;
                store.startDownload();
                TestHost.idleUntil(store::isFinishing, 10000);
                // The archive is named after the URL's last segment, e.g. effect_broken.zip, and
                // must not remain after the failure.
                assertFalse(new File(themes, url.substring(url.lastIndexOf('/') + 1)).exists());
            }
        }
    }
}
