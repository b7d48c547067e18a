/*
 * Shows one sticker image per entry in stickerPaths. Each row's bitmap comes from
 * videoMultipleActivity.loadAssetBitmap, called with the context and that entry's path. The item
 * count is the array length, so replacing or editing the array needs a notify call before the list
 * reflects it. All rows share a single view type and holder.
 */
package app.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.midetix.photovideomaker.xxvideoplayer.R;
import com.midetix.photovideomaker.xxvideoplayer.videoactivity.videoMultipleActivity;

import app.util.AppUtils;

/**
 * Inflates and adds view for the sticker items
 */
public class StickerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public String[] stickerPaths;
    public Context context;

    public StickerAdapter(String[] stickerPaths, Context context) {
        this.stickerPaths = stickerPaths;
        this.context = context;
    }

    @Override
    public int getItemCount() {
        return stickerPaths.length;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only makes StickerViewHolder instances.
        StickerViewHolder stickerViewHolder = (StickerViewHolder)holder;
        // Each bind calls videoMultipleActivity.loadAssetBitmap afresh. Nothing here keeps the
        // result, so a row scrolled back into view loads again.
        Bitmap bitmap = videoMultipleActivity.loadAssetBitmap(context, stickerPaths[position]);
        // If loadAssetBitmap returns null, setImageBitmap clears the image.
        stickerViewHolder.stickerImage.setImageBitmap(bitmap);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // viewType is ignored, so every row uses the same sticker layout.
        return new StickerViewHolder( AppUtils.inflate(
                parent, R.layout.videocustom_items_stickers, parent, false));
    }

    /**
     * Holds the single image view that each bind overwrites.
     */
    public class StickerViewHolder extends RecyclerView.ViewHolder {
        public ImageView stickerImage;
        public StickerViewHolder(View itemView) {
            super(itemView);
            stickerImage = itemView.findViewById(R.id.item_sticker);
        }
    }
}
