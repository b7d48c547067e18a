/*
 * Removes one image from the gallery selection strip. It locates the image's data through the
 * folder and image indexes stored in the selected entry, and decrements that image's index. If the
 * sub-image grid is showing the same folder, it refreshes the grid. It then drops the entry,
 * updates the count label and refreshes this adapter.
 */
package app.ads2;

import android.view.View;

import com.midetix.photovideomaker.xxvideoplayer.videoactivity.videoGalleryActivity;

import e.g.a.a.model.ImageData;

public class RemoveImageClickListener implements View.OnClickListener {
    public final videoGalleryActivity.SelectedImagesAdapter parent;
    public final int position;

    public RemoveImageClickListener(videoGalleryActivity.SelectedImagesAdapter parent, int position) {
        this.parent = parent;
        this.position = position;
    }

    @Override
    public void onClick(View v) {
        try {
            // The lookup must happen before the removal below, because it reads the selected entry
            // at this position.
            ImageData selectedImageData = parent.activity.folders
                    .get(parent.activity.selectedItems.get(position).folderIndex).images
                    .get(parent.activity.selectedItems.get(position).imageIndex);
            selectedImageData.index--;
            // Only the grid that is currently showing this image's folder needs redrawing.
            if (parent.activity.subImageAdapter.folderPosition == parent.activity.selectedItems.get(position).folderIndex) {
                parent.activity.subImageAdapter.notifyDataSetChanged();
            }
            parent.activity.selectedItems.remove(position);
            // The label shows the number of entries left after the removal.
            parent.activity.selectCountText.setText("" + parent.activity.selectedItems.size());
            parent.notifyDataSetChanged();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
