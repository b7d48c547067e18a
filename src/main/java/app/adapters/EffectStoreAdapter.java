/*
 * Lists downloadable effects as thumbnails with a download button and sends button taps to a
 * StoreListener. Each row's image loads through Glide from the FileInfo's type field, with a
 * placeholder drawable shown meanwhile. Each new row view goes through ViewHelper.instance.applyTo
 * once, when it is created. A tap reports the row's adapter position and that item's name, path
 * and mime. storeListener is a public field with no setter here, so it must be assigned before the
 * first tap.
 */
package app.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.midetix.photovideomaker.xxvideoplayer.R;

import app.helpers.ViewHelper;
import e.g.a.a.model.FileInfo;
import app.util.AppUtils;

import java.util.ArrayList;

/**
 * Handles Store request
 */
public class EffectStoreAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public ArrayList<FileInfo> effects;
    public Context context;
    public StoreListener storeListener;

    public EffectStoreAdapter(Context context, ArrayList<FileInfo> effects) {
        this.context = context;
        this.effects = effects;
    }

    @Override
    public int getItemCount() {
        return effects.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        EffectViewHolder effectHolder = (EffectViewHolder)holder;

        // Glide is given the type field, not path.
        String effect = effects.get(position).type;


        Glide.with(context).load(effect).placeholder(R.drawable.img_more_effect).into(effectHolder.thumb);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType){
        View view =  AppUtils.inflate(parent, R.layout.videocustom_items_store, parent, false);

        // This runs at creation, not at bind, so a reused row does not go through it again.
        ViewHelper.instance.applyTo(context, (ViewGroup)view);

        return new EffectViewHolder(view);
    }

    public class EffectViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public ImageView thumb;
        public TextView downloadButton;

        public EffectViewHolder(View itemView) {
            super(itemView);

            thumb = (ImageView) itemView.findViewById(R.id.ivEffectThumb);
            downloadButton = (TextView) itemView.findViewById(R.id.txtDownload);

            // The holder is its own listener, so it reads the row position at tap time instead of
            // capturing it at bind.
            downloadButton.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // The index from getAdapterPosition() is both the reported position and the key for the
            // name, path and mime passed on.
            storeListener.onDownloadClick(getAdapterPosition(), effects.get((getAdapterPosition())).name,
                    effects.get(getAdapterPosition()).path, effects.get(getAdapterPosition()).mime);
        }
    }

    /**
     * Download callback. str1, str2 and str3 receive the item's name, path and mime, in that
     * order.
     */
    public interface StoreListener{
        void onDownloadClick(int position, String str1, String str2, String str3);
    }
}
