/*
 * Handles a tap on a song row's play icon; like the pause handler, it acts only when the row is
 * the selected position. It stores the song's title and path in the activity's static fields and
 * resolves the downloaded file by title. If the file exists and a player is present, it flips the
 * row: a playing player gives the pause icon and a white title, and a stopped one gives the play
 * icon, the animation and a pink title. It then always sends the song to playHandler with what=1,
 * arg1=position and arg2=1. Unlike the pause handler, it leaves lastPosition, startIndex and
 * endIndex unchanged.
 */
package app.adapters;

import android.media.MediaPlayer;
import android.os.Message;
import android.view.View;

import com.midetix.photovideomaker.xxvideoplayer.R;
import com.midetix.photovideomaker.xxvideoplayer.videoactivity.videoAddMusicActivity;

import java.io.File;

import e.g.a.a.model.Project;

public class PlayClickListener implements View.OnClickListener {
    public final MusicAdapter adapter;
    public final File file;
    public final MusicAdapter.MusicViewHolder holder;
    public final int position;
    public final Project song;

    public PlayClickListener(MusicAdapter musicadapter, int position, Project musicobject, File file2, MusicAdapter.MusicViewHolder musicviewholder) {
        this.adapter = musicadapter;
        this.position = position;
        this.song = musicobject;
        this.file = file2;
        this.holder = musicviewholder;
    }

    @Override
    public void onClick(View view) {
        if (videoAddMusicActivity.selectedPosition == this.position) {
            videoAddMusicActivity.selectedTitle = this.song.name;
            videoAddMusicActivity.selectedPath = this.song.path;
            MusicAdapter musicadapter = this.adapter;
            StringBuilder obj3 = new StringBuilder();
            obj3.append("");
            obj3.append(videoAddMusicActivity.selectedTitle);
            musicadapter.folder = new File(this.file, obj3.toString());
            videoAddMusicActivity.resetSelection = false;
            if (this.adapter.folder.exists()) {
                MediaPlayer mediaPlayer = videoAddMusicActivity.mediaPlayer;
                // With no player, or with no file at 411, the row's views stay as they were, but
                // the message below is still sent.
                if (mediaPlayer != null) {
                    // The icons follow the player's state at the moment of the tap.
                    if (mediaPlayer.isPlaying()) {
                        this.holder.pauseButton.setVisibility(View.VISIBLE);
                        this.holder.playButton.setVisibility(View.GONE);
                        this.holder.progressAnimation.setVisibility(View.GONE);
                        this.holder.songTitle.setTextColor(this.adapter.activity.getResources().getColor(R.color.white));
                    } else {
                        this.holder.pauseButton.setVisibility(View.GONE);
                        this.holder.playButton.setVisibility(View.VISIBLE);
                        this.holder.progressAnimation.setVisibility(View.VISIBLE);
                        this.holder.songTitle.setTextColor(this.adapter.activity.getResources().getColor(R.color.pink));
                    }
                }
            }
            Message message2 = new Message();
            message2.obj = this.song;
            message2.what = 1;
            message2.arg1 = this.position;
            message2.arg2 = 1;
            videoAddMusicActivity.playHandler.sendMessage(message2);
        }
    }
}
