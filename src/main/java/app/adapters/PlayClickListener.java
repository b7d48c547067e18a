package app.adapters;

import android.media.MediaPlayer;
import android.os.Message;
import android.view.View;

import com.midetix.photovideomaker.xxvideoplayer.R;
import com.midetix.photovideomaker.xxvideoplayer.videoactivity.videoAddMusicActivity;

import java.io.File;

import e.g.a.a.model.Project;
import app.util.AppUtils;

/**
 * Handles the play icon of a song row. It acts only when this row is the selected position. Clicks
 * on any other row do nothing.
 */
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
        StringBuilder obj = AppUtils.createLogBuilder("f18596J.f18583F::");
        obj.append(videoAddMusicActivity.selectedPosition);
        obj.toString();
        String str = "f18596J.iiiii:iiii:" + this.position;
        if (videoAddMusicActivity.selectedPosition == this.position) {
            videoAddMusicActivity.selectedTitle = this.song.name;
            videoAddMusicActivity.selectedPath = this.song.path;
            StringBuilder obj2 = AppUtils.createLogBuilder("f18582E.size()::e:L:::");
            obj2.append(videoAddMusicActivity.selectedPath);
            obj2.toString();
            MusicAdapter musicadapter = this.adapter;
            StringBuilder obj3 = new StringBuilder();
            obj3.append("");
            obj3.append(videoAddMusicActivity.selectedTitle);
            // The downloaded file is looked up by song name in the audio folder. For "abc", that
            // is <audio folder>/abc.
            musicadapter.folder = new File(this.file, obj3.toString());
            StringBuilder obj4 = AppUtils.createLogBuilder("f18582E.sthumb::");
            obj4.append(videoAddMusicActivity.selectedTitle);
            obj4.toString();
            String str2 = "f18596J.sthumb::" + this.adapter.folder;
            // Clearing resetSelection lets later binds apply the selection styling again.
            videoAddMusicActivity.resetSelection = false;
            // Icons change only when the file and a player both exist. Playing gives the pause
            // icon and a white title; otherwise play, the animation and a pink title.
            if (this.adapter.folder.exists()) {
                MediaPlayer mediaPlayer = videoAddMusicActivity.mediaPlayer;
                if (mediaPlayer != null) {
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
            // Sent whether or not the file exists. arg1 carries the position, and arg2 = 1 tells
            // the handler this came from the play icon.
            Message message2 = new Message();
            message2.obj = this.song;
            message2.what = 1;
            message2.arg1 = this.position;
            message2.arg2 = 1;
            videoAddMusicActivity.playHandler.sendMessage(message2);
        }
    }
}
