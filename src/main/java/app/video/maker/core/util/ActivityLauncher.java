package app.video.maker.core.util;

import android.app.Activity;
import android.content.Intent;

/**
 * Starts a screen from an activity when asked to; with start false nothing is started.
 */
public final class ActivityLauncher {
    private ActivityLauncher() {
    }

    public static void launch(Activity activity, Class<?> cls, boolean start) {
        if (start) {
            activity.startActivity(new Intent(activity, cls));
        }
    }
}
