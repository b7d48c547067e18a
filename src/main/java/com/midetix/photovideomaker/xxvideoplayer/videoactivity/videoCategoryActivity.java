/*
 * Serves as the app's home menu, whose buttons open the image, video and creation screens once
 * storage access is granted, or share, rate and open settings. When both storage permissions are
 * already held, onCreate copies theme images from assets into internal storage on a background
 * task and writes a bundled audio resource to external storage. When a network is present it
 * fetches a product catalog into the static category lists. It also starts a shared countdown
 * timer, sizes the ad area from the screen height and loads a native ad that listener classes hand
 * back through showNativeAd. selectedMode carries the chosen action across a permission request,
 * and pendingExitDialog lets onResume show the exit prompt later.
 */
package com.midetix.photovideomaker.xxvideoplayer.videoactivity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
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

import androidx.appcompat.app.AppCompatActivity;

import app.ads.AdManager;
import app.ads2.NativeAdListener;
import app.ads2.NativeAdLoadedListener;
import app.ads2.AdCountDownTimer;
import app.ads2.UnifiedNativeAdListener;
import e.g.a.a.model.DefaultHttpStack;
import e.g.a.a.model.Project;
import app.video.maker.core.util.ActivityLauncher;
import app.video.maker.core.util.ResponseKeys;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class videoCategoryActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * onResume shows the exit dialog when this is true, clearing it first so a second resume does
     * not show the dialog again; onCreate resets it to false.
     */
    public static boolean pendingExitDialog;
    /**
     * Static lists filled by fetchCategories. They are shared by every instance of this screen, and
     * each product list received replaces what an earlier fetch put in them.
     */
    public static ArrayList<Project> categoryItems = new ArrayList<>();
    /**
     * The duration field of each entry in categoryItems, in the same order, so duplicates may
     * occur.
     */
    public static ArrayList<Integer> categoryIds = new ArrayList<>();
    /**
     * The distinct values of categoryIds in ascending order.
     */
    public static ArrayList<Integer> uniqueCategoryIds = new ArrayList<>();
    /**
     * Kept parallel to uniqueCategoryIds: index i holds the description of the first categoryItems
     * entry whose duration equals uniqueCategoryIds at i.
     */
    public static ArrayList<String> categoryNames = new ArrayList<>();
    public static ArrayList<Project> categoryCache = new ArrayList<>();

    /**
     * When true, onCreate builds a new AdCountDownTimer; cancelAdTimer sets it back to true after
     * stopping the timer.
     */
    public static boolean timerEnabled = true;
    /**
     * Total countdown length, 15,000 ms, which with the 1,000 ms tick used in onCreate gives about
     * fifteen ticks.
     */
    public static long adTimeoutMillis = 15000;
    public static long defaultTimeoutMillis = adTimeoutMillis;
    /**
     * Static, so it outlives one activity; onCreate starts it whether or not it built a new one
     * just before, and onDestroy cancels it.
     */
    public static CountDownTimer adTimer;
    public static boolean timerActive = false;
    public ImageView backButton;
    public LinearLayout multiImageButton;
    public LinearLayout rateButton;
    public LinearLayout creationButton;
    public LinearLayout shareButton;
    public LinearLayout singleImageButton;
    public LinearLayout singleVideoButton;
    public FrameLayout settingsButton;
    /**
     * Raw list of asset paths for the frames of the theme being copied; AssetCopyTask rebuilds it
     * for each theme.
     */
    public ArrayList themeImagePaths;
    /**
     * Replaced with a fresh 3,000,000-byte array on each copyTempAudio call.
     */
    public byte[] audioBuffer = null;
    /**
     * Which storage action was last chosen: 0 single image, 1 multi image, 2 single video, 3 creation.
     * onRequestPermissionsResult reads it to resume that action once access is granted.
     */
    public int selectedMode;
    /**
     * Fetches started again after a failed one. A catalog that stays unreachable is asked at most
     * three more times, so errors don't start requests without end.
     */
    public int categoryRetries = 0;
    public FrameLayout adContainer;
    /**
     * Filled in onCreate and read by populateNativeAd to scale the ad media height; it stays 0
     * until then.
     */
    public int screenHeight = 0;

    /**
     * Opens the system details page for this package, so the user can grant storage access after
     * denying it with no further prompt allowed.
     */
    public class AppSettingsListener implements DialogInterface.OnClickListener {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            Intent intent = new Intent();
            intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
            intent.setData(Uri.fromParts("package", videoCategoryActivity.this.getPackageName(), null));
            videoCategoryActivity.this.startActivity(intent);
        }
    }

    /**
     * Asks for both storage permissions again with request code 200, so the answer returns to
     * onRequestPermissionsResult. Runtime requests exist only from API 23, which is why the
     * version is checked.
     */
    public class PermissionRetryListener implements DialogInterface.OnClickListener {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                videoCategoryActivity.this.requestPermissions(new String[]{"android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_EXTERNAL_STORAGE"}, 200);
            }
        }
    }

    /**
     * Copies each theme's cover image and frame images from assets into internal storage off the
     * main thread. The constructor arguments are not stored; the task reaches the activity through
     * its enclosing instance.
     */
    public class AssetCopyTask extends AsyncTask<Void, Bitmap, Void> {
        public AssetCopyTask(videoCategoryActivity activity, AppSettingsListener listener) {
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
        }

        /**
         * For each name in ResponseKeys.themeFolders, the cover is read from
         * "<folder>/<theme_img_name>" and the frames from the asset directory "<folder>/<folder>".
         * For example, the third frame listed for folder "x" is saved as x_002.png.
         */
        @Override
        public Void doInBackground(Void... params) {
            int i = 0;
            while (i < ResponseKeys.themeFolders.length) {
                try {
                    // Reset for each theme, so frame indices restart at 0 and frames from an
                    // earlier theme are not saved a second time.
                    videoCategoryActivity.this.themeImagePaths = new ArrayList();
                    String themeFolder = ResponseKeys.themeFolders[i];
                    videoCategoryActivity.this.saveThemeImage(videoCategoryActivity.this.loadAssetBitmap(videoCategoryActivity.this, themeFolder + "/" + videoCategoryActivity.this.getString(R.string.theme_img_name)), themeFolder);
                    try {
                        AssetManager assets = videoCategoryActivity.this.getAssets();
                        StringBuilder stringBuilder2 = new StringBuilder();
                        stringBuilder2.append(themeFolder);
                        stringBuilder2.append("/");
                        stringBuilder2.append(themeFolder);
                        String assetDir = stringBuilder2.toString();
                        // AssetManager.list returns bare file names, so each path is rebuilt
                        // relative to the assets root before it is stored.
                        for (String frameName : assets.list(assetDir)) {
                            StringBuilder stringBuilder4 = new StringBuilder();
                            stringBuilder4.append(themeFolder + "/" + themeFolder);
                            stringBuilder4.append(File.separator);
                            stringBuilder4.append(frameName);
                            videoCategoryActivity.this.themeImagePaths.add(stringBuilder4.toString());
                        }
                    } catch (Exception e) {
                        e.getMessage();
                    }
                    // The loop index j becomes the three-digit number in the frame file name, so
                    // the listing order decides the numbering.
                    for (int j = 0; j < videoCategoryActivity.this.themeImagePaths.size(); j++) {
                        videoCategoryActivity.this.saveThemeFrame(videoCategoryActivity.this.loadAssetBitmap(videoCategoryActivity.this, (String) videoCategoryActivity.this.themeImagePaths.get(j)), j, themeFolder);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                i++;
            }
            return null;
        }

        @Override
        public void onPostExecute(Void result) {
            super.onPostExecute(result);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.imgSingleImage:
                this.selectedMode = 0;
                if (hasStoragePermission()) {
                    openGallery(videoGalleryActivity.class, true);
                    return;
                } else {
                    requestStoragePermission();
                    return;
                }

            case R.id.imgMultiImage:
                this.selectedMode = 1;
                if (hasStoragePermission()) {
                    openGallery(videoGalleryActivity.class, false);
                    return;
                } else {
                    requestStoragePermission();
                    return;
                }

            case R.id.imgRate:
                startActivity(new Intent("android.intent.action.VIEW", Uri.parse("https://play.google.com/store/apps/details?id=com.example.app")));
                return;

            case R.id.imgSingleVideo:
                this.selectedMode = 2;
                if (hasStoragePermission()) {
                    ActivityLauncher.launch(this, videoGalleryVideoActivity.class, true);
                    return;
                } else {
                    requestStoragePermission();
                    return;
                }

            case R.id.imgShare:
                // The share_msg resource is a format string, and the store link for this package
                // fills its placeholder.
                String shareBodyText = String.format(getString(R.string.share_msg), new Object[]{Uri.parse(new StringBuilder().append("https://play.google.com/store/apps/details?id=").append(getPackageName()).toString())});
                Intent intent = new Intent();
                intent.setAction("android.intent.action.SEND");
                intent.setType("text/plain");
                intent.putExtra("android.intent.extra.SUBJECT", getString(R.string.app_name));
                intent.putExtra("android.intent.extra.TEXT", shareBodyText);
                startActivity(Intent.createChooser(intent, "Share Application"));
                return;

            case R.id.imgCreation:
                this.selectedMode = 3;
                if (hasStoragePermission()) {
                    ActivityLauncher.launch(this, videoCreationActivity.class, true);
                    return;
                } else {
                    requestStoragePermission();
                    return;
                }

            case R.id.iv_back:
                onBackPressed();
                return;

            case R.id.setting_activity:
                startActivity(new Intent(this, videoSettingactivity.class));
                return;

            default:
                return;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Full screen hides the status bar on this screen.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.videovideoactivity_category);

        // Initialize UI components
        this.backButton = findViewById(R.id.iv_back);
        this.singleVideoButton = findViewById(R.id.imgSingleVideo);
        this.singleImageButton = findViewById(R.id.imgSingleImage);
        this.multiImageButton = findViewById(R.id.imgMultiImage);
        this.rateButton = findViewById(R.id.imgRate);
        this.creationButton = findViewById(R.id.imgCreation);
        this.shareButton = findViewById(R.id.imgShare);
        this.settingsButton = findViewById(R.id.setting_activity);

        // Set click listeners
        this.settingsButton.setOnClickListener(this);
        this.singleImageButton.setOnClickListener(this);
        this.singleVideoButton.setOnClickListener(this);
        this.multiImageButton.setOnClickListener(this);
        this.shareButton.setOnClickListener(this);
        this.creationButton.setOnClickListener(this);
        this.rateButton.setOnClickListener(this);
        this.backButton.setOnClickListener(this);

        // Initialize data
        if (hasStoragePermission()) {
            new AssetCopyTask(this, null).execute(new Void[0]);
            copyTempAudio();
        }

        // The catalog is requested only when a network is present at creation. Otherwise the
        // static lists keep whatever an earlier fetch left in them.
        if (AdManager.isNetworkConnected(this)) {
            fetchCategories();
        }

        long timeoutMillis = adTimeoutMillis;

        if (timerEnabled) {
            // A 15,000 ms countdown with a tick every 1,000 ms. Because adTimer is static, the new
            // timer replaces the reference held from any earlier instance.
            adTimer = new AdCountDownTimer(timeoutMillis, 1000);
        }
        adTimer.start();

        // Cleared on creation so that the first onResume after onCreate does not show the exit
        // prompt.
        pendingExitDialog = false;

        // Get screen size
        DisplayMetrics displaymetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        int screenWidth = displaymetrics.widthPixels;
        this.screenHeight = displaymetrics.heightPixels;

        // Set ad container size
        this.adContainer = findViewById(R.id.hybridads);
        android.widget.FrameLayout.LayoutParams adLayout = (android.widget.FrameLayout.LayoutParams) this.adContainer.getLayoutParams();
        // The ad area gets 400/1280 of the screen height. For a 1920 px screen, 1920 × 400 =
        // 768000 and 768000 / 1280 = 600 px. Multiplying before dividing keeps integer precision.
        adLayout.height = (this.screenHeight * 400) / 1280;

        // Initialize AdMob native ad
        AdLoader.Builder builder = new AdLoader.Builder(this, getResources().getString(R.string.ad_native_admob_id));
        builder.forUnifiedNativeAd(new NativeAdLoadedListener(this));
        builder.withAdListener(new UnifiedNativeAdListener(this));
        // Video ads start muted.
        VideoOptions videoOptions = new VideoOptions.Builder().setStartMuted(true).build();
        builder.withNativeAdOptions(new com.google.android.gms.ads.formats.NativeAdOptions.Builder().setVideoOptions(videoOptions).build());
        builder.withAdListener(new NativeAdListener(this)).build().loadAd(new AdRequest.Builder().build());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the static timer so it does not keep counting after this screen is gone.
        cancelAdTimer();
    }

    @Override
    public void onBackPressed() {
        // A loaded interstitial is shown in place of the exit prompt. When none is loaded, the
        // exit dialog appears at once.
        InterstitialAd interstitial = AdManager.interstitialAd;
        if (interstitial == null || !interstitial.isLoaded()) {
            showExitDialog();
        } else {
            AdManager.showInterstitialAd(this);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == 200 && grantResults.length > 0) {
            Integer write = grantResults[0] == PackageManager.PERMISSION_GRANTED ? Integer.valueOf(1) : null;
            Integer read = grantResults[1] == PackageManager.PERMISSION_GRANTED ? Integer.valueOf(1) : null;
            boolean showRationale1 = shouldShowRequestPermissionRationale(permissions[0]);
            boolean showRationale2 = shouldShowRequestPermissionRationale(permissions[1]);
            if (write != null && read != null) {
                // These are the same setup steps onCreate skips when access is missing, run here
                // once both permissions arrive.
                new AssetCopyTask(this, null).execute(new Void[0]);
                copyTempAudio();
                if (this.selectedMode == 0) {
                    openGallery(videoGalleryActivity.class, true);
                } else if (this.selectedMode == 1) {
                    openGallery(videoGalleryActivity.class, false);
                } else if (this.selectedMode == 2) {
                    ActivityLauncher.launch(this, videoGalleryVideoActivity.class, true);
                } else if (this.selectedMode == 3) {
                    ActivityLauncher.launch(this, videoCreationActivity.class, true);
                }
            } else if (showRationale1 || showRationale2) {
                // The rationale check is repeated by permission name and limited to API 23 and
                // above, where shouldShowRequestPermissionRationale applies.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && (shouldShowRequestPermissionRationale("android.permission.WRITE_EXTERNAL_STORAGE") || shouldShowRequestPermissionRationale("android.permission.READ_EXTERNAL_STORAGE"))) {
                    PermissionRetryListener permissionRetryListener = new PermissionRetryListener();
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setTitle("You need to allow access to the permissions");
                    builder.setPositiveButton("OK", permissionRetryListener);
                    builder.setNegativeButton("Cancel", null);
                    builder.create().show();
                }
            } else {
                AppSettingsListener appSettingsListener = new AppSettingsListener();
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle("Permission Denied");
                builder.setMessage("You need to allow access to the permissions. Without this permission you can't access your storage. Are you sure deny this permission?");
                builder.setPositiveButton("Give Permission", appSettingsListener);
                builder.setNegativeButton("Deny Permission", null);
                builder.create().show();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (pendingExitDialog) {
            pendingExitDialog = false;
            showExitDialog();
        }
    }

    /**
     * The dialog cannot be cancelled by tapping outside it or pressing back, so the user must
     * choose. Yes finishes the activity and No only dismisses the dialog.
     */
    public void showExitDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("Are you sure you want to exit?");
        builder.setCancelable(false);
        DialogInterface.OnClickListener yesListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                videoCategoryActivity.this.finish();
            }
        };
        builder.setPositiveButton("Yes", yesListener);
        DialogInterface.OnClickListener noListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        };
        builder.setNegativeButton("No", noListener);
        builder.create().show();
    }

    public final void fetchCategories() {
        // Sends a GET request for the product list. On success, the "products" array is reduced
        // into categoryItems, categoryIds, uniqueCategoryIds and categoryNames. The loops read
        // each entry's id back from duration and its name from description.
        Request heroReq = new StringRequest(Request.Method.GET, "http://catalog.example/lyricalmoivemaker/get_all_products.php", new Response.Listener() {
            @Override
            public void onResponse(Object responseObject) {
                String response = (String) responseObject;
                int i;
                try {
                    JSONArray heroArray = new JSONObject(response).getJSONArray("products");
                    // The lists are cleared only once a "products" array has been found, so a
                    // response without one leaves the previous contents in place.
                    categoryItems.clear();
                    categoryIds.clear();
                    uniqueCategoryIds.clear();
                    categoryNames.clear();
                    String previousCategory = "";
                    for (int index = 0; index < heroArray.length(); index++) {
                        JSONObject obj = heroArray.getJSONObject(index);
                        int id = obj.getInt("uid");
                        String category = obj.getString("category");
                        // An entry is added only when its category differs from the entry just
                        // before it, so only consecutive repeats collapse. For categories A, A, B,
                        // A with uids 1, 2, 3, 4, the items become A/1, B/3 and A/4.
                        if (!category.equals(previousCategory)) {
                            categoryItems.add(new Project(category, id));
                            previousCategory = category;
                        }
                    }
                    for (i = 0; i < categoryItems.size(); i++) {
                        categoryIds.add(Integer.valueOf(categoryItems.get(i).duration));
                    }
                    // The result is every distinct id in ascending order. For ids 5, 2, 5 with
                    // names X, Y, Z, uniqueCategoryIds becomes 2, 5 and categoryNames becomes Y,
                    // X.
                    ArrayList sad = new ArrayList(categoryIds);
                    Collections.sort(sad);
                    Iterator localIterator = new TreeSet(sad).iterator();
                    while (localIterator.hasNext()) {
                        Integer fid = (Integer) localIterator.next();
                        uniqueCategoryIds.add(fid);
                    }
                    // Keep the first category name found for each distinct id
                    for (i = 0; i < uniqueCategoryIds.size(); i++) {
                        // The flag ensures at most one name per id, which keeps categoryNames the
                        // same length as uniqueCategoryIds.
                        boolean add = false;
                        for (int j = 0; j < categoryItems.size(); j++) {
                            if (uniqueCategoryIds.get(i).intValue() == categoryItems.get(j).duration) {
                                if (!add) {
                                    categoryNames.add(categoryItems.get(j).description);
                                    add = true;
                                }
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            // A request error starts a completely new fetch through fetchCategories, at most three
            // times.
            @Override
            public void onErrorResponse(VolleyError error) {
                // The post-increment lets the counter values 0, 1 and 2 through, so the fourth
                // failure sees 3 and stops. The counter is never reset, so the limit covers every
                // failure during this instance's lifetime.
                if (categoryRetries++ < 3) {
                    videoCategoryActivity.retryFetchCategories(videoCategoryActivity.this);
                }
            }
        }) {
            @Override
            public Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("deviceID", "none");
                return params;
            }
        };
        RequestQueue requestQueue;
        // On API 19 and lower, the queue uses a HurlStack built on DefaultHttpStack; newer
        // versions use Volley's default stack. Each fetch creates a new queue.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
            requestQueue = Volley.newRequestQueue(this, new HurlStack(new DefaultHttpStack()));
        } else {
            requestQueue = Volley.newRequestQueue(this);
        }
        // A 500 ms first timeout, one retry by Volley and a backoff multiplier of 1.0. The timeout
        // grows by 500 × 1.0, so the retry waits 1,000 ms. Each fetch therefore makes at most two
        // attempts before the error listener runs.
        heroReq.setRetryPolicy(new DefaultRetryPolicy(500, 1, 1.0f));
        requestQueue.add(heroReq);
    }

    /**
     * Static entry point the error listener uses to start a new fetch on the given activity.
     */
    public static void retryFetchCategories(videoCategoryActivity myActivity) {
        myActivity.fetchCategories();
    }

    /**
     * Returns true only when both write and read access are granted, and every storage action
     * requires both.
     */
    public final boolean hasStoragePermission() {
        return ContextCompat.checkSelfPermission(getApplicationContext(), "android.permission.WRITE_EXTERNAL_STORAGE") == PackageManager.PERMISSION_GRANTED &&
                ContextCompat.checkSelfPermission(getApplicationContext(), "android.permission.READ_EXTERNAL_STORAGE") == PackageManager.PERMISSION_GRANTED;
    }

    public final void requestStoragePermission() {
        // Request code 200 must match the code onRequestPermissionsResult checks.
        ActivityCompat.requestPermissions(this, new String[]{"android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_EXTERNAL_STORAGE"}, 200);
    }

    /**
     * Writes raw resource _2 to "<external storage>/<mainFolder>/.temp_audio/temp.mp3". The dot
     * prefix hides the folder from most file listings. The 3,000,000-byte buffer bounds how much
     * of the resource is copied, and only the bytes read are written.
     */
    public void copyTempAudio() {
        this.audioBuffer = new byte[3000000];
        String mainFolder = getString(R.string.mainFolder);
        String baseDir = Environment.getExternalStorageDirectory().getAbsolutePath();
        File folder = new File(baseDir + "/" + mainFolder);
        // mkdir creates only the final directory level, which relies on the external storage root
        // already existing.
        if (!folder.exists()) {
            folder.mkdir();
        }
        File audioFolder = new File(folder, ".temp_audio");
        if (!audioFolder.exists()) {
            audioFolder.mkdir();
        }
        // The read loop advances the offset by each count because a read may return fewer bytes
        // than asked. For a 1,200,000-byte resource, length ends at 1,200,000. The loop stops at
        // end of stream or when the buffer is full.
        InputStream inputStream = getResources().openRawResource(R.raw._2);
        FileOutputStream fos = null;
        try {
            int length = 0;
            int count;
            while (length < this.audioBuffer.length && (count = inputStream.read(this.audioBuffer, length, this.audioBuffer.length - length)) != -1) {
                length += count;
            }
            // The output file opens only after reading has finished, and opening it truncates any
            // earlier temp.mp3.
            fos = new FileOutputStream(new File(audioFolder, "temp.mp3"));
            fos.write(this.audioBuffer, 0, length);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Both streams are closed here whether or not reading or writing threw an exception.
            try {
                inputStream.close();
                if (fos != null) {
                    fos.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Stops the shared timer and re-arms timerEnabled, so the next onCreate builds a fresh timer.
     */
    public void cancelAdTimer() {
        if (adTimer != null) {
            adTimer.cancel();
            timerEnabled = true;
        }
    }

    /**
     * Decodes an image from a path inside the app's assets. It returns null when the asset cannot
     * be opened, and decodeStream also returns null for data it cannot decode.
     */
    public Bitmap loadAssetBitmap(Context context, String relativePath) {
        IOException e;
        Bitmap bitmap = null;
        try {
            InputStream stream = context.getResources().getAssets().open(relativePath);
            bitmap = BitmapFactory.decodeStream(stream);
            stream.close();
            return bitmap;
        } catch (IOException e2) {
            e = e2;
            e.printStackTrace();
            return bitmap;
        }
    }

    /**
     * Writes one frame as "<filesDir>/<mainFolder>/<theme_folder>/<cat>/<cat>/<cat>_NNN.png",
     * where NNN is i padded to three digits. For cat "x" and i 7 the name is x_007.png, and i of
     * 1000 or more gets four digits. A null bitmap throws a NullPointerException here, which only
     * the caller catches.
     */
    public void saveThemeFrame(Bitmap bitmap, int i, String catName) {
        String mainDirName = getString(R.string.mainFolder);
        String themesDirName = getString(R.string.theme_folder);
        String catPath = getFilesDir().getAbsolutePath();
        File mainDir = new File(catPath + "/" + mainDirName);
        if (!mainDir.exists()) {
            mainDir.mkdirs();
        }
        File themesDir = new File(mainDir, themesDirName);
        if (!themesDir.exists()) {
            themesDir.mkdirs();
        }
        // The doubled folder name mirrors the "<theme>/<theme>" asset directory that the frames
        // are listed from.
        File categoryDir = new File(themesDir, catName + "/" + catName);
        if (!categoryDir.exists()) {
            categoryDir.mkdirs();
        }
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append(catName);
        stringBuilder.append("_%03d.png");
        File myImage = new File(categoryDir, String.format(stringBuilder.toString(), new Object[]{Integer.valueOf(i)}));
        try {
            // Any earlier file is deleted before writing, so a re-run replaces old frames with the
            // same index. The quality value of 100 has no effect on lossless PNG output.
            if (myImage.exists()) {
                myImage.delete();
            }
            FileOutputStream out = new FileOutputStream(myImage);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.close();
        } catch (FileNotFoundException e3) {
            e3.printStackTrace();
            return;
        } catch (IOException e4) {
            e4.printStackTrace();
            return;
        }
    }

    /**
     * Saves the theme cover as "<filesDir>/<mainFolder>/<theme_folder>/<theme>/<theme_img_name>".
     * Every exception, including a null bitmap, is caught and ignored.
     */
    public void saveThemeImage(Bitmap bitmap, String themeName) {
        String mainDirName = getString(R.string.mainFolder);
        String themesDirName = getString(R.string.theme_folder);
        String catPath = getFilesDir().getAbsolutePath();
        File mainDir = new File(catPath + "/" + mainDirName);
        if (!mainDir.exists()) {
            mainDir.mkdirs();
        }
        File themesDir = new File(mainDir, themesDirName);
        if (!themesDir.exists()) {
            themesDir.mkdirs();
        }
        // The cover sits one level under the themes directory, while frames sit one level deeper
        // in "<theme>/<theme>".
        File categoryDir = new File(themesDir, themeName);
        if (!categoryDir.exists()) {
            categoryDir.mkdirs();
        }
        File myImage = new File(categoryDir, getString(R.string.theme_img_name));
        if (myImage.exists()) {
            myImage.delete();
        }
        try {
            FileOutputStream out = new FileOutputStream(myImage);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.close();
        } catch (Exception e2) {
        }
    }

    /**
     * Starts the destination with an "isSingle" extra that tells single-image mode (true) from
     * multi-image mode (false). It then passes the same class to ActivityLauncher.launch with
     * false.
     */
    public final void openGallery(Class<?> destination, boolean isSingle) {
        Intent intent = new Intent(this, destination);
        intent.putExtra("isSingle", isSingle);
        startActivity(intent);
        ActivityLauncher.launch(this, destination, false);
    }

    /**
     * Static bridge that lets the listener classes, which hold the activity, fill the ad view.
     */
    public static void showNativeAd(videoCategoryActivity activity, UnifiedNativeAd unifiedNativeAd, UnifiedNativeAdView unifiedNativeAdView) {
        activity.populateNativeAd(unifiedNativeAd, unifiedNativeAdView);
    }

    /**
     * Binds a loaded native ad to its view. Media and image heights are set to 160/1280 of the
     * screen height, so a 1920 px screen gives 1920 × 160 / 1280 = 240 px.
     */
    public final void populateNativeAd(UnifiedNativeAd nativeAd, UnifiedNativeAdView adView) {
        VideoController vc = nativeAd.getVideoController();
        vc.setVideoLifecycleCallbacks(new VideoController.VideoLifecycleCallbacks() {
            @Override
            public void onVideoEnd() {
                super.onVideoEnd();
            }
        });
        MediaView mediaView = adView.findViewById(R.id.ad_media);
        ImageView imageView = adView.findViewById(R.id.ad_image);
        int mediaViewHeight = (this.screenHeight * 160) / 1280;
        ((LinearLayout.LayoutParams) mediaView.getLayoutParams()).height = mediaViewHeight;
        ((LinearLayout.LayoutParams) imageView.getLayoutParams()).height = mediaViewHeight;
        // A video ad plays in the MediaView and the image view is hidden. Otherwise the first
        // image is shown in the image view, and an empty image list leaves that view blank.
        if (vc.hasVideoContent()) {
            adView.setMediaView(mediaView);
            imageView.setVisibility(View.GONE);
            vc.getAspectRatio();
        } else {
            adView.setImageView(imageView);
            mediaView.setVisibility(View.GONE);
            List<NativeAd.Image> images = nativeAd.getImages();
            if (images.size() > 0) {
                imageView.setImageDrawable(images.get(0).getDrawable());
            }
        }
        // Asset views are registered before their text is set, because the casts below read the
        // views back from the ad view.
        adView.setHeadlineView(adView.findViewById(R.id.ad_headline));
        adView.setCallToActionView(adView.findViewById(R.id.ad_call_to_action));
        adView.setIconView(adView.findViewById(R.id.ad_app_icon));
        adView.setAdvertiserView(adView.findViewById(R.id.ad_advertiser));
        ((TextView) adView.getHeadlineView()).setText(nativeAd.getHeadline());
        ((Button) adView.getCallToActionView()).setText(nativeAd.getCallToAction());
        // The icon and the advertiser line are each hidden when the ad supplies no value for them.
        if (nativeAd.getIcon() == null) {
            adView.getIconView().setVisibility(View.GONE);
        } else {
            ((ImageView) adView.getIconView()).setImageDrawable(nativeAd.getIcon().getDrawable());
            adView.getIconView().setVisibility(View.VISIBLE);
        }
        if (nativeAd.getAdvertiser() == null) {
            adView.getAdvertiserView().setVisibility(View.GONE);
        } else {
            ((TextView) adView.getAdvertiserView()).setText(nativeAd.getAdvertiser());
            adView.getAdvertiserView().setVisibility(View.VISIBLE);
        }
        // Called last, after every asset view is registered and filled, so the ad is attached to a
        // completely bound view.
        adView.setNativeAd(nativeAd);
    }
}
