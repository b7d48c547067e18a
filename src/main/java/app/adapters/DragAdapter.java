/*
 * Shows the selected images as a reorderable list of numbered thumbnails and applies drag
 * callbacks from DragHelper. The songs field holds the caller's list itself, not a copy, so every
 * move reorders that list in place. A row turns gray while it is dragged. When it is dropped it
 * turns transparent and all rows are rebound, so each row's 1-based number matches its new slot.
 * Thumbnails load through Glide from each item's imagePath.
 */
package app.adapters;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.midetix.photovideomaker.xxvideoplayer.R;

import app.helpers.DragHelper;
import e.g.a.a.model.ImageData;
import app.util.AppUtils;

import java.util.ArrayList;

/**
 * Handles items drag in list
 */
public class DragAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements DragHelper.DragListener {

    public ArrayList<ImageData> songs;
    public Activity activity;

    public DragAdapter(Activity activity, ArrayList<ImageData> songs) {
        this.songs = songs;
        this.activity = activity;
    }

    public void setGrayBackground(DragViewHolder holder) {
        holder.root.setBackgroundColor(Color.GRAY);
    }

    /**
     * Moves the dragged image to its new place in songs (the shared selection), so the order is
     * the one the video uses.
     */
    @Override
    public void onRowMoved(int fromPosition, int toPosition) {
        // Remove-then-insert works in both directions: with [A,B,C] and a move from 0 to 2,
        // removing A leaves [B,C], and inserting at 2 gives [B,C,A].
        songs.add(toPosition, songs.remove(fromPosition));
        // Only the move is announced and no row is rebound, so the numbers stay stale until
        // onRowClear.
        notifyItemMoved(fromPosition, toPosition);
    }

    @Override
    public void onRowSelected(RecyclerView.ViewHolder holder) {
        // The cast holds because onCreateViewHolder only ever makes DragViewHolder instances.
        setGrayBackground((DragViewHolder) holder);
    }

    /**
     * The dropped row loses its gray, and every row is rebound so the numbers follow the new order.
     */
    @Override
    public void onRowClear(RecyclerView.ViewHolder holder) {
        ((DragViewHolder) holder).root.setBackgroundColor(Color.TRANSPARENT);
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ImageData item = songs.get(position);

        // Glide is tied to the activity, so loads follow that activity's lifecycle.
        Glide.with(this.activity).load(item.imagePath).into(((DragViewHolder) holder).getThumb());

        ((DragViewHolder) holder).numberText.setText(String.valueOf(position + 1));
        ((DragViewHolder) holder).getThumb().setOnLongClickListener(new LongClickConsumer());

    }

    /**
     * Returning true consumes the long press on a thumbnail, so no other long-click handling runs
     * for it.
     */
    public class LongClickConsumer implements View.OnLongClickListener {
        @Override
        public boolean onLongClick(View v) {
            return true;
        }
    }

    @Override
    public int getItemCount() {
        return songs.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new DragViewHolder(AppUtils.inflate(parent, R.layout.videocustom_items_drag,
                parent, false));
    }

    /**
     * Keeps the row root, which gets the drag background, along with the number label and the
     * thumbnail.
     */
    public class DragViewHolder extends RecyclerView.ViewHolder {
        public TextView numberText;
        public ImageView thumb;
        public View root;

        public DragViewHolder(View itemView) {
            super(itemView);

            root = this.itemView;
            numberText = (TextView) itemView.findViewById(R.id.textNumber);
            thumb = (ImageView) itemView.findViewById(R.id.ivThumb);
        }

        private ImageView getThumb() {
            return thumb;
        }

    }
}
