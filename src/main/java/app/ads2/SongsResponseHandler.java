/*
 * Volley success handler for the online song catalogue. It parses a JSON object holding a
 * "products" array, and for each entry it builds a Project from the file URL, the raw file name
 * and a formatted size. It keeps only entries whose category equals the fragment's category. It
 * then builds the fragment's MusicAdapter over videoCategoryActivity.categoryCache, sets up the
 * RecyclerView and hands the adapter this fragment's matches.
 */
package app.ads2;

import android.view.View;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.android.volley.Response;

import com.midetix.photovideomaker.xxvideoplayer.videoactivity.videoCategoryActivity;

import app.adapters.MusicAdapter;
import e.g.a.a.model.Project;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SongsResponseHandler implements Response.Listener {
    public final OnlineSongsFragment fragment;

    public SongsResponseHandler(OnlineSongsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onResponse(Object result) {
        // The raw Response.Listener passes an Object; the StringRequest in OnlineSongsFragment
        // supplies a String.
        String response = (String) result;
        fragment.loadingBar.setVisibility(View.GONE);


        // Replaced before parsing, so a parse failure leaves this list empty or holding only the
        // entries read before the error.
        OnlineSongsFragment.downloadedSongs = new ArrayList<Project>();

        try {
            JSONObject jsonObject = new JSONObject(response);

            // A missing "products" key also raises JSONException, and the catch then shows the
            // failure toast.
            JSONArray heroArray = jsonObject.getJSONArray("products");

            // A missing key in any entry raises JSONException and ends the whole loop, with a
            // message.
            for (int i = 0; i < heroArray.length(); ++i) {
                JSONObject c = heroArray.getJSONObject(i);

                String mp3Path = fragment.baseUrl + c.getString("mp3file");
                File folder = new File(mp3Path);
                String category = (c.getString("category"));

                String space = "mp3file";
                String fileName = c.getString(space);
                // Spaces are encoded for the URL; for example, "my song.mp3" becomes
                // "my%20song.mp3".
                String spaceEdit = fileName.replace(" ", "%20");
                String imagefile = fragment.baseUrl+ spaceEdit;
                // This value is the unencoded mp3file string, and it is passed as the Project's
                // second argument.
                String size_final = c.getString(space);

                long get_size = folder.length();
                String getFormatSize = OnlineSongsFragment.formatFileSize(get_size, fragment.getContext());

                Project str = new Project(imagefile, size_final,getFormatSize);

                // An entry counts only on an exact, case-sensitive category match; a null fragment
                // category matches nothing.
                if (category.equals(fragment.category)) {

                    // The match goes both to the static categoryCache shared through
                    // videoCategoryActivity and to this fragment's downloadedSongs.
                    videoCategoryActivity.categoryCache.add(str);
                    OnlineSongsFragment.downloadedSongs.add(str);
                }
            }

            fragment.songAdapter = new MusicAdapter(fragment.getContext(), videoCategoryActivity.categoryCache);

            // Item callbacks go to the fragment, which implements MusicAdapter.MusicItemCallback.
            fragment.songAdapter.setItemCallback(fragment);

            fragment.songRecycler.setLayoutManager(new LinearLayoutManager(fragment.getContext(), LinearLayoutManager.VERTICAL, false));
            fragment.songRecycler.setAdapter(fragment.songAdapter);

            // The adapter is created over categoryCache and then handed this fragment's own
            // matching list.
            fragment.songAdapter.setAudios((ArrayList<Project>) OnlineSongsFragment.downloadedSongs);

        } catch (JSONException e) {
            e.printStackTrace();
            // The loading bar's context is used for the toast, and the bar itself has already been
            // hidden above.
            Toast.makeText(fragment.loadingBar.getContext(), "Cannot load songs", Toast.LENGTH_SHORT).show();
        }

    }
}
