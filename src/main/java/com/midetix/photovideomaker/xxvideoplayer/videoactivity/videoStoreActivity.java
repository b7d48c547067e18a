/*
 * An activity that lists downloadable effects and installs one as a zip archive. On creation it
 * shows a blocking "Loading..." dialog and, when the network is up, queues a Volley POST for the
 * store list. An effect is installed in this order: showDownloadDialog, then the Watch button,
 * then a Handler countdown, then DownloadTask, then unzip. The shared dialog field holds the
 * prompt first and the downloading dialog later. The task saves the archive under the app's files
 * folder, extracts it beside itself, deletes it and finishes the activity.
 */
package com.midetix.photovideomaker.xxvideoplayer.videoactivity;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NoConnectionError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import app.adapters.EffectStoreAdapter;
import e.g.a.a.model.FileInfo;
import app.ads2.StoreRequest;
import app.ads2.StoreResponseListener;
import app.ads.AdManager;
import com.midetix.photovideomaker.xxvideoplayer.R;
import com.midetix.photovideomaker.xxvideoplayer.videoutils.videoApplication;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class videoStoreActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Static, so it is shared by every instance; onCreate resets it to false each time the
     * activity is created.
     */
    public static boolean loaded = false;
    public Handler handler = new Handler();
    public String downloadUrl;
    public String pendingTitle,pendingPath;
    public Runnable progressTicker;
    public ProgressDialog progressDialog;
    public RecyclerView storeList;
    public EffectStoreAdapter adapter;
    public TextView noDataText;
    public TextView progressText;
    public Dialog dialog;
    public ArrayList<FileInfo> storeItems = new ArrayList<>();
    public ImageView backButton;
    /**
     * With 4000 and 500 the ticker runs eight times; the eighth run brings remainingMillis to 0
     * and starts the download about four seconds after Watch is tapped.
     */
    public long totalWaitMillis = 4000;
    public long tickMillis = 500;
    public long remainingMillis = totalWaitMillis;

    /**
     * Static accessor that hands code outside the activity the adapter of a given instance.
     */
    public static EffectStoreAdapter getAdapter(videoStoreActivity activity) {
        return activity.adapter;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();

    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.iv_back) {
            onBackPressed();
        }
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.videoactivity_store);

        loaded = false;
        storeList = (RecyclerView) findViewById(R.id.recycleStore);
        noDataText = (TextView) findViewById(R.id.effecttxtNoData);
        backButton = (ImageView) findViewById(R.id.iv_back);
        backButton.setOnClickListener(this);
        // Neither back nor an outside touch can close this dialog, so it stays up until a listener
        // dismisses it; VolleyErrorListener does so on any error.
        this.progressDialog = new ProgressDialog(this);
        this.progressDialog.setMessage("Loading...");
        this.progressDialog.setCanceledOnTouchOutside(false);
        this.progressDialog.setCancelable(false);
        // Without a connection no request is sent and the loading dialog is never shown.
        if (AdManager.isNetworkConnected(this)) {
            this.progressDialog.show();
            String url = "http://store-host.example/photovideoeffects/get_all_products.php";
            Request storeRequest = new StoreRequest(this, Request.Method.POST, url, new StoreResponseListener(this), new VolleyErrorListener());
            // Sets a 20-second timeout, one retry and a multiplier of 1.0, which in Volley doubles
            // the timeout to 40 seconds for the retry.
            storeRequest.setRetryPolicy(new DefaultRetryPolicy(20000, 1, 1.0f));
            videoApplication.getInstance().addToRequestQueue(storeRequest, "string_req");
        }
        // If downloadUrl is already set at creation, the download starts at once, skipping the
        // prompt and the countdown.
        if (this.downloadUrl != null) {
            new DownloadTask(this).execute(new String[]{this.downloadUrl});
        }
    }

    /**
     * The progress dialog is a local captured by the runnable, so only the final tick can dismiss
     * it.
     */
    public void startCountdown() {
        ProgressDialog progress = new ProgressDialog(this);
        progress.setMessage("Loading ...");
        progress.setCanceledOnTouchOutside(false);
        progress.setCancelable(false);

        progress.show();

        // Ticks every tickMillis until totalWaitMillis has passed, then starts the download
        progressTicker = new Runnable() {
            @Override
            public void run() {
                // Each tick subtracts one interval before testing, so a tick that lands exactly on
                // zero counts as finished.
                remainingMillis -= tickMillis;

                if (remainingMillis > 0) {
                    handler.postDelayed(progressTicker, tickMillis);
                } else {
                    // Time's up
                    progress.dismiss();
                    startDownload();
                    // Resetting here lets a later countdown start again from the full four
                    // seconds.
                    remainingMillis = totalWaitMillis;
                }
            }
        };

        handler.postDelayed(progressTicker, tickMillis);
    }

    /**
     * The URL comes from the downloadUrl field, so it must be set before the countdown finishes.
     */
    public void startDownload() {
        new DownloadTask(this).execute(new String[]{this.downloadUrl});
    }

    /**
     * Reuses the ad-watch layout, retitled as a download prompt with its logo hidden. Any
     * exception is swallowed, so the dialog may silently fail to appear.
     */
    public void showDownloadDialog() {
        try {
            dialog = new Dialog(this);
            dialog.setContentView(R.layout.videocustom_dialog_ads_watch);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setCancelable(false);
            dialog.setCanceledOnTouchOutside(false);
            dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);

            AppCompatButton watch = (AppCompatButton) dialog.findViewById(R.id.btnWatch);
            AppCompatButton cancel = (AppCompatButton) dialog.findViewById(R.id.btnCancel);

            watch.setOnClickListener(new WatchClickListener());
            cancel.setOnClickListener(new CancelClickListener());

            TextView title = (TextView) dialog.findViewById(R.id.txtTitle);
            // btnWatch is looked up again as a TextView to relabel it; this works because
            // AppCompatButton extends TextView.
            TextView btnTxt = (TextView) dialog.findViewById(R.id.btnWatch);
            ImageView logo = (ImageView) dialog.findViewById(R.id.useLogo);

            title.setText("Download Effect");
            logo.setVisibility(View.GONE);
            btnTxt.setText("DOWNLOAD");

            dialog.show();
        } catch (Exception e) {
        }
    }

    /**
     * Replaces the prompt in the dialog field, so later dismiss calls close this dialog instead.
     */
    public void showDownloadingDialog() {
        try {
            dialog = new Dialog(this);
            dialog.setContentView(R.layout.videocustom_dialog_save_video);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setCancelable(false);
            dialog.setCanceledOnTouchOutside(false);
            dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);

            TextView title = (TextView) dialog.findViewById(R.id.wait);
            title.setText("Downloading...");
            dialog.show();

            // progressText is assigned only here. onProgressUpdate relies on onPreExecute having
            // called this method first.
            progressText = (TextView) dialog.findViewById(R.id.txtvlu);
            title.setVisibility(View.GONE);
        } catch (Exception e) {
        }
    }

    // Extracts the archive into the folder that contains it
    public boolean unzip(String zipFile) {
        // The archive is extracted into its own parent folder, which is folderPath when called
        // from DownloadTask.
        ZipInputStream zin = null;
        try {
            String targetDir = new File(zipFile).getParentFile().getPath();
            InputStream in = new BufferedInputStream(new FileInputStream(zipFile));
            zin = new ZipInputStream(in);
            // Each entry is copied through this buffer 1024 bytes at a time.
            byte[] b = new byte[1024];
            while (true) {
                ZipEntry ze = zin.getNextEntry();
                if (ze == null) {
                    zin.close();
                    // Returns true once the entries run out, even if some were skipped by the
                    // containment check below.
                    return true;
                } else if (!new File(targetDir + "/" + ze.getName()).getCanonicalPath()
                        .startsWith(new File(targetDir).getCanonicalPath() + File.separator)) {
                    // entry would end up outside the target folder; skip it
                } else if (ze.isDirectory()) {
                    // The containment check above uses the folder path plus a separator. For
                    // example, an entry named "../x" resolves outside the folder and is skipped.
                    // The separator also stops a sibling folder whose name merely begins with the
                    // target's name from passing.
                    StringBuilder stringBuilder2 = new StringBuilder();
                    stringBuilder2.append(targetDir);
                    stringBuilder2.append("/");
                    stringBuilder2.append(ze.getName());
                    new File(stringBuilder2.toString()).mkdirs();
                } else {
                    StringBuilder stringBuilder3 = new StringBuilder();
                    stringBuilder3.append(targetDir);
                    stringBuilder3.append("/");
                    stringBuilder3.append(ze.getName());
                    // An archive may list a file without an entry for its folder.
                    new File(stringBuilder3.toString()).getParentFile().mkdirs();
                    FileOutputStream out = new FileOutputStream(stringBuilder3.toString());
                    try {
                        while (true) {
                            int read = zin.read(b);
                            if (read == -1) {
                                break;
                            }
                            out.write(b, 0, read);
                        }
                    } finally {
                        out.close();
                    }
                    // Closing the entry positions the stream at the next entry's data.
                    zin.closeEntry();
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
            // On any I/O error the stream is closed and false is returned; entries already written
            // stay on disk.
            if (zin != null) {
                try {
                    zin.close();
                } catch (IOException e2) {
                    e2.printStackTrace();
                }
            }
            return false;
        }
    }

    /**
     * Every error dismisses the loading dialog, but only timeouts and missing connections show a
     * toast.
     */
    public class VolleyErrorListener implements Response.ErrorListener {
        @Override
        public void onErrorResponse(VolleyError volleyError) {
            videoStoreActivity.this.progressDialog.dismiss();
            if ((volleyError instanceof TimeoutError) || (volleyError instanceof NoConnectionError)) {
                Toast.makeText(videoStoreActivity.this, "Time Out", Toast.LENGTH_SHORT).show();
            }
        }
    }


    /**
     * The String parameter is the archive URL, progress values are percentage strings, and the
     * result is the local archive path.
     */
    public class DownloadTask extends AsyncTask<String, String, String> {

        public String folderPath;
        public String fileName;

        /**
         * The argument is ignored; the task reaches the activity through its enclosing instance.
         */
        public DownloadTask(videoStoreActivity activity) {
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();

            showDownloadingDialog();
        }

        @Override
        public String doInBackground(String... strArr) {
            URL url = null;
            try {
                url = new URL(strArr[0]);
            } catch (Exception e) {
                e.printStackTrace();
            }
            URLConnection conection = null;
            try {
                conection = url.openConnection();
            } catch (IOException e) {
                e.printStackTrace();
            }
            try {
                conection.connect();
            } catch (IOException e) {
                e.printStackTrace();
            }
            // The content length is used only to compute the percentage; it is -1 when the server
            // does not send one.
            int lenghtOfFile = conection.getContentLength();
            InputStream input = null;
            try {
                // url.openStream opens its own connection; the earlier connection only supplies
                // the content length.
                input = new BufferedInputStream(url.openStream(), 8192);
            } catch (IOException e) {
                e.printStackTrace();
            }

            // Keeps the text after the last '/'; a URL ending in "/effects/pack.zip" gives
            // "pack.zip".
            fileName = strArr[0].substring(strArr[0].lastIndexOf('/') + 1, strArr[0].length());
            String mainFolder = getString(R.string.mainFolder);
            String theme_folder = getString(R.string.theme_folder);
            // The trailing separator lets fileName be appended directly, and unzip later extracts
            // into this same folder.
            folderPath = getFilesDir().getAbsolutePath() + File.separator + mainFolder + File.separator + theme_folder + File.separator;
            File file = new File(folderPath);
            if (!file.exists()) {
                file.mkdirs();
            }

            // Nothing to save when the download can't be opened; unzip then reports the failure.
            if (input == null) {
                return folderPath + fileName;
            }
            OutputStream output = null;
            StringBuilder stringBuilder2 = new StringBuilder();
            stringBuilder2.append(folderPath);
            stringBuilder2.append(fileName);
            try {
                output = new FileOutputStream(stringBuilder2.toString());
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
            byte[] data = new byte[1024];
            long total = 0;

            while (true) {
                int count = 0;
                try {
                    count = input.read(data);
                } catch (IOException e) {
                    // A broken connection ends the download; unzip then finds the archive incomplete.
                    e.printStackTrace();
                    break;
                }
                if (count == -1) {
                    break;
                }
                total += (long) count;
                StringBuilder stringBuilder = new StringBuilder();
                stringBuilder.append("");
                // The multiplication is done in long so large files cannot overflow int. For
                // example, 512000 of 1024000 bytes gives 50.
                stringBuilder.append((int) ((100 * total) / ((long) lenghtOfFile)));
                publishProgress(new String[]{stringBuilder.toString()});
                try {
                    output.write(data, 0, count);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            try {
                output.flush();
            } catch (IOException e) {
                e.printStackTrace();
            }
            try {
                output.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            try {
                input.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            StringBuilder stringBuilder3 = new StringBuilder();
            stringBuilder3.append("");
            stringBuilder3.append(folderPath);
            stringBuilder3.append(fileName);
            return stringBuilder3.toString();
        }

        @Override
        public void onProgressUpdate(String... strArr) {
            // The published percentage is ignored and the text is the same on every update.
            progressText.setText("Downloading ...");
        }

        @Override
        public void onPostExecute(String zipPath) {
            // Runs on the UI thread after the transfer, with the path returned by doInBackground.
            if (!unzip(zipPath)) {
                Toast.makeText(videoStoreActivity.this, "Download failed", Toast.LENGTH_SHORT).show();
            }

            // The archive is deleted whether or not extraction succeeded, so only the extracted
            // files remain.
            File file = new File(zipPath);
            if (file.exists()) {
                file.delete();
            }
            // Closes the downloading dialog, then finishes the activity on both success and
            // failure.
            dialog.dismiss();
            finish();
        }
    }

    public class CancelClickListener implements View.OnClickListener {
        public CancelClickListener() {
        }

        @Override
        public void onClick(View view) {
            // Dismisses whichever dialog the field currently holds, which is the download prompt
            // when this button is shown; no download starts.
            if (dialog != null)
                dialog.dismiss();
        }
    }

    public class WatchClickListener implements View.OnClickListener {
        public WatchClickListener() {
        }

        @Override
        public void onClick(View view) {
            // The countdown's progress dialog is shown before the prompt is dismissed. The dialog
            // field still holds the prompt here, because showDownloadingDialog runs only when the
            // countdown ends.
            startCountdown();

            if (dialog != null) {
                dialog.dismiss();
            }
        }
    }


}
