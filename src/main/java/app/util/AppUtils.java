package app.util;

import android.content.Context;
import android.graphics.Paint;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

/**
 * Small string, log, paint and view helpers shared by the screens and adapters.
 */
public final class AppUtils {
    private static final String TAG = "AppUtils";

    private AppUtils() {
    }

    /** A builder that starts with the given text. */
    public static StringBuilder newBuilder(String text) {
        return new StringBuilder(text);
    }

    /** A builder holding first followed by second. */
    public static StringBuilder builderOf(String first, String second) {
        return new StringBuilder(first).append(second);
    }

    /** Appends first and second to the builder and returns the whole text. */
    public static String appendAll(StringBuilder builder, String first, String second) {
        return builder.append(first).append(second).toString();
    }

    public static void logValue(String label, String value) {
        Log.d(TAG, label + value);
    }

    public static void logInt(String label, int value) {
        Log.d(TAG, label + value);
    }

    /** A paint of the given colour. */
    public static Paint createPaint(int color, boolean antiAlias) {
        Paint paint = new Paint();
        paint.setColor(color);
        paint.setAntiAlias(antiAlias);
        return paint;
    }

    /** A file name made unique by the current time: prefix + millis + extension. */
    public static String createUniqueName(String prefix, String extension) {
        return prefix + System.currentTimeMillis() + extension;
    }

    /** Tints the icon with the colour resource. */
    public static void applyColor(Context context, int colorRes, ImageView view) {
        view.setColorFilter(ContextCompat.getColor(context, colorRes));
    }

    /** Sets the text colour from the colour resource. */
    public static void applyColor(Context context, int colorRes, TextView view) {
        view.setTextColor(ContextCompat.getColor(context, colorRes));
    }

    /** Inflates layout with the parent's context into root, attached or not. */
    public static View inflate(ViewGroup parent, int layout, ViewGroup root, boolean attach) {
        return LayoutInflater.from(parent.getContext()).inflate(layout, root, attach);
    }
}
