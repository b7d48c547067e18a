/*
 * Lists saved video files by name with a rounded thumbnail and a delete button. Each bind builds a
 * file Uri from the file's absolute path and loads the thumbnail through Glide with memory and
 * disk caching off. It then attaches an OpenSaveListener to the thumbnail and a
 * DeleteVideoListener, given the bind position, to the delete button. Both listeners reach the
 * activity through this adapter's public activity field.
 */
package app.adapters;

import android.app.Activity;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.midetix.photovideomaker.xxvideoplayer.R;

import app.util.AppUtils;

import java.io.File;

/**
 * Inflates view for fetched videos list item
 */
public class VideoListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Row order is the array's order, and the row count is its length.
     */
    public File[] files;
    public Activity activity;

    public VideoListAdapter(Activity activity, File[] files, String path) {
        this.activity = activity;
        this.files = files;
    }

    @Override
    public int getItemCount() {
        return files.length;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        VideoViewHolder mediaHolder = (VideoViewHolder)holder;

        mediaHolder.nameText.setText(files[position].getName());

        String str = files[position].getAbsolutePath();
        Uri uri = Uri.fromFile(new File(str));
        // With both caches off, a new file at an old path never shows a stale image; corners round
        // by 10 pixels, and a failed load shows the error drawable.
        RequestOptions requestOptions = new RequestOptions()
                .transform(new RoundedCorners(10))
                .error(R.drawable.ucrop_ic_angle)
                .skipMemoryCache(true)
                .diskCacheStrategy(DiskCacheStrategy.NONE);

        Glide.with(activity).load(uri).apply(requestOptions).into(mediaHolder.getThumb());
        // The absolute path string, not the Uri, is what the save screen receives.
        mediaHolder.getThumb().setOnClickListener(new OpenSaveListener(this, str));
        // The position is fixed at bind time, and DeleteVideoListener later reports it as the
        // removed index.
        mediaHolder.deleteButton.setOnClickListener(new DeleteVideoListener(this, uri, position));
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new VideoViewHolder( AppUtils.inflate(
                parent, R.layout.videocustom_items_creation, parent, false));
    }

    public class VideoViewHolder extends RecyclerView.ViewHolder {
        public TextView nameText;
        public ImageView thumb, deleteButton;

        public VideoViewHolder(View itemView) {
            super(itemView);
            nameText = (TextView) itemView.findViewById(R.id.txt_video_name);
            thumb = (ImageView) itemView.findViewById(R.id.img_creationpic);
            deleteButton = (ImageView) itemView.findViewById(R.id.img_video_delete);

        }

        /**
         * Package-private accessor used by onBindViewHolder; it returns the same view as the
         * public thumb field.
         */
        ImageView getThumb() {
            return thumb;
        }
    }
}
