/*
 * Robolectric tests of the music picker and its online song fragments. Songs are real files made
 * by ffmpeg, and their lengths are registered with the shadow MediaPlayer so playback and the trim
 * slider see true durations. The tests cover device songs listed from MediaStore, the folder tab,
 * songs downloaded from StubServer, search, the play and pause icons, a failed fetch,
 * formatFileSize and the trim loop. Category names, the category cache and the static player
 * outlive each activity, so @Before clears them. row lays the RecyclerView out by hand so its view
 * holders exist before they are clicked.
 */
package com.midetix.photovideomaker.xxvideoplayer.videoactivity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.midetix.photovideomaker.xxvideoplayer.R;
import com.midetix.photovideomaker.xxvideoplayer.TestHost;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocketFactory;

import app.adapters.MusicAdapter;
import app.ads2.OnlineSongsFragment;
import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class videoAddMusicActivityTest {
    /**
     * Without this reset a test would see category names, cached lists or a player left over from
     * an earlier test.
     */
    @Before
    public void resetStatics() {
        TestHost.grantStorage();
        videoCategoryActivity.categoryNames.clear();
        videoCategoryActivity.categoryCache.clear();
        videoAddMusicActivity.mediaPlayer = null;
    }

    @Test
    public void deviceSongIsPickedTrimmedAndSavedAsVideoMusic() throws Exception {
        // Inserts a Music/ row named tone.mp3, then ffmpeg writes a 4 s tone at the row's _data
        // path.
        File song = TestHost.song(TestHost.mediaRow(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, "Music/", "tone.mp3",
                "audio/mpeg"), 4);
        TestHost.registerDuration(song.getPath());
        videoAddMusicActivity picker = Robolectric.buildActivity(videoAddMusicActivity.class).setup().get();
        // The one MediaStore row gives one list entry.
        assertEquals(1, picker.songListView.getAdapter().getItemCount());
        row(picker.songListView, 0).performClick();
        // Runs the queued player callbacks, so the song is playing before it is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(videoAddMusicActivity.mediaPlayer.isPlaying());
        assertEquals(song.getPath(), picker.playingPath);
        // The end thumb starts at the song length in seconds: 4000 ms gives 4.
        assertEquals(4, picker.rangeSlider.getThumb(1).getValue());
        picker.rangeSlider.getThumb(0).setValue(1);
        picker.rangeSlider.getThumb(1).setValue(3);
        assertEquals("00:01", picker.startTimeText.getText().toString());
        // Done trims to the 1-3 s range and finishes; the saved Video_music.mp3 should last 3 - 1
        // = 2 s, within 0.1 s.
        picker.findViewById(R.id.txt_music_done).performClick();
        TestHost.idleUntil(picker::isFinishing, 15000);
        File music = new File(Environment.getExternalStorageDirectory(), "PhotoVideoMaker/.tempimg/Video_music.mp3");
        assertEquals(2.0, seconds(music), 0.1);
    }

    @Test
    public void folderTabBrowsesIntoAFolderAndListsItsSongs() throws Exception {
        File folder = new File(Environment.getExternalStorageDirectory(), "Tunes");
        File song = TestHost.song(new File(folder, "a.mp3"), 1);
        // A non-audio file next to the song, to show that the folder view lists only the song.
        Files.write(new File(folder, "notes.txt").toPath(), new byte[] {1});
        videoAddMusicActivity picker = Robolectric.buildActivity(videoAddMusicActivity.class).setup().get();
        // Child 1 of the tab row is the folder tab.
        picker.tabRow.getChildAt(1).performClick();
        List<String> names = new ArrayList<>();
        for (int i = 0; i < picker.songListView.getAdapter().getItemCount(); i++) {
            names.add(((TextView) row(picker.songListView, i).findViewById(R.id.songTitle)).getText().toString());
        }
        // The row is found by its title, because the storage root can list other folders in any
        // order.
        row(picker.songListView, names.indexOf("Tunes")).performClick();
        videoAddMusicActivity.FolderAdapter adapter = (videoAddMusicActivity.FolderAdapter) picker.songListView.getAdapter();
        assertEquals(1, adapter.getItemCount());
        // An item's text holds the absolute path, while the row title shows only the file name.
        assertEquals(song.getAbsolutePath(), adapter.items.get(0).text);
        assertEquals("a.mp3", ((TextView) row(picker.songListView, 0).findViewById(R.id.songTitle)).getText().toString());
    }

    @Test
    public void onlineSongIsDownloadedAndPlayed() throws Exception {
        StubServer.start();
        // Gives the online tab one category for its first fragment to load.
        videoCategoryActivity.categoryNames.add("Love");
        File served = new File("stubs/data/songs/Love/love_song_1.mp3");
        videoAddMusicActivity picker = Robolectric.buildActivity(videoAddMusicActivity.class).setup().get();
        File target = new File(picker.getFilesDir(), "PhotoVideoMaker/DownloadAudio/love_song_1.mp3");
        // Registers the length of the served file under the download target path, so the player
        // can prepare the file once it is downloaded.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(target.getPath()),
                new ShadowMediaPlayer.MediaInfo((int) (seconds(served) * 1000), 0));
        OnlineSongsFragment fragment = openOnlineTab(picker);
        TestHost.idleUntil(() -> fragment.songRecycler.getAdapter() != null, 10000);
        // The Love list served to the fragment has two songs.
        assertEquals(2, fragment.songRecycler.getAdapter().getItemCount());
        row(fragment.songRecycler, 0).findViewById(R.id.rlmain).performClick();
        // playingPath reaching the target path means the download finished and playback started on
        // the local copy.
        TestHost.idleUntil(() -> target.getPath().equals(picker.playingPath), 10000);
        // The downloaded file must match the served file byte for byte.
        assertArrayEquals(Files.readAllBytes(served.toPath()), Files.readAllBytes(target.toPath()));
        assertTrue(videoAddMusicActivity.mediaPlayer.isPlaying());
        assertEquals(0, videoAddMusicActivity.selectedPosition);
    }

    @Test
    public void searchFiltersItsOwnTabsList() throws Exception {
        StubServer.start();
        videoCategoryActivity.categoryNames.add("Love");
        videoAddMusicActivity picker = Robolectric.buildActivity(videoAddMusicActivity.class).setup().get();
        OnlineSongsFragment love = openOnlineTab(picker);
        TestHost.idleUntil(() -> love.songRecycler.getAdapter() != null, 10000);
        // A second category's list alongside, as a tabbed pager holds them.
        OnlineSongsFragment party = OnlineSongsFragment.newInstance("", "Party");
        // commitNow attaches the second fragment at once, so its list loads next to the first one.
        picker.getSupportFragmentManager().beginTransaction().add(R.id.fl_music_online, party).commitNow();
        TestHost.idleUntil(() -> party.songRecycler.getAdapter() != null, 10000);
        MusicAdapter shown = (MusicAdapter) love.songRecycler.getAdapter();
        // Android runs this step on the filter's worker thread (Robolectric's Filter runs it inline):
        // it must leave the list the UI thread shows alone.
        ReflectionHelpers.callInstanceMethod(shown.getFilter(), "performFiltering", ClassParameter.from(CharSequence.class, "song_2"));
        // The shown adapter still has both songs after the worker step alone.
        assertEquals(2, shown.getItemCount());
        love.searchBox.setText("song_2");
        shadowOf(Looper.getMainLooper()).idle();
        // Only after the main looper runs the results step does the shown list narrow to the one
        // matching song.
        assertEquals(1, shown.getItemCount());
    }

    @Test
    public void folderSongResumedByItsPlayIconShowsOnlyThePauseIcon() throws Exception {
        File song = TestHost.song(new File(Environment.getExternalStorageDirectory(), "b.mp3"), 2);
        TestHost.registerDuration(song.getPath());
        videoAddMusicActivity picker = Robolectric.buildActivity(videoAddMusicActivity.class).setup().get();
        picker.tabRow.getChildAt(1).performClick();
        videoAddMusicActivity.FolderAdapter adapter = (videoAddMusicActivity.FolderAdapter) picker.songListView.getAdapter();
        int position = 0;
        while (!adapter.items.get(position).text.equals(song.getAbsolutePath())) position++;
        row(picker.songListView, position).performClick();
        // Lays the list out again, so the holder is rebound with the icons for the playing state.
        row(picker.songListView, position);
        videoAddMusicActivity.FolderAdapter.ViewHolder holder = (videoAddMusicActivity.FolderAdapter.ViewHolder)
                picker.songListView.findViewHolderForAdapterPosition(position);
        holder.pauseButton.performClick();
        assertFalse(videoAddMusicActivity.mediaPlayer.isPlaying());
        holder.playButton.performClick();
        assertTrue(videoAddMusicActivity.mediaPlayer.isPlaying());
        assertEquals(View.GONE, holder.playButton.getVisibility());
        assertEquals(View.VISIBLE, holder.pauseButton.getVisibility());
    }

    @Test
    public void songListThatCannotBeFetchedEndsItsLoadingWithAMessage() throws Exception {
        StubServer.start();
        // Keeps the current default factory, so the finally block can restore it for later tests.
        SSLSocketFactory trusting = HttpsURLConnection.getDefaultSSLSocketFactory();
        // The media host's certificate is not trusted, so the request fails as it does offline.
        HttpsURLConnection.setDefaultSSLSocketFactory((SSLSocketFactory) SSLSocketFactory.getDefault());
        try {
            videoCategoryActivity.categoryNames.add("Love");
            videoAddMusicActivity picker = Robolectric.buildActivity(videoAddMusicActivity.class).setup().get();
            OnlineSongsFragment fragment = openOnlineTab(picker);
            // The loading bar must be hidden when the request fails, not left spinning, and a
            // toast must explain why.
            TestHost.idleUntil(() -> fragment.loadingBar.getVisibility() == View.GONE, 10000);
            assertEquals("Cannot load songs", ShadowToast.getTextOfLatestToast());
        } finally {
            HttpsURLConnection.setDefaultSSLSocketFactory(trusting);
        }
    }

    /** Taps the online tab and returns the category fragment it shows. */
    private static OnlineSongsFragment openOnlineTab(videoAddMusicActivity picker) {
        // Child 2 is the online tab; idle lets the fragment transaction commit before the lookup.
        picker.tabRow.getChildAt(2).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return (OnlineSongsFragment) picker.getSupportFragmentManager().findFragmentById(R.id.fl_music_online);
    }

    @Test
    public void formatFileSizeStepsUnitsAt1024() {
        // Below 1024 the size stays in whole bytes with a B unit.
        assertEquals("1023 B", OnlineSongsFragment.formatFileSize(1023, TestHost.app()));
        assertEquals("1.00 KiB", OnlineSongsFragment.formatFileSize(1024, TestHost.app()));
        // 1048575 / 1024 is about 1023.999, still under a MiB, and two-decimal rounding shows it
        // as 1024.00 KiB.
        assertEquals("1024.00 KiB", OnlineSongsFragment.formatFileSize(1024 * 1024 - 1, TestHost.app()));
        assertEquals("1.00 MiB", OnlineSongsFragment.formatFileSize(1024 * 1024, TestHost.app()));
        // 1024 * 1536 bytes is 1.5 MiB.
        assertEquals("1.50 MiB", OnlineSongsFragment.formatFileSize(1024 * 1536, TestHost.app()));
        assertEquals("1.00 GiB", OnlineSongsFragment.formatFileSize(1024L * 1024 * 1024, TestHost.app()));
        // With a null context the result is an empty string.
        assertEquals("", OnlineSongsFragment.formatFileSize(1024, null));
    }

    @Test
    public void trimLoopSendsPlaybackBackToTheStartOnceItReachesTheEnd() throws Exception {
        File song = TestHost.song(new File(TestHost.app().getCacheDir(), "loop.mp3"), 5);
        TestHost.registerDuration(song.getPath());
        videoAddMusicActivity picker = Robolectric.buildActivity(videoAddMusicActivity.class).setup().get();
        picker.playSong(song.getPath(), 0);
        shadowOf(Looper.getMainLooper()).idle();
        // The end thumb is moved to 3 s before the start thumb is moved to 1 s.
        picker.rangeSlider.getThumb(1).setValue(3);
        picker.rangeSlider.getThumb(0).setValue(1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        // The start thumb seeks to 1000 ms, and 1500 ms of clock brings playback to 2500.
        assertEquals(2500, videoAddMusicActivity.mediaPlayer.getCurrentPosition());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        // Another 1500 ms would run to 4000, past the 3000 ms end, so the loop must have sent
        // playback back into [1000, 2000).
        int position = videoAddMusicActivity.mediaPlayer.getCurrentPosition();
        assertTrue(position + " is not back in [1000, 2000)", position >= 1000 && position < 2000);
    }

    private static View row(RecyclerView list, int position) {
        shadowOf(Looper.getMainLooper()).idle();
        // With no window the list is never laid out, so it is measured and laid out at 1000x1000
        // by hand to create and bind its holders.
        int exactly = View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY);
        list.measure(exactly, exactly);
        list.layout(0, 0, 1000, 1000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /**
     * Length in seconds from ffprobe's format duration, for example 2.0 for the trimmed music.
     */
    private static double seconds(File media) throws Exception {
        Process probe = new ProcessBuilder("ffprobe", "-v", "error", "-show_entries", "format=duration", "-of",
                "csv=p=0", media.getPath()).start();
        return Double.parseDouble(new String(probe.getInputStream().readAllBytes()).trim());
    }
}
