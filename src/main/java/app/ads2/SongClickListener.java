/*
 * Click handler for a folder-browser row. An mp3 entry is selected and played. A folder entry
 * replaces the adapter's items with that folder's mp3 files and subfolders, then switches between
 * the list and the no-data view. The entry type is decided from folderPath, but the file opened is
 * the item's text at this position.
 */
package app.ads2;

import android.view.View;
import android.widget.Toast;

import com.midetix.photovideomaker.xxvideoplayer.videoactivity.videoAddMusicActivity;

import e.g.a.a.model.Title;

import java.io.File;

public class SongClickListener implements View.OnClickListener {
    public final videoAddMusicActivity.FolderAdapter parent;
    public final String folderPath;
    public final int position;

    public  SongClickListener(videoAddMusicActivity.FolderAdapter parent,String folderPath, int position) {
        this.parent =parent;
        this.folderPath = folderPath;
        this.position = position;
    }

    @Override
    public void onClick(View v) {
        // The suffix check is case-sensitive. Only ".mp3" and ".MP3" count, so "song.Mp3" is
        // treated as a folder.
        if (this.folderPath.endsWith(".mp3") || this.folderPath.endsWith(".MP3")) {
            // Makes this folder row the only selection, the same way the song-list handlers do.
            videoAddMusicActivity.folderListSelectedPosition = this.position;
            videoAddMusicActivity.songListSelectedPosition = -1;
            videoAddMusicActivity.otherListSelectedPosition = -1;
            this.parent.activity.resetPlayback();
            this.parent.activity.playSong(new File(this.parent.items.get(this.position).text).getAbsolutePath(), 0);
        } else {
            // A folder was tapped: list its mp3 files and subfolders
            File p = new File(new File(this.parent.items.get(this.position).text).getAbsolutePath());
            // For a missing path, the items are left untouched and a "No Data 2" toast is shown.
            if (p.exists()) {
                // The list is cleared before the folder is read, so the folder's contents replace
                // it instead of being appended.
                this.parent.items.clear();
                // listFiles returns null for a non-directory or on an I/O error. The list then
                // stays empty and a "No Data 3" toast is shown.
                if (p.listFiles() != null) {
                    Title title;
                    if (p.listFiles().length > 0) {
                        for (File pp2 : p.listFiles()) {
                            if (pp2.getName().endsWith(".mp3") || pp2.getName().endsWith(".MP3") || pp2.isDirectory()) {
                                // Hidden names are skipped. They still match the filter, though,
                                // so they pass through the visibility branch above the count
                                // check.
                                if (!pp2.getName().startsWith(".")) {
                                    title = new Title();
                                    title.text = pp2.getAbsolutePath();
                                    this.parent.items.add(title);
                                    this.parent.notifyDataSetChanged();
                                }
                                // These per-file visibility settings are overwritten by the
                                // item-count check below. So after each file, the views depend
                                // only on whether anything has been added so far.
                                this.parent.activity.noDataView.setVisibility(View.GONE);
                                this.parent.activity.songListView.setVisibility(View.VISIBLE);
                            } else {
                                this.parent.activity.noDataView.setVisibility(View.VISIBLE);
                                this.parent.activity.songListView.setVisibility(View.GONE);
                            }
                            // For example, a folder holding only ".x.mp3" and "a.txt" adds
                            // nothing, so the no-data view ends up shown.
                            if (this.parent.items.size() > 0) {
                                this.parent.activity.noDataView.setVisibility(View.GONE);
                                this.parent.activity.songListView.setVisibility(View.VISIBLE);
                            } else {
                                this.parent.activity.noDataView.setVisibility(View.VISIBLE);
                                this.parent.activity.songListView.setVisibility(View.GONE);
                            }
                        }
                    } else {
                        this.parent.activity.noDataView.setVisibility(View.VISIBLE);
                        this.parent.activity.songListView.setVisibility(View.GONE);
                    }
                } else {
                    Toast.makeText(this.parent.activity, "No Data 3", Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(this.parent.activity, "No Data 2", Toast.LENGTH_SHORT).show();
            }
            // Refreshes the list once more, which also covers the cleared list in the failure
            // paths.
            this.parent.notifyDataSetChanged();
        }
    }
}
