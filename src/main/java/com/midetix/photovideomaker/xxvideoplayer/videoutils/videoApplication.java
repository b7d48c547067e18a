package com.midetix.photovideomaker.xxvideoplayer.videoutils;

import android.app.Application;
import android.content.SharedPreferences;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

/**
 * The application: gives the screens the one instance, the app's preferences and one shared
 * Volley request queue.
 */
public class videoApplication extends Application {
    public static videoApplication instance;
    /** The app's preferences (e.g. "check": the rating dialog was answered). */
    public static SharedPreferences preferences;
    public RequestQueue requestQueue;

    public static synchronized videoApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        preferences = getSharedPreferences(getPackageName(), MODE_PRIVATE);
    }

    public RequestQueue getRequestQueue() {
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(getApplicationContext());
        }
        return requestQueue;
    }

    /** Tags the request and adds it to the shared queue. */
    public <T> void addToRequestQueue(Request<T> request, String tag) {
        request.setTag(tag);
        getRequestQueue().add(request);
    }
}
