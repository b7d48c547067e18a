/*
 * A fragment that lists the online songs of one category and filters them through a search box.
 * onCreate takes the category from the arguments. onCreateView inflates the list, hooks the search
 * box to the adapter's filter and sends a GET request for the song catalogue. SongsResponseHandler
 * later builds songAdapter from the reply, using baseUrl, category and the shared static
 * downloadedSongs list. formatFileSize turns byte counts into readable sizes for that handler.
 */
package app.ads2;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ProgressBar;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import com.midetix.photovideomaker.xxvideoplayer.R;

import app.adapters.MusicAdapter;
import e.g.a.a.model.DefaultHttpStack;
import e.g.a.a.model.Project;

import java.util.List;

public class OnlineSongsFragment extends Fragment implements MusicAdapter.MusicItemCallback {
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    /**
     * Prefix joined to each entry's mp3file value in SongsResponseHandler to form the song's URL.
     */
    public String baseUrl = "https://media-host.example/lyricalmoivemaker/image/";

    public RecyclerView songRecycler;
    public EditText searchBox;
    /**
     * Static, so it is shared by every instance of this fragment; each response replaces it with a
     * new list.
     */
    public static List<Project> downloadedSongs;

    /**
     * Taken from the second argument; SongsResponseHandler keeps only entries whose category
     * equals this value.
     */
    public String category;

    /**
     * This fragment's own list, so its search box filters its own category's songs.
     */
    public MusicAdapter songAdapter;

    /**
     * Made visible when the request is sent; SongsResponseHandler hides it when the reply arrives.
     */
    public ProgressBar loadingBar;
    public OnlineSongsFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment OnlineSongsFragment.
     */
    public static OnlineSongsFragment newInstance(String param1, String param2) {
        // Both values go into the argument Bundle, and onCreate reads them back when the fragment
        // is created or recreated.
        OnlineSongsFragment fragment = new OnlineSongsFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments, category stays null, and no catalogue entry then matches in
        // SongsResponseHandler.
        if (getArguments() != null) {
            // The first argument is read, but its value is not kept.
            getArguments().getString(ARG_PARAM1);
            category = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.videofragment_online_fragment, container, false);
        songRecycler = (RecyclerView) view.findViewById(R.id.recyclerView_song);
        loadingBar = (ProgressBar) view.findViewById(R.id.progressBar);

        searchBox = (EditText) view.findViewById(R.id.edittext_search1);

        searchBox.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

                // The adapter is created only once the response arrives, so any typing before then
                // is ignored.
                if (songAdapter != null){
                    songAdapter.getFilter().filter(charSequence);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        loadingBar.setVisibility(View.VISIBLE);
        // The fragment itself is passed to both the response handler and the error listener so
        // they can reach its views and fields.
        StringRequest stringRequest = new StringRequest(Request.Method.GET, "https://media-host.example/lyricalmoivemaker/get_all_products.php",new SongsResponseHandler(this),new SongsErrorListener(this));

        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
            HurlStack httpStack = new HurlStack(new DefaultHttpStack());
            Volley.newRequestQueue(getContext(), httpStack);
        } else {
            Volley.newRequestQueue(getContext());
        }

        //Adding our request to the queue
        Volley.newRequestQueue(getContext()).add(stringRequest);

        return view;
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Detaching and attaching rebuilds the view, which runs onCreateView again. So each time
        // the fragment becomes visible, the song list is requested again.
        if (isVisibleToUser){
            // Detach and re-attach the fragment so that its view is rebuilt
            FragmentTransaction transaction = getFragmentManager().beginTransaction();
            transaction.detach(this);
            transaction.attach(this);
            transaction.commit();
        }

    }

    /**
     * Picks the largest unit the size fits below, using steps of 1024. For example, 500 gives
     * bytes, 1536 gives 1.5 KiB and 3145728 gives 3.0 MiB. The text comes from string-resource
     * format patterns. A null context returns an empty string.
     */
    public static String formatFileSize(long size, Context context) {
        String hrSize;

        if (context != null){
            if (size < 1024){
                hrSize = String.format(context.getString(R.string.app_size_b), Double.valueOf(((double) size)));
                return hrSize;
            } else if ((size < Math.pow(1024.0d, 2.0d))){
                // size is cast before the division, so 1536 gives 1.5.
                hrSize = String.format(context.getString(R.string.app_size_kib), (((double) size) / 1024));
                return hrSize;

            } else if (((double) size) < Math.pow(1024.0d, 3.0d)) {
                // The MiB branch divides by 1024 squared; 5242880 becomes 5.0.
                hrSize = String.format(context.getString(R.string.app_size_mib), Double.valueOf(((double) size) / Math.pow(1024.0d, 2.0d)));
                return hrSize;
            } else {
                // Any size of 1024 cubed or more lands here, so there is no larger unit than GiB.
                hrSize = String.format(context.getString(R.string.app_size_gib), Double.valueOf(((double) size) / Math.pow(1024.0d, 3.0d)));
                return hrSize;
            }
        } else {
            return "";
        }

    }
}
