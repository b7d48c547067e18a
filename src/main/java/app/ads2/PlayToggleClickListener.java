/*
 * Click handler for the play/pause control of a folder-list row. It acts only when that row is the
 * selected folder entry. It switches the play button, pause button and indicator according to
 * whether the shared player is playing at the tap, then calls playSong with mode 1 on the item's
 * path. Unlike the song list, it does not change any colours.
 */
package app.ads2;

import android.view.View;

import com.midetix.photovideomaker.xxvideoplayer.videoactivity.videoAddMusicActivity;

import java.io.File;

public class PlayToggleClickListener implements View.OnClickListener {
    public final videoAddMusicActivity.FolderAdapter parent;
    public final int position;
    public final videoAddMusicActivity.FolderAdapter.ViewHolder holder;

    public PlayToggleClickListener(videoAddMusicActivity.FolderAdapter parent, int position, videoAddMusicActivity.FolderAdapter.ViewHolder holder) {
        this.parent = parent;
        this.position = position;
        this.holder = holder;
    }

    @Override
    public void onClick(View v) {
        // folderListSelectedPosition is set when an mp3 entry is tapped in SongClickListener, so
        // only that entry responds.
        if (videoAddMusicActivity.folderListSelectedPosition == position) {
            if (videoAddMusicActivity.mediaPlayer != null) {
                if (videoAddMusicActivity.mediaPlayer.isPlaying()) {
                    holder.playButton.setVisibility(View.VISIBLE);
                    holder.pauseButton.setVisibility(View.GONE);
                    holder.playingIndicator.setVisibility(View.GONE);
                } else {
                    holder.playButton.setVisibility(View.GONE);
                    holder.pauseButton.setVisibility(View.VISIBLE);
                    holder.playingIndicator.setVisibility(View.VISIBLE);
                }
            }
            // For this list the item's text field holds the file path.
            parent.activity.playSong(new File(parent.items.get(position).text).getAbsolutePath(), 1);
        }
    }
}
