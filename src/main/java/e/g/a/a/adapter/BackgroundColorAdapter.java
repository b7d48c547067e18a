/*
 * Fills a list or grid with one circular swatch per entry of the colors array, inflating a new
 * cell from the same item layout each time. Position 0 shows a transparency image instead of a
 * tinted circle, so the first color value is never drawn.
 */
package e.g.a.a.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.midetix.photovideomaker.xxvideoplayer.R;

import de.hdodenhof.circleimageview.CircleImageView;

public class BackgroundColorAdapter extends BaseAdapter {

    public Activity activity;

    public int[] colors;

    public BackgroundColorAdapter(int[] colors, Activity activity) {
        this.colors = colors;
        this.activity = activity;
        // The inflater returned here is thrown away; getView gets its own from the activity's
        // system service.
        LayoutInflater.from(activity);
    }

    @Override
    public int getCount() {
        return colors.length;
    }

    @Override
    public Object getItem(int i) {
        // Returns the position itself, boxed, not the color at that position.
        return i;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    @SuppressLint({"ViewHolder", "InflateParams"})
    public View getView(final int i, View view, ViewGroup viewGroup) {
        LayoutInflater layoutInflater = (LayoutInflater) activity.getSystemService("layout_inflater");
        if (layoutInflater == null) {
            throw new AssertionError();
        }
        view = layoutInflater.inflate(R.layout.videocustom_item_text_bgcolor, null);
        CircleImageView imgBg = view.findViewById(R.id.imgBg);
        // Index 0 skips the color filter entirely, leaving colors[0] unused for display.
        if (i != 0) {
            imgBg.setColorFilter(colors[i]);
        } else {
            imgBg.setImageResource(R.drawable.bgtrans);
        }
        imgBg.requestLayout();
        return view;
    }
}
