/*
 * Backs an adapter view with one circular swatch per color, reusing the background-color item
 * layout. Unlike BackgroundColorAdapter, every position including 0 is tinted with its own color,
 * and no recycled view is reused.
 */
package e.g.a.a.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.midetix.photovideomaker.xxvideoplayer.R;

import de.hdodenhof.circleimageview.CircleImageView;

public class ColorSwatchAdapter extends BaseAdapter {

    public Context context;
    public   int[] colors;

    public ColorSwatchAdapter(int[] colors, Context context) {
        this.colors = colors;
        this.context = context;
        LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        // The array length sets the item count; a null array makes this throw.
        return this.colors.length;
    }

    @Override
    public Object getItem(int i) {
        return i;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    @SuppressLint({"ViewHolder", "InflateParams"})
    public View getView(final int i, View view, ViewGroup viewGroup) {
        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService("layout_inflater");
        if (layoutInflater == null) {
            throw new AssertionError();
        }
        view = layoutInflater.inflate(R.layout.videocustom_item_text_bgcolor, null);
        CircleImageView imgBg = view.findViewById(R.id.imgBg);
        // Tints the circle with the packed color int at this position through a color filter.
        imgBg.setColorFilter(colors[i]);
        return view;
    }
}
