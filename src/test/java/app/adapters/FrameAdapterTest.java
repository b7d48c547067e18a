/*
 * Checks FrameAdapter's single selection under Robolectric. Selecting a frame marks only that row
 * in the shared Toggle list and stores its index under "position" in the "frame" preferences.
 * Binding shows selectedOverlay only for the marked row. A new adapter over the same list clears
 * the stored row before it marks its own.
 */
package app.adapters;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import com.midetix.photovideomaker.xxvideoplayer.TestHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;

import e.g.a.a.model.Toggle;

@RunWith(RobolectricTestRunner.class)
public class FrameAdapterTest {
    @Test
    public void aSelectedFrameIsTheOnlyMarkedRowAndItsPositionIsStored() {
        Context context = TestHost.app();
        String[] names = {"frames/frame_0.png", "frames/frame_1.png", "frames/frame_2.png", "frames/frame_3.png"};
        ArrayList<Toggle> frames = new ArrayList<>();
        for (String name : names) frames.add(new Toggle(name));
        FrameAdapter adapter = new FrameAdapter(names, frames, context);
        // Selecting 2 and then 3 shows that the earlier mark is cleared rather than kept alongside
        // the new one.
        adapter.selectFrame(2);
        adapter.selectFrame(3);
        assertEquals("[false, false, false, true]", marks(frames));
        // The default of -1 makes a missing key fail the check instead of passing.
        assertEquals(3, context.getSharedPreferences("frame", 0).getInt("position", -1));
        // One row is created and bound twice, so the second bind has to hide the overlay that the
        // first one showed.
        FrameAdapter.FrameViewHolder row = adapter.onCreateViewHolder(new FrameLayout(context), 0);
        adapter.onBindViewHolder(row, 3);
        assertEquals(View.VISIBLE, row.selectedOverlay.getVisibility());
        adapter.onBindViewHolder(row, 2);
        assertEquals(View.GONE, row.selectedOverlay.getVisibility());
        // A rebuilt adapter over the same rows unmarks the stored position before marking the new one.
        new FrameAdapter(names, frames, context).selectFrame(1);
        assertEquals("[false, true, false, false]", marks(frames));
        assertEquals(1, context.getSharedPreferences("frame", 0).getInt("position", -1));
    }

    private static String marks(ArrayList<Toggle> toggles) {
        Boolean[] marks = new Boolean[toggles.size()];
        // Joins the marks as a string, for example "[false, true, false, false]", so one assertion
        // checks every row.
        for (int i = 0; i < marks.length; i++) marks[i] = toggles.get(i).isEnabled();
        return Arrays.toString(marks);
    }
}
