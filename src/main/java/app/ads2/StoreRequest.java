/*
 * Volley string request for the store screen. The method, URL and both listeners pass to
 * StringRequest unchanged.
 */
package app.ads2;

import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;
import com.midetix.photovideomaker.xxvideoplayer.videoactivity.videoStoreActivity;

public class StoreRequest extends StringRequest {
    public StoreRequest(videoStoreActivity activity, int method, String url, Response.Listener responseListener, Response.ErrorListener errorListener) {
        super(method, url, responseListener, errorListener);
    }
}
