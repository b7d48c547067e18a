package app.ads2;

import android.view.View;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;

/**
 * Volley error listener of the song list request: it ends the fragment's loading bar and says the
 * songs could not be loaded.
 */
public class SongsErrorListener implements Response.ErrorListener {
    public final OnlineSongsFragment fragment;

    public SongsErrorListener(OnlineSongsFragment onlineSongsFragment) {
        this.fragment = onlineSongsFragment;
    }

    @Override // com.android.volley.Response.ErrorListener
    public void onErrorResponse(VolleyError volleyError) {
        fragment.loadingBar.setVisibility(View.GONE);
        Toast.makeText(fragment.loadingBar.getContext(), "Cannot load songs", Toast.LENGTH_SHORT).show();
    }
}
