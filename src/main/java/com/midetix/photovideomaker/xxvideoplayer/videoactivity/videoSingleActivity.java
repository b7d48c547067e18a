/*
 * Shows the image Uri from the intent under a videoStickerView, with a horizontal strip of asset
 * stickers and buttons for back, text and export. openCroppedImage is the way in, and onCreate
 * reads the Uri it stores. Tapping the strip adds the sticker at that row to the static
 * stickerView. exportVideo draws captureContainer to a PNG in the temp folder and runs
 * FFmpegCmd.exec on it. The listener's onStop then checks the output file on the UI thread, and
 * either opens videoSaveActivity with its path or shows an error.
 */
package com.midetix.photovideomaker.xxvideoplayer.videoactivity;

import Jni.FFmpegCmd;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.midetix.photovideomaker.xxvideoplayer.R;
import com.midetix.photovideomaker.xxvideoplayer.videostickerView.videoStickerView;

import app.adapters.StickerAdapter;
import app.video.editor.kit.util.RecyclerItemClickListener;
import e.g.a.a.sticker.DeleteListener;
import e.g.a.a.sticker.DrawableSticker;
import e.g.a.a.sticker.FlipListener;
import e.g.a.a.sticker.ResizeListener;
import e.g.a.a.sticker.StickerIcon;
import listener.ProgressListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;

/**
 * Single image editor: the cropped photo under a sticker view, with text and stickers on top.
 * Export captures both and turns them into an MP4 of videoImageDragActivity.videoDuration ms in
 * <mainFolder>/<my_creation>, then opens the save screen.
 */
public class videoSingleActivity extends AppCompatActivity {
    /**
     * Static, so videoTextEditActivity (started with "number" 0) adds its text here.
     */
    public static videoStickerView stickerView;
    /**
     * The frame that exportVideo draws into the bitmap, so its size is the video's size. onCreate
     * makes it square once layout is done.
     */
    public View captureContainer;
    /**
     * Asset paths with the "strickers11/" folder in front. Index i matches row i of the strip, so
     * a tap's position picks the right file.
     */
    public String[] stickerFiles;

    /**
     * Puts the image Uri into the intent data, where onCreate reads it for img_single_photo.
     */
    public static void openCroppedImage(Activity activity, Uri imageUri) {
        Intent intent = new Intent(activity, videoSingleActivity.class);
        intent.setData(imageUri);
        activity.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.videoactivity_single);
        captureContainer = findViewById(R.id.fl_single_capture);
        ((ImageView) findViewById(R.id.img_single_photo)).setImageURI(getIntent().getData());
        stickerView = findViewById(R.id.sticker_view);
        // Icon positions 0, 3 and 1 put close at the top-left, scale at the bottom-right and flip
        // at the top-right, in videoStickerView's corner order.
        StickerIcon closeIcon = new StickerIcon(ContextCompat.getDrawable(this, R.drawable.sticker_ic_close_white_18dp), 0);
        closeIcon.setListener(new DeleteListener());
        StickerIcon scaleIcon = new StickerIcon(ContextCompat.getDrawable(this, R.drawable.sticker_ic_scale_white_18dp), 3);
        scaleIcon.setListener(new ResizeListener());
        StickerIcon flipIcon = new StickerIcon(ContextCompat.getDrawable(this, R.drawable.sticker_ic_flip_white_18dp), 1);
        flipIcon.setListener(new FlipListener());
        stickerView.setIcons(Arrays.asList(closeIcon, scaleIcon, flipIcon));
        stickerView.setLocked(false);
        // Constrained, so each added sticker is scaled to half the view and stays inside it.
        stickerView.setConstrained(true);

        // The cropped photo is square, so the captured area is made the largest square that fits.
        final View area = findViewById(R.id.fl_single_area);
        // post runs after layout, when area has a size; before that its width and height are 0.
        // Example: a 1080 by 1400 area gives a 1080 by 1080 container.
        area.post(new Runnable() {
            @Override
            public void run() {
                ViewGroup.LayoutParams params = captureContainer.getLayoutParams();
                params.width = params.height = Math.min(area.getWidth(), area.getHeight());
                captureContainer.setLayoutParams(params);
            }
        });

        try {
            stickerFiles = getAssets().list("strickers11");
        } catch (IOException e) {
            stickerFiles = new String[0];
        }
        for (int i = 0; i < stickerFiles.length; i++) {
            stickerFiles[i] = "strickers11/" + stickerFiles[i];
        }
        RecyclerView stickerRecycler = findViewById(R.id.rv_single_stickers);
        stickerRecycler.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        stickerRecycler.setAdapter(new StickerAdapter(stickerFiles, this));
        stickerRecycler.addOnItemTouchListener(new RecyclerItemClickListener(this, new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Decodes the asset for the tapped row and adds it at the view's center, where it
                // becomes the current sticker with icons.
                stickerView.addSticker(new DrawableSticker(new BitmapDrawable(getResources(),
                        videoMultipleActivity.loadAssetBitmap(videoSingleActivity.this, stickerFiles[position]))), 1);
            }
        }));

        findViewById(R.id.img_single_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        findViewById(R.id.txt_single_text).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // number 0 makes the text editor add its text to this screen's static stickerView.
                startActivity(new Intent(videoSingleActivity.this, videoTextEditActivity.class).putExtra("number", 0));
            }
        });
        findViewById(R.id.txt_single_export).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                exportVideo();
            }
        });
    }

    /**
     * Captures the photo with its stickers (handles hidden) as a PNG and has ffmpeg loop it into
     * the video; the save screen opens when the video is written.
     */
    public final void exportVideo() {
        // Locking hides the icons during the draw below, and unlocking right after brings them
        // back. The PNG shows stickers but no handles.
        stickerView.setLocked(true);
        // Uses the container's size at the moment of the tap. A container not yet laid out has
        // size 0, and createBitmap throws for that.
        Bitmap bitmap = Bitmap.createBitmap(captureContainer.getWidth(), captureContainer.getHeight(), Bitmap.Config.ARGB_8888);
        captureContainer.draw(new Canvas(bitmap));
        stickerView.setLocked(false);
        File mainDir = new File(Environment.getExternalStorageDirectory().getAbsolutePath(), getString(R.string.mainFolder));
        File tempDir = new File(mainDir, getString(R.string.temp_folder));
        File creationDir = new File(mainDir, getString(R.string.my_creation));
        tempDir.mkdirs();
        creationDir.mkdirs();
        // Named by the current milliseconds, so each export writes a new PNG instead of reusing an
        // old one.
        File image = new File(tempDir, System.currentTimeMillis() + ".png");
        try {
            FileOutputStream out = new FileOutputStream(image);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.close();
        } catch (IOException e) {
            // If the PNG can't be written, the export stops here and ffmpeg never runs.
            Toast.makeText(this, "Something went wrong...!!", Toast.LENGTH_SHORT).show();
            return;
        }
        // The name records time only to the second. Two exports in the same second share a name,
        // and -y lets ffmpeg overwrite the first.
        final File output = new File(creationDir, "Video_" + new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date()) + ".mp4");
        // Even width and height, which libx264 with yuv420p needs.
        String[] cmd = {"-y", "-loop", "1", "-i", image.getAbsolutePath(),
                "-t", String.format(Locale.US, "%.3f", videoImageDragActivity.videoDuration / 1000.0),
                "-c:v", "libx264", "-pix_fmt", "yuv420p", "-vf", "scale=trunc(iw/2)*2:trunc(ih/2)*2", output.getAbsolutePath()};
        // Stays disabled until onStop turns it back on, so a second tap can't start another run
        // while ffmpeg works.
        findViewById(R.id.txt_single_export).setEnabled(false);
        // The -t value above is the duration in seconds with three decimals: 5000 ms becomes
        // "5.000". The second argument here also passes videoDuration / 1000.
        FFmpegCmd.exec(cmd, videoImageDragActivity.videoDuration / 1000, new ProgressListener() {
            @Override
            public void onStart() {
            }

            @Override
            public void onStop() {
                // The button, the toast and the next screen are handled on the UI thread, whatever
                // thread calls onStop.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        findViewById(R.id.txt_single_export).setEnabled(true);
                        // Success is judged only by the output file. A missing or empty file has
                        // length 0 and shows the error toast.
                        if (output.length() > 0) {
                            Intent intent = new Intent(videoSingleActivity.this, videoSaveActivity.class);
                            intent.putExtra("finlpath", output.getAbsolutePath());
                            intent.putExtra("onBack", true);
                            startActivity(intent);
                            // Finishing here means back from the save screen doesn't return to the
                            // editor.
                            finish();
                        } else {
                            Toast.makeText(videoSingleActivity.this, "Something went wrong...!!", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }

            @Override
            public void onProgress(float progress) {
            }
        });
    }
}
