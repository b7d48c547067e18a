/*
 * Converts an incoming video into a square 400x400 temp clip with FFmpeg and previews it looping
 * in ExoPlayer. Beside it runs an animated sequence of theme frame PNGs, and the user can place
 * asset stickers and a frame image over the preview. Export renders that overlay to a PNG and
 * composites video, theme frames and overlay with a second FFmpeg run. onCreate posts, 500 ms
 * later, view binding, sticker and theme loading and the conversion, whose ExportCallback rebuilds
 * the player on the finished file. onResume posts the theme list and player setup, and onPause
 * releases the player. Export ends by opening the save screen and deleting the temp video folder.
 */
package com.midetix.photovideomaker.xxvideoplayer.videoactivity;

import Jni.FFmpegCmd;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.source.LoopingMediaSource;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DataSpec;
import com.google.android.exoplayer2.upstream.FileDataSource;
import com.midetix.photovideomaker.xxvideoplayer.R;
import com.midetix.photovideomaker.xxvideoplayer.videostickerView.videoStickerView;

import app.adapters.FrameAdapter;
import app.adapters.StickerAdapter;
import app.adapters.ThemeAdapter;
import app.ads2.ForwardingCallback;
import e.g.a.a.model.Toggle;
import e.g.a.a.sticker.DeleteListener;
import e.g.a.a.sticker.DrawableSticker;
import e.g.a.a.sticker.FlipListener;
import e.g.a.a.sticker.ResizeListener;
import e.g.a.a.sticker.Sticker;
import e.g.a.a.sticker.StickerIcon;
import app.video.maker.core.util.ActivityLauncher;
import app.video.editor.kit.util.RecyclerItemClickListener;
import app.video.maker.core.util.ResponseKeys;
import androidx.appcompat.app.AppCompatActivity;

import app.util.AppUtils;
import exporter.VideoExporter;
import listener.ProgressListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;

import kr.pe.burt.android.lib.faimageview.FAImageView;

public class VideoActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Created with the activity, so it posts to the main thread; every delayed step in this class
     * goes through it.
     */
    public Handler handler = new Handler();

    public ImageView moreEffectImage;

    public LinearLayout styleClickLayout;
    public LinearLayout frameClickLayout;
    public ImageView styleIcon;
    public ImageView frameIcon;
    public TextView styleLabel;
    public TextView frameLabel;
    public LinearLayout styleItemsLayout;
    public LinearLayout frameItemsLayout;

    public LinearLayout editItemsLayout;
    public RecyclerView styleRecycler;
    public RecyclerView frameRecycler;

    public LinearLayout addTextClickLayout;
    public LinearLayout addStickersClickLayout;
    public ImageView addTextIcon;
    public ImageView addStickersIcon;
    public TextView addTextLabel;
    public TextView addStickersLabel;
    public RecyclerView stickersRecycler;

    public ImageView backButton;
    public RelativeLayout exportButton;
    public PlayerView playerView;
    public FAImageView previewView;
    public ImageView playPauseImage;
    public RelativeLayout playPauseLayout;
    /**
     * Whether the preview counts as running; play/pause clicks flip it, and theme reloads and
     * player setup force it back to true.
     */
    public boolean isPlaying = true;


    public FrameLayout bitmapContainer;
    public ImageView frameImage;
    /**
     * Static and assigned in bindViews; the sticker list adds to it and captureFramePath locks it
     * before rendering.
     */
    public static videoStickerView stickerView;

    /**
     * Asset paths already prefixed with "strickers11/", indexed by the position the sticker list
     * reports.
     */
    public String[] stickerFiles;

    /**
     * The square clip written by the first FFmpeg run; it is the preview source and input 0 of the
     * export command.
     */
    public String tempVideoPath;
    public String overlayPath = null;
    /**
     * Index into the theme folder listing that loadThemeFrames animates; 0 until a theme is
     * tapped.
     */
    public int selectedThemeIndex = 0;
    public FrameAdapter frameAdapter;
    public StickerAdapter stickerAdapter;
    public ThemeAdapter themeAdapter;

    /**
     * Asset paths prefixed with "frames/"; FrameClickListener treats position 0 as "no frame".
     */
    public String[] frameFiles;
    /**
     * Replaced on every showSaveDialog call, so dismiss and hide always act on the newest dialog.
     */
    public Dialog saveDialog;
    /**
     * Null whenever released; every use checks for null first.
     */
    public SimpleExoPlayer player;
    public DataSpec dataSpec;

    public ArrayList<Toggle> frameList;
    public String themeFolderPath, themeName;

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.videoactivity_video);
        // Runs after setContentView so the full-screen flag applies to the window already holding
        // the layout.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // Shown at once so the user sees progress during the 500 ms wait and the conversion.
        showSaveDialog();

        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Removes any leftover .tempimg folder under the external main folder before work
                // starts.
                File file2 = new File(Environment.getExternalStorageDirectory().toString() + File.separator + getString(R.string.mainFolder), ".tempimg");
                if (file2.exists()) {
                    deleteRecursively(file2);
                }
                // Must precede loadStickers and loadThemeFrames, which use the recyclers,
                // previewView, frameImage and playPauseImage bound here.
                bindViews(VideoActivity.this);
                loadStickers();
                loadThemeFrames();

                String videoPath = getIntent().getStringExtra("videoPath");

                showSaveDialog();
                File dir = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + getResources().getString(R.string.mainFolder));
                if (!dir.exists()) dir.mkdir();

                // deleteRecursively removes the folder itself, so mkdirs recreates it empty; only
                // this run's temp_video.mp4 will be in it.
                File mBaseDir = new File(dir, getString(R.string.temp_video_folder));
                if (mBaseDir.exists()) {
                    deleteRecursively(mBaseDir);
                    mBaseDir.mkdirs();
                } else {
                    mBaseDir.mkdirs();
                }
                tempVideoPath = new File(mBaseDir, "temp_video.mp4").getAbsolutePath();

                // Builds a blurred 400x400 copy as background and overlays the video scaled to
                // height 400, centred by x=(W-w)/2. A 1280x720 source becomes about 711x400, so x
                // is about -155 and the sides are cropped. "0:a?" keeps audio only if present, and
                // output is 25 fps.
                String[] cmd = {"-y", "-i", videoPath, "-filter_complex",
                        "[0:v]scale=400:400,setdar=1:1,gblur=sigma=20[bg];[0:v]scale=-1:400[ov];[bg][ov]overlay=(W-w)/2:0[mix]",
                        "-map", "[mix]", "-map", "0:a?", "-r", "25", tempVideoPath};

                long duration = VideoExporter.durationOf(videoAddMusicActivity.getDuration(10000));

                ExportCallback callback = new ExportCallback();
                // ExportCallback reaches FFmpegCmd through ForwardingCallback; its onStop builds
                // the player on tempVideoPath once the file is written.
                FFmpegCmd.exec(cmd, duration, new ForwardingCallback(callback));

            }
        }, 500);

    }

    @Override
    public void onPause() {
        super.onPause();
        // Released and nulled so the task posted by onResume knows to build a fresh player.
        if (player != null) {
            player.release();
            player = null;
        }
    }

    /**
     * Static, but fills the fields of the given activity, so it needs that activity's content view
     * set; click targets all report to its onClick.
     */
    public static void bindViews(VideoActivity videoActivity) {

        videoActivity.moreEffectImage = (ImageView) videoActivity.findViewById(R.id.imgMoreEffect);
        videoActivity.moreEffectImage.setOnClickListener(videoActivity);

        videoActivity.backButton = (ImageView) videoActivity.findViewById(R.id.img_editor_Back);
        videoActivity.backButton.setOnClickListener(videoActivity);

        videoActivity.exportButton = (RelativeLayout) videoActivity.findViewById(R.id.crd_export);
        videoActivity.exportButton.setOnClickListener(videoActivity);

        videoActivity.previewView = (FAImageView) videoActivity.findViewById(R.id.img_preview);

        videoActivity.playPauseLayout = (RelativeLayout) videoActivity.findViewById(R.id.rel_PlayPause);
        videoActivity.playPauseLayout.setOnClickListener(videoActivity);

        videoActivity.playPauseImage = (ImageView) videoActivity.findViewById(R.id.img_PlayPause);
        videoActivity.playPauseImage.setOnClickListener(videoActivity);

        videoActivity.bitmapContainer = (FrameLayout) videoActivity.findViewById(R.id.ll_bitmapSF);

        videoActivity.styleClickLayout = (LinearLayout) videoActivity.findViewById(R.id.lin_img_Style_click);
        videoActivity.styleClickLayout.setOnClickListener(videoActivity);

        videoActivity.styleIcon = (ImageView) videoActivity.findViewById(R.id.img_Style);
        videoActivity.styleLabel = (TextView) videoActivity.findViewById(R.id.txt_Style);
        videoActivity.frameClickLayout = (LinearLayout) videoActivity.findViewById(R.id.lin_img_Framerecycle_click);
        videoActivity.frameClickLayout.setOnClickListener(videoActivity);

        videoActivity.frameIcon = (ImageView) videoActivity.findViewById(R.id.img_Framerecycle);
        videoActivity.frameLabel = (TextView) videoActivity.findViewById(R.id.txt_Framerecycle);
        videoActivity.styleItemsLayout = (LinearLayout) videoActivity.findViewById(R.id.lin_styletheme_item);
        videoActivity.frameItemsLayout = (LinearLayout) videoActivity.findViewById(R.id.lin_frame_item);
        videoActivity.editItemsLayout = (LinearLayout) videoActivity.findViewById(R.id.lin_edit_item);

        videoActivity.addTextClickLayout = (LinearLayout) videoActivity.findViewById(R.id.lin_addText_clik);
        videoActivity.addTextClickLayout.setOnClickListener(videoActivity);
        videoActivity.addStickersClickLayout = (LinearLayout) videoActivity.findViewById(R.id.lin_addStickers_clik);
        videoActivity.addStickersClickLayout.setOnClickListener(videoActivity);

        videoActivity.addTextIcon = (ImageView) videoActivity.findViewById(R.id.img_addText);
        videoActivity.addStickersIcon = (ImageView) videoActivity.findViewById(R.id.imd_addStrickers);
        videoActivity.addTextLabel = (TextView) videoActivity.findViewById(R.id.txt_addText);
        videoActivity.addStickersLabel = (TextView) videoActivity.findViewById(R.id.txt_addStrickers);
        videoActivity.stickersRecycler = (RecyclerView) videoActivity.findViewById(R.id.recycle_strickers);

        videoActivity.frameImage = (ImageView) videoActivity.findViewById(R.id.mIvFrame);
        stickerView = (videoStickerView) videoActivity.findViewById(R.id.sticker_view);
        videoActivity.styleRecycler = (RecyclerView) videoActivity.findViewById(R.id.recycle_style);
        videoActivity.frameRecycler = (RecyclerView) videoActivity.findViewById(R.id.recycle_Frame);

        videoActivity.playerView = (PlayerView) videoActivity.findViewById(R.id.previe_exoplayer);

        try {
            // If listing throws, frameFiles stays null and FrameAdapter receives null.
            videoActivity.frameFiles = videoActivity.getAssets().list("frames");
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (videoActivity.frameFiles != null) {
            // Prefixing lets loadAssetBitmap open entries directly, e.g. "a.png" becomes
            // "frames/a.png".
            ArrayList arrayList = new ArrayList();
            for (String str : videoActivity.frameFiles) {
                arrayList.add("frames/" + str);
            }
            videoActivity.frameFiles = (String[]) arrayList.toArray(new String[arrayList.size()]);
        }

        videoActivity.frameList = new ArrayList();
        videoActivity.frameList.clear();
        // One Toggle per name in ResponseKeys.frameNames; FrameAdapter pairs this list with
        // frameFiles.
        for (String name : ResponseKeys.frameNames) {
            videoActivity.frameList.add(new Toggle(name));
        }
        videoActivity.frameAdapter = new FrameAdapter(videoActivity.frameFiles, videoActivity.frameList, videoActivity);


        videoActivity.frameRecycler.setHasFixedSize(true);
        videoActivity.frameRecycler.setLayoutManager(new LinearLayoutManager(videoActivity, LinearLayoutManager.HORIZONTAL, false));
        videoActivity.frameRecycler.setAdapter(videoActivity.frameAdapter);

        // Starts with the first item selected, which matches the "no frame" state
        // FrameClickListener gives position 0.
        videoActivity.frameAdapter.selectFrame(0);

        // Taps arrive through RecyclerItemClickListener as adapter positions in
        // FrameClickListener.
        videoActivity.frameRecycler.addOnItemTouchListener(new RecyclerItemClickListener(videoActivity.getApplicationContext(), videoActivity.new FrameClickListener()));


        // Delete, resize and flip handles are built here, each bound to its own listener, and
        // installed on the sticker view below.
        StickerIcon stickerIcon = new StickerIcon(ContextCompat.getDrawable(videoActivity, R.drawable.sticker_ic_close_white_18dp), 0);
        stickerIcon.setListener(new DeleteListener());
        StickerIcon stickerIcon2 = new StickerIcon(ContextCompat.getDrawable(videoActivity, R.drawable.sticker_ic_scale_white_18dp), 3);
        stickerIcon2.setListener(new ResizeListener());
        StickerIcon stickerIcon3 = new StickerIcon(ContextCompat.getDrawable(videoActivity, R.drawable.sticker_ic_flip_white_18dp), 1);
        stickerIcon3.setListener(new FlipListener());

        stickerView.setIcons(Arrays.asList(new StickerIcon[]{stickerIcon, stickerIcon2, stickerIcon3}));
        stickerView.setBackgroundColor(Color.TRANSPARENT);
        // Unlocked while editing; captureFramePath sets it to true just before the overlay is
        // drawn for export.
        stickerView.setLocked(false);
        stickerView.setConstrained(true);
        stickerView.setOnStickerOperationListener(videoActivity.new StickerViewListener());

    }

    @Override
    public void onClick(View view) {

        int id = view.getId();

        switch (id) {

            case R.id.imgMoreEffect:
                // Opens the store activity through ActivityLauncher.
                ActivityLauncher.launch(this, videoStoreActivity.class, true);

                break;

            case R.id.img_editor_Back:
                onBackPressed();
                break;

            case R.id.crd_export:

                // Export starts first; the preview is then paused so it does not keep playing
                // behind the progress dialog.
                exportVideo();

                if (player != null) {
                    player.setPlayWhenReady(false);
                }

                break;


            case R.id.lin_img_Style_click: {

                // Every tab is reset before one is highlighted, so at most one tab shows pink at a
                // time.
                resetEditTabs();

                styleIcon.setColorFilter(getResources().getColor(R.color.transparent));
                styleLabel.setTextColor(getResources().getColor(R.color.pink));
                styleItemsLayout.setVisibility(View.VISIBLE);

                ActivityLauncher.launch(this, VideoActivity.class, false);

            }
            break;

            case R.id.lin_img_Framerecycle_click: {

                resetEditTabs();

                frameIcon.setColorFilter(getResources().getColor(R.color.transparent));
                frameLabel.setTextColor(getResources().getColor(R.color.pink));
                frameItemsLayout.setVisibility(View.VISIBLE);

                ActivityLauncher.launch(this, VideoActivity.class, false);

            }
            break;

            case R.id.lin_addText_clik:
                resetEditTabs();

                addTextIcon.setColorFilter(getResources().getColor(R.color.transparent));
                addTextLabel.setTextColor(getResources().getColor(R.color.pink));

                // Opens the text editor with extra "number" set to 2.
                Intent intent = new Intent(VideoActivity.this, videoTextEditActivity.class);
                intent.putExtra("number", 2);
                startActivity(intent);
                ActivityLauncher.launch(this, VideoActivity.class, false);

                break;


            case R.id.lin_addStickers_clik: {
                resetEditTabs();

                addStickersIcon.setColorFilter(getResources().getColor(R.color.transparent));
                addStickersLabel.setTextColor(getResources().getColor(R.color.pink));
                stickersRecycler.setVisibility(View.VISIBLE);
                editItemsLayout.setVisibility(View.VISIBLE);

                ActivityLauncher.launch(this, VideoActivity.class, false);

            }
            break;

            // A tap while playing stops the frame animation, shows the play icon and pauses the
            // player. Otherwise it restarts both and hides the icon. return and break end the same
            // way here.
            case R.id.rel_PlayPause:
                if (isPlaying) {
                    previewView.stopAnimation();
                    playPauseImage.setVisibility(View.VISIBLE);
                    isPlaying = false;
                    if (player == null) return;
                    player.setPlayWhenReady(false);
                    return;
                }
                previewView.startAnimation();
                playPauseImage.setVisibility(View.GONE);
                if (player != null) player.setPlayWhenReady(true);
                isPlaying = true;
                break;

            // Same toggle as the surrounding layout, so a tap on either the icon or its container
            // behaves identically.
            case R.id.img_PlayPause:
                if (isPlaying) {
                    previewView.stopAnimation();
                    playPauseImage.setVisibility(View.VISIBLE);
                    isPlaying = false;
                    if (player == null) return;
                    player.setPlayWhenReady(false);
                    return;
                }
                previewView.startAnimation();
                playPauseImage.setVisibility(View.GONE);
                if (player != null) player.setPlayWhenReady(true);
                isPlaying = true;

                break;
        }
    }

    /**
     * Restores all four tabs to edit_txt_clr and hides every tab panel; callers then highlight
     * exactly one.
     */
    public final void resetEditTabs() {
        stickersRecycler.setVisibility(View.GONE);

        addTextIcon.setColorFilter(getResources().getColor(R.color.edit_txt_clr));
        addTextLabel.setTextColor(getResources().getColor(R.color.edit_txt_clr));

        addStickersIcon.setColorFilter(getResources().getColor(R.color.edit_txt_clr));
        addStickersLabel.setTextColor(getResources().getColor(R.color.edit_txt_clr));

        styleIcon.setColorFilter(getResources().getColor(R.color.edit_txt_clr));
        styleLabel.setTextColor(getResources().getColor(R.color.edit_txt_clr));
        styleItemsLayout.setVisibility(View.GONE);

        frameIcon.setColorFilter(getResources().getColor(R.color.edit_txt_clr));
        frameLabel.setTextColor(getResources().getColor(R.color.edit_txt_clr));
        frameItemsLayout.setVisibility(View.GONE);
    }


    public final void loadStickers() {

        try {
            // On an IOException stickerFiles stays null and the block below is skipped, leaving
            // the sticker list without an adapter.
            this.stickerFiles = getAssets().list("strickers11");

        } catch (IOException e) {
            e.printStackTrace();
        }
        if (this.stickerFiles != null) {
            ArrayList arrayList = new ArrayList();
            for (String str : this.stickerFiles) {
                // Each name gains its folder prefix, e.g. "s1.png" becomes "strickers11/s1.png",
                // the form loadAssetBitmap expects.
                arrayList.add("strickers11/" + str);
            }

            this.stickerFiles = (String[]) arrayList.toArray(new String[arrayList.size()]);
            this.stickerAdapter = new StickerAdapter(this.stickerFiles, this);
            this.stickersRecycler.setHasFixedSize(true);
            this.stickersRecycler.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
            this.stickersRecycler.setAdapter(this.stickerAdapter);

            this.stickersRecycler.addOnItemTouchListener(new RecyclerItemClickListener(getApplicationContext(), new StickerClickListener()));
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // onCreate's post is queued first with the same delay, so tempVideoPath is set when this
        // runs, though the conversion may still be writing it.
        handler.postDelayed(new Runnable() {

            @Override
            public void run() {
                // Rebuilds the theme list from the current contents of the theme folder on every
                // resume.
                loadThemes();

                // Only builds a player when none exists, e.g. after onPause released it; an
                // existing one keeps its state.
                if (player == null) {
                    initPlayer(tempVideoPath);
                    playPauseImage.setVisibility(View.GONE);
                    isPlaying = true;
                }

            }
        }, 500);


    }


    public final void initPlayer(String videoPath) {

        try {
            // A player built earlier (onResume's, before the conversion ended) is released before
            // it is replaced.
            if (this.player != null) this.player.release();
            this.player = new SimpleExoPlayer.Builder(this).setTrackSelector(new DefaultTrackSelector(new AdaptiveTrackSelection.Factory())).build();
            // Covers the whole file: reads from position 0 with length -1, which ExoPlayer treats
            // as unbounded.
            this.dataSpec = new DataSpec(Uri.parse(videoPath), 0L, 0L, -1L, null, 0);
            // Opened once here, and the factory below returns this same instance for every
            // request.
            final FileDataSource fileDataSource = new FileDataSource();

            try {
                fileDataSource.open(this.dataSpec);
            } catch (FileDataSource.FileDataSourceException e) {
                e.printStackTrace();
            }

            // LoopingMediaSource and REPEAT_MODE_ALL both make the clip restart at its end.
            this.player.prepare(new LoopingMediaSource(new ProgressiveMediaSource.Factory(new DataSource.Factory() {
                @Override
                public DataSource createDataSource() {
                    return fileDataSource;
                }
            }, new DefaultExtractorsFactory()).createMediaSource(MediaItem.fromUri(fileDataSource.getUri()))));

            this.player.setPlayWhenReady(true);
            this.playerView.setPlayer(this.player);
            this.playerView.setVisibility(View.VISIBLE);
            this.player.setRepeatMode(Player.REPEAT_MODE_ALL);
        } catch (Exception e) {
        }
    }

    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Finishes directly, without touching the player or temp files; onPause handles the player.
     */
    public void onBackPressed() {

        finish();
    }


    /**
     * Every callback is empty, so sticker adds, taps, deletes, drags, zooms, flips and double taps
     * trigger nothing in the activity.
     */
    public class StickerViewListener implements videoStickerView.OnStickerOperationListener {


        @Override
        public void onStickerAdded(Sticker sticker) {
        }

        @Override
        public void onStickerClicked(Sticker sticker) {
        }

        @Override
        public void onStickerDeleted(Sticker sticker) {
        }

        @Override
        public void onStickerDragFinished(Sticker sticker) {
        }

        @Override
        public void onStickerTouchedDown(Sticker sticker) {
        }

        @Override
        public void onStickerZoomFinished(Sticker sticker) {

        }

        @Override
        public void onStickerFlipped(Sticker sticker) {

        }

        @Override
        public void onStickerDoubleTapped(Sticker sticker) {

        }
    }

    public class StickerClickListener implements RecyclerItemClickListener.OnItemClickListener {


        @Override
        public void onItemClick(View view, int i) {
            VideoActivity mVideoActivity = VideoActivity.this;
            // Decodes the tapped asset, wraps it as a drawable sticker and adds it with flag 1.
            VideoActivity.stickerView.addSticker(new DrawableSticker(new BitmapDrawable(mVideoActivity.getResources(), loadAssetBitmap(mVideoActivity, VideoActivity.this.stickerFiles[i]))), 1);


        }
    }

    public class FrameClickListener implements RecyclerItemClickListener.OnItemClickListener {

        @Override
        public void onItemClick(View view, int position) {
            VideoActivity mVideoActivity = VideoActivity.this;

            // Decoded even for position 0, though that position then clears the frame instead of
            // using it.
            Bitmap mSelectedFrameBitmap = loadAssetBitmap(mVideoActivity, frameFiles[position]);

            // Updates the adapter's selection before the image changes so the highlighted item
            // matches what is shown.
            frameAdapter.selectFrame(position);

            if (position == 0) {
                setFrameBitmap(VideoActivity.this, null);
            } else {
                setFrameBitmap(VideoActivity.this, mSelectedFrameBitmap);
            }
        }
    }


    /**
     * Pauses the player, resets the frame animation and reloads it from the theme at
     * selectedThemeIndex, then resumes and hides the dialog. Reads internal storage under
     * filesDir/mainFolder/theme_folder.
     */
    public void loadThemeFrames() {

        isPlaying = true;
        if (player != null) {
            player.setPlayWhenReady(false);
        }
        previewView.reset();

        // Re-scales whatever frame image is showing to 400x400 so it matches the preview size.
        setScaledImage(this.frameImage);

        String mainFolderPath = this.getString(R.string.mainFolder);
        String themeFolderName = this.getString(R.string.theme_folder);

        String d = this.getFilesDir().getAbsolutePath();
        File mFile = new File(d + "/" + mainFolderPath);
        if (!mFile.exists()) mFile.mkdirs();

        File mFileFrames = new File(mFile, themeFolderName);

        if (!mFileFrames.exists()) mFileFrames.mkdirs();
        if (mFileFrames.exists()) {
            File[] files = mFileFrames.listFiles();
            if (files.length > 0) {
                // A theme named T lives in .../theme_folder/T, with its frames one level deeper in
                // .../T/T.
                String str = (files[selectedThemeIndex]).getAbsolutePath();

                themeName = str.substring(str.lastIndexOf('/') + 1, str.length());
                themeFolderPath = (files[selectedThemeIndex]).getAbsolutePath() + "/" +
                        themeName;

                File[] themeFrames = new File(themeFolderPath).listFiles();
                // Sorting the list view also sorts the backing array, so themeFrames plays in path
                // order, e.g. T_001.png before T_002.png.
                Collections.sort(Arrays.asList(themeFrames));

                if (themeFrames.length > 0) {

                    // 150 ms per frame gives roughly 6.7 frames per second, looping.
                    this.previewView.setInterval(150);
                    this.previewView.setLoop(true);

                    for (int i = 0; i < themeFrames.length; i++) {

                        try {
                            Bitmap bitmap = BitmapFactory.decodeFile(themeFrames[i].getAbsolutePath());
                            // A file that fails to decode yields null, makes createScaledBitmap
                            // throw, and is skipped by the catch.
                            bitmap = Bitmap.createScaledBitmap(bitmap, 400, 400, false);

                            this.previewView.addImageFrame(bitmap);
                        } catch (Exception e) {

                        }

                    }
                }
            }
        }


        if (this.player != null) this.player.setPlayWhenReady(true);
        this.previewView.startAnimation();
        playPauseImage.setVisibility(View.GONE);
        // hide rather than dismiss: the dialog object stays as saveDialog and can be shown again.
        this.saveDialog.hide();

    }


    /**
     * Lists the theme folders and installs a horizontal one-row list over them, with taps that
     * switch the animated theme.
     */
    public void loadThemes() {

        String mainFolderPath = this.getString(R.string.mainFolder);
        String themeFolderName = this.getString(R.string.theme_folder);

        String dirPath = this.getFilesDir().getAbsolutePath();
        File mFile = new File(dirPath + "/" + mainFolderPath);
        if (!mFile.exists()) mFile.mkdirs();

        File mFileFrames = new File(mFile, themeFolderName);
        if (!mFileFrames.exists()) mFileFrames.mkdirs();

        if (mFileFrames.exists()) {
            // Captured as final so the click handler indexes this exact listing by position.
            final File[] themeDirs = mFileFrames.listFiles();

            if (themeDirs.length > 0) {
                for (File dir : themeDirs) {
                    // themeAdapter ends up as an adapter over the whole themeDirs array, which the
                    // click listener below is attached to.
                    themeAdapter = new ThemeAdapter(themeDirs, this);
                    styleRecycler.setLayoutManager(new GridLayoutManager(this, 1, RecyclerView.HORIZONTAL, false));

                    styleRecycler.setItemAnimator(new DefaultItemAnimator());
                    styleRecycler.setAdapter(themeAdapter);

                }

                themeAdapter.itemClickListener = new ThemeAdapter.ThemeClickListener() {

                    @Override
                    public void onItemClick(final int pos) {
                        // A new dialog is shown at once; the reload runs 500 ms later and
                        // loadThemeFrames hides it when finished.
                        showSaveDialog();

                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {

                                String str = themeDirs[pos].getAbsolutePath();
                                String absolutePath=str.substring(str.lastIndexOf('/') + 1, str.length());

                                AppUtils.logValue("Theme: ", absolutePath);
                                themeFolderPath = themeDirs[pos].getAbsolutePath() + "/" + absolutePath;

                                // loadThemeFrames recomputes themeName and themeFolderPath from
                                // this index, so setting it is what actually switches the theme.
                                selectedThemeIndex = pos;

                                loadThemeFrames();
                            }
                        }, 500);
                    }
                };


            }
        }

    }


    public String captureFramePath() {

        // Locks the view so sticker handles are not drawn into the overlay image.
        VideoActivity.stickerView.setLocked(true);
        // render the overlay container and store it as a temp PNG
        return saveBitmapToTemp(renderViewToBitmap(bitmapContainer));
    }

    public void exportVideo() {
        saveDialog.show();

        // For theme T this is .../T/T/T_%03d.png, which FFmpeg expands to T_001.png, T_002.png and
        // so on.
        String framePattern = (themeFolderPath + (char) File.separatorChar) +
                themeName + "_%03d.png";
        // With no theme downloaded yet, a clear 400x400 colour source stands in for the frames.
        String frameInput = themeName == null ? "-f lavfi -i color=c=black@0:s=400x400,format=rgba" : "-loop 1 -i " + framePattern;

        File mFile = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + getResources().getString(R.string.mainFolder));
        if (!mFile.exists()) mFile.mkdir();

        File mFileMyCreations = new File(mFile, getResources().getString(R.string.my_creation));
        if (!mFileMyCreations.exists()) mFileMyCreations.mkdir();


        // Output goes to the external main folder's my_creation folder as Video_ plus the current
        // date and time, e.g. Video_20240101_120000.mp4 in form.
        final String outputPath = new File(mFileMyCreations, "Video_" + new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date()) + ".mp4").getAbsolutePath();

        // The PNG of the rendered frame-and-sticker overlay becomes FFmpeg input 2.
        overlayPath = captureFramePath();


        long duration = 0;
        try {
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            retriever.setDataSource(tempVideoPath);
            // Metadata duration is in milliseconds; if reading fails, duration stays 0.
            duration = Long.parseLong(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
        } catch (Exception e) {
        }

        // Integer division truncates to whole seconds, e.g. 12345 ms becomes 12; that value
        // becomes -t, which ends the output since the looped frames input never ends.
        duration /= 1000;

        // Input 0 is the temp video, input 1 the theme frames (or their stand-in) at 9 fps, input 2 is
        // the overlay PNG. Each is scaled to 400x400 with square pixels and stacked in that order,
        // so stickers and frame sit on top. yuv420p keeps the H.264 output playable on common
        // players.
        String cmd = AppUtils.appendAll(
                AppUtils.newBuilder("-y -i ").append(tempVideoPath)
                        .append(" -r 9 ")
                        .append(frameInput).append(" -i ")
                        .append(overlayPath).append(" -filter_complex [0]" +
                        "scale=400:400,setsar=1[0_scalled];[1]" +
                        "scale=400:400,setsar=1[1_scalled];[2]" +
                        "scale=400:400,setsar=1[2_scalled];[0_scalled]" +
                        "[1_scalled]overlay=0:0[a1];[a1][2_scalled]" +
                        "overlay=0:0")
                        .append(" -c:v libx264 -t ").append(duration), " -pix_fmt yuv420p ", outputPath);

        // Callbacks post their UI work with runOnUiThread, so it runs on the main thread whichever
        // thread reports.
        VideoExporter.export(cmd, duration, new ProgressListener() {

            @Override
            public void onStart() {
                runOnUiThread(new ExportDismissTask());
            }

            @Override
            public void onStop() {
                runOnUiThread(new OpenSaveScreenTask());
            }

            public class ExportDismissTask implements Runnable {
                @Override
                public void run() {
                    saveDialog.dismiss();
                }
            }

            @Override
            public void onProgress(final float progress) {
            }



            // After the export, it opens the save screen with the output path under "finlpath" and
            // onBack true, finishes this activity and removes the temp video folder.
            public class OpenSaveScreenTask implements Runnable {
                @Override
                public void run() {
                    Intent intent = new Intent(VideoActivity.this, videoSaveActivity.class);
                    intent.putExtra("finlpath", outputPath);
                    intent.putExtra("onBack", true);
                    startActivity(intent);
                    finish();
                    // delete the temp video directory
                    File dir = new File(Environment.getExternalStorageDirectory().toString() + File.separator + getString(R.string.mainFolder), getString(R.string.temp_video_folder));
                    if (dir.exists()) {
                        deleteRecursively(dir);
                    }
                    saveDialog.dismiss();
                }
            }
        });


    }

    /**
     * Builds a new non-cancellable dialog each call with a transparent background and full width.
     * Any error is ignored, leaving saveDialog unchanged.
     */
    public void showSaveDialog() {
        try {
            saveDialog = new Dialog(VideoActivity.this);
            saveDialog.setContentView(R.layout.videocustom_dialog_save_video);
            saveDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            saveDialog.setCancelable(false);
            saveDialog.setCanceledOnTouchOutside(false);
            saveDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            saveDialog.show();
        } catch (Exception err) {
        }

    }

    /**
     * Returns null if the asset cannot be opened or decoded; callers pass the result on as is.
     */
    public static Bitmap loadAssetBitmap(Context context, String str) {
        Bitmap bitmap = null;
        try {
            InputStream open = context.getResources().getAssets().open(str);

            bitmap = BitmapFactory.decodeStream(open);
            open.close();
            return bitmap;
        } catch (IOException e) {
            e.printStackTrace();
            return bitmap;
        }
    }

    public String saveBitmapToTemp(Bitmap bitmap) {
        // Overlay PNGs go to the external main folder's temp_folder, named by current milliseconds
        // so successive exports do not overwrite each other.
        File file = new File(Environment.getExternalStorageDirectory().getPath(), getResources().getString(R.string.mainFolder) + "/" + getResources().getString(R.string.temp_folder));

        if (!file.exists()) file.mkdirs();

        String str = file.getAbsolutePath() + "/" + System.currentTimeMillis() + ".png";
        try {
            FileOutputStream fileOutputStream = new FileOutputStream(str);
            // PNG is lossless, so the quality value 100 has no effect on the image.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fileOutputStream);
            fileOutputStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        // The path is returned even if writing failed, so FFmpeg may receive a file that does not
        // exist.
        return str;
    }

    // renderview to bitmap
    public Bitmap renderViewToBitmap(View view) {
        view.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // Uses the view's current measured size; the layout params set above only take effect at
        // the next layout pass.
        Bitmap createBitmap = Bitmap.createBitmap(view.getMeasuredWidth(), view.getMeasuredHeight(), Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(createBitmap);

        view.draw(canvas);

        float width = (float) createBitmap.getWidth();
        float height = (float) createBitmap.getHeight();
        // Centre-crop scaling into 400x400: a 1080x1200 view gives scale max(0.370, 0.333) =
        // 0.370. The result is 400x444, drawn at top -22 so 22 px are cut from the top and bottom.
        float scale = Math.max(((float) 400) / width, ((float) 400) / height);
        width *= scale;
        height *= scale;
        float left = (((float) 400) - width) / 2.0f;
        float top = (((float) 400) - height) / 2.0f;
        RectF rectF = new RectF(left, top, left + width, top + height);

        Bitmap createBitmap1 = Bitmap.createBitmap(400, 400, createBitmap.getConfig());
        new Canvas(createBitmap1).drawBitmap(createBitmap, null, rectF, null);
        return createBitmap1;
    }


    /**
     * Null clears the frame; any other bitmap is shown stretched to exactly 400x400.
     */
    public static void setFrameBitmap(VideoActivity videoActivity, Bitmap bitmap) {
        if (bitmap == null) {
            videoActivity.frameImage.setImageBitmap(null);
        } else {
            videoActivity.frameImage.setImageBitmap(Bitmap.createScaledBitmap(bitmap, 400, 400, false));
        }
    }

    public void setScaledImage(ImageView imageView) {
        // Does nothing when no frame is set; otherwise the drawable must be a BitmapDrawable or
        // the cast throws.
        if (imageView.getDrawable() == null) {
            return;
        }
        imageView.setImageBitmap(Bitmap.createScaledBitmap(((BitmapDrawable) imageView.getDrawable()).getBitmap(), 400, 400, false));
    }

    /**
     * Receives the first conversion's events: onStart dismisses the dialog, onStop rebuilds the
     * preview on the finished temp file, and progress is ignored.
     */
    public class ExportCallback implements ProgressListener {
        @Override
        public void onStart() {
            VideoActivity.this.runOnUiThread(new DismissDialogTask());
        }

        @Override
        public void onStop() {
            VideoActivity.this.runOnUiThread(new ReloadPreviewTask());
        }

        @Override
        public void onProgress(final float progress) {
        }

        public class DismissDialogTask implements Runnable {
            @Override
            public void run() {
                saveDialog.dismiss();
            }
        }


        public class ReloadPreviewTask implements Runnable {
            @Override
            public void run() {
                // Replaces any player built earlier, since initPlayer releases the old one first.
                initPlayer(tempVideoPath);
                saveDialog.dismiss();
            }
        }

    }

    @Override
    public void onActivityResult(int i, int i2, Intent intent) {
        super.onActivityResult(i, i2, intent);

    }


    /**
     * Depth first: children are deleted before their parent. It stops at the first failure and
     * returns false, leaving later entries in place. A plain file is deleted directly, and a
     * missing one returns false.
     */
    public static boolean deleteRecursively(File file) {
        if (file.isDirectory()) {
            String[] list = file.list();
            if (list != null) {
                for (String str : list) {
                    if (!deleteRecursively(new File(file, str))) {
                        return false;
                    }
                }
            }
        }
        return file.delete();
    }


}
