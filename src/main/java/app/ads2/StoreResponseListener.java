/*
 * Handles the store's Volley response. It closes the progress dialog, parses the JSON body and
 * rebuilds the activity's storeItems from the array under ResponseKeys.ITEMS, skipping effects
 * whose folder already exists in the app's theme directory. It then sets a new EffectStoreAdapter
 * on a three-column grid and attaches StoreAdapterCallback, which sends download taps back to the
 * activity. The static loaded flag decides whether an already downloaded entry shows the list or
 * the no-data text.
 */
package app.ads2;

import android.view.View;
import android.widget.Toast;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;

import com.android.volley.Response;
import com.midetix.photovideomaker.xxvideoplayer.R;
import com.midetix.photovideomaker.xxvideoplayer.videoactivity.videoStoreActivity;

import java.io.File;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.adapters.EffectStoreAdapter;
import app.video.maker.core.util.ResponseKeys;
import e.g.a.a.model.FileInfo;
import app.util.AppUtils;

public class StoreResponseListener implements Response.Listener<String> {
    public final videoStoreActivity activity;

    public StoreResponseListener(videoStoreActivity activity) {
        this.activity = activity;
    }

    /**
     * An inner class, so it can reach this listener's activity.
     */
    public class StoreAdapterCallback implements EffectStoreAdapter.StoreListener {
        public StoreAdapterCallback() {
        }

        @Override
        public void onDownloadClick(int position, String name, String path, String mime) {
            // Remembered for the dialog's DOWNLOAD, which counts down and then downloads
            // downloadUrl.
            activity.downloadUrl = path;
            activity.pendingTitle = name;
            activity.pendingPath = path;
            activity.showDownloadDialog();
        }
    }

    @Override // com.android.volley.Response.Listener
    public void onResponse(String response) {
        AppUtils.logValue("Store response: ", response);
        // Dismissed before parsing, so the dialog closes whether or not the body parses.
        this.activity.progressDialog.dismiss();
        JSONObject jSONObject = null;
        try {
            jSONObject = new JSONObject(response);
        } catch (JSONException e2) {
            e2.printStackTrace();
        }
        // A body that will not parse leaves the list and the empty-state views as they were, and
        // says the effects could not be loaded.
        if (jSONObject == null) {
            Toast.makeText(this.activity, "Cannot load effects", Toast.LENGTH_SHORT).show();
            return;
        }
        try {
            JSONArray jSONArray = jSONObject.getJSONArray(ResponseKeys.ITEMS);
            if (jSONArray.length() > 0) {
                // Cleared only for a non-empty array; an empty one keeps the old items and the old
                // adapter.
                this.activity.storeItems.clear();
                for (int index = 0; index < jSONArray.length(); index++) {
                    JSONObject jSONObject2 = jSONArray.getJSONObject(index);
                    String string = this.activity.getString(R.string.mainFolder);
                    String string2 = this.activity.getString(R.string.theme_folder);
                    String absolutePath = this.activity.getFilesDir().getAbsolutePath();
                    File file = new File(absolutePath + "/" + string + "/" + string2);
                    String string3 = jSONObject2.getString("effect_folder_name");
                    String string4 = jSONObject2.getString("effect_folder_name");
                    // effect_folder_name is used twice, so "rain" is looked up at
                    // <files>/<mainFolder>/<theme_folder>/rain/rain.
                    if (!new File(file, string3 + "/" + string4).exists()) {
                        FileInfo fileInfo = new FileInfo();
                        // A missing key throws JSONException, which ends the loop at the catch
                        // below. Items already added stay in storeItems, but the adapter is not
                        // rebuilt.
                        fileInfo.name = jSONObject2.getString(ResponseKeys.NAME);
                        jSONObject2.getString(ResponseKeys.EXTRA);
                        fileInfo.path = jSONObject2.getString(ResponseKeys.PATH);
                        fileInfo.type = jSONObject2.getString(ResponseKeys.TYPE);
                        fileInfo.mime = jSONObject2.getString(ResponseKeys.MIME);
                        this.activity.storeItems.add(fileInfo);
                        this.activity.storeList.setVisibility(View.VISIBLE);
                        this.activity.noDataText.setVisibility(View.GONE);
                        // Static, so once any new item has been added, later responses treat
                        // downloaded entries as showing the list.
                        videoStoreActivity.loaded = true;
                    } else if (videoStoreActivity.loaded) {
                        this.activity.storeList.setVisibility(View.VISIBLE);
                        this.activity.noDataText.setVisibility(View.GONE);
                    } else {
                        this.activity.noDataText.setVisibility(View.VISIBLE);
                        this.activity.storeList.setVisibility(View.GONE);
                    }
                }
                this.activity.adapter = new EffectStoreAdapter(this.activity, this.activity.storeItems);
                // A grid of three columns.
                this.activity.storeList.setLayoutManager(new GridLayoutManager(this.activity, 3));
                this.activity.storeList.setItemAnimator(new DefaultItemAnimator());
                this.activity.storeList.setAdapter(videoStoreActivity.getAdapter(this.activity));
                videoStoreActivity.getAdapter(this.activity).storeListener = new StoreAdapterCallback();
                return;
            }
            this.activity.noDataText.setVisibility(View.VISIBLE);
            this.activity.storeList.setVisibility(View.GONE);
        } catch (JSONException e3) {
            e3.printStackTrace();
        }
    }
}
