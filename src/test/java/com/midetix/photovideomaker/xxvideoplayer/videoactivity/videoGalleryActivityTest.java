/*
 * Tests the image gallery in multi-pick mode against MediaStore rows. Three PNGs are placed in two
 * buckets, two in Pictures and one in DCIM. The first test covers the folder grid's names and
 * counts, the rule that Next needs at least two picks, the hand-off to videoImageDragActivity, and
 * the 50-pick cap. The second test covers removing a pick from the selection strip. Picks build up
 * in the static list videoGalleryActivity.selectedImages, so setup clears it before each test.
 */
package com.midetix.photovideomaker.xxvideoplayer.videoactivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.midetix.photovideomaker.xxvideoplayer.R;
import com.midetix.photovideomaker.xxvideoplayer.TestHost;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import e.g.a.a.model.ImageData;
import e.g.a.a.model.Segment;

@RunWith(RobolectricTestRunner.class)
public class videoGalleryActivityTest {
    /**
     * Files created in setup; a1 and a2 share the Pictures bucket and b1 is alone in DCIM.
     */
    private File a1, a2, b1;
    private videoGalleryActivity gallery;

    @Before
    public void openMultiImageGallery() throws Exception {
        TestHost.grantStorage();
        // The list is static and outlives a test, so earlier picks would otherwise leak into this
        // one.
        videoGalleryActivity.selectedImages.clear();
        // Insertion goes Pictures, DCIM, Pictures, so the grouping is checked with the buckets
        // interleaved.
        a1 = image("Pictures/", "a1.png", "red");
        b1 = image("DCIM/", "b1.png", "blue");
        a2 = image("Pictures/", "a2.png", "green");
        // As home starts it for "multi image".
        gallery = Robolectric.buildActivity(videoGalleryActivity.class,
                new Intent().putExtra("isSingle", false)).setup().get();
    }

    @Test
    public void multiImagePickGroupsByBucketNeedsTwoAndStopsAtFifty() {
        GridView folders = gallery.findViewById(R.id.grid_imgfolder);
        // A TreeMap sorts the folders by name, so the string check below does not depend on the
        // grid's cell order.
        Map<String, String> shown = new TreeMap<>();
        for (int i = 0; i < folders.getChildCount(); i++) {
            shown.put(text(folders.getChildAt(i), R.id.txt_foldername), text(folders.getChildAt(i), R.id.txt_folder_imgCount));
        }
        assertEquals("{DCIM=1, Pictures=2}", shown.toString());

        openFolder("DCIM");
        tapImage(0);
        // The counter is looked up from the decor view because it lives outside the image grid.
        assertEquals("1", text(gallery.getWindow().getDecorView(), R.id.tv_select_count));
        gallery.findViewById(R.id.lin_next).performClick();
        assertEquals("Please Add atleast 2 Images", ShadowToast.getTextOfLatestToast());
        // A null here means Next with one pick started no activity.
        assertNull(shadowOf(gallery).getNextStartedActivity());

        openFolder("Pictures");
        // Switching folders keeps the DCIM pick, so this second tap brings the selection to two
        // across buckets.
        tapImage(1);
        gallery.findViewById(R.id.lin_next).performClick();
        assertEquals(videoImageDragActivity.class.getName(),
                shadowOf(gallery).getNextStartedActivity().getComponent().getClassName());
        // The selection keeps tap order: first the DCIM image, then whichever Pictures image is in
        // cell 1.
        assertEquals(List.of(b1.getAbsolutePath(), imageAt(1)), paths(videoGalleryActivity.selectedImages));

        // The same image may be picked again: 50 picks still go on, 51 do not.
        for (int i = 2; i < 50; i++) tapImage(0);
        gallery.findViewById(R.id.lin_next).performClick();
        assertEquals(50, videoGalleryActivity.selectedImages.size());
        // Drains the intent started by the 50-pick Next, so the null check after the 51st pick
        // sees only what that attempt starts.
        shadowOf(gallery).getNextStartedActivity();
        tapImage(0);
        gallery.findViewById(R.id.lin_next).performClick();
        assertEquals("Max 50 Images", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(gallery).getNextStartedActivity());
    }

    @Test
    public void removingAPickedImageDropsItFromTheSelection() {
        openFolder("Pictures");
        tapImage(0);
        tapImage(1);
        // Read after tapping because the grid's order inside a folder is not fixed by the test.
        String first = imageAt(0), second = imageAt(1);
        RecyclerView selected = gallery.findViewById(R.id.selectimg_recyclerView);
        // Lets the selection RecyclerView lay out its two new rows before they are counted.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, selected.getChildCount());

        selected.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.imageview).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("1", text(gallery.getWindow().getDecorView(), R.id.tv_select_count));
        List<String> left = new ArrayList<>();
        // The activity keeps its own list of Segment entries, alongside the static list, and the
        // remaining path is checked there.
        for (Segment s : gallery.selectedItems) left.add(s.path);
        assertEquals(List.of(second), left);
        assertEquals(1, selected.getChildCount());
        // The removed image's grid cell is unchecked again, the other stays checked.
        GridView images = gallery.findViewById(R.id.grid_subimage);
        // Cell 0's unchecked overlay is visible again while cell 1 still shows its checked
        // overlay. The next line ties cell 0 to the removed path.
        assertEquals(View.VISIBLE, images.getChildAt(0).findViewById(R.id.rel_unchek).getVisibility());
        assertEquals(View.VISIBLE, images.getChildAt(1).findViewById(R.id.rel_chek).getVisibility());
        assertEquals(first, ((ImageData) images.getAdapter().getItem(0)).imagePath);
    }

    /**
     * Clicks every folder cell whose name matches. It then idles and checks that the title
     * switched, so a missing folder fails here rather than in a later step.
     */
    private void openFolder(String name) {
        GridView folders = gallery.findViewById(R.id.grid_imgfolder);
        for (int i = 0; i < folders.getChildCount(); i++) {
            if (text(folders.getChildAt(i), R.id.txt_foldername).equals(name)) folders.getChildAt(i).performClick();
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(name, text(gallery.getWindow().getDecorView(), R.id.tv_title));
    }

    /**
     * Uses the child index as the position, which matches the adapter position while the grid is
     * not scrolled.
     */
    private void tapImage(int position) {
        GridView images = gallery.findViewById(R.id.grid_subimage);
        images.getChildAt(position).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String imageAt(int position) {
        GridView images = gallery.findViewById(R.id.grid_subimage);
        return ((ImageData) images.getAdapter().getItem(position)).imagePath;
    }

    private static String text(View in, int id) {
        return ((TextView) in.findViewById(id)).getText().toString();
    }

    private static List<String> paths(List<ImageData> images) {
        List<String> paths = new ArrayList<>();
        for (ImageData image : images) paths.add(image.imagePath);
        return paths;
    }

    /**
     * Registers a MediaStore image row with the given relative directory and PNG type, then has
     * TestHost.image write a 64 by 64 image of the colour for it.
     */
    private static File image(String dir, String name, String color) throws Exception {
        return TestHost.image(TestHost.mediaRow(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, dir, name, "image/png"), color, 64, 64);
    }
}
