package app.ads2;

import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;
import com.midetix.photovideomaker.xxvideoplayer.videoactivity.videoStoreActivity;

/**
 * Plain Volley StringRequest. The activity argument is ignored, and method, URL and listeners go
 * straight to the superclass.
 */
public class StoreRequest extends StringRequest {
    public StoreRequest(videoStoreActivity videostoreactivity, int method, String str, Response.Listener responseListener, Response.ErrorListener errorListener) {
        super(method, str, responseListener, errorListener);
    }
}
