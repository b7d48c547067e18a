/*
 * Crops one image file into a square JPEG saved under the app's main folder on external storage,
 * hosting the uCrop fragment and styling the toolbar itself. onCreate builds the UCrop request,
 * setupUCrop turns it into fragment arguments, and applyCropOptions then reads colours and icons
 * from the same extras. onCreateOptionsMenu tints its icons with widgetColor, which
 * applyCropOptions sets. The fragment flips showLoader through loadingProgress, and the crop and
 * loader menu items swap visibility on it.
 */
package com.midetix.photovideomaker.xxvideoplayer.videoactivity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.midetix.photovideomaker.xxvideoplayer.R;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentTransaction;

import app.util.AppUtils;
import com.yalantis.ucrop.UCrop;
import com.yalantis.ucrop.UCropFragment;
import com.yalantis.ucrop.UCropFragmentCallback;

import java.io.File;

/**
 * Hosts the crop fragment for one image passed in the "ImagePath" extra. The result arrives
 * through onActivityResult or the callback onCropFinish; both end in handleCropResult or
 * handleCropError.
 */
public class videoCropActivity extends AppCompatActivity implements UCropFragmentCallback {
    public int statusBarColor;
    /**
     * Tint for the title, the navigation icon and both menu icons. It stays 0 until
     * applyCropOptions runs.
     */
    public int widgetColor;
    public Toolbar toolbar;
    public UCropFragment cropFragment;
    /**
     * True while the fragment reports work in progress. onPrepareOptionsMenu then shows the loader
     * item in place of the crop item.
     */
    public boolean showLoader;
    public String toolbarTitle;
    public int cancelDrawable;
    /**
     * Drawable resource ids read in applyCropOptions. A cropDrawable of 0 makes the menu fall back
     * to ucrop_ic_done.
     */
    public int cropDrawable;
    public int toolbarColor;

    @Override
    public void loadingProgress(boolean isLoading) {
        showLoader = isLoading;
        // invalidateOptionsMenu makes the system call onPrepareOptionsMenu again, so the item swap
        // shows at once.
        invalidateOptionsMenu();
    }

    public final void handleCropResult(Intent iResult) {
        // Reads the output URI extra from the crop result. If it is missing, a toast is shown
        // instead of opening the cropped image.
        final Uri resultUri = iResult.getParcelableExtra("com.yalantis.ucrop.OutputUri");
        if (resultUri != null) {
            videoSingleActivity.openCroppedImage(this, resultUri);
        } else {
            Toast.makeText(this, R.string.toast_cannot_retrieve_cropped_image, Toast.LENGTH_SHORT).show();
        }
    }

    public final void handleCropError(Intent iResult) {
        // If no Throwable is stored under the error key, the generic unexpected-error message is
        // shown.
        final Throwable cropError = (Throwable) iResult.getSerializableExtra("com.yalantis.ucrop.Error");
        if (cropError != null) {
            Toast.makeText(this, cropError.getMessage(), Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(this, R.string.toast_unexpected_error, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    @SuppressLint("MissingSuperCall")
    public void onActivityResult(int iRequestCode, int iResultCode, Intent iResultData) {
        // Success needs both RESULT_OK and request code 69. The error branch below runs whatever
        // the request code is.
        if (iResultCode == RESULT_OK && iRequestCode == 69) {
            handleCropResult(iResultData);
        }

        if (iResultCode == UCrop.RESULT_ERROR) {
            handleCropError(iResultData);
        }
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.videoactivity_crop);

        // Precondition: the ImagePath extra must be present, since new File(null) throws
        // NullPointerException.
        File imgPath = new File(getIntent().getStringExtra("ImagePath"));
        Uri uri = Uri.fromFile(imgPath);
        String fileName = AppUtils.createUniqueName("SampleCropImage", ".jpg");
        String mainFolder = getString(R.string.mainFolder);

        String storagePath = Environment.getExternalStorageDirectory().getAbsolutePath();

        File file = new File(storagePath + "/" + mainFolder);
        // mkdir creates only this last directory level, under the storage root.
        if (!file.exists()) {
            file.mkdir();
        }

        String destinationFile = fileName;
        Uri destinationUri = Uri.fromFile(new File(file, destinationFile));
        UCrop uCrop = UCrop.of(uri, destinationUri);

        // Both calls ask for a square frame, because 400:400 reduces to the same 1:1 ratio.
        uCrop.withAspectRatio(1.0f, 1.0f);
        uCrop.withAspectRatio(400.0f, 400.0f);

        Bundle options = new Bundle();
        // The request asks for JPEG output at quality 100. FreeStyleCrop false keeps the crop
        // frame locked to the ratio set above.
        options.putString("com.yalantis.ucrop.CompressionFormatName", Bitmap.CompressFormat.JPEG.name());
        options.putInt("com.yalantis.ucrop.CompressionQuality", 100);
        options.putBoolean("com.yalantis.ucrop.FreeStyleCrop", false);

        // putAll merges into the bundle that UCrop.of already filled with the source and
        // destination URIs, so those entries stay.
        uCrop.mCropOptionsBundle.putAll(options);

        setupUCrop(uCrop);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.ucrop_menu_activity, menu);
        MenuItem menuItemLoader = menu.findItem(R.id.menu_loader);
        // The icon is mutated before tinting so the tint does not spread to other users of the
        // same drawable. If tinting throws IllegalStateException, the untinted icon is still
        // started. The cast requires the loader icon to be Animatable.
        Drawable mutate = menuItemLoader.getIcon();
        if (mutate != null) {
            try {
                mutate.mutate();
                mutate.setColorFilter(widgetColor, PorterDuff.Mode.SRC_ATOP);
                menuItemLoader.setIcon(mutate);
            } catch (IllegalStateException e) {
            }
            ((Animatable) menuItemLoader.getIcon()).start();
        }
        MenuItem menuItemCrop = menu.findItem(R.id.menu_crop);
        int ucropDrawable;
        // cropDrawable is still 0 if the menu is built before applyCropOptions has run. 0 falls
        // back to the same default that applyCropOptions uses.
        if (cropDrawable == 0) {
            ucropDrawable = R.drawable.ucrop_ic_done;
        } else {
            ucropDrawable = cropDrawable;
        }
        Drawable tempDrawable = ContextCompat.getDrawable(this, ucropDrawable);
        if (tempDrawable != null) {
            tempDrawable.mutate();
            tempDrawable.setColorFilter(widgetColor, PorterDuff.Mode.SRC_ATOP);
            menuItemCrop.setIcon(tempDrawable);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The crop item asks the fragment to crop and save. The outcome comes back through
        // onCropFinish.
        if (id == R.id.menu_crop) {
            if (cropFragment != null || cropFragment.isStateSaved()) {
                cropFragment.cropAndSaveImage();
            }
        } else if (id == android.R.id.home) {
            openCategoryScreen();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Exactly one of the crop and loader items is visible at a time, chosen by showLoader.
        menu.findItem(R.id.menu_crop).setVisible(!showLoader);
        menu.findItem(R.id.menu_loader).setVisible(showLoader);
        return super.onPrepareOptionsMenu(menu);
    }

    public void openCategoryScreen() {
        startActivity(new Intent(getApplicationContext(), videoCategoryActivity.class));
        finish();
    }

    @Override
    public void onCropFinish(UCropFragment.UCropResult result) {
        // The same codes that onActivityResult checks; any other code is ignored.
        int resultCode = result.mResultCode;
        if (resultCode == RESULT_OK) {
            handleCropResult(result.mResultData);
        } else if (resultCode == UCrop.RESULT_ERROR) {
            handleCropError(result.mResultData);
        }
    }

    public void setupUCrop(UCrop uCrop) {
        // getIntent packs the request bundle, with its URIs and options, into intent extras. Those
        // extras become the fragment's arguments and also feed applyCropOptions below.
        uCrop.mCropOptionsBundle = uCrop.getIntent(this).getExtras();
        Bundle extras = uCrop.mCropOptionsBundle;
        UCropFragment ucropFragment = new UCropFragment();
        ucropFragment.setArguments(extras);
        cropFragment = ucropFragment;
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.add(R.id.fragment_container, cropFragment, "UCropFragment");
        // The commit runs asynchronously. The toolbar styling that follows touches only the
        // activity's own views, not the fragment.
        fragmentTransaction.commit();
        applyCropOptions(uCrop.getIntent(this).getExtras());

    }

    public void applyCropOptions(Bundle bundle) {
        // Each read falls back to an app colour or a uCrop drawable when the key is absent. That
        // is the case for every key here, because onCreate sets only format, quality, free-style
        // crop and aspect ratio.
        statusBarColor = bundle.getInt("com.yalantis.ucrop.StatusBarColor", ContextCompat.getColor(this, R.color.colorPrimaryDark));
        toolbarColor = bundle.getInt("com.yalantis.ucrop.ToolbarColor", ContextCompat.getColor(this, R.color.colorPrimary));
        cancelDrawable = bundle.getInt("com.yalantis.ucrop.UcropToolbarCancelDrawable", R.drawable.ucrop_ic_cross);
        cropDrawable = bundle.getInt("com.yalantis.ucrop.UcropToolbarCropDrawable", R.drawable.ucrop_ic_done);
        widgetColor = bundle.getInt("com.yalantis.ucrop.UcropToolbarWidgetColor", ContextCompat.getColor(this, R.color.colorWhite));
        // No title key is put into this request, so toolbarTitle is null and setText below shows
        // empty text.
        toolbarTitle = bundle.getString("com.yalantis.ucrop.UcropToolbarTitleText");
        int color = statusBarColor;
        // setStatusBarColor exists from API 21. FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS is needed for
        // the window to paint that colour.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            if (window != null) {
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.setStatusBarColor(color);
            }
        }
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setBackgroundColor(toolbarColor);
        toolbar.setTitleTextColor(widgetColor);
        toolbar.setVisibility(View.VISIBLE);
        TextView textView = toolbar.findViewById(R.id.toolbar_title);
        textView.setTextColor(widgetColor);
        textView.setText(toolbarTitle);
        Drawable tempDrawable = ContextCompat.getDrawable(getBaseContext(), cancelDrawable);
        if (tempDrawable != null) {
            tempDrawable.mutate();
            tempDrawable.setColorFilter(widgetColor, PorterDuff.Mode.SRC_ATOP);
            toolbar.setNavigationIcon(tempDrawable);
        }
        // The toolbar becomes the action bar after styling. Its built-in title is hidden because
        // the toolbar_title view carries the text.
        setSupportActionBar(toolbar);
        ActionBar supportActionBar = getSupportActionBar();
        if (supportActionBar != null) {
            supportActionBar.setDisplayShowTitleEnabled(false);
        }
    }
}
