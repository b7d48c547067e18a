/*
 * The screen builds a tab row: device songs, the folder browser, then one tab per entry of
 * videoCategoryActivity.categoryNames. The first tab is clicked on start. List tabs swap the
 * RecyclerView's adapter, and category tabs swap an OnlineSongsFragment into a container. Taps on
 * online rows arrive as Messages on messageHandler and playHandler, which download the song if
 * needed and then call playSong. playSong owns the single static MediaPlayer and resets the slider
 * and trim bounds. saveTrimmedSong runs FFmpeg over the trim range of playingPath and finishes
 * with RESULT_OK once the output file is non-empty.
 */
package com.midetix.photovideomaker.xxvideoplayer.videoactivity;

import Jni.FFmpegCmd;

import android.database.Cursor;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.midetix.photovideomaker.xxvideoplayer.R;

import app.ads2.OnlineSongsFragment;
import app.ads2.PlayPauseClickListener;
import app.ads2.PlayToggleClickListener;
import app.ads2.SelectSongClickListener;
import app.ads2.SelectSongDuplicateClickListener;
import app.ads2.SongClickListener;
import app.ads2.TrimPreparedListener;
import e.g.a.a.model.Project;
import e.g.a.a.model.Title;
import io.apptik.widget.MultiSlider;
import listener.ProgressListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Locale;

/**
 * Music picker: the device's songs, a folder browser and one tab of online songs per home category.
 * The chosen song plays between the range slider's two thumbs, and Done writes that part to
 * <mainFolder>/<temp_folder>/Video_music.mp3, the file the slideshow editor plays and exports.
 */
public class videoAddMusicActivity extends AppCompatActivity {
    /**
     * Selected rows of the device song list, the folder browser and the online list; -1 is none.
     */
    public static int songListSelectedPosition = -1, folderListSelectedPosition = -1, otherListSelectedPosition = -1;
    /**
     * Online list (MusicAdapter) state, written by its row listeners.
     */
    public static int selectedPosition = -1, pendingPosition = -1, loadingPosition = -1, clickedPosition = -1,
            startIndex = -1, endIndex = -1, lastPosition = -1;
    /**
     * Static so that the adapters here and the row listeners in app.ads2 can read and write them
     * without a reference to the activity.
     */
    public static String selectedTitle, selectedPath, songName, songPath;
    public static boolean resetSelection, trackChanged;
    /**
     * There is one player at a time: playSong releases the previous one through resetPlayback
     * before it builds the next.
     */
    public static MediaPlayer mediaPlayer;
    /**
     * Trim bounds in milliseconds, moved by the range slider (TrimPreparedListener).
     */
    public static int trimStartMs, trimEndMs;
    /**
     * messageHandler takes a tapped online row, playHandler its play/pause icons (obj = the song,
     * arg1 = its row); songHandler is the online adapter's, told with what = 1 once a download plays.
     */
    public static Handler messageHandler, playHandler, songHandler;

    /**
     * Thumb 0 is the trim start and thumb 1 the trim end, both in whole seconds; playSong sets the
     * maximum to the song's length.
     */
    public MultiSlider rangeSlider;
    public TextView startTimeText, endTimeText, noDataView;
    public RecyclerView songListView;
    public Runnable trimRunnable;
    public LinearLayout tabRow;
    public View onlineContainer;
    /**
     * Built once in onCreate, so returning to the Songs tab reuses it and does not query
     * MediaStore again.
     */
    public SongAdapter songAdapter;
    /**
     * The song in mediaPlayer, the one Done saves.
     */
    public String playingPath;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.videoactivity_add_music);
        // The selection indices are static and outlive the previous visit to this screen, so they
        // are cleared before any adapter binds.
        songListSelectedPosition = folderListSelectedPosition = otherListSelectedPosition = selectedPosition = -1;
        rangeSlider = findViewById(R.id.range_music_slider);
        startTimeText = findViewById(R.id.txt_music_start);
        endTimeText = findViewById(R.id.txt_music_end);
        noDataView = findViewById(R.id.txt_music_nodata);
        songListView = findViewById(R.id.rv_music_songs);
        tabRow = findViewById(R.id.lin_music_tabs);
        onlineContainer = findViewById(R.id.fl_music_online);
        songListView.setLayoutManager(new LinearLayoutManager(this));
        // The device songs are loaded once here, before any tab exists; the adapter is shown only
        // when the first tab is clicked.
        songAdapter = new SongAdapter(this, loadDeviceSongs());
        // Both handlers run on the main looper, so onSongTapped and onPlayPauseTapped may touch
        // views even when the message comes from another thread.
        messageHandler = new Handler(Looper.getMainLooper(), new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                return onSongTapped(msg);
            }
        });
        playHandler = new Handler(Looper.getMainLooper(), new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                return onPlayPauseTapped(msg);
            }
        });

        // Tabs are added in this order, so child 0 of tabRow is always the Songs tab.
        addTab(getString(R.string.music_tab_songs), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showList(songAdapter);
            }
        });
        addTab(getString(R.string.music_tab_folders), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new FolderAdapter starts at the root of external storage each time this tab is
                // chosen.
                showList(new FolderAdapter(videoAddMusicActivity.this,
                        listSongsAndFolders(Environment.getExternalStorageDirectory())));
            }
        });
        for (final String category : videoCategoryActivity.categoryNames) {
            addTab(category, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showOnline(category);
                }
            });
        }
        findViewById(R.id.img_music_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.txt_music_done).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveTrimmedSong();
            }
        });
        // This must come after every addTab call. It highlights the Songs tab and shows the device
        // list as the starting view.
        tabRow.getChildAt(0).performClick();
    }

    @Override
    public void onDestroy() {
        // Releasing the player here keeps a song from playing on after the screen is gone, since
        // the player is static.
        resetPlayback();
        super.onDestroy();
    }

    /**
     * The tab's own click handler first resets every tab to white and colours this one pink, then
     * runs the listener it was given. Highlighting stays in one place that way.
     */
    public final void addTab(String name, final View.OnClickListener listener) {
        final TextView tab = new TextView(this);
        tab.setText(name);
        tab.setPadding(30, 20, 30, 20);
        tab.setTextColor(getResources().getColor(R.color.white));
        tab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                for (int i = 0; i < tabRow.getChildCount(); i++) {
                    ((TextView) tabRow.getChildAt(i)).setTextColor(getResources().getColor(R.color.white));
                }
                tab.setTextColor(getResources().getColor(R.color.pink));
                listener.onClick(v);
            }
        });
        tabRow.addView(tab);
    }

    public final void showList(RecyclerView.Adapter adapter) {
        onlineContainer.setVisibility(View.GONE);
        songListView.setAdapter(adapter);
        // An empty list shows noDataView in place of the RecyclerView. For example, a device with
        // no songs shows only the no-data text.
        noDataView.setVisibility(adapter.getItemCount() == 0 ? View.VISIBLE : View.GONE);
        songListView.setVisibility(adapter.getItemCount() == 0 ? View.GONE : View.VISIBLE);
    }

    public final void showOnline(String category) {
        songListView.setVisibility(View.GONE);
        noDataView.setVisibility(View.GONE);
        onlineContainer.setVisibility(View.VISIBLE);
        // replace drops the fragment of the previous category tab, so only one online list is ever
        // attached to fl_music_online.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.fl_music_online, OnlineSongsFragment.newInstance("", category)).commit();
    }

    /**
     * Reads title, file path and duration of every audio item, sorted by title; an empty list is
     * returned when the query gives no cursor.
     */
    public final ArrayList<Project> loadDeviceSongs() {
        ArrayList<Project> songs = new ArrayList<>();
        String[] projection = {MediaStore.Audio.Media.TITLE, MediaStore.Audio.Media.DATA, MediaStore.Audio.Media.DURATION};
        Cursor cursor = getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, projection, null, null,
                MediaStore.Audio.Media.TITLE);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                Project song = new Project();
                // The column indices 0, 1 and 2 follow the order of the projection array above.
                song.name = cursor.getString(0);
                song.path = cursor.getString(1);
                // MediaStore gives the duration in milliseconds, which is why SongAdapter divides
                // it by 1000 before formatting.
                song.duration = cursor.getInt(2);
                songs.add(song);
            }
            cursor.close();
        }
        return songs;
    }

    /**
     * The mp3 files and folders of dir that the folder browser shows, as SongClickListener lists a
     * folder it opens.
     */
    public static ArrayList<Title> listSongsAndFolders(File dir) {
        ArrayList<Title> items = new ArrayList<>();
        // listFiles returns null when dir is not a readable directory, and that case yields an
        // empty list.
        File[] files = dir.listFiles();
        if (files != null) {
            for (File file : files) {
                // Only the exact endings ".mp3" and ".MP3" match, so a name like "a.Mp3" is left
                // out. Names starting with "." are hidden entries and are skipped, even when they
                // are folders.
                if ((file.getName().endsWith(".mp3") || file.getName().endsWith(".MP3") || file.isDirectory())
                        && !file.getName().startsWith(".")) {
                    Title title = new Title();
                    // The absolute path is kept, so the adapter can rebuild a File from each row
                    // and open subfolders.
                    title.text = file.getAbsolutePath();
                    items.add(title);
                }
            }
        }
        return items;
    }

    /**
     * Where MusicAdapter's rows look for a downloaded online song, by its name.
     */
    public final File downloadDir() {
        // This is under the app's internal files directory, so no storage permission is needed to
        // read or write it.
        return new File(getFilesDir().getAbsolutePath() + "/" + getString(R.string.mainFolder) + "/"
                + getString(R.string.audio_Download_folder));
    }

    /**
     * An online row was tapped: its song plays, after it is downloaded if it is not on disk yet.
     */
    public final boolean onSongTapped(Message msg) {
        Project song = (Project) msg.obj;
        // The file name is the song's name, so one name maps to one cached download and a second
        // tap plays it from disk.
        File file = new File(downloadDir(), song.name);
        otherListSelectedPosition = msg.arg1;
        // Only the online list keeps a selection, so the device and folder rows stop showing as
        // selected when they rebind.
        songListSelectedPosition = folderListSelectedPosition = -1;
        if (file.exists()) {
            playSong(file.getAbsolutePath(), 0);
        } else {
            downloadSong(song.path, file);
        }
        return true;
    }

    /**
     * The play or pause icon of the selected online row toggles its song.
     */
    public final boolean onPlayPauseTapped(Message msg) {
        File file = new File(downloadDir(), ((Project) msg.obj).name);
        // A song still downloading has no file yet, so a tap on its icon is ignored until the
        // download ends.
        if (file.exists()) {
            playSong(file.getAbsolutePath(), 1);
        }
        return true;
    }

    /**
     * Downloads url into file on a worker thread (through a ".part" file, so a broken download is
     * never taken for the song), then plays it and lets the online list mark its row.
     */
    public final void downloadSong(final String url, final File file) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The song's own name appears only after a full download, so file.exists() in
                // onSongTapped never picks up a half-written file.
                File part = new File(file.getPath() + ".part");
                file.getParentFile().mkdirs();
                try {
                    InputStream in = new URL(url).openStream();
                    OutputStream out = new FileOutputStream(part);
                    byte[] buffer = new byte[8192];
                    int read;
                    // read returns -1 at the end of the stream, which ends the loop.
                    while ((read = in.read(buffer)) > 0) {
                        out.write(buffer, 0, read);
                    }
                    out.close();
                    in.close();
                } catch (IOException e) {
                    // The partial file is removed on any I/O error, and the toast is posted to the
                    // UI thread because this runs on the worker thread.
                    part.delete();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(videoAddMusicActivity.this, "Download failed", Toast.LENGTH_SHORT).show();
                        }
                    });
                    return;
                }
                // The rename happens even if the screen has closed meanwhile, so the finished
                // download is reused on the next visit.
                part.renameTo(file);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The activity may have been destroyed during the download; its views and
                        // the slider must not be touched then.
                        if (isDestroyed()) {
                            return;
                        }
                        playSong(file.getAbsolutePath(), 0);
                        if (songHandler != null) {
                            songHandler.sendEmptyMessage(1);
                        }
                    }
                });
            }
        }).start();
    }

    /**
     * Mode 0 starts path from its beginning with the range slider over its whole length. Mode 1
     * pauses or resumes path when it is the song playing, and otherwise starts it as mode 0 does.
     */
    public void playSong(String path, int mode) {
        // Mode 1 on the song already loaded only toggles it, so the slider range and the trim
        // bounds are kept.
        if (mode == 1 && mediaPlayer != null && path.equals(playingPath)) {
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.pause();
            } else {
                mediaPlayer.start();
            }
            return;
        }
        // Any earlier player is released before a new one is made, which also clears the trim
        // bounds and rebinds the list.
        resetPlayback();
        try {
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setDataSource(path);
            mediaPlayer.prepare();
            // Whole seconds, rounded down. For example, 125600 ms gives 125, a slider maximum of
            // 125, an end label of "02:05" and trimEndMs 125000.
            int durationSec = mediaPlayer.getDuration() / 1000;
            rangeSlider.setMax(durationSec);
            rangeSlider.getThumb(0).setValue(0);
            rangeSlider.getThumb(1).setValue(durationSec);
            startTimeText.setText(formatDuration(0));
            endTimeText.setText(formatDuration(durationSec));
            trimEndMs = durationSec * 1000;
            // prepare() reports onPrepared through this thread's looper after it returns, so the
            // listener set now, knowing the length, still receives it.
            mediaPlayer.setOnPreparedListener(new TrimPreparedListener(this, durationSec));
            mediaPlayer.start();
            // This is set only after a successful start, so a song that fails to load leaves
            // playingPath null, and Done asks for a song.
            playingPath = path;
        } catch (IOException | RuntimeException e) {
            // This drops the half-built player so that mediaPlayer is never left pointing at an
            // unprepared instance.
            resetPlayback();
            Toast.makeText(this, "Cannot play this song", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Stops and drops the player (its trim loop ends at its next check) and clears the trim range;
     * the shown list is rebound so no other row keeps the playing style.
     */
    public void resetPlayback() {
        // After release the player cannot be reused, so the field is nulled; the adapters test it
        // for null before calling isPlaying.
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        playingPath = null;
        trimStartMs = 0;
        trimEndMs = 0;
        // Rebinding runs showPlaying again on every visible row, so all of them show as not
        // playing now that the player is gone.
        if (songListView != null && songListView.getAdapter() != null) {
            songListView.getAdapter().notifyDataSetChanged();
        }
    }

    /**
     * Done: writes [trimStartMs, trimEndMs) of the playing song to Video_music.mp3 and finishes.
     */
    public final void saveTrimmedSong() {
        // Later steps read mediaPlayer, and playingPath is non-null only while a prepared player
        // exists.
        if (playingPath == null) {
            Toast.makeText(this, "Please select a song", Toast.LENGTH_SHORT).show();
            return;
        }
        File dir = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/"
                + getString(R.string.mainFolder), getString(R.string.temp_folder));
        dir.mkdirs();
        final File output = new File(dir, "Video_music.mp3");
        // A file left from an earlier run is deleted first, so the length check in onStop only
        // sees what this run wrote.
        output.delete();
        // Without a valid end, the whole song is used. For example, start 15000 and end 45000 give
        // 30000 ms, passed as "-ss 15.000" and "-t 30.000".
        int lengthMs = (trimEndMs > trimStartMs ? trimEndMs : mediaPlayer.getDuration()) - trimStartMs;
        // Locale.US keeps a dot as the decimal separator whatever the device language. "-y" lets
        // FFmpeg overwrite output, and "-ss" before "-i" seeks in the input.
        String[] cmd = {"-y", "-ss", String.format(Locale.US, "%.3f", trimStartMs / 1000.0), "-i", playingPath,
                "-t", String.format(Locale.US, "%.3f", lengthMs / 1000.0), output.getAbsolutePath()};
        mediaPlayer.pause();
        // Done stays disabled while FFmpeg runs, so a second tap cannot start another export to
        // the same file.
        findViewById(R.id.txt_music_done).setEnabled(false);
        // The length goes in whole seconds, so 30000 ms is passed as 30.
        FFmpegCmd.exec(cmd, lengthMs / 1000, new ProgressListener() {
            @Override
            public void onStart() {
            }

            @Override
            public void onStop() {
                // onStop may be called off the main thread, and the views and finish() must run on
                // it.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // A non-empty file is taken as success; otherwise Done is enabled again so
                        // the user can retry.
                        if (output.length() > 0) {
                            setResult(RESULT_OK);
                            finish();
                        } else {
                            findViewById(R.id.txt_music_done).setEnabled(true);
                            Toast.makeText(videoAddMusicActivity.this, "Cannot save this song", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }

            @Override
            public void onProgress(float progress) {
            }
        });
    }

    /**
     * Whole seconds as "mm:ss", for example 75 gives "01:15".
     */
    public static String formatDuration(int seconds) {
        // Minutes are not wrapped into hours. For example, 3725 seconds gives "62:05".
        return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
    }

    /**
     * Milliseconds as "HH:mm:ss", for example 10000 gives "00:00:10".
     */
    public static String getDuration(long millis) {
        long seconds = millis / 1000;
        // For example, 3725000 ms gives 3725 seconds and so "01:02:05"; minutes wrap at 60 here.
        return String.format(Locale.US, "%02d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60);
    }

    /**
     * The device's songs.
     */
    public static class SongAdapter extends RecyclerView.Adapter<SongAdapter.ViewHolder> {
        public final videoAddMusicActivity activity;
        public final ArrayList<Project> items;

        public SongAdapter(videoAddMusicActivity activity, ArrayList<Project> songs) {
            this.activity = activity;
            this.items = songs;
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new ViewHolder(parent);
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            Project song = items.get(position);
            holder.titleText.setText(song.name);
            holder.detailText.setText(formatDuration(song.duration / 1000));
            // Only the selected row shows as playing, and only while the player is actually
            // playing, so a paused song shows its play icon.
            holder.showPlaying(position == songListSelectedPosition && mediaPlayer != null && mediaPlayer.isPlaying());
            // New listeners are made on every bind, so each one holds the position and holder of
            // the current binding.
            holder.itemView.setOnClickListener(new SelectSongClickListener(this, position, holder));
            holder.titleText.setOnClickListener(new SelectSongDuplicateClickListener(this, position, holder));
            // Both icons share one listener type, and their visibility decides which one the user
            // can tap.
            holder.playButton.setOnClickListener(new PlayPauseClickListener(this, position, holder));
            holder.pauseButton.setOnClickListener(new PlayPauseClickListener(this, position, holder));
        }

        /**
         * A song row, in MusicAdapter's row layout: its "iv_music_pause" icon shows while the song
         * does not play and its "thumb" icon while it does.
         */
        public static class ViewHolder extends RecyclerView.ViewHolder {
            public ImageView playButton, pauseButton;
            public View playingIndicator;
            public TextView titleText, detailText;

            public ViewHolder(ViewGroup parent) {
                // The row is inflated without attaching, because RecyclerView adds the view
                // itself.
                super(LayoutInflater.from(parent.getContext()).inflate(R.layout.videoitem_json_adapetr, parent, false));
                playButton = itemView.findViewById(R.id.iv_music_pause);
                pauseButton = itemView.findViewById(R.id.thumb);
                playingIndicator = itemView.findViewById(R.id.img_song_ply);
                titleText = itemView.findViewById(R.id.songTitle);
                detailText = itemView.findViewById(R.id.songsize);
            }

            /**
             * The play icon, the pause icon and the indicator swap with each other, and the
             * colours turn pink for the playing row. Every bind calls this, which resets recycled
             * rows.
             */
            public void showPlaying(boolean playing) {
                playButton.setVisibility(playing ? View.GONE : View.VISIBLE);
                pauseButton.setVisibility(playing ? View.VISIBLE : View.GONE);
                playingIndicator.setVisibility(playing ? View.VISIBLE : View.GONE);
                titleText.setTextColor(itemView.getResources().getColor(playing ? R.color.pink : R.color.white));
                detailText.setTextColor(itemView.getResources().getColor(playing ? R.color.pink : R.color.gray1));
            }
        }
    }

    /**
     * Folders and mp3 files of external storage; a tapped folder replaces the items with its own.
     */
    public static class FolderAdapter extends RecyclerView.Adapter<FolderAdapter.ViewHolder> {
        public final videoAddMusicActivity activity;
        public final ArrayList<Title> items;

        public FolderAdapter(videoAddMusicActivity activity, ArrayList<Title> items) {
            this.activity = activity;
            this.items = items;
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new ViewHolder(parent);
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            // Each item holds an absolute path, so the name shown is its last part.
            File file = new File(items.get(position).text);
            holder.titleText.setText(file.getName());
            holder.detailText.setText("");
            holder.showPlaying(position == folderListSelectedPosition && mediaPlayer != null && mediaPlayer.isPlaying());
            if (file.isDirectory()) {
                // This comes after showPlaying has set the icon's visibility, so a recycled row
                // that was a folder is shown correctly once it holds a file again.
                holder.playButton.setVisibility(View.GONE);
            }
            // SongClickListener gets the path, so it can open a folder or play a file from the row
            // tapped.
            holder.itemView.setOnClickListener(new SongClickListener(this, file.getPath(), position));
            holder.playButton.setOnClickListener(new PlayToggleClickListener(this, position, holder));
            holder.pauseButton.setOnClickListener(new PlayToggleClickListener(this, position, holder));
        }

        /**
         * Reuses the song row layout and showPlaying, so both lists look and behave the same.
         */
        public static class ViewHolder extends SongAdapter.ViewHolder {
            public ViewHolder(ViewGroup parent) {
                super(parent);
            }
        }
    }
}
