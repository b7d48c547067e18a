/*
 * Opens videoSaveActivity for one saved video when its thumbnail is tapped. It passes the file
 * path under "finlpath" and false under "onBack", and starts the activity from the owning
 * adapter's activity.
 */
package app.adapters;

import android.content.Intent;
import android.view.View;

import com.midetix.photovideomaker.xxvideoplayer.videoactivity.videoSaveActivity;

/**
 * Open save video on list item click
 */
public class OpenSaveListener implements View.OnClickListener{
    public final String path;
    public final VideoListAdapter owner;

    public OpenSaveListener(VideoListAdapter owner, String path){
        this.owner = owner;
        this.path = path;
    }

    @Override
    public void onClick(View view) {
        Intent i = new Intent(owner.activity, videoSaveActivity.class);
        i.putExtra("finlpath", path);
        i.putExtra("onBack", false);
        owner.activity.startActivity(i);
    }
}
