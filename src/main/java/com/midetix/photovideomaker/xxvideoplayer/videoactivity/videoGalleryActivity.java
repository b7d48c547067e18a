/*
 * Lets the user browse device images grouped by MediaStore bucket and pick them. In single mode
 * one tap opens the crop screen; otherwise the user picks between 2 and 50 images for the next
 * screen. loadFolders groups the query rows into the folders list, which FolderAdapter and
 * SubImageAdapter both index by position. Multi-mode picks are appended to selectedItems, and
 * SelectedImagesAdapter shows them as a horizontal strip. NextClickListener copies their paths
 * into the static selectedImages list before launching videoImageDragActivity.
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

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.midetix.photovideomaker.xxvideoplayer.R;

import androidx.appcompat.app.AppCompatActivity;

import app.ads2.RemoveImageClickListener;
import app.util.AppUtils;
import app.video.maker.core.util.ActivityLauncher;
import app.helpers.ViewHelper;
import e.g.a.a.model.Folder;
import e.g.a.a.model.ImageData;
import e.g.a.a.model.Segment;

import java.io.File;
import java.util.ArrayList;
import java.util.Objects;

public class videoGalleryActivity extends AppCompatActivity {

    /**
     * Static and reassigned on every onCreate. The image click handler reaches it through the
     * class name to refresh the strip.
     */
    public static SelectedImagesAdapter selectedAdapter;
    /**
     * Filled only by NextClickListener, which clears it first, so it holds the last confirmed
     * pick.
     */
    public static ArrayList<ImageData> selectedImages = new ArrayList<>();
    public ImageView backIcon;
    public TextView titleText;
    /**
     * folderGrid lists folders and subImageGrid shows one folder's images. Whether folderGrid is
     * visible decides what back does and whether loadFolders queries again.
     */
    public GridView folderGrid;
    public GridView subImageGrid;
    public TextView selectCountText;
    public RecyclerView selectedRecycler;
    public LinearLayout nextLayout;
    /**
     * Comes from the isSingle extra, default false. Single mode hides the bottom bar and sends the
     * first valid tap straight to cropping.
     */
    public boolean isSingle;
    public TextView noDataText;
    public FolderAdapter folderAdapter;
    public SubImageAdapter subImageAdapter;
    public LinearLayout gridLayout;
    public LinearLayout bottomLayout;
    public int selectedFolderIndex;
    /**
     * Scratch flag for the grouping loop in loadFolders: true when the current row's bucket
     * already has a folder. It is a field, so its value carries over between rows.
     */
    public boolean bucketFound;
    public ArrayList<Folder> folders = new ArrayList<>();
    /**
     * One Segment per tap, in tap order. Tapping the same image twice in multi mode adds two
     * entries.
     */
    public ArrayList<Segment> selectedItems = new ArrayList<>();

    @Override
    public void onBackPressed() {
        // While the folder grid is showing, back leaves the screen. Otherwise it hides the image
        // grid and returns to the folder list.
        if (folderGrid.getVisibility() == View.VISIBLE) {
            finish();
            return;
        }

        try {
            titleText.setText("Gallery");
            subImageGrid.setVisibility(View.GONE);
            folderGrid.setVisibility(View.VISIBLE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.videoactivity_gallery);

        // A fresh list each time the activity is created, so picks are not carried over from an
        // earlier instance.
        selectedItems = new ArrayList<Segment>();
        backIcon = findViewById(R.id.iv_back);
        titleText = findViewById(R.id.tv_title);
        folderGrid = findViewById(R.id.grid_imgfolder);
        subImageGrid = findViewById(R.id.grid_subimage);
        selectCountText = findViewById(R.id.tv_select_count);
        selectedRecycler = findViewById(R.id.selectimg_recyclerView);
        nextLayout = findViewById(R.id.lin_next);
        bottomLayout = findViewById(R.id.linBottom);
        gridLayout = findViewById(R.id.linGrid);
        noDataText = findViewById(R.id.image_nodata);

        isSingle = getIntent().getBooleanExtra("isSingle", false);

        if (isSingle) {
            bottomLayout.setVisibility(View.GONE);
        }

        selectedRecycler.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        selectedAdapter = new SelectedImagesAdapter();
        selectedRecycler.setAdapter(selectedAdapter);

        backIcon.setOnClickListener(new GalleryBackClickListener());
        nextLayout.setOnClickListener(new NextClickListener());

        // Must run after folderGrid is looked up, because loadFolders queries only while that grid
        // is visible.
        loadFolders();
        if (folders.size() > 0) {
            gridLayout.setVisibility(View.VISIBLE);
            noDataText.setVisibility(View.GONE);
            // The first folder is the bucket of the newest image, since the query sorts by
            // DATE_TAKEN descending. Its images are preloaded into the image grid.
            Folder folder = folders.get(0);
            // Folder names are bucket display names, not paths. File.getName returns the part
            // after the last '/', which for a plain name is the whole name.
            File dir = new File(folder.name);

            subImageAdapter = new SubImageAdapter(0);
            subImageGrid.setAdapter(subImageAdapter);
            // Images use two columns, while folders use one.
            subImageGrid.setNumColumns(2);
            titleText.setText(dir.getName());
        } else {
            gridLayout.setVisibility(View.GONE);
            noDataText.setVisibility(View.VISIBLE);
        }
    }

    public ArrayList<Folder> loadFolders() {
        // Only while the folder grid is visible is the list rebuilt. Otherwise the current list is
        // returned unchanged.
        if (folderGrid.getVisibility() == View.VISIBLE) {
            // Any holder of the old list object sees it emptied before the new list replaces it.
            folders.clear();
            folders = new ArrayList<>();
            final String columns[] = {MediaStore.Images.Media.DATA, MediaStore.Images.Media.BUCKET_DISPLAY_NAME};
            // Newest first, so within each folder the images stay in descending DATE_TAKEN order
            // and images.get(0) is the newest.
            final String orderBy = MediaStore.Images.Media.DATE_TAKEN + " DESC";
            Cursor imagecursor = getApplicationContext().getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    columns, null, null, orderBy);
            int image_column_index = imagecursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            int bucket_column_index = imagecursor.getColumnIndexOrThrow(MediaStore.Images.Media.BUCKET_DISPLAY_NAME);
            int cnt = 0;
            while (imagecursor.moveToNext()) {
                try {
                    String path = imagecursor.getString(image_column_index);
                    // Linear search of existing folders by bucket name, with cnt keeping the
                    // matching index. With n rows and k buckets this costs about n·k comparisons.
                    for (int i = 0; i < folders.size(); i++) {
                        // Uses the same null-to-"" mapping as the folder name below, so each row
                        // matches the folder it would have created.
                        if (folders.get(i).name.equals(Objects.toString(imagecursor.getString(bucket_column_index), ""))) {
                            bucketFound = true;
                            cnt = i;
                            break;
                        } else {
                            bucketFound = false;
                        }
                    }
                    // Appending copies the folder's old list into a new one, adds the image, and
                    // stores the new list back.
                    if (bucketFound) {
                        ArrayList<ImageData> images = new ArrayList<>();
                        ImageData imageData = new ImageData();
                        imageData.imagePath = path;
                        // index 0 marks an image as not picked. SubImageAdapter adds one per
                        // multi-mode tap.
                        imageData.index = 0;
                        images.addAll(folders.get(cnt).images);
                        images.add(imageData);
                        folders.get(cnt).images = images;
                    } else {
                        ArrayList<ImageData> images = new ArrayList<>();
                        ImageData imageData = new ImageData();
                        imageData.imagePath = path;
                        imageData.index = 0;
                        images.add(imageData);
                        Folder folder = new Folder();
                        // Rows without a bucket name share the folder named "".
                        folder.name = Objects.toString(imagecursor.getString(bucket_column_index), "");
                        folder.images = images;
                        folders.add(folder);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            imagecursor.close();
            folderAdapter = new FolderAdapter();
            folderGrid.setHorizontalSpacing(5);
            folderGrid.setVerticalSpacing(5);
            folderGrid.setNumColumns(1);
            titleText.setText("Gallery");
            folderGrid.setAdapter(folderAdapter);
        }
        return folders;
    }

    /**
     * Shows one row per folder: its newest image as a thumbnail, its name and its image count.
     * Tapping a row puts a SubImageAdapter for that folder into the image grid.
     */
    public class FolderAdapter extends BaseAdapter {

        public FolderViewHolder holder;
        public LayoutInflater inflater;


        public FolderAdapter() {
            inflater = LayoutInflater.from(getApplicationContext());
        }

        @Override
        public int getCount() {
            return folders.size();
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // A view is inflated only when no recycled one is given. The holder kept in the tag
            // saves repeating the three lookups.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.videocustom_items_folder, parent, false);
                ViewHelper.instance.applyTo(videoGalleryActivity.this, parent);
                holder = new FolderViewHolder();
                holder.image = (ImageView) convertView.findViewById(R.id.img_galleryfolder);
                holder.folderName = (TextView) convertView.findViewById(R.id.txt_foldername);
                holder.imageCount = (TextView) convertView.findViewById(R.id.txt_folder_imgCount);

                convertView.setTag(holder);
            } else
                holder = (FolderViewHolder) convertView.getTag();

            // Every folder is created holding one image, so index 0 exists.
            Glide.with(getApplicationContext()).load(folders.get(position).images.get(0).imagePath).into(holder.image);
            try {
                final File folderFile = new File(folders.get(position).name);

                holder.folderName.setText(folderFile.getName());
                // Prefixing "" turns the count into text. setText(int) would treat the number as a
                // resource id.
                holder.imageCount.setText("" + folders.get(position).images.size());

                // A new listener per bind captures this position and File, so a recycled view
                // opens the folder it now shows.
                convertView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            selectedFolderIndex = position;
                            subImageAdapter = new SubImageAdapter(position);
                            subImageGrid.setAdapter(subImageAdapter);
                            titleText.setText(folderFile.getName());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });

            } catch (Exception e) {
                e.printStackTrace();
            }
            return convertView;
        }

        public class FolderViewHolder {
            public ImageView image;
            public TextView folderName;
            public TextView imageCount;
        }

    }

    /**
     * Shows the images of the folder at folderPosition. Each image's index decides whether the
     * unchecked or the checked layout is shown.
     */
    public class SubImageAdapter extends BaseAdapter {

        public int folderPosition;
        public SubImageViewHolder holder;
        public LayoutInflater inflater;

        public SubImageAdapter(int position) {
            this.folderPosition = position;
            inflater = LayoutInflater.from(videoGalleryActivity.this);
        }

        @Override
        public int getCount() {
            return folders.get(folderPosition).images.size();
        }

        @Override
        public Object getItem(int position) {
            return folders.get(folderPosition).images.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.videocustom_items_folder_sub, parent, false);
                holder = new SubImageViewHolder();
                holder.photo = (ImageView) convertView.findViewById(R.id.img_subPhotos);
                holder.selectIcon = (ImageView) convertView.findViewById(R.id.img_subPhotos_select);
                holder.uncheckedLayout = (RelativeLayout) convertView.findViewById(R.id.rel_unchek);
                holder.checkedLayout = (RelativeLayout) convertView.findViewById(R.id.rel_chek);
                convertView.setTag(holder);
            } else
                holder = (SubImageViewHolder) convertView.getTag();

            try {
                // The photo and the select icon both load the same image path.
                Glide.with(videoGalleryActivity.this).load(folders.get(this.folderPosition).images.get(position).imagePath).into(holder.photo);
                Glide.with(videoGalleryActivity.this).load(folders.get(this.folderPosition).images.get(position).imagePath).into(holder.selectIcon);

                // index 0 shows the unchecked layout, and any pick count above 0 shows the checked
                // one.
                if (folders.get(this.folderPosition).images.get(position).index == 0) {
                    holder.uncheckedLayout.setVisibility(View.VISIBLE);
                    holder.checkedLayout.setVisibility(View.GONE);
                } else {
                    holder.uncheckedLayout.setVisibility(View.GONE);
                    holder.checkedLayout.setVisibility(View.VISIBLE);
                }
                convertView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            // Only the two spellings .gif and .GIF are matched, because endsWith
                            // is case-sensitive.
                            if (folders.get(folderPosition).images.get(position).imagePath.endsWith(".gif") || folders.get(folderPosition).images.get(position).imagePath.endsWith(".GIF")) {
                                Toast.makeText(videoGalleryActivity.this, "Please Select only Images", Toast.LENGTH_SHORT).show();
                            } else {
                                if (isSingle == true) {

                                    // Single mode keeps at most one Segment: the list is cleared
                                    // and the pick added. Its path then goes to videoCropActivity
                                    // in the ImagePath extra, and index is left as it was.
                                    selectedItems.clear();

                                    selectedItems.add(new Segment(folderPosition, position, folders.get(folderPosition).images.get(position).imagePath));

                                    File imgPath = new File(selectedItems.get(0).path);

                                    Intent i = new Intent(getApplicationContext(), videoCropActivity.class);
                                    i.putExtra("ImagePath", imgPath.getAbsolutePath());
                                    startActivity(i);
                                } else {
                                    // Each tap adds one to index and appends another Segment. For
                                    // example, tapping one image three times gives index 3 and
                                    // three strip entries.
                                    folders.get(folderPosition).images.get(position).index++;

                                    selectedItems.add(new Segment(folderPosition, position, folders.get(folderPosition).images.get(position).imagePath));

                                    // The count shown is the number of taps, duplicates included.
                                    selectCountText.setText("" + selectedItems.size());
                                    holder.uncheckedLayout.setVisibility(View.GONE);
                                    holder.checkedLayout.setVisibility(View.VISIBLE);

                                    videoGalleryActivity.selectedAdapter.notifyDataSetChanged();

                                    // Rebinding the grid redraws each row's check state from its
                                    // index.
                                    subImageAdapter.notifyDataSetChanged();

                                    // Scrolls the strip to the newest pick at its end.
                                    selectedRecycler.scrollToPosition(selectedItems.size() - 1);
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
            return convertView;
        }

        public class SubImageViewHolder {
            public ImageView photo;
            public ImageView selectIcon;
            public RelativeLayout uncheckedLayout;
            public RelativeLayout checkedLayout;
        }
    }

    /**
     * Shows selectedItems in the horizontal strip, in tap order, and reads the same list as the
     * counter.
     */
    public class SelectedImagesAdapter extends RecyclerView.Adapter {
        public videoGalleryActivity activity = videoGalleryActivity.this;

        @Override
        public SelectedImageHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new SelectedImageHolder(AppUtils.inflate(parent, R.layout.videocustom_item_selected_images, parent, false));
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
            SelectedImageHolder imageHolder = (SelectedImageHolder) holder;
            try {
                Glide.with(videoGalleryActivity.this).load(selectedItems.get(position).path).into(imageHolder.photo);
                // The click goes to RemoveImageClickListener together with this adapter and the
                // bound position.
                imageHolder.photo.setOnClickListener(new RemoveImageClickListener(this, position));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public int getItemCount() {
            return selectedItems.size();
        }

        public class SelectedImageHolder extends RecyclerView.ViewHolder {

            public ImageView photo;

            public SelectedImageHolder(View itemView) {
                super(itemView);
                photo = (ImageView) itemView.findViewById(R.id.imageview);

            }
        }
    }

    /**
     * Same logic as onBackPressed. When the folder grid is showing it hands over to onBackPressed,
     * which finishes.
     */
    public class GalleryBackClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            if (folderGrid.getVisibility() == View.VISIBLE) {
                onBackPressed();
                return;
            }
            try {
                titleText.setText("Gallery");
                subImageGrid.setVisibility(View.GONE);
                folderGrid.setVisibility(View.VISIBLE);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    public class NextClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            int i = 0;

            // Fewer than 2 or more than 50 picks stop here with a toast. For example, 51 picks
            // shows "Max 50 Images" and nothing is copied.
            if (selectedItems.size() < 2) {
                Toast.makeText(videoGalleryActivity.this, "Please Add atleast 2 Images", Toast.LENGTH_SHORT).show();
            } else {

                if (selectedItems.size() > 50) {
                    Toast.makeText(videoGalleryActivity.this, "Max 50 Images", Toast.LENGTH_SHORT).show();
                } else {
                    selectedImages.clear();
                    int j = 0;
                    // i and j advance together, so each Segment is copied once, in tap order, with
                    // duplicates kept. Each path passes through File.getAbsolutePath before it is
                    // stored.
                    while (i < selectedItems.size()) {
                        int index = j;
                        File imgPath = new File(selectedItems.get(index).path);
                        ImageData imageData = new ImageData();
                        imageData.imagePath = imgPath.getAbsolutePath();
                        selectedImages.add(imageData);
                        i++;
                        j = index + 1;
                    }
                    ActivityLauncher.launch(videoGalleryActivity.this, videoImageDragActivity.class, true);
                }
            }
        }
    }
}
