/*
 * Lists songs (Project items) with a name search and play and pause controls on each row. allSongs
 * holds the full list and filteredSongs the rows on screen; the filter searches the first and
 * replaces the second. Row state comes from static fields of videoAddMusicActivity
 * (resetSelection, selectedPosition, mediaPlayer). Each bind gives the row fresh play, pause and
 * row click listeners and makes the activity's songHandler handle messages for that row. Creating
 * a view holder also sets up the progress dialog, registers the download-complete receiver and
 * starts LoadSongsTask on a folder in external storage.
 */
package app.adapters;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.lottie.LottieAnimationView;
import com.midetix.photovideomaker.xxvideoplayer.R;
import com.midetix.photovideomaker.xxvideoplayer.videoactivity.videoAddMusicActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import e.g.a.a.model.Project;
import e.g.a.a.model.Record;

public class MusicAdapter extends RecyclerView.Adapter implements Filterable {
    public Activity activity;
    /**
     * The list the filter searches; setAudios and the constructor replace it.
     */
    public ArrayList allSongs;
    public File folder;
    public String folderPath;
    /**
     * The rows on screen; getItemCount and onBindViewHolder read only this list.
     */
    public ArrayList filteredSongs;
    /**
     * downloadReceiver acts only while this is true and clears it on the first broadcast, so each
     * pending download is handled once.
     */
    public boolean downloadPending;
    public ProgressDialog progressDialog;
    public int position;


    /**
     * Created on the thread that builds the adapter; the receiver sends it message what=1 when a
     * pending download finishes.
     */
    public Handler handler;

    public BroadcastReceiver downloadReceiver;

    /**
     * Filled by LoadSongsTask with one new Record per non-directory entry of folderPath.
     */
    public ArrayList<Record> videoFiles;

    public class MusicViewHolder extends RecyclerView.ViewHolder {
        public LinearLayout container;
        public ImageView pauseButton;
        public ImageView playButton;
        public LottieAnimationView progressAnimation;
        public TextView songTitle;

        public MusicViewHolder(View view) {
            super(view);
            TextView textView = (TextView) view.findViewById(R.id.songsize);
            this.songTitle = (TextView) view.findViewById(R.id.songTitle);
            this.playButton = (ImageView) view.findViewById(R.id.thumb);
            this.pauseButton = (ImageView) view.findViewById(R.id.iv_music_pause);
            this.container = (LinearLayout) view.findViewById(R.id.rlmain);
            this.progressAnimation = (LottieAnimationView) view.findViewById(R.id.img_song_ply);
        }

    }

    /**
     * Lists folderPath in the background. A missing or unreadable folder makes listFiles return
     * null, which leaves videoFiles empty. onPostExecute adds nothing beyond the superclass.
     */
    public class LoadSongsTask extends AsyncTask<Void, Void, List<Record>> {
        public LoadSongsTask() {
        }

        @Override
        public List<Record> doInBackground(Void... voidArr) {
            // folderPath must be set before the task runs; onCreateViewHolder sets it just before
            // execute.
            String path = folderPath + File.separator;
            File file = new File(path);
            videoFiles = new ArrayList<>();
            File[] listFiles = file.listFiles();
            if (listFiles != null) {
                int length = listFiles.length;
                for (int index = 0; index < length; index++) {
                    File file2 = listFiles[index];
                    if (!file2.isDirectory()) {
                        Record record = new Record();
                        videoFiles.add(record);
                    }
                }
            }
            return videoFiles;
        }

        @Override
        public void onPostExecute(List<Record> list) {
            super.onPostExecute(list);
        }
    }

    /**
     * context must be an Activity, since the cast below throws otherwise. Both lists start as the
     * same list object, so until a search runs the full and shown lists are one list.
     */
    public MusicAdapter(Context context, ArrayList<Project> arrayList) {
        this.folderPath = "";
        this.filteredSongs = new ArrayList();
        this.allSongs = new ArrayList();
        new ArrayList<>();
        this.videoFiles = new ArrayList<>();
        this.handler = new Handler();
        this.downloadPending = false;
        this.downloadReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (downloadPending) {
                    downloadPending = false;
                    Message message = new Message();
                    message.what = 1;
                    handler.sendMessage(message);
                    // progressDialog is created in onCreateViewHolder before the receiver is
                    // registered, so it exists by the time a broadcast arrives.
                    progressDialog.dismiss();
                }
            }
        };
        this.activity = (Activity) context;
        this.filteredSongs = arrayList;
        this.allSongs = arrayList;
    }

    public void setItemCallback(MusicItemCallback musicItemCallback) {
    }

    /**
     * Shows the given songs in place of the current list; the search filters within them.
     */
    public void setAudios(ArrayList<Project> audios) {
        this.allSongs = audios;
        this.filteredSongs = audios;
        notifyDataSetChanged();
    }

    @Override
    public Filter getFilter() {
        // Each call returns a new Filter that reads allSongs at the time it runs.
        return new Filter() {
            @Override
            public Filter.FilterResults performFiltering(CharSequence charSequence) {
                String charSequence2 = charSequence.toString();
                // This runs on the filter's worker thread, so the matches stay local here; the
                // shown list is replaced only in publishResults, on the UI thread.
                ArrayList matches;
                if (charSequence2 == "") {
                    matches = allSongs;
                } else {
                    ArrayList arrayList = new ArrayList();
                    Iterator it = allSongs.iterator();
                    while (it.hasNext()) {
                        Project musicObject = (Project) it.next();
                        // Names and the query are both lower-cased, so "Love" and "love" match
                        // "Love Song".
                        if (musicObject.name.toLowerCase().contains(charSequence2.toLowerCase())) {
                            arrayList.add(musicObject);
                        }
                    }
                    matches = arrayList;
                }
                Filter.FilterResults filterResults = new Filter.FilterResults();
                filterResults.values = matches;
                return filterResults;
            }

            @Override
            public void publishResults(CharSequence charSequence, Filter.FilterResults filterResults) {
                // The shown list changes here on the UI thread, just before the rebind.
                filteredSongs = (ArrayList) filterResults.values;
                notifyDataSetChanged();
            }
        };
    }

    @Override
    public int getItemCount() {
        // After a search for "lov" that matches two songs, this returns 2.
        return this.filteredSongs.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        MusicViewHolder musicViewHolder = (MusicViewHolder) holder;
        // position indexes filteredSongs, not allSongs. With allSongs [A, B, C] and a search for
        // "c", song C binds at position 0, and the listeners and selectedPosition use that 0.
        final Project musicObject = (Project) this.filteredSongs.get(position);
        musicViewHolder.songTitle.setText(musicObject.name);
        // While resetSelection is true, the icons and title color stay as the recycled holder last
        // had them.
        if (!videoAddMusicActivity.resetSelection) {
            // Rows that are not selected, and the selected row while no player exists, show the
            // pause icon and a white title. The selected row shows play, the animation and a pink
            // title only when a player exists.
            if (videoAddMusicActivity.selectedPosition != position) {
                musicViewHolder.playButton.setVisibility(View.GONE);
                musicViewHolder.progressAnimation.setVisibility(View.GONE);
                musicViewHolder.songTitle.setTextColor(this.activity.getResources().getColor(R.color.white));
                musicViewHolder.pauseButton.setVisibility(View.VISIBLE);
            } else if (videoAddMusicActivity.mediaPlayer != null) {
                musicViewHolder.playButton.setVisibility(View.VISIBLE);
                musicViewHolder.progressAnimation.setVisibility(View.VISIBLE);
                musicViewHolder.songTitle.setTextColor(this.activity.getResources().getColor(R.color.pink));
                musicViewHolder.pauseButton.setVisibility(View.GONE);
            } else {
                musicViewHolder.playButton.setVisibility(View.GONE);
                musicViewHolder.progressAnimation.setVisibility(View.GONE);
                musicViewHolder.songTitle.setTextColor(this.activity.getResources().getColor(R.color.white));
                musicViewHolder.pauseButton.setVisibility(View.VISIBLE);
            }
        }
        String string = this.activity.getString(R.string.mainFolder);
        String string2 = this.activity.getString(R.string.audio_Download_folder);
        // Downloaded songs sit in the app's private files dir under
        // <mainFolder>/<audio_Download_folder>. The listeners look there for a file named after
        // the song title.
        File file = new File(this.activity.getFilesDir().getAbsolutePath() + "/" + string + "/" + string2);
        musicViewHolder.playButton.setOnClickListener(new PlayClickListener(this, position, musicObject, file, musicViewHolder));
        musicViewHolder.pauseButton.setOnClickListener(new PauseClickListener(this, position, musicObject, file, musicViewHolder));
        musicViewHolder.container.setOnClickListener(new SongClickListener(this, musicObject, file, position, musicViewHolder));
        // Every bind replaces the static handler, so after a rebind it holds the holder of the
        // last bound row.
        videoAddMusicActivity.songHandler = new Handler(new SongMessageHandler(this, musicViewHolder));
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View inflate = LayoutInflater.from(this.activity).inflate(R.layout.videoitem_json_adapetr, viewGroup, false);
        // These steps run for every new holder, not once per adapter. Each call makes a new
        // dialog, registers downloadReceiver for the system download-complete action, sets
        // folderPath and starts another LoadSongsTask.
        this.progressDialog = new ProgressDialog(this.activity);
        this.progressDialog.setCancelable(false);
        this.activity.registerReceiver(this.downloadReceiver, new IntentFilter("android.intent.action.DOWNLOAD_COMPLETE"));
        this.folderPath = Environment.getExternalStorageDirectory().toString() + "/Photo_Effect_Animation";
        new LoadSongsTask().execute(new Void[0]);
        return new MusicViewHolder(inflate);
    }

    public interface MusicItemCallback {
    }

}
