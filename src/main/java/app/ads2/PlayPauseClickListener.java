/*
 * Click handler for the play/pause control of a song-list row. It acts only when that row is the
 * selected song. It switches the row's buttons, indicator and text colours according to whether
 * the shared media player is playing at the moment of the tap, then calls the activity's playSong
 * with mode 1.
 */
package app.ads2;

import android.view.View;

import com.midetix.photovideomaker.xxvideoplayer.R;
import com.midetix.photovideomaker.xxvideoplayer.videoactivity.videoAddMusicActivity;

import java.io.File;

public class PlayPauseClickListener implements View.OnClickListener {
public final videoAddMusicActivity.SongAdapter parent;
public final int position;
public final videoAddMusicActivity.SongAdapter.ViewHolder holder;

    public PlayPauseClickListener(videoAddMusicActivity.SongAdapter parent, int position, videoAddMusicActivity.SongAdapter.ViewHolder holder) {
        this.parent = parent;
        this.position = position;
        this.holder = holder;
    }

    @Override
    public void onClick(View v) {
        // Taps on rows other than songListSelectedPosition do nothing. SelectSongClickListener is
        // what sets that position.
        if (videoAddMusicActivity.songListSelectedPosition == position) {
            if (videoAddMusicActivity.mediaPlayer != null) {
                // The check reads the state before playSong runs, so the row shows the opposite of
                // it. If the song was playing, the play button appears and the text returns to
                // white and gray; otherwise the pause button, the indicator and pink text appear.
                if (videoAddMusicActivity.mediaPlayer.isPlaying()) {
                    holder.playButton.setVisibility(View.VISIBLE);
                    holder.pauseButton.setVisibility(View.GONE);
                    holder.playingIndicator.setVisibility(View.GONE);
                    holder.titleText.setTextColor(parent.activity.getResources().getColor(R.color.white));
                    holder.detailText.setTextColor(parent.activity.getResources().getColor(R.color.gray1));
                } else {
                    holder.playButton.setVisibility(View.GONE);
                    holder.pauseButton.setVisibility(View.VISIBLE);
                    holder.playingIndicator.setVisibility(View.VISIBLE);
                    holder.titleText.setTextColor(parent.activity.getResources().getColor(R.color.pink));
                    holder.detailText.setTextColor(parent.activity.getResources().getColor(R.color.pink));
                }
            }
            // Called even when mediaPlayer is null, so the row's UI is left unchanged in that
            // case. Selecting a row passes 0 here instead of 1.
            parent.activity.playSong(new File(parent.items.get(position).path).getAbsolutePath(), 1);
        }
    }
}
