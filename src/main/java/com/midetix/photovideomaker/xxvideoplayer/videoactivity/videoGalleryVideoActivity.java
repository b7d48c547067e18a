/*
 * Lists the device's videos grouped by media-store bucket and lets the user open one for playback.
 * loadFolders fills the static folders list from the video content provider, and both adapters
 * read that list by index. FolderAdapter draws one row per folder and, on tap, puts a new
 * SubImageAdapter for that folder into subGrid. Tapping a video adds it to the static
 * selectedVideos list and starts VideoActivity with its path. onBackPressed and BackClickListener
 * switch between the two grids and finish the activity only from the folder grid.
 */
package com.midetix.photovideomaker.xxvideoplayer.videoactivity;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;
import com.midetix.photovideomaker.xxvideoplayer.R;

import app.helpers.ViewHelper;
import e.g.a.a.model.Folder;
import e.g.a.a.model.ImageData;
import e.g.a.a.model.Segment;

import java.io.File;
import java.util.ArrayList;
import java.util.Objects;

public class videoGalleryVideoActivity extends AppCompatActivity {
    /**
     * Shared by every instance and by both adapters, which look it up through this static field on
     * every call, so they always see the list loadFolders built last.
     */
    public static ArrayList<Folder> folders = new ArrayList<>();
    /**
     * Videos the user tapped, appended in tap order; reset to empty on each onCreate.
     */
    public static ArrayList<Segment> selectedVideos = new ArrayList<>();
    public ImageView backButton;
    /**
     * Set by the bucket scan in loadFolders to tell whether the current row's bucket already has a
     * folder.
     */
    public boolean folderFound;
    public GridView folderGrid;
    public GridView subGrid;
    public LinearLayout gridContainer;
    /**
     * Position of the folder last tapped in the folder grid, written by FolderAdapter's click
     * handler.
     */
    public int selectedFolder;
    public TextView titleText;
    public TextView noDataText;
    public FolderAdapter folderAdapter;
    public SubImageAdapter subAdapter;

    @Override
    public void onBackPressed() {
        // From the folder grid, back leaves the activity; from the video grid it returns to the
        // folder list titled Gallery.
        if (this.folderGrid.getVisibility() ==View.VISIBLE) {
            finish();
            return;
        }
        try {
            this.titleText.setText("Gallery");
            this.subGrid.setVisibility(View.GONE);
            this.folderGrid.setVisibility(View.VISIBLE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.videoactivity_gallery_video);
        // Cleared on each launch so taps from an earlier visit do not carry over.
        selectedVideos = new ArrayList<>();
        this.backButton = (ImageView) findViewById(R.id.iv_back);
        this.titleText = (TextView) findViewById(R.id.tv_title);
        this.folderGrid = (GridView) findViewById(R.id.grid_imgfolder);
        this.subGrid = (GridView) findViewById(R.id.grid_subimage);
        this.gridContainer = (LinearLayout) findViewById(R.id.linGrid);
        this.noDataText = (TextView) findViewById(R.id.image_nodata);
        backButton.setOnClickListener(new BackClickListener());
        // Runs after the views are bound, because loadFolders checks folderGrid visibility and
        // sets its adapter and the title.
        loadFolders();
        // With at least one folder, the video grid opens on folder 0, the bucket of the newest
        // video, since rows arrive sorted by date taken, descending.
        if (folders.size() > 0) {
            gridContainer.setVisibility(View.VISIBLE);
            noDataText.setVisibility(View.GONE);
            File file = new File(folders.get(0).name);
            subAdapter = new SubImageAdapter(0);
            subGrid.setAdapter(this.subAdapter);
            subGrid.setNumColumns(2);
            // File.getName keeps only the text after the last separator, so a plain bucket name
            // such as Camera is shown unchanged.
            titleText.setText(file.getName());
            return;
        }
        // No videos: hide the grids and show the empty message instead.
        gridContainer.setVisibility(View.GONE);
        noDataText.setVisibility(View.VISIBLE);
    }

    // Groups the device videos into folders by bucket name
    public ArrayList<Folder> loadFolders() {
        // Rescans only while the folder grid is showing; otherwise the current folders list is
        // returned unchanged.
        if (this.folderGrid.getVisibility()==View.VISIBLE) {
            folders.clear();
            folders = new ArrayList<>();
            // Each row gives the file path and bucket name, newest first, so each folder's videos
            // are appended newest to oldest and images.get(0) is its newest.
            Cursor query = getApplicationContext().getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, new String[]{"_data", "bucket_display_name"}, null, null, "datetaken DESC");
            int columnIndexOrThrow = query.getColumnIndexOrThrow("_data");
            int columnIndexOrThrow2 = query.getColumnIndexOrThrow("bucket_display_name");
            // i carries the index of the matched folder from the inner search to the append below.
            int i = 0;
            while (query.moveToNext()) {
                try {
                    String string = query.getString(columnIndexOrThrow);
                    int i2 = 0;
                    // Linear search for a folder with this row's bucket name, where a null name
                    // counts as the empty string.
                    while (i2 < folders.size()) {
                        if (folders.get(i2).name.equals(Objects.toString(query.getString(columnIndexOrThrow2), ""))) {
                            this.folderFound = true;
                            i = i2;
                            break;
                        } else {
                            this.folderFound = false;
                            ++i2;
                        }
                    }
                    // Example: rows in buckets A, B, A give folders A and B, then the third row
                    // matches at i = 0, so A ends up with two entries.
                    if (this.folderFound) {
                        ArrayList<ImageData> arrayList = new ArrayList<>();
                        ImageData imageData = new ImageData();
                        imageData.imagePath = string;
                        // index 0 marks the video as unselected, which makes SubImageAdapter show
                        // the unchecked overlay.
                        imageData.index = 0;
                        arrayList.addAll(folders.get(i).images);
                        arrayList.add(imageData);
                        folders.get(i).images = arrayList;
                    } else {
                        ArrayList<ImageData> arrayList2 = new ArrayList<>();
                        ImageData imageData2 = new ImageData();
                        imageData2.imagePath = string;
                        imageData2.index = 0;
                        arrayList2.add(imageData2);
                        Folder folder = new Folder();
                        // Rows without a bucket name share the folder named "".
                        folder.name = Objects.toString(query.getString(columnIndexOrThrow2), "");
                        folder.images = arrayList2;
                        folders.add(folder);
                    }
                } catch (Exception e) {
                    // A row that throws is logged and skipped, and the scan goes on with the next
                    // row.
                    e.printStackTrace();
                }
            }
            query.close();
            folderAdapter = new FolderAdapter();
            // The folder grid uses one column with 5-pixel spacing.
            this.folderGrid.setHorizontalSpacing(5);
            folderGrid.setVerticalSpacing(5);
            folderGrid.setNumColumns(1);
            titleText.setText("Gallery");
            folderGrid.setAdapter(this.folderAdapter);
        }
        return folders;
    }

    /**
     * Draws one row per folder with its newest video as thumbnail, its name and its video count;
     * tapping a row loads that folder into the video grid.
     */
    public class FolderAdapter extends BaseAdapter {
        public LayoutInflater inflater = LayoutInflater.from(getApplicationContext());
        public FolderHolder holder;

        @Override
        public int getCount() {
            return folders.size();
        }

        @Override
        public Object getItem(int i) {
            // Returns the position itself, not the Folder; code that needs the data indexes
            // folders directly.
            return i;
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int position, View view, ViewGroup viewGroup) {
            // New rows are inflated and their child views cached in a FolderHolder tag, and
            // recycled rows reuse that tag.
            if (view == null) {
                view = this.inflater.inflate(R.layout.videocustom_items_folder, viewGroup, false);
                ViewHelper.instance.applyTo(videoGalleryVideoActivity.this, viewGroup);
                holder = new FolderHolder();
                holder.thumbnail = (ImageView) view.findViewById(R.id.img_galleryfolder);
                holder.folderName = (TextView) view.findViewById(R.id.txt_foldername);
                holder.imageCount = (TextView) view.findViewById(R.id.txt_folder_imgCount);
                view.setTag(holder);
            } else {
                this.holder = (FolderHolder) view.getTag();
            }
            // loadFolders creates a folder only together with its first video, so get(0) always
            // has an element.
            Glide.with(getApplicationContext()).load(folders.get(position).images.get(0).imagePath).into(holder.thumbnail);
            try {
                File folder = new File(folders.get(position).name);
                holder.folderName.setText(folder.getName());
                // The count is images.size() as text, e.g. "2" for a folder holding two videos.
                holder.imageCount.setText("" + folders.get(position).images.size());
                // Each bind sets a new listener, so a recycled row opens the folder at its current
                // position.
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        try {
                            selectedFolder = position;
                            // A new SubImageAdapter rebinds the video grid to the tapped folder's
                            // videos.
                            subAdapter = new SubImageAdapter(position);
                            subGrid.setAdapter(subAdapter);
                            titleText.setText(folder.getName());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
            return view;
        }

        public class FolderHolder {
            public ImageView thumbnail;
            public TextView folderName;
            public TextView imageCount;
        }
    }

    /**
     * Shows the videos of one folder, chosen by folderIndex when it is built, reading them through
     * the static folders list each time.
     */
    public class SubImageAdapter extends BaseAdapter {
        public int folderIndex;
        public LayoutInflater inflater;
        public SubImageHolder holder;

        public SubImageAdapter(int i) {
            this.folderIndex = i;
            inflater = LayoutInflater.from(videoGalleryVideoActivity.this);
        }

        @Override
        public int getCount() {
            return folders.get(this.folderIndex).images.size();
        }

        @Override
        public Object getItem(int i) {
            return folders.get(this.folderIndex).images.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int position, View view, ViewGroup viewGroup) {
            // New cells are inflated and their views cached in a SubImageHolder tag; recycled
            // cells reuse it.
            if (view == null) {
                view = this.inflater.inflate(R.layout.videocustom_items_folder_sub, viewGroup, false);
                this.holder = new SubImageHolder();
                this.holder.photo = (ImageView) view.findViewById(R.id.img_subPhotos);
                this.holder.selectedPhoto = (ImageView) view.findViewById(R.id.img_subPhotos_select);
                this.holder.uncheckedLayout = (RelativeLayout) view.findViewById(R.id.rel_unchek);
                this.holder.checkedLayout = (RelativeLayout) view.findViewById(R.id.rel_chek);
                view.setTag(this.holder);
            } else {
                this.holder = (SubImageHolder) view.getTag();
            }
            try {

                // Both image views get the same path, so the thumbnail shows whichever overlay is
                // visible.
                Glide.with(videoGalleryVideoActivity.this).load(folders.get(this.folderIndex).images.get(position).imagePath).into(this.holder.photo);
                Glide.with(videoGalleryVideoActivity.this).load(folders.get(this.folderIndex).images.get(position).imagePath).into(this.holder.selectedPhoto);
                // index 0 means unselected and shows the unchecked layout; any other value shows
                // the checked layout.
                if (folders.get(this.folderIndex).images.get(position).index == 0) {
                    this.holder.uncheckedLayout.setVisibility(View.VISIBLE);
                    this.holder.checkedLayout.setVisibility(View.GONE);
                } else {
                    this.holder.uncheckedLayout.setVisibility(View.GONE);
                    this.holder.checkedLayout.setVisibility(View.VISIBLE);
                }
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        try {
                            // Paths ending in lowercase .gif get a toast, and nothing is recorded
                            // or opened.
                            if (folders.get(SubImageAdapter.this.folderIndex).images.get(position).imagePath.endsWith(".gif") && !folders.get(SubImageAdapter.this.folderIndex).images.get(position).imagePath.endsWith(".GIF")) {
                                Toast.makeText(videoGalleryVideoActivity.this, "Please Select only Images", Toast.LENGTH_SHORT).show();
                                return;
                            }
                            // The tap is stored as a Segment of folder index, position and path
                            // before playback starts.
                            selectedVideos.add(new Segment(SubImageAdapter.this.folderIndex, position, folders.get(SubImageAdapter.this.folderIndex).images.get(position).imagePath));
                            // The path is read back from the last segment in the list, which is
                            // the one just added.
                            File file = new File(selectedVideos.get(selectedVideos.size() - 1).path);
                            Intent intent = new Intent(getApplicationContext(), VideoActivity.class);
                            // VideoActivity receives the absolute path under the videoPath extra.
                            intent.putExtra("videoPath", file.getAbsolutePath());
                            startActivity(intent);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
            return view;
        }

        public class SubImageHolder {
            public ImageView photo;
            public ImageView selectedPhoto;
            public RelativeLayout uncheckedLayout;
            public RelativeLayout checkedLayout;
        }
    }


    /**
     * Toolbar back button: from the folder grid it calls onBackPressed, which finishes; from the
     * video grid it switches back to the folders.
     */
    public class BackClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            if (folderGrid.getVisibility() == View.VISIBLE) {
                onBackPressed();
                return;
            }
            try {
                titleText.setText("Gallery");
                subGrid.setVisibility(View.GONE);
                folderGrid.setVisibility(View.VISIBLE);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
