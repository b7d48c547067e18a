/*
 * Shows a finished video on a looping player, with buttons to share it, a native ad and a rating
 * prompt. preparePlayer reads the video from the launching intent's data Uri or from its
 * "finlpath" extra. The same branch sets returnToCategory, which the back arrow, onBackPressed and
 * onResume consult to choose between returning to a cleared category screen and simply finishing.
 * The player is released in onPause and rebuilt in onResume when null, so it lives only while the
 * screen is in front. The share buttons send filePath through shareToApp or a general send intent,
 * and populateNativeAd sizes the ad views from screenHeight, which onCreate measures.
 */
package com.midetix.photovideomaker.xxvideoplayer.videoactivity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.StrictMode;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.VideoController;
import com.google.android.gms.ads.VideoOptions;
import com.google.android.gms.ads.formats.MediaView;
import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.midetix.photovideomaker.xxvideoplayer.R;
import com.midetix.photovideomaker.xxvideoplayer.videoutils.videoApplication;

import androidx.appcompat.app.AppCompatActivity;

import app.ads.AdManager;
import app.ads.CancelOnClickListener;
import app.ads.RatingClickListener;
import app.video.maker.core.util.ResponseKeys;
import app.ads2.SaveActivityAdClickListener;
import app.ads2.SaveActivityAdListener;
import app.ads2.SaveActivityAdLoadListener;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.source.LoopingMediaSource;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DataSpec;
import com.google.android.exoplayer2.upstream.FileDataSource;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.MediaItem;

import java.io.File;
import java.util.List;

/**
 * Handles its own clicks in onClick, which onCreate registers for all five image views: back,
 * WhatsApp, Facebook, Instagram and more.
 */
public class videoSaveActivity extends AppCompatActivity implements View.OnClickListener{
    public ImageView backView;
    public ImageView whatsappView, fbView, instaView, moreView;
    public PlayerView playerView;
    public SimpleExoPlayer player;
    public DataSpec dataSpec;
    /**
     * Path of the shown video. When the content Uri can't be resolved it is null, and every share
     * button then shows the error toast.
     */
    public String filePath;
    /**
     * True only when the screen was opened through extras whose "onBack" value is not false;
     * leaving then goes to the category screen rather than to whatever lies below.
     */
    public boolean returnToCategory = false;
    public FrameLayout adContainer;
    /**
     * Display height in pixels, zero until onCreate measures it. It scales both the ad container
     * and the ad's media views.
     */
    public int screenHeight = 0;
    /**
     * Lets ad callbacks that hold the activity pass its measured screenHeight on to
     * populateNativeAd.
     */
    public static void showNativeAd(videoSaveActivity videoSaveActivity, UnifiedNativeAd nativeAd, UnifiedNativeAdView adView) {
        populateNativeAd(videoSaveActivity.screenHeight, nativeAd, adView);
    }

    @Override
    public void onClick(View view) {
        // Each branch returns at once, so no case falls through into the next.
        switch (view.getId()) {

            // The on-screen back arrow follows the same navigation rule as onBackPressed when no
            // interstitial is ready, but never shows an ad.
            case R.id.img_shar_Back:
                if (this.returnToCategory) {
                    Intent intent = new Intent(this, videoCategoryActivity.class);
                    // CLEAR_TOP reuses the existing category screen and drops the screens above it
                    // instead of stacking a new copy.
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                    finish();
                    return;
                }
                finish();
                return;
            case R.id.img_shr_fb:
                shareToApp("Facebook", ResponseKeys.facebookPackage,filePath);
                return;
            case R.id.img_shr_insta:
                shareToApp("Instagram", ResponseKeys.instagramPackage,filePath);
                return;
            case R.id.img_shr_more:
                try {
                    // The store page Uri of this app is filled into the share message template
                    // through String.format.
                    String shareText = String.format(getString(R.string.share_msg), Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName()));
                    Uri fileUri = Uri.fromFile(new File(filePath));
                    StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().build());
                    // No package is set, so any app that handles a send of video can take it.
                    Intent shareIntent = new Intent("android.intent.action.SEND");
                    shareIntent.setType("video/*");
                    // Lets the receiving app read the shared stream.
                    shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    shareIntent.putExtra("android.intent.extra.SUBJECT", getString(R.string.app_name));
                    shareIntent.putExtra("android.intent.extra.TEXT", shareText);
                    shareIntent.putExtra("android.intent.extra.STREAM", fileUri);
                    startActivity(shareIntent);
                    return;
                } catch (Exception e) {
                    Toast.makeText(this, "Something went wrong...!!", Toast.LENGTH_SHORT).show();
                    return;
                }
            case R.id.img_shr_whatsapp:
                shareToApp("WhatsApp", ResponseKeys.whatsappPackage, filePath);
                return;
            default:
                return;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.videoactivity_save);
        this.backView = (ImageView) findViewById(R.id.img_shar_Back);
        this.whatsappView = (ImageView) findViewById(R.id.img_shr_whatsapp);
        this.fbView = (ImageView) findViewById(R.id.img_shr_fb);
        this.instaView = (ImageView) findViewById(R.id.img_shr_insta);
        this.moreView = (ImageView) findViewById(R.id.img_shr_more);
        this.playerView = (PlayerView) findViewById(R.id.previe_exoplayer);
        this.backView.setOnClickListener(this);
        this.whatsappView.setOnClickListener(this);
        this.fbView.setOnClickListener(this);
        this.instaView.setOnClickListener(this);
        this.moreView.setOnClickListener(this);
        preparePlayer();

        // Reads the display size in pixels; only the height is kept in a field for the ad layout.
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int screenWidth = metrics.widthPixels;
        screenHeight = metrics.heightPixels;

        adContainer = findViewById(R.id.hybridads);
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) adContainer.getLayoutParams();
        // The container takes 400/1280 of the screen height, with the multiplication done first so
        // integer division loses little: a 1920-pixel screen gives 600, a 1280-pixel one gives
        // 400.
        params.height = (400*screenHeight)/1280;
        // Builds a native ad request on the app's ad unit; each listener is handed this activity,
        // and the loaded ad goes to SaveActivityAdLoadListener.
        AdLoader.Builder builder = new AdLoader.Builder(this, getResources().getString(R.string.ad_native_admob_id));

        builder.forUnifiedNativeAd(new SaveActivityAdLoadListener(this));
        builder.withAdListener(new SaveActivityAdClickListener(this));

        // Video ads start muted.
        VideoOptions videoOptions = new VideoOptions.Builder().setStartMuted(true).build();
        NativeAdOptions adOptions = new NativeAdOptions.Builder().setVideoOptions(videoOptions).build();

        builder.withNativeAdOptions(adOptions);
        AdLoader adLoader = builder.withAdListener(new SaveActivityAdListener(this)).build();
        adLoader.loadAd(new AdRequest.Builder().build());
        // The rating prompt appears on each creation until the shared preference "check" is true;
        // its positive button is handled by RatingClickListener.
        if(!videoApplication.preferences.getBoolean("check", false)){
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
            alertDialogBuilder.setCancelable(true).setTitle("Enjoy this Application?").setMessage("Give us some stars!!!").setPositiveButton("OK,Lets go", new RatingClickListener(this)).setNegativeButton("Remind me later", new CancelOnClickListener());
            alertDialogBuilder.create().show();
            return;

        }

    }

    /**
     * Releasing here frees the player whenever the screen leaves the front, and setting the field
     * to null is what tells onResume to build a new one.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (this.player != null) {
            this.player.release();
            this.player = null;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // A static flag on videoCategoryActivity asks this screen to close. It is cleared first so
        // it is acted on once, and the same returnToCategory choice as the back arrow follows.
        if (videoCategoryActivity.pendingExitDialog) {
            videoCategoryActivity.pendingExitDialog = false;
            if (this.returnToCategory) {
                Intent intent = new Intent(this, videoCategoryActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                finish();
                return;
            }
            finish();
        } else if (this.player == null) {
            preparePlayer();
        }
    }

    @Override
    public void onBackPressed() {
        com.google.android.gms.ads.InterstitialAd interstitialAd = AdManager.interstitialAd;
        // With no interstitial loaded, back leaves at once; otherwise AdManager shows the ad, and
        // this method neither finishes nor navigates.
        if (interstitialAd == null || !interstitialAd.isLoaded()) {
            if (this.returnToCategory) {
                Intent intent = new Intent(this, videoCategoryActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                finish();
                return;
            }
            finish();
        } else {
            AdManager.showInterstitialAd(this);
        }
    }

    public final void preparePlayer() {
        // Intent data means another app opened a video: its Uri becomes a path, and
        // returnToCategory is forced to false so leaving just finishes.
        if (getIntent().getData() != null) {
            Uri data = getIntent().getData();
            if (data.toString().contains("file://")) {
                filePath = data.toString().replace("file://", "");
            } else {
                // A Uri with no "_data" row leaves no file path: the screen opens without a video.
                try {
                    filePath = getPathFromUri(this, data);
                } catch (RuntimeException e) {
                    filePath = null;
                }
            }
            returnToCategory = false;
        } else {
            // Inside the app the path comes from the "finlpath" extra, and a missing "onBack"
            // extra counts as true.
            filePath = getIntent().getStringExtra("finlpath");
            returnToCategory = getIntent().getBooleanExtra("onBack", true);
        }
        // Any exception while building or preparing the player is swallowed, so the screen stays
        // up without a message.
        try {
            player = new SimpleExoPlayer.Builder(this).setTrackSelector(new DefaultTrackSelector(new AdaptiveTrackSelection.Factory())).build();
            // Reads from offset 0 with length -1, which means the whole file to its end.
            dataSpec = new DataSpec(Uri.parse(filePath), 0L, 0L, -1L, null, 0);
            final FileDataSource fileSource = new FileDataSource();
            try {
                // If opening fails, the error is only printed and setup still continues.
                fileSource.open(dataSpec);
            } catch (FileDataSource.FileDataSourceException e) {
                e.printStackTrace();
            }
            // The Uri is kept and the file closed, as the player opens the source again itself.
            Uri fileUri = fileSource.getUri();
            fileSource.close();
            // The factory always hands out the same fileSource instance.
            DataSource.Factory dataSourceFactory = new DataSource.Factory() {
                            @Override
                            public DataSource createDataSource() {
                                return fileSource;
                            }
                            };
            // The progressive source reads the file through the shared data source.
            // LoopingMediaSource together with REPEAT_MODE_ALL makes playback repeat without end,
            // and it starts as soon as the player is ready.
            player.prepare(new LoopingMediaSource(new ProgressiveMediaSource.Factory(dataSourceFactory,new DefaultExtractorsFactory()).createMediaSource(MediaItem.fromUri(fileUri))));
            player.setPlayWhenReady(true);
            playerView.setPlayer(player);
            playerView.setVisibility(View.VISIBLE);
            player.setRepeatMode(SimpleExoPlayer.REPEAT_MODE_ALL);
        } catch (Exception e2) {
        }
    }

    /**
     * Asks the content resolver for the "_data" column of the first row. A null cursor, a missing
     * column or an empty result all end in a RuntimeException, which preparePlayer turns into a
     * null path; the catch closes the cursor and rethrows.
     */
    public String getPathFromUri(Context context, Uri uri) {
        Cursor cursor = null;
        try {
            String[] projection = {"_data"};
            cursor = context.getContentResolver().query(uri, projection, null, null, null);
            int dataColumn = cursor.getColumnIndexOrThrow("_data");
            // On an empty cursor moveToFirst returns false, and the getString below throws.
            cursor.moveToFirst();
            String path = cursor.getString(dataColumn);
            cursor.close();
            return path;
        } catch (Throwable th) {
            if (cursor != null) {
                cursor.close();
            }
            throw th;
        }
    }

    /**
     * Sends the file to one named app after two checks in order. A missing file gives the general
     * error toast; a missing package gives, for example, "WhatsApp is not Installed."; only then
     * is the send intent built.
     */
    public void shareToApp(String appName, String packageName, String path) {
        File file = path == null ? null : new File(path);
        if (file == null || !file.exists()) {
            Toast.makeText(this, "Something went wrong...!!", Toast.LENGTH_SHORT).show();
            return;
        }
        PackageManager packageManager = getPackageManager();
        boolean installed = true;
        try {
            // getPackageInfo throws NameNotFoundException for a package that isn't installed, and
            // that exception is the only signal used.
            packageManager.getPackageInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            installed = false;
        }
        if (installed) {
            try {
                StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().build());
                String shareText = String.format(getString(R.string.share_msg), Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName()));
                Uri fromFile = Uri.fromFile(file);
                Intent intent = new Intent("android.intent.action.SEND");
                intent.setType("video/*");
                // setPackage limits the send to that app, so no picker of other apps is offered.
                if (packageName != null) {
                    intent.setPackage(packageName);
                }
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                intent.putExtra("android.intent.extra.STREAM", fromFile);
                intent.putExtra("android.intent.extra.SUBJECT", getString(R.string.app_name));
                intent.putExtra("android.intent.extra.TEXT", shareText);
                startActivity(intent);
            } catch (Exception e2) {
                Toast.makeText(this, "Something went wrong...!!", Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(this, appName + " is not Installed.", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Fills a native ad view in a set order: it picks video or still image, sizes both media
     * views, then sets the headline, call to action, icon and advertiser, hiding the optional ones
     * the ad lacks.
     */
    public static void populateNativeAd(int screenHeight, UnifiedNativeAd nativeAd, UnifiedNativeAdView adView) {

        VideoController vc = nativeAd.getVideoController();


        // The callback only forwards the end of a video to the default behaviour.
        vc.setVideoLifecycleCallbacks(new VideoController.VideoLifecycleCallbacks() {
            @Override
            public void onVideoEnd() {
                super.onVideoEnd();
            }
        });

        MediaView mediaView = adView.findViewById(R.id.ad_media);
        ImageView mainImageView = adView.findViewById(R.id.ad_image);

        // Media height is 160/1280 of the screen, so 1920 pixels gives 240; with screenHeight
        // still 0 both views get height 0.
        int adHeight = ((160 * screenHeight) / 1280);

        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) mediaView.getLayoutParams();
        params.height = adHeight;
        params = (LinearLayout.LayoutParams) mainImageView.getLayoutParams();
        params.height = adHeight;

        // Only one of the two views is registered and kept visible: the media view for video ads,
        // the image view otherwise.
        if (vc.hasVideoContent()) {

            adView.setMediaView(mediaView);
            mainImageView.setVisibility(View.GONE);


            vc.getAspectRatio();

        } else {

            adView.setImageView(mainImageView);
            mediaView.setVisibility(View.GONE);

            List<NativeAd.Image> images = nativeAd.getImages();

            // An ad with no images leaves the image view empty instead of failing on get(0).
            if (images.size() > 0) {
                mainImageView.setImageDrawable(images.get(0).getDrawable());
            }

        }


        // The views are registered with adView before their text is set, because the getters below
        // read them back from adView.
        adView.setHeadlineView(adView.findViewById(R.id.ad_headline));
        adView.setCallToActionView(adView.findViewById(R.id.ad_call_to_action));
        adView.setIconView(adView.findViewById(R.id.ad_app_icon));
        adView.setAdvertiserView(adView.findViewById(R.id.ad_advertiser));

        ((TextView) adView.getHeadlineView()).setText(nativeAd.getHeadline());
        ((Button) adView.getCallToActionView()).setText(nativeAd.getCallToAction());

        // Icon and advertiser are optional: each is hidden when null and otherwise filled and set
        // visible explicitly.
        if (nativeAd.getIcon() == null) {
            adView.getIconView().setVisibility(View.GONE);
        } else {
            ((ImageView) adView.getIconView()).setImageDrawable(
                    nativeAd.getIcon().getDrawable());
            adView.getIconView().setVisibility(View.VISIBLE);
        }

        if (nativeAd.getAdvertiser() == null) {
            adView.getAdvertiserView().setVisibility(View.GONE);
        } else {
            ((TextView) adView.getAdvertiserView()).setText(nativeAd.getAdvertiser());
            adView.getAdvertiserView().setVisibility(View.VISIBLE);
        }

        // Assign native ad object to the native view.
        adView.setNativeAd(nativeAd);
    }

}
