/*
 * Shows theme thumbnails with a mark on enabled themes and keeps the chosen index in the private
 * "theme" preferences under "position". Row thumbnails are read from ResponseKeys.themeThumbs by
 * row index, so that array needs at least as many entries as themes. selectTheme disables the
 * theme stored as chosen, saves and commits the new index, enables the new theme and rebinds every
 * row. Any exception, such as an out-of-range index, is printed and swallowed.
 */
package app.adapters;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.midetix.photovideomaker.xxvideoplayer.R;

import app.video.maker.core.util.ResponseKeys;
import e.g.a.a.model.Toggle;
import app.util.AppUtils;

import java.util.ArrayList;

public class ThemeAdapter2 extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public ArrayList<Toggle> themes;
    public SharedPreferences prefs;
    public SharedPreferences.Editor editor;

    public ThemeAdapter2(ArrayList<Toggle> themes, Context context) {
        this.themes = themes;
        prefs = context.getSharedPreferences("theme", Context.MODE_PRIVATE);
        // One editor is kept and reused for every later selectTheme call.
        editor = prefs.edit();
    }

    @Override
    public int getItemCount() {
        return themes.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        ((ThemeViewHolder) holder).thumb.setImageResource(ResponseKeys.themeThumbs[position]);

        // Every pass decides by this row's own thumbnail, so the thumb shows unless the row has
        // none (id 0), however many themes there are.
        for (int i = 0; i < themes.size(); i++) {
            if (ResponseKeys.themeThumbs[position] == 0) {

                ((ThemeViewHolder) holder).thumb.setVisibility(View.GONE);
            } else {

                ((ThemeViewHolder) holder).thumb.setVisibility(View.VISIBLE);
            }

        }

        // The mark follows each Toggle's enabled flag, which selectTheme sets.
        if (themes.get(position).isEnabled()) {
            ((ThemeViewHolder) holder).selectedMark.setVisibility(View.VISIBLE);
        } else {
            ((ThemeViewHolder) holder).selectedMark.setVisibility(View.GONE);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ThemeViewHolder(AppUtils.inflate(parent, R.layout.videocustom_items_transition,
                parent, false));
    }

    public class ThemeViewHolder extends RecyclerView.ViewHolder {

        public ImageView thumb, selectedMark;

        public ThemeViewHolder(View itemView) {
            super(itemView);
            thumb = (ImageView) itemView.findViewById(R.id.ivThumb);
            selectedMark = (ImageView) itemView.findViewById(R.id.selectedtheme_img);
        }
    }

    public void selectTheme(int position) {
        try {
            // With a single theme, no stored index is read or written; that theme is simply
            // enabled.
            if (themes.size() > 1) {
                // With nothing stored yet, the default 0 disables theme 0. Example: stored 2,
                // select 5: theme 2 is disabled, 5 is saved, and theme 5 is enabled.
                themes.get(prefs.getInt("position", 0)).enabled = false;
                editor.putInt("position", position);
                // commit writes synchronously, so the index is saved before the list rebinds.
                editor.commit();
            }

            themes.get(position).enabled = true;
            notifyDataSetChanged();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
