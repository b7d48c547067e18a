package app.helpers;

import android.content.Context;
import android.view.ViewGroup;

/**
 * Runs a layout pass over a freshly inflated group of views.
 */
public class ViewHelper {
    public static final ViewHelper instance = new ViewHelper();

    public void applyTo(Context context, ViewGroup group) {
        group.requestLayout();
    }
}
