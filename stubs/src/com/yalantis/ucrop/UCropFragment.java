// Stand-in for the uCrop library's crop fragment (not served): shows the source image and crops it
// to the aspect ratio its arguments (UCrop.getIntent extras) give.
package com.yalantis.ucrop;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * A context that is not a UCropFragmentCallback leaves callback null and results are dropped,
 * whereas uCrop throws a ClassCastException.
 */
public class UCropFragment extends Fragment {

    /** What cropAndSaveImage hands to the callback: RESULT_OK or UCrop.RESULT_ERROR, and its intent. */
    public static class UCropResult {
        public int mResultCode;
        public Intent mResultData;

        public UCropResult(int resultCode, Intent resultData) {
            mResultCode = resultCode;
            mResultData = resultData;
        }
    }

    private UCropFragmentCallback callback;

    public UCropFragment() {
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof UCropFragmentCallback) callback = (UCropFragmentCallback) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Shows the whole image with no crop frame, zoom or rotation, unlike uCrop; the part kept
        // is the centred cropSize area.
        ImageView imageView = new ImageView(inflater.getContext());
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        try {
            imageView.setImageBitmap(decode(getUri(UCrop.EXTRA_INPUT_URI)));
        } catch (Exception e) {
            // Nothing to show; cropAndSaveImage reports the error.
        }
        return imageView;
    }

    /**
     * Crops the source to the middle part with the aspect ratio and writes it to the output Uri;
     * then reports the result to the callback.
     */
    public void cropAndSaveImage() {
        // Crops and writes on the calling thread and calls onCropFinish before returning, unlike
        // uCrop, which crops in a background task.
        if (callback != null) callback.loadingProgress(true);
        UCropResult result;
        try {
            Bundle args = requireArguments();
            Uri output = getUri(UCrop.EXTRA_OUTPUT_URI);
            float ratioX = args.getFloat(UCrop.EXTRA_ASPECT_RATIO_X, 0);
            float ratioY = args.getFloat(UCrop.EXTRA_ASPECT_RATIO_Y, 0);
            float ratio = ratioX > 0 && ratioY > 0 ? ratioX / ratioY : 0;
            Bitmap source = decode(getUri(UCrop.EXTRA_INPUT_URI));
            if (source == null) throw new IOException("Cannot decode the source image");

            int[] size = cropSize(source.getWidth(), source.getHeight(), ratio);
            int width = size[0];
            int height = size[1];
            Bitmap cropped = Bitmap.createBitmap(source, (source.getWidth() - width) / 2,
                    (source.getHeight() - height) / 2, width, height);

            Bitmap.CompressFormat format = Bitmap.CompressFormat.valueOf(
                    args.getString(UCrop.EXTRA_COMPRESSION_FORMAT_NAME, Bitmap.CompressFormat.JPEG.name()));
            int quality = args.getInt(UCrop.EXTRA_COMPRESSION_QUALITY, 90);
            try (OutputStream out = "file".equals(output.getScheme())
                    ? new FileOutputStream(output.getPath())
                    : requireContext().getContentResolver().openOutputStream(output)) {
                if (out == null || !cropped.compress(format, quality, out)) {
                    throw new IOException("Cannot write " + output);
                }
            }
            // Carries only the output Uri; uCrop also adds the crop's aspect ratio, size and
            // offsets.
            result = new UCropResult(Activity.RESULT_OK, new Intent().putExtra(UCrop.EXTRA_OUTPUT_URI, output));
        } catch (Exception e) {
            result = new UCropResult(UCrop.RESULT_ERROR, new Intent().putExtra(UCrop.EXTRA_ERROR, e));
        }
        if (callback != null) {
            callback.loadingProgress(false);
            callback.onCropFinish(result);
        }
    }

    private Uri getUri(String key) {
        return requireArguments().getParcelable(key);
    }

    private InputStream open(Uri uri) throws FileNotFoundException {
        if ("file".equals(uri.getScheme())) return new FileInputStream(uri.getPath());
        return requireContext().getContentResolver().openInputStream(uri);
    }

    /** The middle part of width x height with the aspect ratio (none when ratio is 0). */
    private static int[] cropSize(int width, int height, float ratio) {
        if (ratio > 0) {
            if ((float) width / height > ratio) {
                width = Math.round(height * ratio);
            } else {
                height = Math.round(width / ratio);
            }
        }
        return new int[]{width, height};
    }

    /** Decodes uri at its full size. */
    private Bitmap decode(Uri uri) throws IOException {
        try (InputStream in = open(uri)) {
            return BitmapFactory.decodeStream(in);
        }
    }
}
