/*
 * Checks ThemeAdapter2's single selection under Robolectric. After two selections only the second
 * stays stored under "position" in the "theme" preferences. Binding each row shows selectedMark
 * only on the stored one. A three-row list still shows its thumbnails. A new adapter over the same
 * list unmarks the stored row before it marks the new one.
 */
package app.adapters;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import com.midetix.photovideomaker.xxvideoplayer.TestHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

import app.video.maker.core.util.ResponseKeys;
import e.g.a.a.model.Toggle;

@RunWith(RobolectricTestRunner.class)
public class ThemeAdapter2Test {
    @Test
    public void aSelectedStyleIsTheOnlyMarkedRowAndItsPositionIsStored() {
        Context context = TestHost.app();
        ArrayList<Toggle> themes = new ArrayList<>();
        // One Toggle per name in ResponseKeys.themeNames. Index 19 is used below, so there must be
        // at least 20 names.
        for (String name : ResponseKeys.themeNames) themes.add(new Toggle(name));
        ThemeAdapter2 adapter = new ThemeAdapter2(themes, context);
        adapter.selectTheme(0);
        // Selecting 0 and then 7 checks that the second selection replaces the first in storage.
        adapter.selectTheme(7);
        assertEquals(7, context.getSharedPreferences("theme", 0).getInt("position", -1));
        ThemeAdapter2.ThemeViewHolder row = (ThemeAdapter2.ThemeViewHolder) adapter.onCreateViewHolder(new FrameLayout(context), 0);
        // Binds one reused row for every position, so selectedMark is checked on each row, not
        // just on 7.
        for (int position = 0; position < themes.size(); position++) {
            adapter.onBindViewHolder(row, position);
            assertEquals(position == 7 ? View.VISIBLE : View.GONE, row.selectedMark.getVisibility());
        }
        // A shorter list shows its rows' thumbnails too.
        new ThemeAdapter2(new ArrayList<>(themes.subList(0, 3)), context).onBindViewHolder(row, 1);
        assertEquals(View.VISIBLE, row.thumb.getVisibility());
        // A rebuilt adapter over the same rows unmarks the stored position before marking the new one.
        new ThemeAdapter2(themes, context).selectTheme(19);
        assertFalse(themes.get(7).isEnabled());
        assertTrue(themes.get(19).isEnabled());
        assertEquals(19, context.getSharedPreferences("theme", 0).getInt("position", -1));
    }
}
