/*
 * Confirms and deletes one video file shown by VideoListAdapter. A click opens a yes/no dialog on
 * the owner's activity, and only the positive button deletes anything. It deletes the file at the
 * uri's path, tells the adapter that one item at the stored position was removed, recreates the
 * activity and shows a toast.
 */
package app.adapters;

import android.content.DialogInterface;
import android.net.Uri;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import java.io.File;

/**
 * Listens for delete videos
 */
public class DeleteVideoListener implements View.OnClickListener{
    /**
     * Row index captured when the row was bound; it is passed unchanged to notifyItemRangeRemoved.
     */
    public final int position;
    public final Uri uri;
    public final VideoListAdapter owner;

    public DeleteVideoListener(VideoListAdapter owner, Uri uri, int position){
        this.owner = owner;
        this.uri = uri;
        this.position = position;
    }

    @Override
    public void onClick(View view) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(owner.activity);

        alertDialogBuilder.setTitle("DELETE VIDEO");
        alertDialogBuilder.setMessage("Are you sure you want to delete this xxvideoplayer?");
        DialogInterface.OnClickListener mClick = new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {

                File fdelete = new File(uri.getPath());
                // A file that is already gone ends the handler quietly, with no toast and no list
                // change.
                if (!fdelete.exists()) {
                    return;
                }
                if (fdelete.delete()) {

                    System.out.println("file Deleted :" + uri.getPath());
                    owner
                            .notifyItemRangeRemoved(position, 1);
                    // Recreate runs after the removal notice, and the toast still uses this same
                    // activity as its context.
                    owner.activity.recreate();
                    Toast.makeText(owner.activity, "Delete Sucessfully", Toast.LENGTH_SHORT).show();
                } else {
                    System.out.println("file not Deleted :" + uri.getPath());
                    Toast.makeText(owner.activity, "Delete Not Sucessfully", Toast.LENGTH_SHORT).show();
                }

            }
        };
        alertDialogBuilder.setPositiveButton(android.R.string.yes, mClick);
        // A null listener on the negative button means a tap only dismisses the dialog.
        alertDialogBuilder.setNegativeButton(android.R.string.no, null);
        alertDialogBuilder.show();
    }
}
