package com.midetix.photovideomaker.xxvideoplayer.videoactivity;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.core.view.GestureDetectorCompat;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.midetix.photovideomaker.xxvideoplayer.R;

import d.t.d.k_2;

import app.adapters.DragAdapter;
import app.video.maker.main.helper.DragHelper;

import java.io.File;

/**
 * Lets the user reorder the picked images in a three-column grid before continuing to
 * videoMultipleActivity.
 */
public class videoImageDragActivity extends AppCompatActivity {
    /**
     * Static default that survives across launches within the process. Next overwrites it only for
     * counts of 2 to 10.
     */
    public static int videoDuration = 6000;
    public CardView nextCard;
    public ImageView backImage;
    public DragAdapter dragAdapter;
    public RecyclerView recyclerView;
    public ProgressBar progressBar;
    public AdView adView;

    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.videoactivity_image_drag);
        nextCard = (CardView) findViewById(R.id.crd_dragNxt);
        backImage = (ImageView) findViewById(R.id.img_dreg_Back);
        recyclerView = (RecyclerView) findViewById(R.id.recycle_dregimg);
        progressBar = findViewById(R.id.ProgressBarsaveData);
        backImage.setOnClickListener(new BackClickListener());
        nextCard.setOnClickListener(new NextClickListener());
        // Three spans; orientation 1 is RecyclerView.VERTICAL, not reversed.
        recyclerView.setLayoutManager(new GridLayoutManager(this, 3, 1, false));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        // The adapter is handed the shared selectedImages list from videoGalleryActivity.
        dragAdapter = new DragAdapter(this, videoGalleryActivity.selectedImages);
        k_2 ItemTouchHelperCallback = new k_2(new DragHelper(dragAdapter));
        dragAdapter.b.a();
        // Attach the drag helper to the recycler view, detaching it from any previous one
        RecyclerView recyclerView2 = recyclerView;
        RecyclerView recyclerView3 = ItemTouchHelperCallback.r_2;
        // Attaching to the view it already holds does nothing.
        if (recyclerView3 != recyclerView2) {
            if (recyclerView3 != null) {
                recyclerView3.b((RecyclerView.m) ItemTouchHelperCallback);
                ItemTouchHelperCallback.r_2.b(ItemTouchHelperCallback.B);
                ItemTouchHelperCallback.r_2.b((RecyclerView.p) ItemTouchHelperCallback);
                for (int size = ItemTouchHelperCallback.p.size() - 1; size >= 0; size--) {
                    k_2.f_2 entry = ItemTouchHelperCallback.p.get(0);
                    ItemTouchHelperCallback.m.a(ItemTouchHelperCallback.r_2, entry.e);
                }
                ItemTouchHelperCallback.p.clear();
                ItemTouchHelperCallback.x = null;
                ItemTouchHelperCallback.y = -1;
                ItemTouchHelperCallback.a();
                k_2.e_2 listener = ItemTouchHelperCallback.A;
                if (listener != null) {
                    listener.b = false;
                    ItemTouchHelperCallback.A = null;
                }
                if (ItemTouchHelperCallback.z != null) {
                    ItemTouchHelperCallback.z = null;
                }
            }
            // From here on the helper is bound to this recycler view.
            ItemTouchHelperCallback.r_2 = recyclerView2;
            if (recyclerView2 != null) {
                Resources resources = recyclerView2.getResources();
                ItemTouchHelperCallback.f = resources.getDimension(d.t.a_2.item_touch_helper_swipe_escape_velocity);
                ItemTouchHelperCallback.g = resources.getDimension(d.t.a_2.item_touch_helper_swipe_escape_max_velocity);
                // Touch slop is scaled to the display density of this view's context.
                ItemTouchHelperCallback.q = ViewConfiguration.get(ItemTouchHelperCallback.r_2.getContext()).getScaledTouchSlop();
                ItemTouchHelperCallback.r_2.a((RecyclerView.m) ItemTouchHelperCallback);
                ItemTouchHelperCallback.r_2.a(ItemTouchHelperCallback.B);
                ItemTouchHelperCallback.r_2.a((RecyclerView.p) ItemTouchHelperCallback);
                ItemTouchHelperCallback.A = ItemTouchHelperCallback.new e_2();
                ItemTouchHelperCallback.z = new GestureDetectorCompat(ItemTouchHelperCallback.r_2.getContext(), ItemTouchHelperCallback.A);
            }
        }
        // The adapter is set after the helper is attached.
        recyclerView.setAdapter(dragAdapter);



        adView =(AdView) findViewById(R.id.adView);
        //Admob
        AdRequest request=new AdRequest.Builder().build();
        adView.loadAd(request);


    }


    /**
     * Restores the Next button and hides the progress bar, so returning from the next screen makes
     * Next usable again.
     */
    @Override
    public void onResume() {
        super.onResume();
        nextCard.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.GONE);

    }

    public class BackClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            onBackPressed();
        }
    }

    public class NextClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            // A GONE view takes no clicks, so Next cannot start the next screen twice while the
            // progress bar shows.
            nextCard.setVisibility(View.GONE);
            progressBar.setVisibility(View.VISIBLE);
            for (int i = 0; i < videoGalleryActivity.selectedImages.size(); i++) {
                new File(videoGalleryActivity.selectedImages.get(i).imagePath);
            }
            // The duration depends on how many images were picked
            if (videoGalleryActivity.selectedImages.size() >= 2 && videoGalleryActivity.selectedImages.size() <= 4) {
                videoImageDragActivity.videoDuration = 4500;
            } else if (videoGalleryActivity.selectedImages.size() >= 5 && videoGalleryActivity.selectedImages.size() <= 8) {
                videoImageDragActivity.videoDuration = 5500;
            } else if (videoGalleryActivity.selectedImages.size() >= 9 && videoGalleryActivity.selectedImages.size() <= 10) {
                videoImageDragActivity.videoDuration = 7000;
            }
            startActivity(new Intent(getApplicationContext(), videoMultipleActivity.class));
        }
    }
}
