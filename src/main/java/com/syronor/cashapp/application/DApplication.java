/*
 * Keeps a static reference to the Application, set in onCreate where ACRA crash reporting also
 * starts, and lazily builds one shared Volley request queue and one image loader on top of it.
 * Callers reach it through getInstance and queue tagged requests, so cancelPendingRequests can
 * drop them by tag. The first Context handed to any queue or loader getter is the one the queue is
 * built with.
 */
package com.syronor.cashapp.application;

import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.LruCache;
import android.util.Log;
import android.view.View;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.JsonArrayRequest;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;

import org.acra.ACRA;
import org.acra.annotation.ReportsCrashes;

@ReportsCrashes(formKey = "",
        formUri = "http://crash-reports.example/incent/apptest/report.php")

public class DApplication extends Application {

    public static final String TAG = DApplication.class.getSimpleName();
    private static DApplication mInstance;

    public DApplication() {

    }

    @Override
    public void onCreate() {

        super.onCreate();
        mInstance = this;

        // The following line triggers the initialization of ACRA
        ACRA.init(this);

    }

    /**
     * Returns the instance stored by onCreate, or one built with the no-arg constructor if none is
     * stored yet.
     */
    public static synchronized DApplication getInstance() {
        Log.d("App Controller", mInstance + "");
        if (mInstance == null) {
            mInstance = new DApplication();
        }
        return mInstance;
    }

    private RequestQueue mRequestQueue;
    private ImageLoader mImageLoader;

    /**
     * The listener is cast to Context, so it must also be one, such as an Activity that implements
     * the listener, or a ClassCastException is thrown.
     */
    public RequestQueue getRequestQueue(View.OnClickListener context) {
        if (mRequestQueue == null) {
            mRequestQueue = Volley.newRequestQueue((Context) context);
        }

        return mRequestQueue;
    }

    /**
     * A null or empty tag falls back to TAG, so every request queued here can be cancelled by some
     * tag.
     */
    public <T> void addToRequestQueue(Context context, Request<T> req, String tag) {
        req.setTag(TextUtils.isEmpty(tag) ? TAG : tag);
        getRequestQueue(context).add(req);
    }

    public <T> void addToRequestQueue(Context context, Request<T> req) {
        req.setTag(TAG);
        getRequestQueue(context).add(req);
    }

    public void cancelPendingRequests(Object tag) {
        if (mRequestQueue != null) {
            mRequestQueue.cancelAll(tag);
        }
    }

    /**
     * Only the first call uses its Context; later calls return the same queue.
     */
    public RequestQueue getRequestQueue(Context context) {
        if (mRequestQueue == null) {
            mRequestQueue = Volley.newRequestQueue(context);
        }

        return mRequestQueue;
    }

    /**
     * Built once on the shared queue, with an in-memory cache of recent bitmaps.
     */
    public ImageLoader getImageLoader(Context context) {
        if (mImageLoader == null) {
            // Without a sizeOf override LruCache counts entries, so up to 20 bitmaps are kept by
            // URL and the least recently used one is evicted.
            final LruCache<String, Bitmap> cache = new LruCache<>(20);
            mImageLoader = new ImageLoader(getRequestQueue(context), new ImageLoader.ImageCache() {
                @Override
                public Bitmap getBitmap(String url) {
                    return cache.get(url);
                }

                @Override
                public void putBitmap(String url, Bitmap bitmap) {
                    cache.put(url, bitmap);
                }
            });
        }
        return mImageLoader;
    }

    public void addToRequestQueue(View.OnClickListener onClickListener, JsonObjectRequest jsonObjReq) {
        getRequestQueue(onClickListener).add(jsonObjReq);

    }

    public void addToRequestQueue(JsonArrayRequest postReq) {

    }

    public void addToRequestQueue(JsonObjectRequest postReq) {

    }
}
