package app.ads2;

import com.android.volley.Response;
import com.android.volley.VolleyError;

/**
 * Volley error listener that ignores every error. The fragment argument is not kept.
 */
public class NoopErrorListener implements Response.ErrorListener {
    public NoopErrorListener(OnlineSongsFragment onlineSongsFragment) {
    }

    @Override // com.android.volley.Response.ErrorListener
    public void onErrorResponse(VolleyError volleyError) {
    }
}
