/*
 * Handler callback that applies the selected-song state to a MusicAdapter row when a what=1
 * message arrives. It copies the adapter's position into videoAddMusicActivity.selectedPosition,
 * clears the pending and loading positions, rebinds the list, and sets this holder's buttons and
 * pink title. Any other message code is ignored.
 */
package app.adapters;

import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.midetix.photovideomaker.xxvideoplayer.R;
import com.midetix.photovideomaker.xxvideoplayer.videoactivity.videoAddMusicActivity;

/**
 * Handles message to change pause/ play icon
 */
public class SongMessageHandler implements Handler.Callback {
    public final MusicAdapter owner;
    public final MusicAdapter.MusicViewHolder holder;

    public SongMessageHandler(MusicAdapter owner, MusicAdapter.MusicViewHolder holder){
        this.owner = owner;
        this.holder = holder;
    }

    @Override
    public boolean handleMessage(Message msg) {
        if (msg.what == 1) {
            videoAddMusicActivity.selectedPosition = owner.position;
            videoAddMusicActivity.pendingPosition = -1;
            videoAddMusicActivity.loadingPosition = -1;

            owner.notifyDataSetChanged();

            holder.pauseButton.setVisibility(View.GONE);
            holder.playButton.setVisibility(View.VISIBLE);
            holder.progressAnimation.setVisibility(View.VISIBLE);
            holder.songTitle.setTextColor(owner.activity.getResources().getColor(R.color.pink));

            // Resetting what changes only this Message object.
            msg.what = 0;
        }
        // Returning false lets the Handler's own handleMessage run after this callback.
        return false;
    }
}
