/*
 * Robolectric test that feeds theme-store replies straight into StoreResponseListener and checks
 * what the store activity keeps and shows. A three-item reply, with folders already on disk for
 * two of the names, checks which items are skipped. An empty reply and a non-JSON reply then both
 * keep the two stored items but hide the list and show the no-data text.
 */
package app.ads2;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.view.View;

import com.midetix.photovideomaker.xxvideoplayer.videoactivity.videoStoreActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class StoreResponseListenerTest {
    /**
     * Builds one store item as JSON whose zip path and effect_folder_name both repeat the given
     * name, so each item maps to a Themes/<name> folder.
     */
    static String item(String name) {
        return "{\"name\":\"" + name + "\",\"extra\":\"\",\"path\":\"http://h/" + name + ".zip\",\"type\":\"t\","
                + "\"mime\":\"application/zip\",\"effect_folder_name\":\"" + name + "\"}";
    }

    @Test
    public void skipsItemsOnDiskAndKeepsTheListOnEmptyOrBrokenReplies() {
        // The shadow ConnectivityManager reports no active network while the activity is built.
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        // A static flag, so it is set back before the activity is built rather than left as an
        // earlier test set it.
        videoStoreActivity.loaded = false;
        videoStoreActivity store = Robolectric.buildActivity(videoStoreActivity.class).setup().get();
        // b gets its nested b/b folder, which is the case the listener treats as already
        // downloaded.
        new File(store.getFilesDir(), "PhotoVideoMaker/Themes/b/b").mkdirs();
        // c gets only its outer folder, which is not enough to count as downloaded.
        new File(store.getFilesDir(), "PhotoVideoMaker/Themes/c").mkdirs();
        StoreResponseListener listener = new StoreResponseListener(store);

        // Of a, b and c, the test expects b to be dropped, leaving a then c in reply order.
        listener.onResponse("{\"items\":[" + item("a") + "," + item("b") + "," + item("c") + "]}");
        assertEquals(2, store.adapter.getItemCount());
        assertEquals("a", store.storeItems.get(0).name);
        assertEquals("c", store.storeItems.get(1).name);
        assertEquals(View.VISIBLE, store.storeList.getVisibility());
        assertEquals(View.GONE, store.noDataText.getVisibility());

        // An empty items array leaves storeItems at its two earlier entries while the visibilities
        // switch to the no-data state.
        listener.onResponse("{\"items\":[]}");
        assertEquals(2, store.storeItems.size());
        assertEquals(View.GONE, store.storeList.getVisibility());
        assertEquals(View.VISIBLE, store.noDataText.getVisibility());

        // A reply that is not JSON ends in the same state as an empty one: nothing is cleared and
        // the no-data text shows.
        listener.onResponse("<html>busy</html>");
        assertEquals(2, store.storeItems.size());
        assertEquals(View.GONE, store.storeList.getVisibility());
        assertEquals(View.VISIBLE, store.noDataText.getVisibility());
    }
}
