/*
 * Runs a slideshow editor that turns an ordered list of photos into transition frames and previews
 * them with music. A background FrameRenderTask blurs and fits each photo to the chosen aspect
 * size. For every neighbouring pair it erases the outgoing photo through a growing mask from one
 * of the draw...Mask methods so the incoming photo shows through, writes each frame as a JPEG and
 * appends its path to renderedFrames. On the UI thread PreviewStartTask waits for enough frames,
 * then advanceSlideshow and PlaybackTickTask step through them while the shared MediaPlayer loops.
 * Setting changes restart rendering through pendingRenderFlag and cancelRequested, and
 * renderVideoFromFrames, addThemeAndMusic and saveFinalVideo build encoder jobs from the frames,
 * theme images and captured sticker layer.
 */
package com.midetix.photovideomaker.xxvideoplayer.videoactivity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.media.ExifInterface;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.midetix.photovideomaker.xxvideoplayer.R;
import com.midetix.photovideomaker.xxvideoplayer.videostickerView.videoStickerView;
import com.midetix.photovideomaker.xxvideoplayer.videoutils.videoApplication;

import app.util.AppUtils;
import app.adapters.FrameAdapter;
import app.adapters.StickerAdapter;
import app.adapters.ThemeAdapter;
import app.adapters.ThemeAdapter2;
import e.g.a.a.grid.GridHelper;
import e.g.a.a.model.ImageData;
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
import compose.ComposeListener;
import compose.ComposeRequest;
import compose.ImageOverlay;
import compose.OutputTarget;
import encoder.VideoEncoder;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.Random;
import java.util.concurrent.CopyOnWriteArrayList;

public class videoMultipleActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Static, so it is shared by every instance and by the static helpers. preparePlayer releases
     * the previous player before assigning a new one, and onDestroy releases it when the screen
     * goes away.
     */
    public static MediaPlayer musicPlayer;
    /**
     * Assigned in onCreate from the layout. Because the field is static, it refers to the sticker
     * view of the most recently created instance, and the nested click listeners reach it through
     * the class.
     */
    public static videoStickerView stickerView;
    /**
     * Transition indices that random mode draws from, one draw per photo pair; FrameRenderTask
     * maps each index to a mask method. Only 19 through 45 are listed, so dispatch branches below
     * 19 are reached only when random mode is off and the index comes straight from
     * selectedEffect.
     */
    public static int[] effectTypes = {19, 20, 21, 22, 23, 24, 25, 26, 27, 28, 29, 30, 31, 32, 33, 34, 35, 36, 37, 38, 39, 40,
            41, 42, 43, 44, 45};
    /**
     * Set only when preparePlayer finds the saved Video_music.mp3 file; it stays as it was when
     * the bundled track is used instead.
     */
    public static String musicPath;
    /**
     * Carries the preview ticks (progressRunnable). It is separate from uiHandler, which carries
     * the render wait loop, so removing one kind of callback does not touch the other.
     */
    public static Handler mainHandler;
    /**
     * One of "square", "vertical" or "horizontal". Every size decision in the file compares it
     * case-insensitively and maps it to 400x400, 720x1280 or 720x480. onCreate resets it to square
     * because, being static, it would otherwise keep the value from an earlier screen.
     */
    public static String aspectMode;
    public static File externalRootDir;
    public static File projectRootDir;
    /**
     * Root of the working files, externalRootDir/mainFolder/temp_folder. FrameRenderTask writes
     * one IMG_### folder per photo pair beneath its effect folder, and both onCreate and a
     * successful save delete the whole tree.
     */
    public static final File tempDir;
    /**
     * When true and selectedEffect is 0, each photo pair gets its own random transition from
     * effectTypes. Static, so the last style choice carries over to the next instance.
     */
    public static boolean randomEffectEnabled;
    public TextView endTimeText;
    public RecyclerView frameRecycler;
    public SeekBar seekBar;
    public ImageView portraitIcon;
    public LinearLayout styleButton;
    public ImageView squareIcon;
    public LinearLayout effectButton;
    public ImageView landscapeIcon;
    public LinearLayout addMusicButton;
    public TextView verticalLabel;
    public LinearLayout formatButton;
    public TextView squareLabel;
    public LinearLayout frameButton;
    public LinearLayout editButton;
    public TextView widescreenLabel;
    public LinearLayout durationButton;
    /**
     * Index of the last rendered frame. It is refreshed on every tick because renderedFrames keeps
     * growing while the worker runs; playback ends when currentFrame passes it.
     */
    public int maxProgress;
    public LinearLayout addTextButton;
    /**
     * The pending PlaybackTickTask, kept so pauses, export and the music button can cancel the
     * next tick through mainHandler.
     */
    public Runnable progressRunnable;
    public LinearLayout addStickerButton;
    /**
     * Modal progress dialog shown during rendering and export; the compose progress callback
     * writes its percentage into the dialog's txtvlu view.
     */
    public Dialog savingDialog;
    public ImageView durationIcon;
    public ImageView addTextIcon;
    public ImageView addStickerIcon;
    public ImageView frameImage;
    public TextView durationLabel;
    public TextView addTextLabel;
    public RelativeLayout captureContainer;
    public TextView addStickerLabel;
    public RelativeLayout exportButtonLayout;
    public RecyclerView durationRecycler;
    /**
     * Name of the selected downloaded theme, taken by updatePreviewFrame from the last path
     * segment of the theme folder. addThemeAndMusic switches to a transparent colour input while
     * it is null.
     */
    public String themeName;
    public RecyclerView stickerRecycler;
    /**
     * Folder holding the theme's PNG frames: the theme directory followed by a subfolder with the
     * same name as the theme.
     */
    public String themeFolderPath;
    public LinearLayout durationContainer;
    /**
     * Asset-relative paths such as "strickers11/<name>", prefixed in onCreate so they can be
     * passed straight to loadAssetBitmap by position.
     */
    public String[] stickerAssets;
    /**
     * The PreviewWaitTask polling loop; onDestroy removes it from uiHandler so it stops touching
     * views once the screen is gone.
     */
    public Runnable waitRunnable;
    /**
     * Asset-relative frame paths such as "frames/<name>", indexed by the frame strip position;
     * position 0 is treated as no frame.
     */
    public String[] frameAssets;
    public ArrayList<Toggle> styleItems;
    public ArrayList<Toggle> effectItems;
    public ThemeAdapter effectAdapter;
    public ArrayList<Toggle> frameItems;
    public ThemeAdapter2 styleAdapter;
    public FrameAdapter frameAdapter;
    public StickerAdapter stickerAdapter;
    /**
     * Milliseconds between preview ticks, set to framesPerSecond * 10 in advanceSlideshow, so 90
     * ms at the default rate of 9.
     */
    public long progressDelayMs;
    public LinearLayout processLayout;
    public ImageView styleIcon;
    public ImageView effectIcon;
    public ImageView addMusicIcon;
    public ImageView formatIcon;
    public ImageView frameIcon;
    public ImageView editIcon;
    public TextView styleLabel;
    public TextView effectLabel;
    public TextView addMusicLabel;
    public TextView formatLabel;
    public TextView frameLabel;
    public TextView editLabel;
    public ImageView backIcon;
    public LinearLayout styleContainer;
    public ImageView previewImage;
    public LinearLayout effectContainer;
    public ImageView overviewImage;
    public LinearLayout formatContainer;
    public RelativeLayout playPauseLayout;
    public LinearLayout frameContainer;
    public ImageView playPauseIcon;
    public LinearLayout editContainer;
    public ImageView moreEffectIcon;
    public RecyclerView styleRecycler;
    public TextView currentTimeText;
    public RecyclerView effectRecycler;
    /**
     * Style position chosen by the user. 0 means random when randomEffectEnabled is set; otherwise
     * the value is used directly as the transition index. FrameRenderTask reads it once per run.
     */
    public int selectedEffect;
    /**
     * Index into the theme directory listing in the order listFiles returns it; set by taps on the
     * effect strip and read by updatePreviewFrame.
     */
    public int selectedTheme;
    /**
     * Next frame index to show. The tick loop, the seek bar listener and the theme preview all
     * read or write it, and startRender resets it to 0.
     */
    public int currentFrame;
    /**
     * Position within the theme's own frames, currentFrame modulo the number of theme frames, so
     * the theme animation loops independently of the slideshow length.
     */
    public int themeFrameIndex;
    /**
     * Frame rate for the encoder's -r option, and the divisor that turns frame counts into seconds
     * for the time labels and music seeks.
     */
    public int framesPerSecond;
    /**
     * Appended to by the render thread and read by the UI thread. The copy-on-write list lets the
     * tick loop read its size and entries while new frames are being added.
     */
    public CopyOnWriteArrayList<ImageData> renderedFrames;
    /**
     * True while the slideshow is ticking. PreviewStartTask sets it before playback starts, and
     * PlaybackTickTask and onPause clear it when playback stops.
     */
    public boolean playing;
    /**
     * Path of the PNG capture of the sticker and frame layer, set by saveFinalVideo and used as
     * its overlay input.
     */
    public String capturedPath;
    public Handler uiHandler;
    /**
     * Set on the UI thread to ask a running FrameRenderTask to stop. The worker checks it between
     * steps and, when stopped, restarts rendering through ShowProgressTask. Volatile so the worker
     * thread sees the write.
     */
    public volatile boolean pendingRenderFlag;
    /**
     * Becomes true only when FrameRenderTask finishes every pair without being stopped. Click
     * handlers read it to decide between starting a render right away and setting
     * pendingRenderFlag for the run in progress.
     */
    public volatile boolean cancelRequested;
    /**
     * Photos to turn into transitions, read from the gallery's selection when the activity is
     * constructed; n photos give n - 1 transitions.
     */
    public ArrayList<ImageData> effectImages;

    static {
        musicPath = null;
        // A Handler built with no arguments binds to the looper of the current thread, here the
        // thread that first loads this class.
        mainHandler = new Handler();
        aspectMode = "square";
        externalRootDir = new File(Environment.getExternalStorageDirectory().getAbsolutePath());
        // Needs the application instance, so the application object must already exist when this
        // class is initialised.
        projectRootDir = new File(externalRootDir, videoApplication.getInstance().getString(R.string.mainFolder));
        tempDir = new File(projectRootDir, videoApplication.getInstance().getString(R.string.temp_folder));
        randomEffectEnabled = true;
    }

    public videoMultipleActivity() {
        selectedEffect = 0;
        selectedTheme = 0;
        currentFrame = 0;
        themeFrameIndex = 0;
        // Default rate; advanceSlideshow derives progressDelayMs from it, and the seek bar
        // converts frames to seconds with it.
        framesPerSecond = 9;
        renderedFrames = new CopyOnWriteArrayList<>();
        playing = true;
        capturedPath = null;
        uiHandler = new Handler();
        pendingRenderFlag = false;
        cancelRequested = false;
        // Assignment of the gallery's static list at construction; changes made to that list later
        // are seen here only if it is the same list object.
        effectImages = videoGalleryActivity.selectedImages;
    }

    /**
     * Static entry point that forwards to the instance method, for code that holds the activity as
     * a reference.
     */
    public static void saveFinalVideo(videoMultipleActivity activity, String videoPath) {
        activity.saveFinalVideo(videoPath);
    }

    /**
     * The dialog cannot be cancelled or dismissed by touch, so it stays up until rendering or
     * export dismisses it. It is full width and wraps its content's height. Errors while building
     * or showing it are swallowed.
     */
    public void showSaveDialog() {
        try {
            savingDialog = new Dialog(this);
            savingDialog.setContentView(R.layout.videocustom_dialog_save_video);
            savingDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            savingDialog.setCancelable(false);
            savingDialog.setCanceledOnTouchOutside(false);
            savingDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            savingDialog.show();
        } catch (Exception e) {}
    }

    /**
     * Common mask rules: an ARGB_8888 bitmap of the frame size whose opaque pixels erase the
     * current image under DST_OUT. step is the frame index within a transition, scaled by
     * GridHelper.lastIndex. This one draws a leaf from the bottom-left to the top-right corner,
     * widening as step grows.
     */
    public Bitmap drawLeafMask(int width, int height, int step) {
        Paint paint = new Paint();
        paint.setColor(Color.BLACK);
        paint.setStrokeCap(Paint.Cap.BUTT);
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL_AND_STROKE);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        int steps = GridHelper.lastIndex;
        // Integer division runs first: with width 400 and lastIndex 20, width / steps is 20, so
        // offsetX is 20 * step. With lastIndex 30 it is 13, and the offset reaches only 390 at the
        // last step.
        float offsetX = width / steps * step;
        float offsetY = height / steps * step;
        Canvas canvas = new Canvas(bitmap);
        Path path = new Path();
        float bottom = height;
        path.moveTo(0.0F, bottom);
        float right = width;
        float centerX = right / 2.0F;
        float centerY = bottom / 2.0F;
        // The two cubics share their endpoints at the bottom-left and top-right corners, and their
        // control points move apart in opposite directions, so at step 0 the leaf has no area and
        // it swells toward the other two corners as step grows.
        path.cubicTo(0.0F, bottom, centerX - offsetX, centerY - offsetY, right, 0.0F);
        path.cubicTo(right, 0.0F, centerX + offsetX, centerY + offsetY, 0.0F, bottom);
        path.close();
        canvas.drawPath(path, paint);
        configurePaint();
        return bitmap;
    }

    /**
     * Inverse of drawCenterCircleMask: the bitmap starts fully opaque and a centred transparent
     * circle is cut out of it. The hole's radius starts at radiusOf(2w, 2h) and shrinks by a
     * 1/lastIndex share per step, so the erased area closes in from the edges. SRC_OUT with a
     * transparent paint writes zero alpha where the circle is drawn.
     */
    public Bitmap drawCircleHoleMask(int width, int height, int step) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.BLACK);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        float radius = GridHelper.radiusOf(width * 2, height * 2);
        float shrink = radius / GridHelper.lastIndex * step;
        paint.setColor(Color.BLACK);
        canvas.drawColor(Color.BLACK);
        paint.setColor(Color.TRANSPARENT);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OUT));
        canvas.drawCircle(width / 2.0F, height / 2.0F, radius - shrink, paint);
        configurePaint();
        return bitmap;
    }

    /**
     * Circle centred on the bottom-left corner whose radius grows by the frame diagonal divided by
     * 21 each step. Example: a 400x400 frame has a diagonal of about 565.7, so step 5 gives a
     * radius of about 134.7.
     */
    public Bitmap drawBottomLeftCircleMask(int width, int height, int step) {
        Paint paint = AppUtils.createPaint(Color.BLACK, true);
        paint.setStyle(Paint.Style.FILL_AND_STROKE);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        new Canvas(bitmap).drawCircle(0.0F, height, (float) Math.sqrt(height * height + width * width) / 21.0F * step, paint);
        configurePaint();
        return bitmap;
    }

    /**
     * Circle growing from the frame centre; its radius is radiusOf(2w, 2h) / lastIndex * step,
     * reaching the full radiusOf value at step lastIndex.
     */
    public Bitmap drawCenterCircleMask(int width, int height, int step) {
        Paint paint = AppUtils.createPaint(Color.BLACK, true);
        paint.setStyle(Paint.Style.FILL_AND_STROKE);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        new Canvas(bitmap)
                .drawCircle(width / 2.0F, height / 2.0F, GridHelper.radiusOf(width * 2, height * 2) / GridHelper.lastIndex * step, paint);
        configurePaint();
        return bitmap;
    }

    /**
     * Circle centred on the bottom-right corner; its radius reaches the full diagonal at step
     * lastIndex, where it covers the whole frame. Transition indices 0 and 6 both use it.
     */
    public Bitmap drawBottomRightCircleMask(int width, int height, int step) {
        Paint paint = AppUtils.createPaint(Color.BLACK, true);
        paint.setStyle(Paint.Style.FILL_AND_STROKE);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        new Canvas(bitmap).drawCircle(width, height, (float) Math.sqrt(height * height + width * width) / GridHelper.lastIndex * step, paint);
        configurePaint();
        return bitmap;
    }

    /**
     * Diamond centred in the frame with half-diagonals w / lastIndex * step and h / lastIndex *
     * step. At step lastIndex the half-diagonals equal the full width and height, so every frame
     * corner lies exactly on the diamond's edge and the frame is covered.
     */
    public Bitmap drawDiamondMask(int width, int height, int step) {
        Paint paint = AppUtils.createPaint(Color.BLACK, true);
        paint.setStyle(Paint.Style.FILL_AND_STROKE);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Path path = new Path();
        float w = width;
        float s = step;
        int steps = GridHelper.lastIndex;
        float halfWidth = w / steps * s;
        float h = height;
        float halfHeight = h / steps * s;
        float centerX = w / 2.0F;
        float centerY = h / 2.0F;
        float top = centerY - halfHeight;
        path.moveTo(centerX, top);
        path.lineTo(centerX + halfWidth, centerY);
        path.lineTo(centerX, halfHeight + centerY);
        path.lineTo(centerX - halfWidth, centerY);
        path.lineTo(centerX, top);
        path.close();
        canvas.drawPath(path, paint);
        return bitmap;
    }

    /**
     * Opposite of drawDiamondMask: an opaque bitmap with a transparent diamond hole whose
     * half-diagonals start at the full width and height and shrink by w / lastIndex and h /
     * lastIndex per step. At step lastIndex the hole has no area and the mask is fully opaque.
     * Transition indices 8 and 27 use it.
     */
    public Bitmap drawDiamondHoleMask(int width, int height, int step) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.BLACK);
        paint.setColor(Color.TRANSPARENT);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OUT));
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.BLACK);
        Path path = new Path();
        float w = width;
        float s = step;
        int steps = GridHelper.lastIndex;
        float halfWidth = w - w / steps * s;
        float h = height;
        float halfHeight = h - h / steps * s;
        float centerX = w / 2.0F;
        float centerY = h / 2.0F;
        float top = centerY - halfHeight;
        path.moveTo(centerX, top);
        path.lineTo(centerX + halfWidth, centerY);
        path.lineTo(centerX, halfHeight + centerY);
        path.lineTo(centerX - halfWidth, centerY);
        path.lineTo(centerX, top);
        path.close();
        paint.setColor(Color.TRANSPARENT);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OUT));
        canvas.drawPath(path, paint);
        configurePaint();
        return bitmap;
    }

    /**
     * Four ovals centred on the frame edges. The left and right ones span the full height and grow
     * inward by w / (2 * lastIndex) per step; the top and bottom ones span the full width and grow
     * by h / (2 * lastIndex). At step lastIndex each reaches the centre line. It draws with the
     * shared GridHelper.paint, so any change to that paint changes this mask.
     */
    public Bitmap drawEdgeOvalsMask(int width, int height, int step) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        float h = height;
        float s = step;
        int steps = GridHelper.lastIndex;
        float radiusY = h / (steps * 2.0F) * s;
        float w = width;
        float radiusX = w / (steps * 2.0F) * s;
        RectF leftOval = new RectF(-radiusX, 0.0F, radiusX, h);
        RectF topOval = new RectF(0.0F, -radiusY, w, radiusY);
        RectF rightOval = new RectF(w - radiusX, 0.0F, radiusX + w, h);
        RectF bottomOval = new RectF(0.0F, h - radiusY, w, radiusY + h);
        canvas.drawOval(leftOval, GridHelper.paint);
        canvas.drawOval(topOval, GridHelper.paint);
        canvas.drawOval(rightOval, GridHelper.paint);
        canvas.drawOval(bottomOval, GridHelper.paint);
        configurePaint();
        return bitmap;
    }

    /**
     * Two diagonal bands, one along each diagonal, built as six-sided polygons whose ends widen
     * along the frame edges by w / (2 * lastIndex) and h / (2 * lastIndex) per step. Example:
     * 400x400 with lastIndex 20 at step 10 gives bandX = bandY = 100.
     */
    public Bitmap drawCrossDiagonalMask(int width, int height, int step) {
        Paint paint = AppUtils.createPaint(Color.BLACK, true);
        paint.setStyle(Paint.Style.FILL_AND_STROKE);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        float w = width;
        float s = step;
        int steps = GridHelper.lastIndex;
        float bandX = w / (steps * 2.0F) * s;
        float h = height;
        float bandY = h / (steps * 2.0F) * s;
        Path path = new Path();
        path.moveTo(0.0F, bandY);
        path.lineTo(0.0F, 0.0F);
        path.lineTo(bandX, 0.0F);
        float lowerY = h - bandY;
        path.lineTo(w, lowerY);
        path.lineTo(w, h);
        float innerX = w - bandX;
        path.lineTo(innerX, h);
        path.lineTo(0.0F, bandY);
        path.close();
        path.moveTo(innerX, 0.0F);
        path.lineTo(w, 0.0F);
        path.lineTo(w, bandY);
        path.lineTo(bandX, h);
        path.lineTo(0.0F, h);
        path.lineTo(0.0F, lowerY);
        path.lineTo(innerX, 0.0F);
        path.close();
        canvas.drawPath(path, paint);
        return bitmap;
    }

    /**
     * Bar centred horizontally: it reaches barWidth on each side of the centre at the top and
     * bottom edges and half that in the middle band between height / 6 and height - height / 6.
     * barWidth uses integer division, width / lastIndex * step.
     */
    public Bitmap drawVerticalBarMask(int width, int height, int step) {
        Paint paint = new Paint();
        paint.setColor(Color.BLACK);
        paint.setStrokeCap(Paint.Cap.BUTT);
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL_AND_STROKE);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        int steps = GridHelper.lastIndex;
        float barWidth = width / steps * step;
        int verticalStep = height / steps;
        Canvas canvas = new Canvas(bitmap);
        Path path = new Path();
        float centerX = width / 2;
        path.moveTo(centerX, 0.0F);
        float outerLeft = centerX - barWidth;
        path.lineTo(outerLeft, 0.0F);
        float halfBar = barWidth / 2.0F;
        float innerLeft = centerX - halfBar;
        int sixth = height / 6;
        float upperY = sixth;
        path.lineTo(innerLeft, upperY);
        float lowerY = height - sixth;
        path.lineTo(innerLeft, lowerY);
        float bottom = height;
        path.lineTo(outerLeft, bottom);
        float outerRight = barWidth + centerX;
        path.lineTo(outerRight, bottom);
        float innerRight = centerX + halfBar;
        path.lineTo(innerRight, lowerY);
        path.lineTo(innerRight, upperY);
        path.lineTo(outerRight, 0.0F);
        path.lineTo(outerLeft, 0.0F);
        path.close();
        canvas.drawPath(path, paint);
        configurePaint();
        return bitmap;
    }

    /**
     * Four pie wedges inside a radiusOf(w, h) circle around the centre, starting at 90, 180, 270
     * and 360 degrees and each sweeping step * 90 / lastIndex degrees clockwise. Example:
     * lastIndex 20 at step 10 gives 45 degrees per wedge, half the disc in total; at step
     * lastIndex the wedges close into a full disc.
     */
    public Bitmap drawPieMask(int width, int height, int step) {
        float radius = GridHelper.radiusOf(width, height);
        Paint paint = AppUtils.createPaint(Color.BLACK, true);
        paint.setStyle(Paint.Style.FILL_AND_STROKE);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        RectF bounds = new RectF();
        float centerX = width / 2.0F;
        float centerY = height / 2.0F;
        bounds.set(centerX - radius, centerY - radius, centerX + radius, radius + centerY);
        float sweep = step * (90.0F / GridHelper.lastIndex);
        canvas.drawArc(bounds, 90.0F, sweep, true, paint);
        canvas.drawArc(bounds, 180.0F, sweep, true, paint);
        canvas.drawArc(bounds, 270.0F, sweep, true, paint);
        canvas.drawArc(bounds, 360.0F, sweep, true, paint);
        configurePaint();
        return bitmap;
    }

    /**
     * Band along the diagonal from bottom-left to top-right, growing outward by w / lastIndex and
     * h / lastIndex per step. At step lastIndex its edges reach the top-left and bottom-right
     * corners and the frame is covered.
     */
    public Bitmap drawRisingDiagonalMask(int width, int height, int step) {
        Paint paint = AppUtils.createPaint(Color.BLACK, true);
        paint.setStyle(Paint.Style.FILL_AND_STROKE);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        float w = width;
        float s = step;
        int steps = GridHelper.lastIndex;
        float bandX = w / steps * s;
        float h = height;
        float bandY = h / steps * s;
        Path path = new Path();
        float innerX = w - bandX;
        path.moveTo(innerX, 0.0F);
        path.lineTo(w, 0.0F);
        path.lineTo(w, bandY);
        path.lineTo(bandX, h);
        path.lineTo(0.0F, h);
        path.lineTo(0.0F, h - bandY);
        path.lineTo(innerX, 0.0F);
        path.close();
        canvas.drawPath(path, paint);
        return bitmap;
    }

    /**
     * Mirror of drawRisingDiagonalMask along the other diagonal, from top-left to bottom-right,
     * with the same growth per step and full cover at step lastIndex.
     */
    public Bitmap drawFallingDiagonalMask(int width, int height, int step) {
        Paint paint = AppUtils.createPaint(Color.BLACK, true);
        paint.setStyle(Paint.Style.FILL_AND_STROKE);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        float w = width;
        float s = step;
        int steps = GridHelper.lastIndex;
        float bandX = w / steps * s;
        float h = height;
        float bandY = h / steps * s;
        Path path = new Path();
        path.moveTo(0.0F, bandY);
        path.lineTo(0.0F, 0.0F);
        path.lineTo(bandX, 0.0F);
        path.lineTo(w, h - bandY);
        path.lineTo(w, h);
        path.lineTo(w - bandX, h);
        path.lineTo(0.0F, bandY);
        path.close();
        canvas.drawPath(path, paint);
        return bitmap;
    }

    /**
     * Rectangle growing from the centre with half-sizes w / (2 * lastIndex) * step and h / (2 *
     * lastIndex) * step, covering the frame at step lastIndex. The centre uses integer halves, so
     * for width 401 it sits at 200 rather than 200.5.
     */
    public Bitmap drawCenterRectMask(int width, int height, int step) {
        Paint paint = AppUtils.createPaint(Color.BLACK, true);
        paint.setStyle(Paint.Style.FILL_AND_STROKE);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        float s = step;
        int steps = GridHelper.lastIndex;
        float halfWidth = width / (steps * 2.0F) * s;
        float halfHeight = height / (steps * 2.0F) * s;
        float centerX = width / 2;
        float centerY = height / 2;
        new Canvas(bitmap).drawRect(new RectF(centerX - halfWidth, centerY - halfHeight, halfWidth + centerX, halfHeight + centerY), paint);
        return bitmap;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
    }

    /**
     * Closes the editor straight away with no confirmation; onDestroy then releases the music
     * player.
     */
    @Override
    public void onBackPressed() {
        finish();
    }

    /**
     * Single handler for every registered view, dispatched on view id. Playback toggles, aspect
     * changes and tab choices each reset the related controls before applying the new choice.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.crd_export:
                // Stops the music and the pending tick first, so the preview does not keep
                // advancing while the frame folders are read.
                pausePlayback();
                mainHandler.removeCallbacks(this.progressRunnable);
                showSaveDialog();
                String mainFolder = getString(R.string.mainFolder);
                String tempFolder = getString(R.string.temp_folder);
                String effectFolder = getString(R.string.effect_folder);
                String baseDir = Environment.getExternalStorageDirectory().getAbsolutePath();
                // One folder per photo pair, written by FrameRenderTask.
                File[] imgs = new File(new File(new File(baseDir + "/" + mainFolder), tempFolder), effectFolder).listFiles();
                // Arrays.asList is backed by the array, so this sorts imgs in place. File ordering
                // compares path names, and the three-digit zero padding keeps IMG_009 before
                // IMG_010 for fewer than 1000 folders.
                Collections.sort(Arrays.asList(imgs));
                try {
                    File sdCardDir = new File(Environment.getExternalStorageDirectory().toString(), mainFolder);
                    if (!sdCardDir.exists()) {
                        sdCardDir.mkdirs();
                    }
                    File foldder = new File(sdCardDir, tempFolder);
                    if (foldder.exists()) {
                        foldder.mkdir();
                    }
                    // The list file is rebuilt from scratch on each export, one line per pair
                    // folder in sorted order.
                    File textTxt = new File(foldder, "cn1.txt");
                    if (textTxt.exists()) {
                        textTxt.delete();
                    }
                    FileWriter writer = new FileWriter(textTxt);
                    int len = imgs.length;
                    for (int i = 0; i < len; i++) {
                        writer.append("file '" + imgs[i].getAbsolutePath() + "/img%02d.jpg'\n");
                    }
                    writer.flush();
                    writer.close();
                    // Encodes the list at framesPerSecond into out.mp4 in the temp folder; the
                    // encoder's listener receives the outcome.
                    renderVideoFromFrames(textTxt.getAbsolutePath());
                } catch (IOException e) {
                    e.printStackTrace();
                }
                ActivityLauncher.launch(this, videoMultipleActivity.class, false);
                return;
            case R.id.imgMoreEffect:
                ActivityLauncher.launch(this, videoStoreActivity.class, true);
                return;
            case R.id.img_PlayPause:
                if (this.playing) {
                    this.playPauseIcon.setVisibility(View.VISIBLE);
                    // The icon and its container run identical branches, so keep the two in step.
                    this.playing = false;
                    mainHandler.removeCallbacks(this.progressRunnable);
                    pausePlayback();
                } else {
                    // Once the preview has run past the last rendered frame, the tap only rewinds
                    // currentFrame to 0 without scheduling a tick; otherwise it restarts the music
                    // and schedules ticks from the current frame.
                    if (this.currentFrame > this.maxProgress) {
                        this.currentFrame = 0;
                    } else {
                        this.playPauseIcon.setVisibility(View.GONE);
                        resumePlayback();
                        advanceSlideshow();
                    }
                    this.playing = true;
                }
                return;
            case R.id.img_editor_Back:
                onBackPressed();
                return;
            case R.id.lin_process:
                return;
            case R.id.rel_PlayPause:
                if (this.playing) {
                    this.playPauseIcon.setVisibility(View.VISIBLE);
                    this.playing = false;
                    mainHandler.removeCallbacks(this.progressRunnable);
                    pausePlayback();
                } else {
                    if (this.currentFrame > this.maxProgress) {
                        this.currentFrame = 0;
                    } else {
                        this.playPauseIcon.setVisibility(View.GONE);
                        resumePlayback();
                        advanceSlideshow();
                    }
                    this.playing = true;
                }
                return;
            // The three aspect buttons share one pattern: recolour, store the mode, then either
            // render at once when the previous run has finished (cancelRequested) or set
            // pendingRenderFlag so the running FrameRenderTask stops and its ShowProgressTask
            // restarts rendering at the new size.
            case R.id.defalt_landscape:
                resetLandscapeButtons();
                AppUtils.applyColor(this, R.color.transparent, this.landscapeIcon);
                AppUtils.applyColor(this, R.color.colorBlack, this.widescreenLabel);
                aspectMode = "horizontal";
                if (this.cancelRequested) {
                    // Cleared before startRender so a second tap during the new run takes the flag
                    // path instead of launching another render thread.
                    this.cancelRequested = false;
                    startRender();
                    return;
                }
                this.pendingRenderFlag = true;
                return;
            case R.id.defalt_portrait:
                resetLandscapeButtons();
                AppUtils.applyColor(this, R.color.transparent, this.portraitIcon);
                aspectMode = "vertical";
                AppUtils.applyColor(this, R.color.colorBlack, this.verticalLabel);
                if (this.cancelRequested) {
                    this.cancelRequested = false;
                    startRender();
                    return;
                }
                this.pendingRenderFlag = true;
                return;
            case R.id.defalt_square:
                resetLandscapeButtons();
                AppUtils.applyColor(this, R.color.transparent, this.squareIcon);
                aspectMode = "square";
                AppUtils.applyColor(this, R.color.colorBlack, this.squareLabel);
                if (this.cancelRequested) {
                    this.cancelRequested = false;
                    startRender();
                    return;
                }
                this.pendingRenderFlag = true;
                return;
            // Shows the sticker strip and hides the duration list, which the other tabs also
            // share.
            case R.id.lin_addStickers_clik:
                resetTabs();
                AppUtils.applyColor(this, R.color.transparent, this.addStickerIcon);
                AppUtils.applyColor(this, R.color.pink, this.addStickerLabel);
                this.stickerRecycler.setVisibility(View.VISIBLE);
                this.durationContainer.setVisibility(View.GONE);
                ActivityLauncher.launch(this, videoMultipleActivity.class, false);
                return;
            case R.id.lin_addText_clik: {
                resetTabs();
                AppUtils.applyColor(this, R.color.transparent, this.addTextIcon);
                this.addTextLabel.setTextColor(getResources().getColor(R.color.pink));
                Intent intent = new Intent(this, videoTextEditActivity.class);
                intent.putExtra("number", 1);
                startActivity(intent);
                ActivityLauncher.launch(this, videoMultipleActivity.class, false);
                return;
            }
            // Shows the duration list and its container and hides the sticker strip; resetTabs has
            // already greyed the other tab icons and labels.
            case R.id.lin_duration_clik:
                resetTabs();
                AppUtils.applyColor(this, R.color.transparent, this.durationIcon);
                AppUtils.applyColor(this, R.color.pink, this.durationLabel);
                this.durationRecycler.setVisibility(View.VISIBLE);
                this.durationContainer.setVisibility(View.VISIBLE);
                this.stickerRecycler.setVisibility(View.GONE);
                return;
            // Rewinds the preview to frame 0, stops the ticks and re-creates the shared player
            // before opening the music screen, so playback is stopped at the start with a new
            // player.
            case R.id.lin_img_AddMusic_click: {
                resetEffectButtons();
                this.currentFrame = 0;
                this.currentTimeText.setText(videoAddMusicActivity.formatDuration(0));
                mainHandler.removeCallbacks(this.progressRunnable);
                this.playPauseIcon.setVisibility(View.VISIBLE);
                this.playing = false;
                this.seekBar.setProgress(0);
                pausePlayback();
                // Releases the current player and builds a new one from Video_music.mp3 when that
                // file exists, or from the bundled track.
                preparePlayer(this);
                AppUtils.applyColor(this, R.color.transparent, this.addMusicIcon);
                this.addMusicLabel.setTextColor(getResources().getColor(R.color.pink));
                Intent intent = new Intent(this, videoAddMusicActivity.class);
                intent.putExtra("isSingle", false);
                startActivity(intent);
                ActivityLauncher.launch(this, videoMultipleActivity.class, false);
                return;
            }
            // The bottom tabs share one pattern: resetEffectButtons hides every panel and resets
            // every tab colour, then the chosen icon gets the transparent colour, its label turns
            // pink and its panel is shown.
            case R.id.lin_img_Effect_click:
                resetEffectButtons();
                AppUtils.applyColor(this, R.color.transparent, this.effectIcon);
                AppUtils.applyColor(this, R.color.pink, this.effectLabel);
                this.effectContainer.setVisibility(View.VISIBLE);
                ActivityLauncher.launch(this, videoMultipleActivity.class, false);
                return;
            case R.id.lin_img_Formate_click:
                resetEffectButtons();
                AppUtils.applyColor(this, R.color.transparent, this.formatIcon);
                AppUtils.applyColor(this, R.color.pink, this.formatLabel);
                this.formatContainer.setVisibility(View.VISIBLE);
                ActivityLauncher.launch(this, videoMultipleActivity.class, false);
                return;
            case R.id.lin_img_Framerecycle_click:
                resetEffectButtons();
                AppUtils.applyColor(this, R.color.transparent, this.frameIcon);
                AppUtils.applyColor(this, R.color.pink, this.frameLabel);
                this.frameContainer.setVisibility(View.VISIBLE);
                ActivityLauncher.launch(this, videoMultipleActivity.class, false);
                return;
            case R.id.lin_img_Style_click:
                resetEffectButtons();
                AppUtils.applyColor(this, R.color.transparent, this.styleIcon);
                AppUtils.applyColor(this, R.color.pink, this.styleLabel);
                this.styleContainer.setVisibility(View.VISIBLE);
                ActivityLauncher.launch(this, videoMultipleActivity.class, false);
                return;
            case R.id.lin_img_editview_click:
                resetEffectButtons();
                AppUtils.applyColor(this, R.color.transparent, this.editIcon);
                AppUtils.applyColor(this, R.color.pink, this.editLabel);
                this.editContainer.setVisibility(View.VISIBLE);
                ActivityLauncher.launch(this, videoMultipleActivity.class, false);
                return;
            default:
                return;
        }
    }

    /**
     * Sets up the editor: removes leftovers from earlier sessions, binds views and click handling,
     * fills the style, frame and sticker strips, and starts the first render.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.videoactivity_multiple);
        aspectMode = "square";
        // Deletes the whole temp tree left by an earlier session so stale IMG_### folders cannot
        // mix into this project's frames or export list.
        File sourcesDir = new File(Environment.getExternalStorageDirectory().toString() + File.separator + getString(R.string.mainFolder), getString(R.string.temp_folder));
        if (sourcesDir.exists()) {
            deleteRecursive(sourcesDir);
        }
        this.moreEffectIcon = (ImageView) findViewById(R.id.imgMoreEffect);
        this.backIcon = (ImageView) findViewById(R.id.img_editor_Back);
        this.exportButtonLayout = (RelativeLayout) findViewById(R.id.crd_export);
        this.previewImage = (ImageView) findViewById(R.id.img_preview);
        this.overviewImage = (ImageView) findViewById(R.id.img_overview);
        this.playPauseLayout = (RelativeLayout) findViewById(R.id.rel_PlayPause);
        this.playPauseIcon = (ImageView) findViewById(R.id.img_PlayPause);
        this.currentTimeText = (TextView) findViewById(R.id.tvCurrentTime);
        this.seekBar = (SeekBar) findViewById(R.id.seekbar_Play);
        this.endTimeText = (TextView) findViewById(R.id.tvEndTime);
        this.captureContainer = (RelativeLayout) findViewById(R.id.ll_bitmapSF);
        this.processLayout = (LinearLayout) findViewById(R.id.lin_process);
        this.styleButton = (LinearLayout) findViewById(R.id.lin_img_Style_click);
        this.styleIcon = (ImageView) findViewById(R.id.img_Style);
        this.styleLabel = (TextView) findViewById(R.id.txt_Style);
        this.addMusicButton = (LinearLayout) findViewById(R.id.lin_img_AddMusic_click);
        this.addMusicIcon = (ImageView) findViewById(R.id.img_AddMusic);
        this.addMusicLabel = (TextView) findViewById(R.id.txt_AddMusic);
        this.formatButton = (LinearLayout) findViewById(R.id.lin_img_Formate_click);
        this.formatIcon = (ImageView) findViewById(R.id.img_Formate);
        this.formatLabel = (TextView) findViewById(R.id.txt_Formate);
        this.frameButton = (LinearLayout) findViewById(R.id.lin_img_Framerecycle_click);
        this.frameIcon = (ImageView) findViewById(R.id.img_Framerecycle);
        this.frameLabel = (TextView) findViewById(R.id.txt_Framerecycle);
        this.effectButton = (LinearLayout) findViewById(R.id.lin_img_Effect_click);
        this.effectIcon = (ImageView) findViewById(R.id.img_Effect);
        this.effectLabel = (TextView) findViewById(R.id.txt_Effect);
        this.editButton = (LinearLayout) findViewById(R.id.lin_img_editview_click);
        this.editIcon = (ImageView) findViewById(R.id.img_editview);
        this.editLabel = (TextView) findViewById(R.id.txt_editview);
        this.styleContainer = (LinearLayout) findViewById(R.id.lin_styletheme_item);
        this.effectContainer = (LinearLayout) findViewById(R.id.lin_effct_item);
        this.formatContainer = (LinearLayout) findViewById(R.id.lin_formate_item);
        this.frameContainer = (LinearLayout) findViewById(R.id.lin_frame_item);
        this.editContainer = (LinearLayout) findViewById(R.id.lin_edit_item);
        this.durationButton = (LinearLayout) findViewById(R.id.lin_duration_clik);
        this.addTextButton = (LinearLayout) findViewById(R.id.lin_addText_clik);
        this.addStickerButton = (LinearLayout) findViewById(R.id.lin_addStickers_clik);
        this.durationIcon = (ImageView) findViewById(R.id.img_duration);
        this.addTextIcon = (ImageView) findViewById(R.id.img_addText);
        this.addStickerIcon = (ImageView) findViewById(R.id.imd_addStrickers);
        this.durationLabel = (TextView) findViewById(R.id.txt_duration);
        this.addTextLabel = (TextView) findViewById(R.id.txt_addText);
        this.addStickerLabel = (TextView) findViewById(R.id.txt_addStrickers);
        this.stickerRecycler = (RecyclerView) findViewById(R.id.recycle_strickers);
        this.durationRecycler = (RecyclerView) findViewById(R.id.recycle_duration);
        this.durationContainer = (LinearLayout) findViewById(R.id.lin_recycletime);
        this.frameImage = (ImageView) findViewById(R.id.mIvFrame);
        stickerView = (videoStickerView) findViewById(R.id.sticker_view);
        this.portraitIcon = (ImageView) findViewById(R.id.defalt_portrait);
        this.squareIcon = (ImageView) findViewById(R.id.defalt_square);
        this.landscapeIcon = (ImageView) findViewById(R.id.defalt_landscape);
        this.verticalLabel = (TextView) findViewById(R.id.txt_vertical);
        this.squareLabel = (TextView) findViewById(R.id.txt_square);
        this.widescreenLabel = (TextView) findViewById(R.id.txt_widescrn);
        // Square is the default aspect, so its button starts highlighted to match aspectMode.
        AppUtils.applyColor(this, R.color.transparent, this.squareIcon);
        this.squareLabel.setTextColor(getResources().getColor(R.color.colorBlack));
        this.styleRecycler = (RecyclerView) findViewById(R.id.recycle_style);
        this.frameRecycler = (RecyclerView) findViewById(R.id.recycle_Frame);
        this.effectRecycler = (RecyclerView) findViewById(R.id.recycle_Effect);
        this.backIcon.setOnClickListener(this);
        this.exportButtonLayout.setOnClickListener(this);
        this.styleButton.setOnClickListener(this);
        this.addMusicButton.setOnClickListener(this);
        this.formatButton.setOnClickListener(this);
        this.frameButton.setOnClickListener(this);
        this.editButton.setOnClickListener(this);
        this.effectButton.setOnClickListener(this);
        this.portraitIcon.setOnClickListener(this);
        this.squareIcon.setOnClickListener(this);
        this.landscapeIcon.setOnClickListener(this);
        this.durationButton.setOnClickListener(this);
        this.addTextButton.setOnClickListener(this);
        this.addStickerButton.setOnClickListener(this);
        this.playPauseIcon.setOnClickListener(this);
        this.playPauseLayout.setOnClickListener(this);
        this.processLayout.setOnClickListener(this);
        this.moreEffectIcon.setOnClickListener(this);

        try {
            this.frameAssets = getAssets().list("frames");
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Paths are made asset-relative ("frames/<name>") so loadAssetBitmap can open them by
        // position without rebuilding the path.
        if (this.frameAssets != null) {
            ArrayList<String> frames = new ArrayList<>();
            for (String frameName : this.frameAssets) {
                frames.add("frames/" + frameName);
            }
            this.frameAssets = (String[]) frames.toArray(new String[frames.size()]);
        }

        this.styleItems = new ArrayList<>();
        this.styleItems.clear();
        for (String aTheme_name : ResponseKeys.themeNames) {
            this.styleItems.add(new Toggle(aTheme_name));
        }
        this.styleAdapter = new ThemeAdapter2(this.styleItems, this);
        this.styleRecycler.setLayoutManager(new GridLayoutManager(this, 1, RecyclerView.HORIZONTAL, false));
        this.styleRecycler.setItemAnimator(new DefaultItemAnimator());
        this.styleRecycler.setAdapter(this.styleAdapter);
        // Style position 0 starts selected, which matches selectedEffect 0 and the random
        // transitions of the first render.
        this.styleAdapter.selectTheme(0);
        // Taps on the style strip go to ThemeClickListener, which switches between random and
        // fixed transitions and restarts rendering.
        this.styleRecycler.addOnItemTouchListener(new RecyclerItemClickListener(getApplicationContext(), new ThemeClickListener()));
        this.effectItems = new ArrayList<>();
        this.effectItems.clear();
        for (String aTheme_name : ResponseKeys.effectNames) {
            this.effectItems.add(new Toggle(aTheme_name));
        }
        this.frameItems = new ArrayList<>();
        this.frameItems.clear();
        for (String aTheme_name : ResponseKeys.frameNames) {
            this.frameItems.add(new Toggle(aTheme_name));
        }

        this.frameAdapter = new FrameAdapter(this.frameAssets, this.frameItems, this);
        this.frameRecycler.setHasFixedSize(true);
        this.frameRecycler.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        this.frameRecycler.setAdapter(this.frameAdapter);
        // Frame position 0 starts selected; FrameAssetClickListener treats that position as no
        // frame overlay.
        this.frameAdapter.selectFrame(0);
        this.frameRecycler.addOnItemTouchListener(new RecyclerItemClickListener(getApplicationContext(), new FrameAssetClickListener()));

        StickerIcon deleteSticker = new StickerIcon(ContextCompat.getDrawable(this, R.drawable.sticker_ic_close_white_18dp), 0);
        deleteSticker.setListener(new DeleteListener());
        StickerIcon scaleSticker = new StickerIcon(ContextCompat.getDrawable(this, R.drawable.sticker_ic_scale_white_18dp), 3);
        scaleSticker.setListener(new ResizeListener());
        StickerIcon flipSticker = new StickerIcon(ContextCompat.getDrawable(this, R.drawable.sticker_ic_flip_white_18dp), 1);
        flipSticker.setListener(new FlipListener());
        stickerView.setIcons(Arrays.asList(new StickerIcon[]{deleteSticker, scaleSticker, flipSticker}));
        stickerView.setBackgroundColor(Color.TRANSPARENT);
        stickerView.setLocked(false);
        stickerView.setConstrained(true);
        // StickerEventListener receives the sticker view's gesture callbacks.
        stickerView.setOnStickerOperationListener(new StickerEventListener());

        try {
            this.stickerAssets = getAssets().list("strickers11");
        } catch (IOException e) {
            e.printStackTrace();
        }
        // The sticker strip is built only when the asset listing succeeded; otherwise it stays
        // without an adapter.
        if (this.stickerAssets != null) {
            ArrayList<String> stickers = new ArrayList<>();
            for (String stickerName : this.stickerAssets) {
                stickers.add("strickers11/" + stickerName);
            }
            this.stickerAssets = (String[]) stickers.toArray(new String[stickers.size()]);
            this.stickerAdapter = new StickerAdapter(this.stickerAssets, this);
            this.stickerRecycler.setHasFixedSize(true);
            this.stickerRecycler.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
            this.stickerRecycler.setAdapter(this.stickerAdapter);
            this.stickerRecycler.addOnItemTouchListener(new RecyclerItemClickListener(getApplicationContext(), new StickerAssetClickListener()));
        }
        // The first render uses the default square size and whatever transition settings are
        // current.
        startRender();
    }

    /**
     * Stops the render wait loop so it cannot run after the screen is gone, then frees the shared
     * music player.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (!(this.waitRunnable == null || this.uiHandler == null)) {
            this.uiHandler.removeCallbacks(this.waitRunnable);
        }
        if (musicPlayer != null) {
            musicPlayer.release();
        }
    }

    /**
     * Pauses only when music is actually playing, cancelling the next slideshow tick in the same
     * step, so returning to the screen needs a tap to resume. Exceptions are printed and ignored.
     */
    @Override
    public void onPause() {
        super.onPause();
        try {
            if (musicPlayer != null && musicPlayer.isPlaying()) {
                musicPlayer.pause();
                this.playPauseIcon.setVisibility(View.VISIBLE);
                this.playing = false;
                mainHandler.removeCallbacks(this.progressRunnable);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reloads the downloaded theme list each time the screen returns, so the strip reflects the
     * theme folder's current contents.
     */
    @Override
    public void onResume() {
        super.onResume();
        loadEffectThemes();
    }

    /**
     * Starts the shared player only when it exists and is not already playing. Any exception is
     * printed to standard output and ignored, so callers see no playback errors.
     */
    public final void resumePlayback() {
        try {
            if (musicPlayer != null && !musicPlayer.isPlaying()) {
                musicPlayer.start();
            }
        } catch (Exception e) {
            System.out.println(AppUtils.newBuilder("audioStream release exception: ").append(e.toString()).toString());
        }
    }

    /**
     * Pauses the shared player only when it exists and is playing; exceptions are printed and
     * ignored as in resumePlayback.
     */
    public final void pausePlayback() {
        try {
            if (musicPlayer != null && musicPlayer.isPlaying()) {
                musicPlayer.pause();
            }
        } catch (Exception e) {
            System.out.println(AppUtils.newBuilder("audioStream release exception: ").append(e.toString()).toString());
        }
    }

    /**
     * Ten vertical blinds, one per tenth of the width, each growing rightward from its slot's left
     * edge by slotWidth / lastIndex per step. Example: width 400 gives 40-pixel slots; with
     * lastIndex 20 at step 10 each blind is 20 pixels wide. Rect edges are truncated to whole
     * pixels.
     */
    public Bitmap drawVerticalBlindsMask(int width, int height, int step) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = AppUtils.createPaint(Color.BLACK, true);
        paint.setStyle(Paint.Style.FILL_AND_STROKE);
        float slotWidth = width / 10.0F;
        float blindWidth = slotWidth / GridHelper.lastIndex * step;
        for (int slot = 0; slot < 10; slot++) {
            float left = slot * slotWidth;
            canvas.drawRect(new Rect((int) left, 0, (int) (left + blindWidth), height), paint);
        }
        configurePaint();
        return bitmap;
    }

    /**
     * Circle centred on the top-left corner whose radius reaches the full diagonal at step
     * lastIndex, covering the frame.
     */
    public Bitmap drawTopLeftCircleMask(int width, int height, int step) {
        Paint paint = AppUtils.createPaint(Color.BLACK, true);
        paint.setStyle(Paint.Style.FILL_AND_STROKE);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        new Canvas(bitmap).drawCircle(0.0F, 0.0F, (float) Math.sqrt(height * height + width * width) / GridHelper.lastIndex * step, paint);
        configurePaint();
        return bitmap;
    }

    /**
     * The top half fills from the left and reaches full width at step lastIndex / 2; the lower
     * half then fills from the right edge in whole-step increments of w / ((lastIndex - 1) / 2).
     * Example: lastIndex 20 and width 400 make the top 40 * step wide and full at step 10; step 11
     * is the first that passes the check (11 >= 10.5) and gives a lower strip about 42 pixels
     * wide.
     */
    public Bitmap drawSplitRectMask(int width, int height, int step) {
        Paint paint = AppUtils.createPaint(Color.BLACK, true);
        paint.setStyle(Paint.Style.FILL_AND_STROKE);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        int steps = GridHelper.lastIndex;
        float halfSteps = steps / 2.0F;
        float w = width;
        float s = step;
        float h = height;
        float midY = h / 2.0F;
        canvas.drawRoundRect(new RectF(0.0F, 0.0F, w / (steps / 2.0F) * s, midY), 0.0F, 0.0F, paint);
        // The lower half only starts growing once the upper half is complete.
        if (s >= 0.5F + halfSteps) {
            canvas.drawRoundRect(new RectF(w - w / ((GridHelper.lastIndex - 1) / 2.0F) * (int) (s - halfSteps), midY, w, h),
                    0.0F, 0.0F, paint);
        }
        return bitmap;
    }

    /**
     * Circle centred on the top-right corner whose radius reaches the full diagonal at step
     * lastIndex, covering the frame.
     */
    public Bitmap drawTopRightCircleMask(int width, int height, int step) {
        Paint paint = AppUtils.createPaint(Color.BLACK, true);
        paint.setStyle(Paint.Style.FILL_AND_STROKE);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        new Canvas(bitmap).drawCircle(width, 0.0F, (float) Math.sqrt(height * height + width * width) / GridHelper.lastIndex * step, paint);
        configurePaint();
        return bitmap;
    }

    /**
     * One tick of the preview: refreshes the bounds from the current frame count, shows frame
     * currentFrame and the matching theme overlay, advances the index and schedules
     * PlaybackTickTask, which calls back here until the end is passed. The seek bar's max is the
     * frame count while maxProgress is count - 1.
     */
    public void advanceSlideshow() {
        this.maxProgress = this.renderedFrames.size() - 1;
        this.progressDelayMs = this.framesPerSecond * 10;
        this.seekBar.setProgress(this.currentFrame);
        this.seekBar.setMax(this.renderedFrames.size());
        // A new listener on every tick; the SeekBar keeps only the latest one, so there is no
        // build-up of listeners.
        this.seekBar.setOnSeekBarChangeListener(new SeekBarListener());
        // Integer division: 185 frames at 9 fps show as 20 seconds.
        final long videoDurationSec = this.renderedFrames.size() / this.framesPerSecond;
        // runOnUiThread runs the update at once when the caller is already on the UI thread, as
        // the tick loop and click handlers are.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                videoMultipleActivity.this.endTimeText.setText(videoAddMusicActivity.formatDuration((int) videoDurationSec));
            }
        });
        long curMs = this.progressDelayMs * this.currentFrame / 1000L;
        // Guards the empty list; with no frames the preview image stays as it is, but currentFrame
        // still advances and the next tick is still scheduled.
        if (this.renderedFrames.size() != 0) {
            this.previewImage.setImageBitmap(BitmapFactory.decodeFile(this.renderedFrames.get(this.currentFrame).thumbnail, new BitmapFactory.Options()));
        }
        updatePreviewFrame();
        this.currentFrame++;
        // Stored in progressRunnable so a pause or the music button can remove this tick from
        // mainHandler.
        mainHandler.postDelayed(this.progressRunnable = new PlaybackTickTask(), this.progressDelayMs);
    }

    /**
     * Shows the theme overlay frame matching currentFrame. Themes live under the app's internal
     * files directory in mainFolder/theme_folder, and each theme's frames sit in a subfolder named
     * after the theme. With no theme folders nothing changes.
     */
    public void updatePreviewFrame() {
        String mainFolder = getString(R.string.mainFolder);
        String themeFolder = getString(R.string.theme_folder);
        File appDir = new File(getFilesDir().getAbsolutePath() + "/" + mainFolder);
        if (!appDir.exists()) {
            appDir.mkdirs();
        }
        File themeDir = new File(appDir, themeFolder);
        if (!themeDir.exists()) {
            themeDir.mkdirs();
        }
        if (themeDir.exists()) {
            File[] themeFolders = themeDir.listFiles();
            if (themeFolders.length > 0) {
                // selectedTheme indexes the unsorted listFiles order of the theme directory, the
                // same listing loadEffectThemes hands to its adapter, so tapping item n picks
                // folder n.
                String themeFolderName = themeFolders[this.selectedTheme].getAbsolutePath();
                // The last path segment is the theme name.
                this.themeName = themeFolderName.substring(themeFolderName.lastIndexOf('/') + 1, themeFolderName.length());
                this.themeFolderPath = themeFolders[this.selectedTheme].getAbsolutePath() + "/" + this.themeName;
                File[] frames = new File(this.themeFolderPath).listFiles();
                // Sorted in place through the array-backed list, so theme frames cycle in
                // file-name order.
                Collections.sort(Arrays.asList(frames));
                if (frames.length > 0) {
                    // The theme loops on its own: with 30 theme frames, currentFrame 47 shows
                    // theme frame 17.
                    this.themeFrameIndex = this.currentFrame % frames.length;
                    Bitmap rawFrame = BitmapFactory.decodeFile(frames[this.themeFrameIndex].getAbsolutePath(), new BitmapFactory.Options());
                    // Stretched to the export size of the current aspect without filtering; an
                    // unknown mode leaves the frame at its own size.
                    if (aspectMode.equalsIgnoreCase("horizontal")) {
                        rawFrame = Bitmap.createScaledBitmap(rawFrame, 720, 480, false);
                    } else if (aspectMode.equalsIgnoreCase("vertical")) {
                        rawFrame = Bitmap.createScaledBitmap(rawFrame, 720, 1280, false);
                    } else if (aspectMode.equalsIgnoreCase("square")) {
                        rawFrame = Bitmap.createScaledBitmap(rawFrame, 400, 400, false);
                    }
                    this.overviewImage.setImageBitmap(rawFrame);
                }
            }
        }
    }

    /**
     * Starts a fresh render: shows the blocking dialog, rescales the frame overlay, clears the
     * frame list, then runs FrameRenderTask on a new thread while PreviewStartTask waits on the UI
     * thread for enough frames. Clearing renderedFrames before the thread starts keeps frames of
     * the old size out of the new preview.
     */
    public void startRender() {
        showSaveDialog();
        // Done on every render because aspect changes also come through here, and the overlay must
        // match the new export size.
        scaleImageView(this.frameImage);
        this.renderedFrames.clear();
        this.currentFrame = 0;
        new Thread(new FrameRenderTask()).start();
        runOnUiThread(new PreviewStartTask());
    }

    /**
     * Two right triangles in the bottom-left and top-right corners with legs w / lastIndex * step
     * and h / lastIndex * step. At step lastIndex they meet along the diagonal from top-left to
     * bottom-right and cover the frame.
     */
    public Bitmap drawOppositeCornerTrianglesMask(int width, int height, int step) {
        Paint paint = AppUtils.createPaint(Color.BLACK, true);
        paint.setStyle(Paint.Style.FILL_AND_STROKE);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        float w = width;
        float s = step;
        int steps = GridHelper.lastIndex;
        float sizeX = w / steps * s;
        float h = height;
        float sizeY = h / steps * s;
        Path path = new Path();
        path.moveTo(0.0F, h - sizeY);
        path.lineTo(sizeX, h);
        path.lineTo(0.0F, h);
        path.close();
        path.moveTo(w - sizeX, 0.0F);
        path.lineTo(w, sizeY);
        path.lineTo(w, 0.0F);
        path.close();
        canvas.drawPath(path, paint);
        return bitmap;
    }

    /**
     * Locks the sticker view first, then renders the capture container at export size and saves it
     * as PNG, returning the path that saveFinalVideo uses as its overlay.
     */
    public String captureStickerOverlay() {
        stickerView.setLocked(true);
        return saveBitmapToTemp(captureView(this.captureContainer));
    }

    /**
     * Rescales whatever the view shows to the current export size. The drawable must be a
     * BitmapDrawable; a view with no drawable is left alone.
     */
    public void scaleImageView(ImageView view) {
        if (view.getDrawable() == null) {
            return;
        }
        Bitmap bitmap = ((BitmapDrawable) view.getDrawable()).getBitmap();
        if (aspectMode.equalsIgnoreCase("horizontal")) {
            bitmap = Bitmap.createScaledBitmap(bitmap, 720, 480, false);
        } else if (aspectMode.equalsIgnoreCase("vertical")) {
            bitmap = Bitmap.createScaledBitmap(bitmap, 720, 1280, false);
        } else if (aspectMode.equalsIgnoreCase("square")) {
            bitmap = Bitmap.createScaledBitmap(bitmap, 400, 400, false);
        }
        view.setImageBitmap(bitmap);
    }

    /**
     * Decodes a photo and rotates it upright from its EXIF orientation tag; 90 and 270 degrees
     * give a bitmap with swapped sides. The first decode only fills options with the file's width
     * and height, which size the source area for createBitmap. Returns null when the EXIF data
     * cannot be read, and mirrored orientations count as no rotation.
     */
    public static Bitmap decodeRotatedBitmap(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        Bitmap decoded = BitmapFactory.decodeFile(path, new BitmapFactory.Options());
        try {
            int orientation = new ExifInterface(path).getAttributeInt("Orientation", ExifInterface.ORIENTATION_NORMAL);
            int degrees = orientation == ExifInterface.ORIENTATION_ROTATE_270 ? 270 : orientation == ExifInterface.ORIENTATION_ROTATE_180 ? 180 : orientation == ExifInterface.ORIENTATION_ROTATE_90 ? 90 : 0;
            Matrix matrix = new Matrix();
            // createBitmap recomputes the output bounds from the matrix, so rotating about the
            // centre does not shift the result off the bitmap.
            matrix.setRotate(degrees, decoded.getWidth() / 2.0F, decoded.getHeight() / 2.0F);
            return Bitmap.createBitmap(decoded, 0, 0, options.outWidth, options.outHeight, matrix, true);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * A border that thickens inward: left and right bars w / (2 * lastIndex) * step wide and top
     * and bottom bars h / (2 * lastIndex) * step tall between them. The four open subpaths are
     * filled as if closed, so each becomes a rectangle; at step lastIndex every bar reaches the
     * centre.
     */
    public Bitmap drawBorderMask(int width, int height, int step) {
        Paint paint = AppUtils.createPaint(Color.BLACK, true);
        paint.setStyle(Paint.Style.FILL_AND_STROKE);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        float w = width;
        float s = step;
        int steps = GridHelper.lastIndex;
        float barWidth = w / (steps * 2.0F) * s;
        float h = height;
        float barHeight = h / (steps * 2.0F) * s;
        Path path = new Path();
        path.moveTo(0.0F, 0.0F);
        path.lineTo(0.0F, h);
        path.lineTo(barWidth, h);
        path.lineTo(barWidth, 0.0F);
        path.moveTo(w, h);
        path.lineTo(w, 0.0F);
        float innerRight = w - barWidth;
        path.lineTo(innerRight, 0.0F);
        path.lineTo(innerRight, h);
        path.moveTo(barWidth, barHeight);
        path.lineTo(barWidth, 0.0F);
        path.lineTo(innerRight, 0.0F);
        path.lineTo(innerRight, barHeight);
        float innerBottom = h - barHeight;
        path.moveTo(barWidth, innerBottom);
        path.lineTo(barWidth, h);
        path.lineTo(innerRight, h);
        path.lineTo(innerRight, innerBottom);
        canvas.drawPath(path, paint);
        return bitmap;
    }

    /**
     * Ten horizontal blinds, one per tenth of the height, each growing downward from its slot's
     * top by slotHeight / lastIndex per step. Example: height 400 gives 40-pixel slots; with
     * lastIndex 20 at step 5 each blind is 10 pixels tall.
     */
    public Bitmap drawHorizontalBlindsMask(int width, int height, int step) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = AppUtils.createPaint(Color.BLACK, true);
        paint.setStyle(Paint.Style.FILL_AND_STROKE);
        float slotHeight = height / 10.0F;
        float blindHeight = step * slotHeight / GridHelper.lastIndex;
        for (int slot = 0; slot < 10; slot++) {
            float top = slot * slotHeight;
            canvas.drawRect(new Rect(0, (int) top, width, (int) (top + blindHeight)), paint);
        }
        configurePaint();
        return bitmap;
    }

    /**
     * Returns all three aspect buttons and their labels to the unselected colours before the
     * tapped one is highlighted.
     */
    public final void resetLandscapeButtons() {
        AppUtils.applyColor(this, R.color.colorBlack, this.landscapeIcon);
        AppUtils.applyColor(this, R.color.colorBlack, this.portraitIcon);
        AppUtils.applyColor(this, R.color.colorBlack, this.squareIcon);
        AppUtils.applyColor(this, R.color.edit_txt_clr, this.verticalLabel);
        AppUtils.applyColor(this, R.color.edit_txt_clr, this.squareLabel);
        AppUtils.applyColor(this, R.color.edit_txt_clr, this.widescreenLabel);
    }

    public void configurePaint() {
        Paint paint = new Paint();
        paint.setTextSize(50.0F);
        paint.setColor(Color.RED);
    }

    /**
     * Two right triangles in the top-left and bottom-right corners with legs w / lastIndex * step
     * and h / lastIndex * step. At step lastIndex they meet along the diagonal from bottom-left to
     * top-right and cover the frame.
     */
    public Bitmap drawCornerTrianglesMask(int width, int height, int step) {
        Paint paint = AppUtils.createPaint(Color.BLACK, true);
        paint.setStyle(Paint.Style.FILL_AND_STROKE);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        float w = width;
        float s = step;
        int steps = GridHelper.lastIndex;
        float sizeX = w / steps * s;
        float h = height;
        float sizeY = h / steps * s;
        Path path = new Path();
        path.moveTo(0.0F, sizeY);
        path.lineTo(sizeX, 0.0F);
        path.lineTo(0.0F, 0.0F);
        path.close();
        path.moveTo(w - sizeX, h);
        path.lineTo(w, h - sizeY);
        path.lineTo(w, h);
        path.close();
        canvas.drawPath(path, paint);
        return bitmap;
    }

    /**
     * Also runs resetTabs, so choosing any bottom tab hides the duration list and sticker strip as
     * well as every bottom panel.
     */
    public final void resetEffectButtons() {
        resetTabs();
        AppUtils.applyColor(this, R.color.edit_txt_clr, this.addMusicIcon);
        AppUtils.applyColor(this, R.color.edit_txt_clr, this.addMusicLabel);
        AppUtils.applyColor(this, R.color.edit_txt_clr, this.formatIcon);
        AppUtils.applyColor(this, R.color.edit_txt_clr, this.formatLabel);
        this.formatContainer.setVisibility(View.GONE);
        AppUtils.applyColor(this, R.color.edit_txt_clr, this.effectIcon);
        AppUtils.applyColor(this, R.color.edit_txt_clr, this.effectLabel);
        this.effectContainer.setVisibility(View.GONE);
        AppUtils.applyColor(this, R.color.edit_txt_clr, this.styleIcon);
        AppUtils.applyColor(this, R.color.edit_txt_clr, this.styleLabel);
        this.styleContainer.setVisibility(View.GONE);
        AppUtils.applyColor(this, R.color.edit_txt_clr, this.frameIcon);
        AppUtils.applyColor(this, R.color.edit_txt_clr, this.frameLabel);
        this.frameContainer.setVisibility(View.GONE);
        AppUtils.applyColor(this, R.color.edit_txt_clr, this.editIcon);
        AppUtils.applyColor(this, R.color.edit_txt_clr, this.editLabel);
        this.editContainer.setVisibility(View.GONE);
    }

    /**
     * Hides the duration and sticker panels and resets their three tab icons and labels to the
     * unselected colour.
     */
    public final void resetTabs() {
        this.durationRecycler.setVisibility(View.GONE);
        this.durationContainer.setVisibility(View.GONE);
        this.stickerRecycler.setVisibility(View.GONE);
        AppUtils.applyColor(this, R.color.edit_txt_clr, this.durationIcon);
        AppUtils.applyColor(this, R.color.edit_txt_clr, this.addTextIcon);
        AppUtils.applyColor(this, R.color.edit_txt_clr, this.addStickerIcon);
        AppUtils.applyColor(this, R.color.edit_txt_clr, this.durationLabel);
        AppUtils.applyColor(this, R.color.edit_txt_clr, this.addTextLabel);
        AppUtils.applyColor(this, R.color.edit_txt_clr, this.addStickerLabel);
    }

    /**
     * Prefers Video_music.mp3 from the ".tempimg" folder and falls back to the bundled track.
     * Either way the player loops. Each call releases the shared static player and assigns a new one.
     */
    public static void preparePlayer(Activity activity) {
        if (musicPlayer != null) {
            musicPlayer.release();
        }
        String mainDirName = activity.getResources().getString(R.string.mainFolder);
        String baseDir = Environment.getExternalStorageDirectory().getAbsolutePath();
        // Only one missing level is created here, under the external storage root.
        File mainDir = new File(baseDir + "/" + mainDirName);
        if (!mainDir.exists()) {
            mainDir.mkdir();
        }
        File tempAudioDir = new File(mainDir, ".tempimg");
        if (!tempAudioDir.exists()) {
            tempAudioDir.mkdir();
        }
        File musicFile = new File(tempAudioDir, "Video_music.mp3");
        if (musicFile.exists()) {
            musicPath = musicFile.getAbsolutePath();
            musicPlayer = MediaPlayer.create(activity, Uri.parse(musicPath));
            musicPlayer.setLooping(true);
            return;
        }
        musicPlayer = MediaPlayer.create(activity, R.raw._2);
        musicPlayer.setLooping(true);
    }

    /**
     * Builds an encoder command that overlays the looping theme frames on a rendered video, adds
     * the music track and writes outt1.mp4 to the temp folder; the listener made from this
     * activity and the output path receives the result. themeName and themeFolderPath come from
     * updatePreviewFrame and theme taps.
     */
    public void addThemeAndMusic(String videoPath) {
        String projectPath = Environment.getExternalStorageDirectory().toString() + File.separator
                + getString(R.string.mainFolder);
        File tempFolder = new File(projectPath, getString(R.string.temp_folder));
        if (!tempFolder.exists()) {
            tempFolder.mkdirs();
        }
        File audioFolder = new File(projectPath, getString(R.string.temp_audio_folder));
        if (!audioFolder.exists()) {
            audioFolder.mkdirs();
        }
        File tempAudio = new File(audioFolder, "temp.mp3");
        File outputFile = new File(tempFolder, "outt1.mp4");
        StringBuilder musicName = AppUtils.builderOf("Video_music", ".mp3");
        File musicFile = new File(tempFolder, musicName.toString());
        // The delete outcome is only logged; the command's -y option also allows overwriting the
        // file.
        if (outputFile.exists()) {
            if (outputFile.delete()) {
                System.out.println(AppUtils.newBuilder("file Deleted :").append(outputFile.getPath()).toString());
            } else {
                System.out.println(AppUtils.newBuilder("file not Deleted :").append(outputFile.getPath()).toString());
            }
        }
        String outputPath = outputFile.getAbsolutePath();
        // Export size follows aspectMode: 720x480, 720x1280 or 400x400. An unknown mode yields
        // 0x0, which the scale filter receives as is.
        int width = 720;
        boolean horizontal = aspectMode.equalsIgnoreCase("horizontal");
        int height = 0;
        if (horizontal) {
            height = 480;
        } else if (aspectMode.equalsIgnoreCase("vertical")) {
            height = 1280;
        } else if (aspectMode.equalsIgnoreCase("square")) {
            width = 400;
            height = 400;
        } else {
            width = 0;
        }
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        retriever.setDataSource(videoPath);
        // The duration is in milliseconds. Integer division drops the fraction, so 12,900 ms
        // becomes 12 s.
        long durationSec = Long.parseLong(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)) / 1000L;
        // Printf-style pattern for the numbered theme PNGs, <themeFolderPath>/<themeName>_001.png
        // and so on, read as an image sequence by the -loop 1 input.
        String framePattern = AppUtils.appendAll(new StringBuilder().append(this.themeFolderPath).append(File.separator), this.themeName, "_%03d.png");
        // With no theme downloaded yet, a clear colour source stands in for the theme frames.
        String themeInput = this.themeName == null ? "-f lavfi -i color=c=black@0:s=400x400,format=rgba" : "-loop 1 -i " + framePattern;
        StringBuilder command = new StringBuilder().append("-y ").append("-i ").append(videoPath).append(" ").append(themeInput);
        // Prefers Video_music.mp3 from the temp folder and otherwise uses temp.mp3 from the audio
        // folder.
        String audioPath = musicFile.exists() ? musicFile.getAbsolutePath() : tempAudio.getAbsolutePath();
        // Input 0 is the rendered video and input 1 the theme frames or their stand-in. The audio loops
        // without end and the theme is scaled to the export size and overlaid at 0:0. "-t" cuts
        // the output to the source video's length.
        VideoEncoder.execute(AppUtils.appendAll(command.append(" -c:v copy -c:a aac").append(" -filter_complex ")
                .append("amovie=" + audioPath + ":loop=0,asetpts=N/SR/TB[a];[1]scale=" + width + ":" + height
                + "[0_scalled];[0:v][0_scalled]overlay=0:0 ").append("-strict ").append("experimental ")
                .append("-map 0:v -map [a] -c:v copy -c:a aac ").append("-r ").append(this.framesPerSecond).append(" -t ").append(durationSec)
                .append(" -c:v ").append("libx264 ").append("-preset ultrafast ").append("-pix_fmt "), "yuv420p ",
                outputPath), VideoEncoder.toDuration(videoAddMusicActivity.formatDuration((int) this.progressDelayMs)),
                new videoMultipleActivity$SaveListener(this, outputPath));
    }

    /**
     * Fills the effect strip with the downloaded theme folders and installs a click handler on the
     * adapter. A tap stores the index in selectedTheme, resumes a paused preview unless it has run
     * past the end, and points themeFolderPath at the tapped theme; themeName is set by
     * updatePreviewFrame on its next tick. With no theme folders the strip is left as it was.
     */
    public void loadEffectThemes() {
        String mainFolder = getString(R.string.mainFolder);
        String themeFolder = getString(R.string.theme_folder);
        String filesPath = getFilesDir().getAbsolutePath();
        File appDir = new File(filesPath + "/" + mainFolder);
        if (!appDir.exists()) {
            appDir.mkdirs();
        }
        File themeDir = new File(appDir, themeFolder);
        if (!themeDir.exists()) {
            themeDir.mkdirs();
        }
        if (themeDir.exists()) {
            final File[] themes = themeDir.listFiles();
            if (themes.length > 0) {
                for (int i = 0; i < themes.length; i++) {
                    this.effectAdapter = new ThemeAdapter(themes, this);
                    this.effectRecycler.setLayoutManager(new GridLayoutManager(this, 1, RecyclerView.HORIZONTAL, false));
                    this.effectRecycler.setItemAnimator(new DefaultItemAnimator());
                    this.effectRecycler.setAdapter(this.effectAdapter);
                }
                this.effectAdapter.itemClickListener = new ThemeAdapter.ThemeClickListener() {
                    @Override
                    public void onItemClick(int position) {
                        try {
                            videoMultipleActivity.this.selectedTheme = position;
                            if (!videoMultipleActivity.this.playing) {
                                if (videoMultipleActivity.this.currentFrame > videoMultipleActivity.this.maxProgress) {
                                    videoMultipleActivity.this.currentFrame = 0;
                                } else {
                                    videoMultipleActivity.this.playPauseIcon.setVisibility(View.GONE);
                                    videoMultipleActivity.this.resumePlayback();
                                    videoMultipleActivity.this.advanceSlideshow();
                                }
                                videoMultipleActivity.this.playing = true;
                            }
                            String themePath = themes[position].getAbsolutePath();
                            String name = themePath.substring(themePath.lastIndexOf('/') + 1, themePath.length());
                            videoMultipleActivity.this.themeFolderPath = themes[position].getAbsolutePath() + "/" + name;
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                };
            }
        }
    }

    /**
     * Writes the bitmap as lossless PNG named by the current time in milliseconds, so two captures
     * in the same millisecond share a name. The path is returned even when writing failed, because
     * IOException is only printed.
     */
    public String saveBitmapToTemp(Bitmap bitmap) {
        String rootPath = Environment.getExternalStorageDirectory().getPath();
        String mainFolder = getResources().getString(R.string.mainFolder);
        String tempFolder = getResources().getString(R.string.temp_folder);
        File dir = new File(rootPath, mainFolder + "/" + tempFolder);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        String path = dir.getAbsolutePath() + "/" + System.currentTimeMillis() + ".png";
        try {
            FileOutputStream out = new FileOutputStream(path);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return path;
    }

    /**
     * Four squares in the frame corners whose sides grow by w / (2 * lastIndex) and h / (2 *
     * lastIndex) per step; at step lastIndex they meet at the centre and cover the frame.
     */
    public Bitmap drawCornerSquaresMask(int width, int height, int step) {
        Paint paint = AppUtils.createPaint(Color.BLACK, true);
        paint.setStyle(Paint.Style.FILL_AND_STROKE);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        float w = width;
        float s = step;
        int steps = GridHelper.lastIndex;
        float sizeX = w / (steps * 2.0F) * s;
        float h = height;
        float sizeY = h / (steps * 2.0F) * s;
        Path path = new Path();
        path.moveTo(0.0F, 0.0F);
        path.lineTo(sizeX, 0.0F);
        path.lineTo(sizeX, sizeY);
        path.lineTo(0.0F, sizeY);
        path.lineTo(0.0F, 0.0F);
        path.close();
        path.moveTo(w, 0.0F);
        float innerRight = w - sizeX;
        path.lineTo(innerRight, 0.0F);
        path.lineTo(innerRight, sizeY);
        path.lineTo(w, sizeY);
        path.lineTo(w, 0.0F);
        path.close();
        path.moveTo(w, h);
        path.lineTo(innerRight, h);
        float innerBottom = h - sizeY;
        path.lineTo(innerRight, innerBottom);
        path.lineTo(w, innerBottom);
        path.lineTo(w, h);
        path.close();
        path.moveTo(0.0F, h);
        path.lineTo(sizeX, h);
        path.lineTo(sizeX, innerBottom);
        path.lineTo(0.0F, innerBottom);
        path.lineTo(0.0F, 0.0F);
        path.close();
        canvas.drawPath(path, paint);
        configurePaint();
        return bitmap;
    }

    /**
     * Draws the view into a bitmap at its measured size, then scales it to cover the export size
     * and centre-crops the overflow, as scaleCenterCrop does. Example: for square mode a 1080x1200
     * view scales by 400 / 1080 to about 400x444 and loses about 22 pixels at top and bottom. An
     * unknown aspect gives a 10x10 result.
     */
    public Bitmap captureView(View view) {
        // The measured size used below comes from the view's last measure pass; these layout
        // params only take effect on a later layout.
        view.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        Bitmap bitmap = Bitmap.createBitmap(view.getMeasuredWidth(), view.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        boolean horizontal = aspectMode.equalsIgnoreCase("horizontal");
        int height = 10;
        int width = 720;
        if (horizontal) {
            height = 480;
        } else if (aspectMode.equalsIgnoreCase("vertical")) {
            height = 1280;
        } else if (aspectMode.equalsIgnoreCase("square")) {
            height = 400;
            width = 400;
        } else {
            width = 10;
        }
        float targetWidth = width;
        float sourceWidth = bitmap.getWidth();
        float targetHeight = height;
        float sourceHeight = bitmap.getHeight();
        float max = Math.max(targetWidth / sourceWidth, targetHeight / sourceHeight);
        float scaledWidth = sourceWidth * max;
        float scaledHeight = max * sourceHeight;
        float left = (targetWidth - scaledWidth) / 2.0F;
        float top = (targetHeight - scaledHeight) / 2.0F;
        RectF target = new RectF(left, top, scaledWidth + left, scaledHeight + top);
        Bitmap result = Bitmap.createBitmap(width, height, bitmap.getConfig());
        new Canvas(result).drawBitmap(bitmap, null, target, null);
        return result;
    }

    /**
     * Encodes the concat list at framesPerSecond with x264 on the ultrafast preset into out.mp4 in
     * the temp folder, replacing any earlier file. "-safe 0" lets the list hold absolute paths.
     * The listener built from this activity and the output path receives the encoder's outcome.
     */
    public void renderVideoFromFrames(String listPath) {
        String rootPath = Environment.getExternalStorageDirectory().toString();
        String separator = File.separator;
        String mainFolder = getString(R.string.mainFolder);
        File tempFolder = new File(rootPath + separator + mainFolder, getString(R.string.temp_folder));
        if (!tempFolder.exists()) {
            tempFolder.mkdirs();
        }
        File outputFile = new File(tempFolder, "out.mp4");
        if (outputFile.exists()) {
            if (outputFile.delete()) {
                System.out.println(AppUtils.newBuilder("file Deleted :").append(outputFile.getPath()).toString());
            } else {
                System.out.println(AppUtils.newBuilder("file not Deleted :").append(outputFile.getPath()).toString());
            }
        }
        String outputPath = outputFile.getAbsolutePath();
        StringBuilder builder = AppUtils.builderOf("-y ", "-r ");
        builder.append(this.framesPerSecond);
        builder.append(" -f ");
        builder.append("concat ");
        builder.append("-safe ");
        builder.append("0 ");
        builder.append("-i ");
        builder.append(listPath);
        builder.append(" -c:v ");
        builder.append("libx264 ");
        builder.append("-preset ultrafast ");
        builder.append(outputPath);
        VideoEncoder.execute(builder.toString(), VideoEncoder.toDuration(videoAddMusicActivity.formatDuration((int) this.progressDelayMs)),
                new videoMultipleActivity$ExportListener(this, outputPath));
    }

    /**
     * Four thin triangles from the centre to each corner, widening along one frame edge each by w
     * / lastIndex or h / lastIndex per step. At step lastIndex each spans its whole edge, so
     * together they cover the frame like closing fan blades.
     */
    public Bitmap drawCenterTrianglesMask(int width, int height, int step) {
        Paint paint = AppUtils.createPaint(Color.BLACK, true);
        paint.setStyle(Paint.Style.FILL_AND_STROKE);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        float w = width;
        float s = step;
        int steps = GridHelper.lastIndex;
        float sizeX = w / steps * s;
        float h = height;
        float sizeY = h / steps * s;
        Path path = new Path();
        float centerX = w / 2.0F;
        float centerY = h / 2.0F;
        path.moveTo(centerX, centerY);
        path.lineTo(0.0F, h);
        path.lineTo(sizeX, h);
        path.close();
        path.moveTo(centerX, centerY);
        path.lineTo(w, h);
        path.lineTo(w, h - sizeY);
        path.close();
        path.moveTo(centerX, centerY);
        path.lineTo(w, 0.0F);
        path.lineTo(w - sizeX, 0.0F);
        path.close();
        path.moveTo(centerX, centerY);
        path.lineTo(0.0F, 0.0F);
        path.lineTo(0.0F, sizeY);
        path.close();
        canvas.drawPath(path, paint);
        return bitmap;
    }

    /**
     * Plus sign centred in the frame with arms reaching the edges; their half-thickness grows by w
     * / (2 * lastIndex) and h / (2 * lastIndex) per step, so at step lastIndex the arms are as
     * wide as the frame.
     */
    public Bitmap drawCrossMask(int width, int height, int step) {
        Paint paint = AppUtils.createPaint(Color.BLACK, true);
        paint.setStyle(Paint.Style.FILL_AND_STROKE);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        float w = width;
        float s = step;
        int steps = GridHelper.lastIndex;
        float halfBarWidth = w / (steps * 2.0F) * s;
        float h = height;
        float halfBarHeight = h / (steps * 2.0F) * s;
        Path path = new Path();
        float centerX = w / 2.0F;
        float right = centerX + halfBarWidth;
        path.moveTo(right, 0.0F);
        float centerY = h / 2.0F;
        float top = centerY - halfBarHeight;
        path.lineTo(right, top);
        path.lineTo(w, top);
        float bottom = centerY + halfBarHeight;
        path.lineTo(w, bottom);
        path.lineTo(right, bottom);
        path.lineTo(right, h);
        float left = centerX - halfBarWidth;
        path.lineTo(left, h);
        path.lineTo(left, top);
        path.lineTo(0.0F, top);
        path.lineTo(0.0F, bottom);
        path.lineTo(left, bottom);
        path.lineTo(left, 0.0F);
        path.close();
        canvas.drawPath(path, paint);
        configurePaint();
        return bitmap;
    }

    // Marks one more random cell per column in the shared grid and draws every marked cell.
    public Bitmap drawRandomGridMask(int width, int height) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = AppUtils.createPaint(Color.BLACK, true);
        paint.setStyle(Paint.Style.FILL_AND_STROKE);
        int steps = GridHelper.lastIndex;
        // Cell size is the frame size divided by lastIndex in whole pixels, for example 400 / 20 =
        // 20.
        float cellWidth = width / steps;
        float cellHeight = height / steps;
        for (int column = 0; column < GridHelper.grid.length; column++) {
            int row = GridHelper.random.nextInt(GridHelper.grid[column].length);
            int[][] grid;
            // Precondition: the column must still hold an unmarked cell, or this loop does not
            // end. FrameRenderTask calls GridHelper.clearGrid before each transition, so each
            // transition starts from an empty grid.
            while (true) {
                grid = GridHelper.grid;
                if (grid[column][row] != 1) {
                    break;
                }
                row = GridHelper.random.nextInt(GridHelper.grid[column].length);
            }
            // Marks persist in the shared GridHelper.grid, so each call redraws all earlier marks
            // plus one new cell per column: the k-th call after clearGrid shows k cells in each
            // column.
            grid[column][row] = 1;
            int cell = 0;
            while (true) {
                int[][] cells = GridHelper.grid;
                if (cell >= cells[column].length) {
                    break;
                }
                if (cells[column][cell] == 1) {
                    float x = column;
                    float y = cell;
                    canvas.drawRoundRect(new RectF(x * cellWidth, y * cellHeight, (x + 1.0F) * cellWidth, (y + 1.0F) * cellHeight), 0.0F, 0.0F,
                            paint);
                }
                cell++;
            }
        }
        configurePaint();
        return bitmap;
    }

    /**
     * Scales to cover width x height while keeping the aspect ratio and centres the result,
     * cropping the overflow. Returns the same object, not a copy, when the size already matches.
     * Example: 800x600 into 400x400 scales by max(0.5, 0.667) to about 533x400 and crops about 67
     * pixels from each side.
     */
    public static Bitmap scaleCenterCrop(Bitmap bitmap, int width, int height) {
        int sourceWidth = bitmap.getWidth();
        int sourceHeight = bitmap.getHeight();
        if (sourceWidth == width && sourceHeight == height) {
            return bitmap;
        }
        float targetWidth = width;
        float sourceW = sourceWidth;
        float targetHeight = height;
        float sourceH = sourceHeight;
        float max = Math.max(targetWidth / sourceW, targetHeight / sourceH);
        float scaledWidth = sourceW * max;
        float scaledHeight = sourceH * max;
        float left = (targetWidth - scaledWidth) / 2.0F;
        float top = (targetHeight - scaledHeight) / 2.0F;
        RectF target = new RectF(left, top, scaledWidth + left, scaledHeight + top);
        Bitmap result = Bitmap.createBitmap(width, height, bitmap.getConfig());
        new Canvas(result).drawBitmap(bitmap, null, target, null);
        return result;
    }

    // Stack-blurs (radius 25) a copy of the background, then draws the photo fitted over it.
    public static Bitmap blurAndFitBitmap(Bitmap photo, Bitmap background, int width, int height, float offsetXScale, float offsetY) {
        Bitmap blurred = background.copy(background.getConfig(), true);
        int w = blurred.getWidth();
        int h = blurred.getHeight();
        int pixelCount = w * h;
        int[] pixels = new int[pixelCount];
        blurred.getPixels(pixels, 0, w, 0, 0, w, h);
        int maxX = w - 1;
        int maxY = h - 1;
        int[] red = new int[pixelCount];
        int[] green = new int[pixelCount];
        int[] blue = new int[pixelCount];
        // Caches the clamped look-ahead positions; filled while processing the first row in the
        // horizontal pass and the first column in the vertical pass, then reused.
        int[] edgeIndex = new int[Math.max(w, h)];
        // Maps a weighted sum to its average. The triangular weights 26 - |i| for i in -25..25 add
        // up to 26 * 26 = 676, and the largest possible sum, 255 * 676 = 172380, stays below the
        // table size 256 * 676 = 173056.
        int[] divide = new int[173056];
        for (int i = 0; i < 173056; i++) {
            divide[i] = i / 676;
        }
        // Ring buffer of the 51 = 2 * 25 + 1 pixels inside the window, one RGB triple each.
        int[][] stack = new int[51][3];
        int y = 0;
        int index = 0;
        int rowOffset = 0;
        while (y < h) {
            int redSum = 0;
            int greenSum = 0;
            int blueSum = 0;
            int redOut = 0;
            int greenOut = 0;
            int blueOut = 0;
            int redIn = 0;
            int greenIn = 0;
            int blueIn = 0;
            // Primes the window for the row's first pixel: positions left of the edge repeat pixel
            // 0, and index still points at the row start here. Pixels at or left of the centre add
            // to the out sums, those right of it to the in sums.
            for (int i = -25; i <= 25; i++) {
                int pixel = pixels[Math.min(maxX, Math.max(i, 0)) + index];
                int[] entry = stack[i + 25];
                entry[0] = (pixel & 0xff0000) >> 16;
                entry[1] = (pixel & 0xff00) >> 8;
                entry[2] = pixel & 0xff;
                int weight = 26 - Math.abs(i);
                redSum = entry[0] * weight + redSum;
                greenSum = entry[1] * weight + greenSum;
                blueSum = weight * entry[2] + blueSum;
                if (i > 0) {
                    redIn += entry[0];
                    greenIn += entry[1];
                    blueIn += entry[2];
                } else {
                    redOut += entry[0];
                    greenOut += entry[1];
                    blueOut += entry[2];
                }
            }
            int stackPointer = 25;
            // Slides the window one pixel right: writes the average, subtracts the outgoing half,
            // replaces the oldest entry with the next pixel clamped at the right edge, then moves
            // the centre entry from the in side to the out side. Each step costs the same whatever
            // the radius.
            for (int x = 0; x < w; x++) {
                red[index] = divide[redSum];
                green[index] = divide[greenSum];
                blue[index] = divide[blueSum];
                int nextRedSum = redSum - redOut;
                int nextGreenSum = greenSum - greenOut;
                int nextBlueSum = blueSum - blueOut;
                int[] entry = stack[(stackPointer - 25 + 51) % 51];
                int nextRedOut = redOut - entry[0];
                int nextGreenOut = greenOut - entry[1];
                int nextBlueOut = blueOut - entry[2];
                if (y == 0) {
                    edgeIndex[x] = Math.min(x + 25 + 1, maxX);
                }
                int pixel = pixels[edgeIndex[x] + rowOffset];
                entry[0] = (pixel & 0xff0000) >> 16;
                entry[1] = (pixel & 0xff00) >> 8;
                entry[2] = pixel & 0xff;
                int nextRedIn = redIn + entry[0];
                int nextGreenIn = greenIn + entry[1];
                int nextBlueIn = blueIn + entry[2];
                redSum = nextRedSum + nextRedIn;
                greenSum = nextGreenSum + nextGreenIn;
                blueSum = nextBlueSum + nextBlueIn;
                stackPointer++;
                stackPointer %= 51;
                int[] outEntry = stack[stackPointer % 51];
                redOut = nextRedOut + outEntry[0];
                greenOut = nextGreenOut + outEntry[1];
                blueOut = nextBlueOut + outEntry[2];
                redIn = nextRedIn - outEntry[0];
                greenIn = nextGreenIn - outEntry[1];
                blueIn = nextBlueIn - outEntry[2];
                index++;
            }
            y++;
            rowOffset += w;
        }
        // Vertical pass over the horizontally blurred channels, with the same sliding window run
        // down each column.
        for (int x = 0; x < w; x++) {
            int offset = -25 * w;
            int greenIn = 0;
            int blueIn = 0;
            int redIn = 0;
            int blueOut = 0;
            int greenOut = 0;
            int redOut = 0;
            int blueSum = 0;
            int greenSum = 0;
            int redSum = 0;
            for (int i = -25; i <= 25; i++) {
                // Rows above the top edge read row 0, because offset stays negative until the
                // window reaches the image.
                int source = Math.max(0, offset) + x;
                int[] entry = stack[i + 25];
                entry[0] = red[source];
                entry[1] = green[source];
                entry[2] = blue[source];
                int weight = 26 - Math.abs(i);
                redSum = red[source] * weight + redSum;
                greenSum = green[source] * weight + greenSum;
                blueSum = blue[source] * weight + blueSum;
                if (i > 0) {
                    redIn += entry[0];
                    greenIn += entry[1];
                    blueIn += entry[2];
                } else {
                    redOut += entry[0];
                    greenOut += entry[1];
                    blueOut += entry[2];
                }
                if (i < maxY) {
                    offset += w;
                }
            }
            int target = x;
            int stackPointer = 25;
            for (int row = 0; row < h; row++) {
                // Keeps each pixel's original alpha and replaces only its RGB with the blurred
                // averages.
                pixels[target] = pixels[target] & ~0xffffff | divide[redSum] << 16 | divide[greenSum] << 8 | divide[blueSum];
                int nextRedSum = redSum - redOut;
                int nextGreenSum = greenSum - greenOut;
                int nextBlueSum = blueSum - blueOut;
                int[] entry = stack[(stackPointer - 25 + 51) % 51];
                int nextRedOut = redOut - entry[0];
                int nextGreenOut = greenOut - entry[1];
                int nextBlueOut = blueOut - entry[2];
                if (x == 0) {
                    // Look-ahead row, row + 26, clamped to the last row and stored as a pixel
                    // offset.
                    edgeIndex[row] = Math.min(row + 26, maxY) * w;
                }
                int source = edgeIndex[row] + x;
                entry[0] = red[source];
                entry[1] = green[source];
                entry[2] = blue[source];
                int nextRedIn = redIn + entry[0];
                int nextGreenIn = greenIn + entry[1];
                int nextBlueIn = blueIn + entry[2];
                redSum = nextRedSum + nextRedIn;
                greenSum = nextGreenSum + nextGreenIn;
                blueSum = nextBlueSum + nextBlueIn;
                stackPointer++;
                stackPointer %= 51;
                int[] outEntry = stack[stackPointer];
                redOut = nextRedOut + outEntry[0];
                greenOut = nextGreenOut + outEntry[1];
                blueOut = nextBlueOut + outEntry[2];
                redIn = nextRedIn - outEntry[0];
                greenIn = nextGreenIn - outEntry[1];
                blueIn = nextBlueIn - outEntry[2];
                target += w;
            }
        }
        blurred.setPixels(pixels, 0, w, 0, 0, w, h);
        Canvas canvas = new Canvas(blurred);
        Paint paint = new Paint();
        Bitmap fitted = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        float photoWidth = photo.getWidth();
        float photoHeight = photo.getHeight();
        Canvas fittedCanvas = new Canvas(fitted);
        float targetWidth = width;
        float scaleByWidth = targetWidth / photoWidth;
        float targetHeight = height;
        float scale = targetHeight / photoHeight;
        // Fit inside: scale by width first; if that makes the photo too tall (top < 0), scale by
        // height and centre horizontally instead. Example: 600x800 into 400x400 would be about 533
        // tall by width, so scale becomes 0.5 and left becomes 50.
        float top = (targetHeight - photoHeight * scaleByWidth) / 2.0F;
        float left;
        if (top < 0.0F) {
            left = (targetWidth - photoWidth * scale) / 2.0F;
            top = 0.0F;
        } else {
            scale = scaleByWidth;
            left = 0.0F;
        }
        Matrix matrix = new Matrix();
        // preScale puts the scale before the translation, so the photo is scaled and then moved.
        // offsetXScale multiplies the horizontal margin and offsetY adds to the vertical one;
        // FrameRenderTask passes 1 and 0, a plain centred fit.
        matrix.postTranslate(left * offsetXScale, top + offsetY);
        matrix.preScale(scale, scale);
        Paint filterPaint = new Paint();
        filterPaint.setFilterBitmap(true);
        fittedCanvas.drawBitmap(photo, matrix, filterPaint);
        // The fitted layer is transparent outside the photo, so the blurred background shows in
        // the margins. It lines up only when the background has the target size, as
        // scaleCenterCrop supplies.
        canvas.drawBitmap(fitted, 0.0F, 0.0F, paint);
        paint.setColor(-1996488705);
        paint.setStrokeWidth(120.0F);
        paint.setTextSize(120.0F);
        PorterDuff.Mode mode = PorterDuff.Mode.SRC_OVER;
        paint.setXfermode(new PorterDuffXfermode(mode));
        return blurred;
    }

    /**
     * Null clears the overlay; otherwise the frame is stretched, not cropped, to the export size
     * of the current aspect.
     */
    public final void applyFrameBitmap(Bitmap finalBitmap) {
        if (finalBitmap == null) {
            frameImage.setImageBitmap(null);
        } else {
            if (aspectMode.equalsIgnoreCase("horizontal")) {
                finalBitmap = Bitmap.createScaledBitmap(finalBitmap, 720, 480, false);
            } else if (aspectMode.equalsIgnoreCase("vertical")) {
                finalBitmap = Bitmap.createScaledBitmap(finalBitmap, 720, 1280, false);
            } else if (aspectMode.equalsIgnoreCase("square")) {
                finalBitmap = Bitmap.createScaledBitmap(finalBitmap, 400, 400, false);
            }
            frameImage.setImageBitmap(finalBitmap);
        }
    }

    /**
     * Returns null when the asset cannot be opened, and whatever decodeStream produced otherwise.
     */
    public static Bitmap loadAssetBitmap(Context context, String assetPath) {
        Bitmap bitmap = null;
        try {
            InputStream stream = context.getResources().getAssets().open(assetPath);
            bitmap = BitmapFactory.decodeStream(stream);
            stream.close();
            return bitmap;
        } catch (IOException e) {
            e.printStackTrace();
            return bitmap;
        }
    }

    /**
     * Overlays the captured sticker and frame layer on a video and saves it under
     * mainFolder/my_creation with a timestamped name. Each compose callback posts its work to the
     * UI thread, where the dialog and activity calls belong.
     */
    public final void saveFinalVideo(String videoPath) {
        boolean horizontal = aspectMode.equalsIgnoreCase("horizontal");
        // Overlay size follows aspectMode: square keeps the starting height 400 and narrows the
        // width to 400, and an unknown mode gives 0x0.
        int height = 400;
        int width = 720;
        if (horizontal) {
            height = 480;
        } else if (aspectMode.equalsIgnoreCase("vertical")) {
            height = 1280;
        } else if (aspectMode.equalsIgnoreCase("square")) {
            width = 400;
        } else {
            height = 0;
            width = 0;
        }
        // Captured before composing because its PNG path is the overlay input of the request.
        this.capturedPath = captureStickerOverlay();
        String rootPath = Environment.getExternalStorageDirectory().getAbsolutePath();
        String mainFolder = getResources().getString(R.string.mainFolder);
        File mainDir = new File(rootPath + "/" + mainFolder);
        if (!mainDir.exists()) {
            mainDir.mkdir();
        }
        File creationDir = new File(mainDir, getResources().getString(R.string.my_creation));
        if (!creationDir.exists()) {
            creationDir.mkdir();
        }
        // Second resolution, so two saves within the same second aim at the same file name.
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        final String outputPath = new File(creationDir, "Video_" + timeStamp + ".mp4").getAbsolutePath();
        ComposeRequest request = new ComposeRequest(videoPath);
        ImageOverlay overlay = new ImageOverlay(this.capturedPath, 0, 0, width, height, false);
        request.overlays.add(overlay);
        VideoEncoder.compose(request, new OutputTarget(outputPath), new ComposeListener() {
            @Override
            public void onFailure() {
                videoMultipleActivity.this.runOnUiThread(new DismissDialogTask());
            }

            @Override
            public void onSuccess() {
                videoMultipleActivity.this.runOnUiThread(new OpenSavedVideoTask());
            }

            @Override
            public void onProgress(final float progress) {
                videoMultipleActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        TextView view = (TextView) videoMultipleActivity.this.savingDialog.findViewById(R.id.txtvlu);
                        // progress is a fraction; values above 1.01 are skipped and the shown
                        // value is truncated, so 0.996 displays as 99%.
                        if (progress * 100.0F <= 101.0F) {
                            view.setText(String.valueOf((int) (progress * 100.0F)) + "%");
                        }
                    }
                });
            }

            public class DismissDialogTask implements Runnable {
                @Override
                public void run() {
                    videoMultipleActivity.this.savingDialog.dismiss();
                }
            }

            public class OpenSavedVideoTask implements Runnable {
                @Override
                public void run() {
                    // finlpath carries the saved file to the result screen. The temp tree is
                    // deleted only on success, after that screen has been started.
                    Intent intent = new Intent(videoMultipleActivity.this, videoSaveActivity.class);
                    intent.putExtra("finlpath", outputPath);
                    intent.putExtra("onBack", true);
                    videoMultipleActivity.this.startActivity(intent);
                    videoMultipleActivity.this.finish();
                    String root = Environment.getExternalStorageDirectory().toString();
                    String separator = File.separator;
                    String mainFolderName = videoMultipleActivity.this.getString(R.string.mainFolder);
                    File tempFolder = new File(root + separator + mainFolderName,
                            videoMultipleActivity.this.getString(R.string.temp_folder));
                    if (tempFolder.exists()) {
                        videoMultipleActivity.deleteRecursive(tempFolder);
                    }
                    videoMultipleActivity.this.savingDialog.dismiss();
                }
            }
        });
    }

    /**
     * Depth-first delete that also removes plain files. It stops at the first child it cannot
     * remove and returns false, leaving the rest in place. When path.list() returns null only the
     * directory itself is tried.
     */
    public static boolean deleteRecursive(File path) {
        if (path.isDirectory()) {
            String[] children = path.list();
            if (children != null) {
                for (String child : children) {
                    if (!deleteRecursive(new File(path, child))) {
                        return false;
                    }
                }
            }
        }
        return path.delete();
    }

    /**
     * Receives the sticker view's gesture callbacks; every handler is empty, so gestures change
     * nothing in this activity's state.
     */
    public class StickerEventListener implements videoStickerView.OnStickerOperationListener {
        @Override
        public void onStickerDoubleTapped(Sticker sticker) {
        }

        @Override
        public void onStickerAdded(Sticker sticker) {}

        @Override
        public void onStickerClicked(Sticker sticker) {}

        @Override
        public void onStickerDeleted(Sticker sticker) {}

        @Override
        public void onStickerDragFinished(Sticker sticker) {}

        @Override
        public void onStickerTouchedDown(Sticker sticker) {}

        @Override
        public void onStickerZoomFinished(Sticker sticker) {}

        @Override
        public void onStickerFlipped(Sticker sticker) {}
    }

    /**
     * Adds the tapped asset as a drawable sticker; the bitmap comes from loadAssetBitmap and is
     * null when the asset cannot be opened.
     */
    public class StickerAssetClickListener implements RecyclerItemClickListener.OnItemClickListener {
        @Override
        public void onItemClick(View view, int position) {
            AppCompatActivity activity = videoMultipleActivity.this;
            videoMultipleActivity.stickerView.addSticker(new DrawableSticker(new BitmapDrawable(activity.getResources(),
                    videoMultipleActivity.loadAssetBitmap(activity, videoMultipleActivity.this.stickerAssets[position]))), 1);
        }
    }

    /**
     * Position 0 clears the frame overlay; any other position shows its asset stretched to the
     * export size. Errors are printed and ignored.
     */
    public class FrameAssetClickListener implements RecyclerItemClickListener.OnItemClickListener {
        @Override
        public void onItemClick(View view, int position) {
            try {
                Bitmap frameBitmap = videoMultipleActivity.loadAssetBitmap(videoMultipleActivity.this, videoMultipleActivity.this.frameAssets[position]);
                videoMultipleActivity.this.frameAdapter.selectFrame(position);
                if (position == 0) {
                    videoMultipleActivity.this.applyFrameBitmap(null);
                } else {
                    videoMultipleActivity.this.applyFrameBitmap(frameBitmap);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Style taps: positions 0 and 19 switch to random transitions and any other position becomes
     * the fixed transition index. When the previous render has finished it restarts at once;
     * otherwise pendingRenderFlag asks the running render to stop and restart itself.
     */
    public class ThemeClickListener implements RecyclerItemClickListener.OnItemClickListener {
        @Override
        public void onItemClick(View view, int position) {
            try {
                if (videoMultipleActivity.this.cancelRequested) {
                    videoMultipleActivity.this.styleAdapter.selectTheme(position);
                    if (position != 19 && position != 0) {
                        videoMultipleActivity.randomEffectEnabled = false;
                        videoMultipleActivity.this.selectedEffect = position;
                        videoMultipleActivity.this.cancelRequested = false;
                        videoMultipleActivity.this.startRender();
                        return;
                    }
                    videoMultipleActivity.randomEffectEnabled = true;
                    videoMultipleActivity.this.selectedEffect = position;
                    videoMultipleActivity.this.cancelRequested = false;
                    videoMultipleActivity.this.startRender();
                    return;
                }
                // Busy path: the tap only flags the running FrameRenderTask, which stops at its
                // next check and restarts through ShowProgressTask with the new selectedEffect.
                videoMultipleActivity.this.styleAdapter.selectTheme(position);
                if (position != 19 && position != 0) {
                    videoMultipleActivity.randomEffectEnabled = false;
                    videoMultipleActivity.this.selectedEffect = position;
                    videoMultipleActivity.this.pendingRenderFlag = true;
                }
                videoMultipleActivity.randomEffectEnabled = true;
                videoMultipleActivity.this.selectedEffect = position;
                videoMultipleActivity.this.pendingRenderFlag = true;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Seek positions are frame indices. The label and the music seek both use whole seconds:
     * progress 40 at 9 fps gives 4 s and a seek to 4000 ms. Only user drags move the music, while
     * currentFrame also follows the tick loop's own setProgress calls.
     */
    public class SeekBarListener implements SeekBar.OnSeekBarChangeListener {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            videoMultipleActivity activity = videoMultipleActivity.this;
            activity.currentTimeText.setText(videoAddMusicActivity.formatDuration(progress / activity.framesPerSecond));
            activity.currentFrame = progress;
            MediaPlayer player = videoMultipleActivity.musicPlayer;
            if (player != null && fromUser) {
                player.seekTo(progress / videoMultipleActivity.this.framesPerSecond * 1000);
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {}

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {}
    }

    /**
     * Posted when rendering completes; hides the progress view.
     */
    public class HideProgressTask implements Runnable {
        @Override
        public void run() {
            videoMultipleActivity.this.processLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Posted when FrameRenderTask stopped for a pending change; it shows the progress view and
     * starts a new render with the current settings.
     */
    public class ShowProgressTask implements Runnable {
        @Override
        public void run() {
            videoMultipleActivity.this.processLayout.setVisibility(View.VISIBLE);
            videoMultipleActivity.this.startRender();
        }
    }

    /**
     * Prepares the preview for a new render: pauses the music, shows the progress view and
     * schedules PreviewWaitTask every 500 ms until enough frames exist.
     */
    public class PreviewStartTask implements Runnable {
        @Override
        public void run() {
            videoMultipleActivity activity = videoMultipleActivity.this;
            activity.playing = true;
            activity.pausePlayback();
            videoMultipleActivity.this.processLayout.setVisibility(View.VISIBLE);
            videoMultipleActivity.this.waitRunnable = new PreviewWaitTask();
            videoMultipleActivity.this.uiHandler.postDelayed(videoMultipleActivity.this.waitRunnable, 500L);
        }

        /**
         * Polls on uiHandler, reusing waitRunnable so onDestroy can cancel the loop. When ready it
         * dismisses the dialog, shows the first frame and starts the slideshow.
         */
        public class PreviewWaitTask implements Runnable {
            @Override
            public void run() {
                // Playback starts once at least 20 frames have been rendered.
                if (videoMultipleActivity.this.renderedFrames.size() < 20) {
                    videoMultipleActivity.this.uiHandler.postDelayed(videoMultipleActivity.this.waitRunnable, 500L);
                    return;
                }
                videoMultipleActivity.this.savingDialog.dismiss();
                videoMultipleActivity.this.currentTimeText.setText(videoAddMusicActivity.formatDuration(0));
                videoMultipleActivity.this.playPauseIcon.setVisibility(View.GONE);
                videoMultipleActivity.this.advanceSlideshow();
                // preparePlayer replaces the player before resumePlayback starts it, so the music
                // restarts together with the slideshow.
                videoMultipleActivity.preparePlayer(videoMultipleActivity.this);
                videoMultipleActivity.this.resumePlayback();
            }
        }
    }

    /**
     * Background render of every transition. For photos p0..pn it renders n transitions; each
     * draws frames 0 to GridHelper.cellSize - 1, where frame k is the incoming photo covered by
     * the outgoing photo with mask k erased, and writes it to IMG_<pair>/imgNN.jpg.
     * pendingRenderFlag is checked before each pair and around each file write so a change can
     * stop the run quickly.
     */
    public class FrameRenderTask implements Runnable {
        @Override
        public void run() {
            videoMultipleActivity activity = videoMultipleActivity.this;
            // The effect choice is read once; later style taps reach this run only through
            // pendingRenderFlag.
            int effectChoice = activity.selectedEffect;
            // Cleared at the start so a flag raised for the previous run does not stop this one
            // straight away.
            activity.pendingRenderFlag = false;
            String mainFolder = activity.getString(R.string.mainFolder);
            String tempFolder = activity.getString(R.string.temp_folder);
            String effectTemp = activity.getString(R.string.effect_folder);
            String baseDir = Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + mainFolder;
            File tempRoot = new File(new File(new File(baseDir), tempFolder), effectTemp);
            // Removes frames from the previous run, which may have used another size or
            // transition.
            if (tempRoot.exists()) {
                videoMultipleActivity.deleteRecursive(tempRoot);
            }
            int frameWidth;
            int frameHeight;
            if (videoMultipleActivity.aspectMode.equalsIgnoreCase("horizontal")) {
                frameHeight = 480;
                frameWidth = 720;
            } else if (videoMultipleActivity.aspectMode.equalsIgnoreCase("vertical")) {
                frameHeight = 1280;
                frameWidth = 720;
            } else if (videoMultipleActivity.aspectMode.equalsIgnoreCase("square")) {
                frameHeight = 400;
                frameWidth = 400;
            } else {
                frameHeight = 0;
                frameWidth = 0;
            }
            int width = frameWidth;
            int height = frameHeight;
            int effectIdx = effectChoice;
            Bitmap nextBackground = null;
            int imageIndex = 0;
            // Loops over pair starts 0..size-2; the body advances imageIndex itself, so each pass
            // covers photos imageIndex and imageIndex + 1. Fewer than two photos render nothing.
            while (imageIndex < activity.effectImages.size() - 1) {
                String effectDirName = activity.getString(R.string.effect_folder);
                File effectRoot = new File(videoMultipleActivity.tempDir, effectDirName);
                if (!effectRoot.exists()) {
                    effectRoot.mkdirs();
                }
                String folderName = String.format("IMG_%03d", Integer.valueOf(imageIndex));
                File foldder = new File(effectRoot, folderName);
                if (!foldder.exists()) {
                    foldder.mkdirs();
                }
                // Checked after the folder is made, so a stopped run can leave one empty pair
                // folder behind.
                if (activity.pendingRenderFlag) {
                    break;
                }
                // Random mode picks a new transition for every pair; otherwise effectIdx keeps the
                // value read at the start of the run.
                if (videoMultipleActivity.randomEffectEnabled && activity.selectedEffect == 0) {
                    effectIdx = videoMultipleActivity.effectTypes[new Random().nextInt(videoMultipleActivity.effectTypes.length)];
                }
                Bitmap currentBackground;
                // Only the first pair decodes its outgoing photo; later pairs reuse the previous
                // pair's incoming background as their outgoing one, so each photo is decoded and
                // blurred once per run.
                if (imageIndex == 0) {
                    Bitmap photo = videoMultipleActivity.decodeRotatedBitmap(activity.effectImages.get(imageIndex).imagePath);
                    Bitmap scaled = videoMultipleActivity.scaleCenterCrop(photo, width, height);
                    currentBackground = videoMultipleActivity.blurAndFitBitmap(photo, scaled, width, height, 1.0F, 0.0F);
                    scaled.recycle();
                    photo.recycle();
                    System.gc();
                } else {
                    AppUtils.logInt("Transition effect: ", effectIdx);
                    if (nextBackground == null || nextBackground.isRecycled()) {
                        Bitmap photo = videoMultipleActivity.decodeRotatedBitmap(activity.effectImages.get(imageIndex).imagePath);
                        Bitmap scaled = videoMultipleActivity.scaleCenterCrop(photo, width, height);
                        nextBackground = videoMultipleActivity.blurAndFitBitmap(photo, scaled, width, height, 1.0F, 0.0F);
                        scaled.recycle();
                        photo.recycle();
                    }
                    currentBackground = nextBackground;
                }
                // This pair's incoming photo becomes nextBackground, which the next pass reuses as
                // its outgoing background.
                imageIndex++;
                Bitmap photo = videoMultipleActivity.decodeRotatedBitmap(activity.effectImages.get(imageIndex).imagePath);
                Bitmap scaledCurrent = videoMultipleActivity.scaleCenterCrop(photo, width, height);
                nextBackground = videoMultipleActivity.blurAndFitBitmap(photo, scaledCurrent, width, height, 1.0F, 0.0F);
                scaledCurrent.recycle();
                photo.recycle();
                System.gc();
                // Resets the shared grid that drawRandomGridMask marks, so the random grid
                // transition starts empty for each pair.
                GridHelper.clearGrid();
                int frameIdx = 0;
                // cellSize frames per transition, with frameIdx passed to the mask as its step.
                while (frameIdx < GridHelper.cellSize && !activity.pendingRenderFlag) {
                    Bitmap masked = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                    Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
                    // DST_OUT erases the outgoing image wherever the mask is opaque, opening holes
                    // through which the incoming image shows.
                    PorterDuff.Mode mode = PorterDuff.Mode.DST_OUT;
                    paint.setXfermode(new PorterDuffXfermode(mode));
                    Canvas c2 = new Canvas(masked);
                    c2.drawBitmap(currentBackground, 0.0F, 0.0F, null);
                    // Dispatch from transition index to mask. Several indices share a mask: 0 and
                    // 6, and 27 to 45 repeat 8 to 26. An index outside 0..45 draws no mask, so the
                    // outgoing photo stays whole for that transition.
                    if (effectIdx == 0) {
                        c2.drawBitmap(activity.drawBottomRightCircleMask(width, height, frameIdx), 0.0F, 0.0F, paint);
                    } else if (effectIdx == 1) {
                        c2.drawBitmap(activity.drawCrossMask(width, height, frameIdx), 0.0F, 0.0F, paint);
                    } else if (effectIdx == 2) {
                        c2.drawBitmap(activity.drawLeafMask(width, height, frameIdx), 0.0F, 0.0F, paint);
                    } else if (effectIdx == 3) {
                        c2.drawBitmap(activity.drawCircleHoleMask(width, height, frameIdx), 0.0F, 0.0F, paint);
                    } else if (effectIdx == 4) {
                        c2.drawBitmap(activity.drawBottomLeftCircleMask(width, height, frameIdx), 0.0F, 0.0F, paint);
                    } else if (effectIdx == 5) {
                        c2.drawBitmap(activity.drawCenterCircleMask(width, height, frameIdx), 0.0F, 0.0F, paint);
                    } else if (effectIdx == 6) {
                        c2.drawBitmap(activity.drawBottomRightCircleMask(width, height, frameIdx), 0.0F, 0.0F, paint);
                    } else if (effectIdx == 7) {
                        c2.drawBitmap(activity.drawDiamondMask(width, height, frameIdx), 0.0F, 0.0F, paint);
                    } else if (effectIdx == 8) {
                        c2.drawBitmap(activity.drawDiamondHoleMask(width, height, frameIdx), 0.0F, 0.0F, paint);
                    } else if (effectIdx == 9) {
                        c2.drawBitmap(activity.drawEdgeOvalsMask(width, height, frameIdx), 0.0F, 0.0F, paint);
                    } else if (effectIdx == 10) {
                        c2.drawBitmap(activity.drawCrossDiagonalMask(width, height, frameIdx), 0.0F, 0.0F, paint);
                    } else if (effectIdx == 11) {
                        c2.drawBitmap(activity.drawVerticalBarMask(width, height, frameIdx), 0.0F, 0.0F, paint);
                    } else if (effectIdx == 12) {
                        c2.drawBitmap(activity.drawPieMask(width, height, frameIdx), 0.0F, 0.0F, paint);
                    } else if (effectIdx == 13) {
                        c2.drawBitmap(activity.drawRandomGridMask(width, height), 0.0F, 0.0F, paint);
                    } else if (effectIdx == 14) {
                        c2.drawBitmap(activity.drawRisingDiagonalMask(width, height, frameIdx), 0.0F, 0.0F, paint);
                    } else if (effectIdx == 15) {
                        c2.drawBitmap(activity.drawFallingDiagonalMask(width, height, frameIdx), 0.0F, 0.0F, paint);
                    } else if (effectIdx == 16) {
                        c2.drawBitmap(activity.drawCenterRectMask(width, height, frameIdx), 0.0F, 0.0F, paint);
                    } else if (effectIdx == 17) {
                        c2.drawBitmap(activity.drawBorderMask(width, height, frameIdx), 0.0F, 0.0F, paint);
                    } else if (effectIdx == 18) {
                        c2.drawBitmap(activity.drawHorizontalBlindsMask(width, height, frameIdx), 0.0F, 0.0F, paint);
                    } else if (effectIdx == 19) {
                        c2.drawBitmap(activity.drawVerticalBlindsMask(width, height, frameIdx), 0.0F, 0.0F, paint);
                    } else if (effectIdx == 20) {
                        c2.drawBitmap(activity.drawTopLeftCircleMask(width, height, frameIdx), 0.0F, 0.0F, paint);
                    } else if (effectIdx == 21) {
                        c2.drawBitmap(activity.drawSplitRectMask(width, height, frameIdx), 0.0F, 0.0F, paint);
                    } else if (effectIdx == 22) {
                        c2.drawBitmap(activity.drawTopRightCircleMask(width, height, frameIdx), 0.0F, 0.0F, paint);
                    } else if (effectIdx == 23) {
                        c2.drawBitmap(activity.drawCornerSquaresMask(width, height, frameIdx), 0.0F, 0.0F, paint);
                    } else if (effectIdx == 24) {
                        c2.drawBitmap(activity.drawCenterTrianglesMask(width, height, frameIdx), 0.0F, 0.0F, paint);
                    } else if (effectIdx == 25) {
                        c2.drawBitmap(activity.drawCornerTrianglesMask(width, height, frameIdx), 0.0F, 0.0F, paint);
                    } else if (effectIdx == 26) {
                        c2.drawBitmap(activity.drawOppositeCornerTrianglesMask(width, height, frameIdx), 0.0F, 0.0F, paint);
                    } else if (effectIdx == 27) {
                        c2.drawBitmap(activity.drawDiamondHoleMask(width, height, frameIdx), 0.0F, 0.0F, paint);
                    } else if (effectIdx == 28) {
                        c2.drawBitmap(activity.drawEdgeOvalsMask(width, height, frameIdx), 0.0F, 0.0F, paint);
                    } else if (effectIdx == 29) {
                        c2.drawBitmap(activity.drawCrossDiagonalMask(width, height, frameIdx), 0.0F, 0.0F, paint);
                    } else if (effectIdx == 30) {
                        c2.drawBitmap(activity.drawVerticalBarMask(width, height, frameIdx), 0.0F, 0.0F, paint);
                    } else if (effectIdx == 31) {
                        c2.drawBitmap(activity.drawPieMask(width, height, frameIdx), 0.0F, 0.0F, paint);
                    } else if (effectIdx == 32) {
                        c2.drawBitmap(activity.drawRandomGridMask(width, height), 0.0F, 0.0F, paint);
                    } else if (effectIdx == 33) {
                        c2.drawBitmap(activity.drawRisingDiagonalMask(width, height, frameIdx), 0.0F, 0.0F, paint);
                    } else if (effectIdx == 34) {
                        c2.drawBitmap(activity.drawFallingDiagonalMask(width, height, frameIdx), 0.0F, 0.0F, paint);
                    } else if (effectIdx == 35) {
                        c2.drawBitmap(activity.drawCenterRectMask(width, height, frameIdx), 0.0F, 0.0F, paint);
                    } else if (effectIdx == 36) {
                        c2.drawBitmap(activity.drawBorderMask(width, height, frameIdx), 0.0F, 0.0F, paint);
                    } else if (effectIdx == 37) {
                        c2.drawBitmap(activity.drawHorizontalBlindsMask(width, height, frameIdx), 0.0F, 0.0F, paint);
                    } else if (effectIdx == 38) {
                        c2.drawBitmap(activity.drawVerticalBlindsMask(width, height, frameIdx), 0.0F, 0.0F, paint);
                    } else if (effectIdx == 39) {
                        c2.drawBitmap(activity.drawTopLeftCircleMask(width, height, frameIdx), 0.0F, 0.0F, paint);
                    } else if (effectIdx == 40) {
                        c2.drawBitmap(activity.drawSplitRectMask(width, height, frameIdx), 0.0F, 0.0F, paint);
                    } else if (effectIdx == 41) {
                        c2.drawBitmap(activity.drawTopRightCircleMask(width, height, frameIdx), 0.0F, 0.0F, paint);
                    } else if (effectIdx == 42) {
                        c2.drawBitmap(activity.drawCornerSquaresMask(width, height, frameIdx), 0.0F, 0.0F, paint);
                    } else if (effectIdx == 43) {
                        c2.drawBitmap(activity.drawCenterTrianglesMask(width, height, frameIdx), 0.0F, 0.0F, paint);
                    } else if (effectIdx == 44) {
                        c2.drawBitmap(activity.drawCornerTrianglesMask(width, height, frameIdx), 0.0F, 0.0F, paint);
                    } else if (effectIdx == 45) {
                        c2.drawBitmap(activity.drawOppositeCornerTrianglesMask(width, height, frameIdx), 0.0F, 0.0F, paint);
                    }
                    // Final frame: incoming background first, then the masked outgoing image on
                    // top.
                    Bitmap frame = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                    Canvas bgCanvas = new Canvas(frame);
                    bgCanvas.drawBitmap(nextBackground, 0.0F, 0.0F, null);
                    bgCanvas.drawBitmap(masked, 0.0F, 0.0F, new Paint());
                    if (activity.pendingRenderFlag) {
                        break;
                    }
                    // Two-digit names keep frames in order for up to 100 frames per transition.
                    String baseName = String.format("img%02d.jpg", Integer.valueOf(frameIdx));
                    File outFile = new File(foldder, baseName);
                    try {
                        if (outFile.exists()) {
                            outFile.delete();
                        }
                        if (activity.pendingRenderFlag) {
                            break;
                        }
                        FileOutputStream fos = new FileOutputStream(outFile);
                        frame.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                        fos.close();
                        if (activity.pendingRenderFlag) {
                            break;
                        }
                        ImageData rendered = new ImageData();
                        rendered.thumbnail = outFile.getAbsolutePath();
                        // Published to the preview only after the file is closed, so the UI does
                        // not see a path before its JPEG is complete.
                        activity.renderedFrames.add(rendered);
                        // frameIdx only advances after a successful write. A failed open or write
                        // ends this transition's frames rather than retrying the same step forever.
                        frameIdx++;
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                        break;
                    } catch (IOException e) {
                        e.printStackTrace();
                        break;
                    }
                }
            }
            // A stopped run hands over to ShowProgressTask, which starts the next render; a
            // complete run marks rendering as finished by setting cancelRequested.
            if (activity.pendingRenderFlag) {
                activity.cancelRequested = false;
                activity.runOnUiThread(activity.new ShowProgressTask());
            } else {
                activity.cancelRequested = true;
                activity.runOnUiThread(activity.new HideProgressTask());
            }
        }
    }

    /**
     * Each tick either advances the slideshow or, once currentFrame has passed the last rendered
     * frame, rewinds to 0, stops, and re-creates the music player so the next play starts the
     * track from its beginning.
     */
    public class PlaybackTickTask implements Runnable {
        @Override
        public void run() {
            videoMultipleActivity activity = videoMultipleActivity.this;
            // Example: with 180 frames maxProgress is 179; the tick after frame 179 is shown sees
            // currentFrame 180 and stops playback.
            if (activity.currentFrame > activity.maxProgress) {
                activity.currentFrame = 0;
                activity.currentTimeText.setText(videoAddMusicActivity.formatDuration(0));
                videoMultipleActivity.mainHandler.removeCallbacks(videoMultipleActivity.this.progressRunnable);
                videoMultipleActivity.this.playPauseIcon.setVisibility(View.VISIBLE);
                videoMultipleActivity.this.playing = false;
                videoMultipleActivity.this.seekBar.setProgress(0);
                videoMultipleActivity.this.pausePlayback();
                videoMultipleActivity.preparePlayer(videoMultipleActivity.this);
                return;
            }
            activity.advanceSlideshow();
        }
    }
}
