package com.syronor.cashapp.helper;

import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Client of the URL shortener service. Call it off the UI thread.
 */
public class URLShortener {

    /**
     * POSTs {"longUrl": longUrl} to the address and returns the answer, or null when the call
     * fails.
     */
    public JSONObject getJSONFromUrl(String address, String longUrl) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(address).openConnection();
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json");
            OutputStream out = connection.getOutputStream();
            out.write(new JSONObject().put("longUrl", longUrl).toString().getBytes("UTF-8"));
            out.close();
            InputStream in = connection.getInputStream();
            String answer = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
            in.close();
            return new JSONObject(answer);
        } catch (IOException | JSONException e) {
            Log.e("URLShortener", "shortening failed: " + e);
            return null;
        }
    }
}
