/*
 * Lists font asset paths and renders each row's text in the typeface loaded from that asset, so
 * each row previews its font. Every call inflates a new row and loads the font from assets again.
 */
package e.g.a.a.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.midetix.photovideomaker.xxvideoplayer.R;

public class FontAdapter extends BaseAdapter {

    public Context context;

    public  String[] fonts;
    public FontAdapter(String[] list, Context context) {
        this.fonts = list;
        this.context = context;
        LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return this.fonts.length;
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
    public View getView(final int i, View view, ViewGroup viewGroup) {
        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService("layout_inflater");
        if (layoutInflater == null) {
            // Without an inflater, the incoming view, which may be null, is returned unchanged.
            return view;
        }
        view = layoutInflater.inflate(R.layout.videocustom_item_text_font, null);
        TextView txtFont = view.findViewById(R.id.txtFont);
        // fonts[i] must be a path relative to the assets folder; createFromAsset fails if that
        // file is missing.
        txtFont.setTypeface(Typeface.createFromAsset(context.getAssets(), fonts[i]));
        return view;
    }
}
