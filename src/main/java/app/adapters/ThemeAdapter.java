/*
 * Shows one thumbnail for each theme folder and reports taps by adapter position. Each row decodes
 * the image file named by R.string.theme_img_name inside its folder. The view holder listens on
 * the relMain layout and passes getAdapterPosition to itemClickListener.
 */
package app.adapters;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.midetix.photovideomaker.xxvideoplayer.R;

import java.io.File;

import app.util.AppUtils;

public class ThemeAdapter extends RecyclerView.Adapter<ThemeAdapter.ThemeViewHolder> {
    public Context context;
    /**
     * Must be set before the first tap, because onClick calls it without a null check.
     */
    public ThemeClickListener itemClickListener;
    public File[] themeFolders;

    public interface ThemeClickListener {
        void onItemClick(int position);
    }

    public class ThemeViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public ImageView thumbnail;
        public RelativeLayout selectedBorder;


        public ThemeViewHolder(View view) {
            super(view);
            this.thumbnail = (ImageView) view.findViewById(R.id.ivThumb);
            ImageView selectedImage = (ImageView) view.findViewById(R.id.selectedtheme_img);
            this.selectedBorder = (RelativeLayout) view.findViewById(R.id.relMain);
            this.selectedBorder.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // getAdapterPosition can be RecyclerView.NO_POSITION (-1) while the row is being
            // removed or the list is changing.
            ThemeAdapter.this.itemClickListener.onItemClick(getAdapterPosition());
        }

    }

    public ThemeAdapter(File[] themeFolders, Context context) {
        this.themeFolders = themeFolders;
        this.context = context;
    }

    @Override
    public int getItemCount() {
        // One row per folder; a null array throws here.
        return this.themeFolders.length;
    }


    @Override
    public void onBindViewHolder(ThemeViewHolder themeViewHolder, int position) {
        String absolutePath = this.themeFolders[position].getAbsolutePath();
        // decodeFile returns null for a missing or unreadable file, and setImageBitmap(null)
        // leaves the thumbnail empty. The image is decoded at full size on every bind.
        themeViewHolder.thumbnail.setImageBitmap(BitmapFactory.decodeFile(absolutePath + "/" + this.context.getResources().getString(R.string.theme_img_name), new BitmapFactory.Options()));
    }

    @Override
    public ThemeViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        return new ThemeViewHolder(AppUtils.inflate(viewGroup, R.layout.videocustom_items_effect, viewGroup, false));
    }
}
