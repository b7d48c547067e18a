/*
 * Handles a tap on a song row's pause icon; it acts only on the row whose position matches the
 * activity's selectedPosition. It copies the song's title and path into videoAddMusicActivity's
 * static fields and points the adapter's folder at a file named after the title. If that file
 * exists, it resets startIndex and endIndex to -1, rebinds the list and shows this row as playing.
 * Whether or not the file exists, it then sends the song to playHandler with what=1, arg1=position
 * and arg2=0, and records lastPosition.
 */
package app.adapters;

import android.os.Message;
import android.view.View;

import com.midetix.photovideomaker.xxvideoplayer.R;
import com.midetix.photovideomaker.xxvideoplayer.videoactivity.videoAddMusicActivity;

import java.io.File;

import e.g.a.a.model.Project;

public class PauseClickListener implements View.OnClickListener {
    public final MusicAdapter adapter;
    public final File file;
    public final MusicAdapter.MusicViewHolder holder;
    public final int position;
    public final Project song;

    public PauseClickListener(MusicAdapter musicadapter, int position, Project musicobject, File file2, MusicAdapter.MusicViewHolder musicviewholder) {
        this.adapter = musicadapter;
        this.position = position;
        this.song = musicobject;
        this.file = file2;
        this.holder = musicviewholder;
    }

    @Override
    public void onClick(View view) {
        // Taps on any other row do nothing.
        if (videoAddMusicActivity.selectedPosition == this.position) {
            videoAddMusicActivity.selectedTitle = this.song.name;
            videoAddMusicActivity.selectedPath = this.song.path;
            MusicAdapter musicadapter = this.adapter;
            StringBuilder obj3 = new StringBuilder();
            obj3.append("");
            obj3.append(videoAddMusicActivity.selectedTitle);
            // The empty prefix leaves the file name equal to the title, so "Rain" resolves to
            // <download dir>/Rain.
            musicadapter.folder = new File(this.file, obj3.toString());
            videoAddMusicActivity.resetSelection = false;
            if (this.adapter.folder.exists()) {
                videoAddMusicActivity.selectedPosition = this.position;
                videoAddMusicActivity.startIndex = -1;
                videoAddMusicActivity.endIndex = -1;
                this.adapter.notifyDataSetChanged();
                // notifyDataSetChanged only schedules a rebind, so these direct changes make the
                // row show the playing state at once.
                this.holder.pauseButton.setVisibility(View.GONE);
                this.holder.playButton.setVisibility(View.VISIBLE);
                this.holder.progressAnimation.setVisibility(View.VISIBLE);
                this.holder.songTitle.setTextColor(this.adapter.activity.getResources().getColor(R.color.pink));
            }
            Message message = new Message();
            message.obj = this.song;
            message.what = 1;
            message.arg1 = this.position;
            // arg2 is 0 here and 1 for the play icon, so playHandler can tell which icon was
            // tapped.
            message.arg2 = 0;
            videoAddMusicActivity.playHandler.sendMessage(message);
            videoAddMusicActivity.lastPosition = this.position;
        }
    }
}
