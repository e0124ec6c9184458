/*
 * Wraps Volley string requests, GET or form POST, and adds them to the queue that DApplication
 * holds, tied to the context given at construction. Answers and errors go to the single listener
 * given per call. getJsonObject parses an answer string.
 */
package com.syronor.cashapp.gateway;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.syronor.cashapp.application.DApplication;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends the app's web requests through the application's Volley queue.
 */
public class APIController {

    private final Context context;

    /**
     * One object serves as both the success and the error listener, so each request below passes
     * it twice.
     */
    public interface OnVolleyResponse extends Response.Listener<String>, Response.ErrorListener {
        @Override
        void onResponse(String strResponse);

        @Override
        void onErrorResponse(VolleyError volleyError);
    }

    public APIController(Context context) {
        this.context = context;
    }

    /**
     * GET of the url.
     */
    public void volleyRequest(String url, OnVolleyResponse listener) {
        DApplication.getInstance().addToRequestQueue(context, new StringRequest(Request.Method.GET, url, listener, listener));
    }

    /**
     * POST of the params as form fields.
     */
    public void volleyRequest(String url, final Map<String, String> params, OnVolleyResponse listener) {
        // Volley calls getParams to build a POST body, encoding the map as form fields.
        DApplication.getInstance().addToRequestQueue(context, new StringRequest(Request.Method.POST, url, listener, listener) {
            @Override
            protected Map<String, String> getParams() {
                return params;
            }
        });
    }

    /**
     * Throws JSONException for any answer that is not a JSON object, such as an empty string or an
     * HTML page.
     */
    public JSONObject getJsonObject(String strResponse) throws JSONException {
        return new JSONObject(strResponse);
    }
}
