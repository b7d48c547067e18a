/*
 * Handles a tap on one MusicAdapter song row by writing the choice into videoAddMusicActivity's
 * static fields and posting to its messageHandler. It copies the song name and path first, then
 * sets the adapter's folder to a child of file named after the song. If that folder exists, the
 * row is selected at once: pending and loading positions are cleared, the list is rebound, and
 * this holder shows its play button, progress animation and pink title. In every case a what=1
 * message carrying the song and position is sent.
 */
package app.adapters;

import android.os.Message;
import android.view.View;

import com.midetix.photovideomaker.xxvideoplayer.R;
import com.midetix.photovideomaker.xxvideoplayer.videoactivity.videoAddMusicActivity;

import e.g.a.a.model.Project;

import java.io.File;

/**
 * Listens for click events of song in list
 */
public class SongClickListener implements View.OnClickListener{
    public final File file;
    public final int position;
    public final Project song;
    public final MusicAdapter owner;
    public final MusicAdapter.MusicViewHolder holder;

    public SongClickListener(MusicAdapter owner, Project song, File file, int position, MusicAdapter.MusicViewHolder holder){
        this.owner = owner;
        this.song = song;
        this.file = file;
        this.position = position;
        this.holder = holder;
    }

    @Override
    public void onClick(View view) {
        videoAddMusicActivity.songName = song.name;
        videoAddMusicActivity.songPath = song.path;

        String appfileName = "";
        appfileName = videoAddMusicActivity.songName;
        // With name "a.mp3" and file dir, folder becomes dir/a.mp3; the empty-string prefix turns
        // a null name into "null".
        owner.folder = new File(file, "" + appfileName);

        boolean songExists = false;
        videoAddMusicActivity.trackChanged = false;
        // Kept on the adapter so SongMessageHandler can read it when the message arrives.
        owner.position = position;

        if (owner.folder.exists()) {
            songExists = true;

            if (songExists) {

                videoAddMusicActivity.selectedPosition = position;
                videoAddMusicActivity.pendingPosition = -1;
                videoAddMusicActivity.loadingPosition = -1;

                owner.notifyDataSetChanged();

                holder.pauseButton.setVisibility(View.GONE);
                holder.playButton.setVisibility(View.VISIBLE);
                holder.progressAnimation.setVisibility(View.VISIBLE);
                holder.songTitle.setTextColor(owner.activity.getResources().getColor(R.color.pink));
            }
        }

        Message message1 = new Message();
        message1.obj = song;
        message1.what = 1;
        message1.arg1 = position;
        message1.arg2 = 0;
        videoAddMusicActivity.messageHandler.sendMessage(message1);

        // Recorded last, after the message has been queued.
        videoAddMusicActivity.clickedPosition = position;
    }
}
