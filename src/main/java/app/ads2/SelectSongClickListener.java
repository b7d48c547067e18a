/*
 * Click handler that selects a song-list row and starts playing it. It marks this row as the only
 * selection across the song, other and folder lists. It resets playback, shows the row as playing
 * with the pause button, the indicator and pink text, and calls playSong with mode 0 on the item's
 * path.
 */
package app.ads2;

import android.view.View;

import com.midetix.photovideomaker.xxvideoplayer.R;
import com.midetix.photovideomaker.xxvideoplayer.videoactivity.videoAddMusicActivity;

import java.io.File;

public class SelectSongClickListener implements View.OnClickListener {
public final videoAddMusicActivity.SongAdapter parent;
public final int position;
public final videoAddMusicActivity.SongAdapter.ViewHolder holder;

    public SelectSongClickListener(videoAddMusicActivity.SongAdapter parent, int position, videoAddMusicActivity.SongAdapter.ViewHolder holder) {
        this.parent = parent;
        this.position = position;
        this.holder = holder;
    }

    @Override
    public void onClick(View v) {
        // Setting the other two positions to -1 means none of their rows is selected, so their
        // play/pause handlers ignore taps.
        videoAddMusicActivity.songListSelectedPosition = position;
        videoAddMusicActivity.otherListSelectedPosition = -1;
        videoAddMusicActivity.folderListSelectedPosition = -1;
        // Playback is reset before the row is highlighted and the new song is started.
        parent.activity.resetPlayback();
        holder.playButton.setVisibility(View.GONE);
        holder.pauseButton.setVisibility(View.VISIBLE);
        holder.playingIndicator.setVisibility(View.VISIBLE);
        holder.titleText.setTextColor(parent.activity.getResources().getColor(R.color.pink));
        holder.detailText.setTextColor(parent.activity.getResources().getColor(R.color.pink));
        // Mode 0 is what selection passes; the play/pause handlers pass 1.
        parent.activity.playSong(new File(parent.items.get(position).path).getAbsolutePath(), 0);
    }
}
