/*
 * Lets the user reorder the images picked in videoGalleryActivity in a three-column grid before a
 * video is made from them. DragAdapter wraps the static selectedImages list, and DragHelper passes
 * drag gestures to it through ItemTouchHelper. Tapping Next hides the button, shows a progress
 * bar, sets the static videoDuration from the image count and opens videoMultipleActivity.
 * onResume restores the button when the user comes back.
 */
package com.midetix.photovideomaker.xxvideoplayer.videoactivity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.midetix.photovideomaker.xxvideoplayer.R;

import androidx.recyclerview.widget.ItemTouchHelper;

import app.adapters.DragAdapter;
import app.helpers.DragHelper;

import java.io.File;

public class videoImageDragActivity extends AppCompatActivity {
    /**
     * Static, so it keeps its last value across launches; a count outside the ranges in
     * NextClickListener leaves it unchanged, and it is 6000 only until first set.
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
        recyclerView.setLayoutManager(new GridLayoutManager(this, 3, RecyclerView.VERTICAL, false));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        // The adapter is built on the gallery's static selectedImages list.
        dragAdapter = new DragAdapter(this, videoGalleryActivity.selectedImages);
        // DragHelper passes the drag gestures recognised by ItemTouchHelper to dragAdapter.
        ItemTouchHelper itemTouchHelper = new ItemTouchHelper(new DragHelper(dragAdapter));
        dragAdapter.notifyDataSetChanged();
        // Attach the drag helper to the recycler view, detaching it from any previous one
        itemTouchHelper.attachToRecyclerView(recyclerView);
        recyclerView.setAdapter(dragAdapter);



        adView =(AdView) findViewById(R.id.adView);
        //Admob
        AdRequest request=new AdRequest.Builder().build();
        adView.loadAd(request);


    }


    @Override
    public void onResume() {
        // Coming back from videoMultipleActivity restores the Next button and hides the progress
        // bar that NextClickListener showed.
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
            // Next is hidden while the next screen starts, so it cannot be tapped again meanwhile.
            nextCard.setVisibility(View.GONE);
            progressBar.setVisibility(View.VISIBLE);
            for (int i = 0; i < videoGalleryActivity.selectedImages.size(); i++) {
                new File(videoGalleryActivity.selectedImages.get(i).imagePath);
            }
            // The duration depends on how many images were picked
            if (videoGalleryActivity.selectedImages.size() >= 2 && videoGalleryActivity.selectedImages.size() <= 4) {
                // Example: 3 images give 4500, 6 give 5500 and 10 give 7000, while 1 or 11 images
                // keep the current value.
                videoImageDragActivity.videoDuration = 4500;
            } else if (videoGalleryActivity.selectedImages.size() >= 5 && videoGalleryActivity.selectedImages.size() <= 8) {
                videoImageDragActivity.videoDuration = 5500;
            } else if (videoGalleryActivity.selectedImages.size() >= 9 && videoGalleryActivity.selectedImages.size() <= 10) {
                videoImageDragActivity.videoDuration = 7000;
            }
            // onResume undoes the button and progress bar changes when the user returns here.
            startActivity(new Intent(getApplicationContext(), videoMultipleActivity.class));
        }
    }
}
