/*
 * Shows frame thumbnails in a RecyclerView and marks one frame as selected. Each row loads the
 * asset named frameNames[position], and the matching Toggle's enabled flag decides whether the
 * overlay shows. selectFrame keeps the last chosen index in the "frame" preferences. It uses that
 * stored index to clear the old flag before setting the new one, then rebinds every row.
 */
package app.adapters;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.midetix.photovideomaker.xxvideoplayer.R;
import com.midetix.photovideomaker.xxvideoplayer.videoactivity.videoMultipleActivity;

import java.util.ArrayList;

import e.g.a.a.model.Toggle;
import app.util.AppUtils;

public class FrameAdapter extends RecyclerView.Adapter<FrameAdapter.FrameViewHolder> {
    public Context context;
    /**
     * Indexed by the same position as frames, so it needs at least frames.size() entries or
     * binding throws.
     */
    public String[] frameNames;
    public ArrayList<Toggle> frames;
    public SharedPreferences prefs;
    public SharedPreferences.Editor prefsEditor;

    public class FrameViewHolder extends RecyclerView.ViewHolder {
        public ImageView selectedOverlay;
        public ImageView thumbnail;

        public FrameViewHolder(View view) {
            super(view);
            this.thumbnail = (ImageView) view.findViewById(R.id.ivThumb);
            this.selectedOverlay = (ImageView) view.findViewById(R.id.selectedFrame);
        }

    }

    public FrameAdapter(String[] frameNames, ArrayList<Toggle> frames, Context context) {
        this.frameNames = frameNames;
        this.frames = frames;
        // Preferences stay private to the app; the "position" key inside holds the selected index.
        this.prefs = context.getSharedPreferences("frame", Context.MODE_PRIVATE);
        this.prefsEditor = this.prefs.edit();
        this.context = context;
    }

    @Override
    public int getItemCount() {
        // The row count comes from frames, not frameNames.
        return this.frames.size();
    }

    @Override
    public void onBindViewHolder(FrameViewHolder frameViewHolder, int position) {
        frameViewHolder.thumbnail.setImageBitmap(videoMultipleActivity.loadAssetBitmap(this.context, this.frameNames[position]));
        if (this.frames.get(position).isEnabled()) {
            frameViewHolder.selectedOverlay.setVisibility(View.VISIBLE);
        } else {
            // GONE rather than INVISIBLE, so a recycled row that showed the overlay loses it.
            frameViewHolder.selectedOverlay.setVisibility(View.GONE);
        }
    }

    public void selectFrame(int position) {
        try {
            // With one frame or none, the stored index is neither read nor written; only the new
            // flag is set. For example, with three frames and a stored 0, selecting 2 clears
            // frames[0], stores 2 and enables frames[2].
            if (this.frames.size() > 1) {
                // A stored index past the end of a shorter list throws here. The catch then skips
                // both the update and the rebind.
                this.frames.get(this.prefs.getInt("position", 0)).enabled = false;
                this.prefsEditor.putInt("position", position);
                this.prefsEditor.commit();
            }
            this.frames.get(position).enabled = true;
            // A full rebind is needed so the old row hides its overlay and the new row shows it.
            notifyDataSetChanged();
        } catch (Exception e2) {
            e2.printStackTrace();
        }
    }

    @Override
    public FrameViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        return new FrameViewHolder(AppUtils.inflate(viewGroup, R.layout.videocustom_items_fream, viewGroup, false));
    }
}
