/*
 * Shows a splash layout for a delay, then starts ContainerActivity and finishes. If a stored
 * Google advertising ID longer than 5 characters exists, it is copied into AppData and the delay
 * is 2500 ms; otherwise a background task fetches and stores it while the delay is 4500 ms. The
 * Handler does not wait for that task, so the longer delay is what gives it time to fill
 * AppData.GOOGLE_ADVERTISING_ID before ContainerActivity reads it.
 */
package com.syronor.cashapp.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;

import com.appsflyer.AppsFlyerLib;
import com.syronor.cashapp.R;
import com.syronor.cashapp.helper.AdvertisingIdClient;
import com.syronor.cashapp.helper.AppData;
import com.syronor.cashapp.helper.DBG;

public class SplashScreenActivity extends AppCompatActivity {

    /**
     * Static, so its value carries across instances; every path in onCreate assigns it before the
     * Handler uses it.
     */
    private static long SPLASH_TIMEOUT=3000;

    Intent intent=null;
    private Handler handler=new Handler();

    /**
     * Keeps "1" until a fetch succeeds; a failed fetch leaves AppData unchanged.
     */
    private static String advertisingId="1";
    boolean optOutEnabled;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash_screen);

        try{
            if(AppData.getPref("google_ad_id",this) !=null &&
                    AppData.getPref("google_ad_id",this).length()>5){
                AppData.GOOGLE_ADVERTISING_ID=AppData.getPref("google_ad_id", this);
                SPLASH_TIMEOUT=2500;
            }else {
                SPLASH_TIMEOUT=4500;
                pickGoogleAdId();
            }
        }catch (Exception e){
            // Any error reading the stored ID falls back to the fetch path with the long delay.
            SPLASH_TIMEOUT=4500;
            pickGoogleAdId();
        }

        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                DBG.appendLog("GOOGLE_ADVERTISING_ID: "+ AppData.GOOGLE_ADVERTISING_ID, true, DBG.COLOR.GREEN);
                intent = new Intent(SplashScreenActivity.this,ContainerActivity.class);
                startActivity(intent);

                // finish() removes the splash from the back stack, so back from ContainerActivity
                // does not return here.
                finish();
            }
        },SPLASH_TIMEOUT);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Leaving the splash screen early cancels the main screen's start.
        handler.removeCallbacksAndMessages(null);
    }


    /**
     * The lookup runs off the main thread; on success the ID goes into both AppData and
     * preferences, so the next launch takes the 2500 ms path. Errors are only printed.
     */
    private void pickGoogleAdId(){
        new AsyncTask<Void,Void,Void>(){

            @Override
            protected Void doInBackground(Void... voids) {

                try{
                    AdvertisingIdClient.AdInfo adInfo = AdvertisingIdClient.getAdvertisingIdInfo(SplashScreenActivity.this);
                    advertisingId = adInfo.getId();
                    optOutEnabled = adInfo.isLimitAdTrackingEnabled();

                    AppData.GOOGLE_ADVERTISING_ID=advertisingId;
                    AppData.setPref("google_ad_id",advertisingId,SplashScreenActivity.this);

                } catch(Exception e){
                    e.printStackTrace();
                }

                return null;
            }
        }.execute();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_splash_screen, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            // Consumes the settings click without any action.
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Sets only the key and currency before sending tracking; unlike ContainerActivity's version
     * it sets no user IDs.
     */
    public void startTrackingWithAppsFlyer(){
        AppsFlyerLib.setAppsFlyerKey(this.getResources().getString(R.string.appsflyer_project_token));
        AppsFlyerLib.setCurrencyCode("USD");
        AppsFlyerLib.sendTracking(getApplicationContext());
    }
}
