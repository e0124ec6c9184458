/*
 * Sends, for each intent it handles, one form POST to the rewards service with the credit, the
 * device id of this install, the sharer's device id and the app name taken from the intent. The
 * result is only logged.
 */
package com.syronor.cashapp.services;

import android.app.IntentService;
import android.content.Intent;
import android.util.Log;

import com.android.volley.VolleyError;
import com.syronor.cashapp.gateway.APIController;

import java.util.HashMap;
import java.util.Map;

/**
 * Sends the credit a sharer earned for this install to the rewards service.
 */
public class GiveShareCredits extends IntentService {

    private static final String TAG = "GiveShareCredits";

    public GiveShareCredits() {
        super(TAG);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Map<String, String> mParam = new HashMap<>();
        // A missing credit_earned becomes 0 and is sent as "0"; the string extras are put as they
        // are, null when missing.
        mParam.put("credit_earned", "" + intent.getIntExtra("credit_earned", 0));
        mParam.put("device_id", intent.getStringExtra("device_id"));
        mParam.put("device_id_sharer", intent.getStringExtra("device_id_sharer"));
        mParam.put("app_name", intent.getStringExtra("app_name"));
        // The request is only queued, so onHandleIntent returns at once and the answer comes back
        // on Volley's callback, possibly after the service has stopped.
        new APIController(this).volleyRequest("https://www.rewards-service.example/api/webservice.php?tag=give_share_credits", mParam, new APIController.OnVolleyResponse() {
            @Override
            public void onResponse(String strResponse) {
                Log.v(TAG, "give_share_credits: " + strResponse);
            }

            @Override
            public void onErrorResponse(VolleyError volleyError) {
                Log.e(TAG, "give_share_credits failed", volleyError);
            }
        });
    }
}
