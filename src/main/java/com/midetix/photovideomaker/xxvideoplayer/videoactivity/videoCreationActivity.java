/*
 * Lists the files in the my-creation folder under the app's main folder on external storage as a
 * two-column grid. If the folder or its contents are missing, it shows the no-data text instead.
 * onCreate sets up the grid first and then walks the folders. The adapter is attached only when at
 * least one file is found. The back image and the system back key both just finish the activity.
 */
package com.midetix.photovideomaker.xxvideoplayer.videoactivity;

import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.midetix.photovideomaker.xxvideoplayer.R;

import androidx.appcompat.app.AppCompatActivity;

import app.adapters.VideoListAdapter;

import java.io.File;

public class videoCreationActivity extends AppCompatActivity {

    public ImageView backButton;
    public RecyclerView creationList;
    public TextView noDataText;

    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.videoactivity_creation);

        backButton = (ImageView) findViewById(R.id.img_creation_Back);
        creationList = (RecyclerView) findViewById(R.id.rv_cratevideo_lst);
        GridLayoutManager manager = new GridLayoutManager(this, 2);
        creationList.setHasFixedSize(true);
        creationList.setLayoutManager(manager);

        noDataText = (TextView) findViewById(R.id.txtNoData);

        backButton.setOnClickListener(new CreationBackClickListener());

        String mainFolder = getString(R.string.mainFolder);
        String myCreations = getString(R.string.my_creation);

        // The folder path is the storage root, then "/", then the mainFolder string resource. The
        // my_creation resource names the subfolder, and the adapter also receives that name.
        String storagePath = Environment.getExternalStorageDirectory().getAbsolutePath();

        File file = new File(storagePath + "/" + mainFolder);
        if (file.exists()) {
            File f = new File(file, myCreations);
            if (f.exists()) {
                File files[] = f.listFiles();
                // listFiles returns null when the path is not a readable directory. Both null and
                // an empty array fall through to the no-data text, and the grid then gets no
                // adapter.
                if (files != null && files.length > 0) {
                    VideoListAdapter adapter = new VideoListAdapter(this, files, myCreations);
                    creationList.setAdapter(adapter);
                    noDataText.setVisibility(View.GONE);
                } else {
                    noDataText.setVisibility(View.VISIBLE);
                }
            } else {
                noDataText.setVisibility(View.VISIBLE);
            }
        } else {
            noDataText.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Sends the back image through onBackPressed, so the toolbar button and the back key act the
     * same way.
     */
    public class CreationBackClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            onBackPressed();
        }
    }
}
