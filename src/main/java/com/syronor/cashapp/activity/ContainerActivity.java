/*
 * Hosts the app's fragments under a toolbar and navigation drawer, and on creation starts Appoxee
 * push setup, location tracking, Mixpanel and AppsFlyer tracking. Location fixes flow from
 * LocationManager into onLocationChanged, which saves latitude, longitude and provider to
 * preferences through AppData. AppsFlyer setup writes the user IDs into AppData, and the
 * conversion listener registered afterwards reads AppData.APP_USER_ID to start the
 * GiveShareCredits service for share-link installs. The first fragment is FAQFragment on first
 * launch and HomeFragment afterwards; every fragment change goes onto the back stack, which
 * onBackPressed uses to decide when to ask about exiting.
 */
package com.syronor.cashapp.activity;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.widget.FrameLayout;

import com.appoxee.Appoxee;
import com.appoxee.AppoxeeManager;
import com.appoxee.AppoxeeObserver;
import com.appoxee.asyncs.initAsync;
import com.appoxee.utils.Utils;
import com.appsflyer.AppsFlyerConversionListener;
import com.appsflyer.AppsFlyerLib;
import com.mixpanel.android.mpmetrics.MixpanelAPI;
import com.syronor.cashapp.R;
import com.syronor.cashapp.fragment.FAQFragment;
import com.syronor.cashapp.fragment.HomeFragment;
import com.syronor.cashapp.fragment.NavigationDrawerFragment;
import com.syronor.cashapp.helper.AppData;
import com.syronor.cashapp.helper.DBG;
import com.syronor.cashapp.helper.Logger;
import com.syronor.cashapp.services.GiveShareCredits;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts both as Appoxee's observer for registration callbacks and as the LocationListener passed to
 * requestLocationUpdates.
 */
public class ContainerActivity extends AppCompatActivity implements AppoxeeObserver,LocationListener {

    /**
     * Tag handed to Logger and used by the Log.v calls in the conversion listener.
     */
    private static final String TAG=" ## Container ## ";

    private Toolbar mToolbar=null;
    private DrawerLayout mDrawerLayout=null;
    private FrameLayout containerFrame=null;

    Location location=null;
    protected LocationManager locationManager;
    protected static LocationListener locationListener;
    String lat;
    /**
     * Provider name chosen in onCreate; onRequestPermissionsResult reuses it, so it is set before
     * any permission result can arrive.
     */
    String provider;
    /**
     * Request code that onRequestPermissionsResult matches to recognise the location permission
     * request.
     */
    private static  final int MY_PERMISSIONS_REQUEST_FOR_LOCATION=101;

    /**
     * Relies on the toolbar that onCreate installs as the support action bar.
     */
    public void setHeaderText(String strHeader){
        getSupportActionBar().setTitle(strHeader);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //start appxee tracking
        startTrackingWithAppoxee();

        //Initializing the Logger
        Logger.setLogTag(TAG);

        // Passing false to getBestProvider lets it pick a provider even if that provider is
        // currently disabled; a null or empty result skips location setup entirely.
        locationManager=(LocationManager)getSystemService(Context.LOCATION_SERVICE);
        Criteria criteria=new Criteria();
        provider=locationManager.getBestProvider(criteria,false);

        if(provider!=null && !provider.equals("")){
            // From API 23 (above LOLLIPOP_MR1) location permissions are granted at runtime; the
            // request is made only when neither fine nor coarse is held, so holding either one
            // goes straight to updates.
            if(Build.VERSION.SDK_INT>Build.VERSION_CODES.LOLLIPOP_MR1) {
                if (checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
                        checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                    Logger.showDebugLog("I am in request permission block");
                    // location updates start in onRequestPermissionsResult once granted
                    requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION,
                            Manifest.permission.ACCESS_COARSE_LOCATION},MY_PERMISSIONS_REQUEST_FOR_LOCATION);
                } else {
                    // The cached last fix, if any, is saved at once through onLocationChanged;
                    // later fixes arrive at most every 1000 ms and only after the device moves
                    // more than 10.1 m.
                    location=locationManager.getLastKnownLocation(provider);
                    locationManager.requestLocationUpdates(provider,1000,10.1f,this);
                    if (location != null) {
                        onLocationChanged(location);
                    }
                }
            }else{
                // Below API 23 the permissions come with the install, so updates start without a
                // runtime check.
                location=locationManager.getLastKnownLocation(provider);
                locationManager.requestLocationUpdates(provider,1000,10.1f,this);
                if (location != null) {
                    onLocationChanged(location);
                }
            }
        }

        // The layout must be set before the findViewById calls below; the drawer fragment is
        // declared in it under container_fragment.
        setContentView(R.layout.activity_container);

        mToolbar=findViewById(R.id.container_tool_bar);
        setSupportActionBar(mToolbar);

        mDrawerLayout=findViewById(R.id.drawerLayout);
        containerFrame=findViewById(R.id.container_frame);
        NavigationDrawerFragment nv=(NavigationDrawerFragment) getSupportFragmentManager().findFragmentById(R.id.container_fragment);

        nv.setUpDrawer(mDrawerLayout,mToolbar);

        //Sending tracking info to mixpanel
        Runnable mixpanelTrackRun=new Runnable() {
            @Override
            public void run() {
                startTrackingWithMixpanel();
            }
        };
        // run() is called directly, so Mixpanel tracking happens synchronously on the main thread
        // rather than on a new thread.
        mixpanelTrackRun.run();

        //Sending tracking info to AppsFlyer
        startTrackingWithAppsFlyer();
        // Registered after startTrackingWithAppsFlyer so AppData.APP_USER_ID is already set when
        // the listener reads it.
        Runnable af_share_credits=new Runnable() {
            @Override
            public void run() {
                checkAppsFlyerShareLinkCredits();
            }
        };
        af_share_credits.run();

        // isFirstTime flips the stored flag, so FAQFragment appears only on the very first
        // creation; later creations, including recreation after rotation, show HomeFragment.
        if(isFirstTime()){
            changeFragmentFromActivity(new FAQFragment(), 0, 0, "FAQ");
        }else{
            changeFragmentFromActivity(new HomeFragment(), 0, 0, "HomeFragment");
        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch(requestCode){
            case MY_PERMISSIONS_REQUEST_FOR_LOCATION:
                // Both results must be granted; granting only one (for example coarse without
                // fine) leaves location off. An empty result array, as when the request is
                // cancelled, also skips this block.
                if(grantResults.length>1 && grantResults[0]==PackageManager.PERMISSION_GRANTED && grantResults[1]==PackageManager.PERMISSION_GRANTED){
                    Logger.showDebugLog("permission granted");
                    // The location calls throw SecurityException if permission is missing when
                    // they run; it is caught and logged.
                    try{
                        location=locationManager.getLastKnownLocation(provider);
                        locationManager.requestLocationUpdates(provider,1000,10.1f,this);
                        if (location != null) {
                            onLocationChanged(location);
                        }
                    }catch(SecurityException se){
                        Logger.printStackTrace(se);
                    }

                }
                break;
        }
    }

    /**
     * Returns true exactly once per stored preferences: the first call reads the default true for
     * app_using and stores false, and later calls read false. commit() writes synchronously, so
     * the flag is stored before the method returns.
     */
    public boolean isFirstTime() {
        SharedPreferences settings = getSharedPreferences("cashapp_sp", Context.MODE_PRIVATE);
        boolean firstStart = settings.getBoolean("app_using", true);
        if (firstStart) {
            SharedPreferences.Editor editor = settings.edit();
            editor.putBoolean("app_using", false);
            editor.commit();
        }
        return firstStart;
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_container, menu);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Gets the shared Mixpanel instance for the project token and sends one event with fixed
     * properties; a JSONException while building them is dropped and no event is sent.
     */
    public void startTrackingWithMixpanel(){
        String projectToken=getResources().getString(R.string.mixpanel_project_token);
        MixpanelAPI mixpanel = MixpanelAPI.getInstance(this,projectToken);
        try {
            JSONObject props = new JSONObject();
            props.put("Gender", "Male");
            props.put("Logged in", true);
            mixpanel.track("ContainerActivity - onCreate called", props);
        }catch (JSONException e){

        }
    }

    /**
     * AppData.GOOGLE_ADVERTISING_ID, filled by SplashScreenActivity, is used as both customer and
     * app user ID. The IDs read back go into AppData for the conversion listener, and the
     * AppsFlyer UID is also saved under appsflyer_id.
     */
    public void startTrackingWithAppsFlyer(){
        AppsFlyerLib.setAppsFlyerKey(getResources().getString(R.string.appsflyer_project_token));
        AppsFlyerLib.setCurrencyCode("USD");
        AppsFlyerLib.setCustomerUserId(AppData.GOOGLE_ADVERTISING_ID);
        AppsFlyerLib.setAppUserId(AppData.GOOGLE_ADVERTISING_ID);
        AppsFlyerLib.sendTracking(getApplicationContext());
        AppData.APP_USER_ID=AppsFlyerLib.getAppUserId();
        AppData.APPSFLYER_USER_ID=AppsFlyerLib.getAppsFlyerUID(getApplicationContext());
        AppData.setPref("appsflyer_id",AppData.APPSFLYER_USER_ID,this);
    }


    /**
     * The install callback scans the conversion data: an af_status of Organic returns with no
     * credit, while an advertising_id entry with a live connection starts GiveShareCredits with 10
     * credits and returns. Whichever of these the map iteration reaches first decides the outcome;
     * with no connection the loop goes on and no credits are given.
     */
    private void checkAppsFlyerShareLinkCredits(){
        AppsFlyerLib.registerConversionListener(this, new AppsFlyerConversionListener() {
            @Override
            public void onInstallConversionDataLoaded(Map<String, String> conversionData) {
                try {
                    String googleAdId_my = AppData.APP_USER_ID;
                    // Stays empty unless the conversion data carries an advertising_id entry.
                    String googleAdId_sharer = "";

                    Log.v(TAG, "onInstallConversionDataLoaded ####");
                    for (String attrName : conversionData.keySet()) {
                        if (attrName != null) {
                            Log.v(TAG, "attrName #### " + attrName + " VALUE: " + conversionData.get(attrName));
                            DBG.appendLog(" ## Container ##  attrName : " + attrName + " VALUE: " + conversionData.get(attrName), true, DBG.COLOR.BLUE);
                            if (attrName.equals("af_status")) {
                                String value = conversionData.get(attrName);
                                // A null value throws NullPointerException, caught below, which
                                // ends the scan with no credit.
                                if (value.equalsIgnoreCase("Organic")) {
                                    return;
                                }
                            }
                            if (attrName.equals("advertising_id")) {
                                googleAdId_sharer = conversionData.get(attrName);
                                if (AppData.isConnectingToInternet(ContainerActivity.this)) {
                                    // The sharer's ID comes from the install data and the
                                    // receiver's from AppData.APP_USER_ID.
                                    saveCredits(10, googleAdId_sharer, googleAdId_my);
                                    return;
                                }
                            }

                        }
                    }
                }catch (NullPointerException e){
                    e.printStackTrace();
                }
            }

            @Override
            public void onInstallConversionFailure(String s) {

            }

            @Override
            public void onAppOpenAttribution(Map<String, String> map) {
                try {
                    Log.v(TAG, "onAppOpenAttribution ####");

                }catch (NullPointerException e){
                    e.printStackTrace();
                }
            }

            @Override
            public void onAttributionFailure(String s) {

            }
        });

    }

    /**
     * Hands the credit to the GiveShareCredits service as extras under the keys credit_earned,
     * device_id, device_id_sharer and app_name.
     */
    private void saveCredits(int creditEarned,String adId_sharer,String adId_my){
        Intent intentService=new Intent(this, GiveShareCredits.class);
        intentService.putExtra("credit_earned",creditEarned);
        intentService.putExtra("device_id", adId_my);
        intentService.putExtra("device_id_sharer",adId_sharer);
        intentService.putExtra("app_name","CashApp");
        startService(intentService);
    }

    /**
     * execute() runs initAsync asynchronously, so the debug switch and extra-field parsing below
     * run without waiting for registration; onRegistrationCompleted reports when it finishes.
     */
    public void startTrackingWithAppoxee(){
        new initAsync(getApplicationContext(), // Pass Application Context.
                getResources().getString(R.string.appoxee_app_key), // Pass AppKey
                getResources().getString(R.string.appoxee_app_secret_key),  // Pass AppSecret.
                "com.syronor.cashapp.activity.ContainerActivity", // Pass ClassName for Handling Push Messages
                true, this // Pass True to enable Android Callbacks. (GCM)
        ).execute();

        // Disable Appoxee debug log
        AppoxeeManager.setDebug(false);

        // Appoxee : Pass Any Extra Fields in Intent.
        Appoxee.parseExtraFields(getIntent().getExtras());
    }


    /**
     * onStart and onResume both report a resume to AppsFlyer, and onStop and onPause both report a
     * pause; Appoxee hears only start and stop.
     */
    @Override
    protected void onStart() {
        super.onStart();
        AppsFlyerLib.onActivityResume(this);
        Appoxee.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
        AppsFlyerLib.onActivityPause(this);
        Appoxee.onStop();
    }

    @Override
    protected void onPause() {
        super.onPause();
        AppsFlyerLib.onActivityPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        AppsFlyerLib.onActivityResume(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the updates requested in onCreate or onRequestPermissionsResult so LocationManager
        // no longer holds this activity as a listener.
        locationManager.removeUpdates(this);
    }


    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Extras of an Intent delivered to the already running activity go to Appoxee; the
        // collapse_key value is only logged.
        Bundle myExtra = intent.getExtras();
        Utils.Debug("AppoxeeBaseActivity : Calling ParseExtraFields in MainActivity.onNewIntent() : " + (myExtra == null ? null : myExtra.get("collapse_key")));

        // Appoxee : pass the Extra fields that came with the new Intent for parsing.
        Appoxee.parseExtraFields(myExtra);
    }

    /**
     * Replaces whatever is in container_frame and always adds the change to the back stack under
     * name, so after the first call the stack holds one entry. Custom animations apply only when
     * both IDs are non-zero; passing 0, 0 as onCreate does means none.
     */
    public void changeFragmentFromActivity(Fragment newFrag,int enterAnim,int exitAnim,String name){
        FragmentTransaction ft=getSupportFragmentManager().beginTransaction();
        if(enterAnim!=0 && exitAnim!=0) {
            ft.setCustomAnimations(enterAnim, exitAnim);
        }

            ft.replace(R.id.container_frame, newFrag,name);

        ft.addToBackStack(name);
        ft.commit();

    }

    @Override
    public void onRegistrationCompleted() {
        // Appoxee called onRegistrationCompleted(), this will gaurentee that the device was registered to server.
        Utils.Debug("ExampleActivity : onRegistrationCompleted() Called , Can perform all API Calls");
    }

    @Override
    public void onMessagesUpdateCompleted() {

    }

    @Override
    public void onLocationChanged(Location location) {
        // Values are saved as strings built by concatenation, e.g. latitude 12.5 is stored as
        // "12.5".
        AppData.setPref("lat",""+location.getLatitude(),this);
        AppData.setPref("long",""+location.getLongitude(),this);
        AppData.setPref("loc_provider",""+location.getProvider(),this);
    }

    @Override
    public void onStatusChanged(String s, int i, Bundle bundle) {

    }

    @Override
    public void onProviderEnabled(String s) {

    }

    @Override
    public void onProviderDisabled(String s) {

    }


    @Override
    public void onBackPressed() {
        // A count of 1 means only the initial fragment is left, so back asks before leaving
        // instead of popping to an empty container; with more entries the top change is undone.
        if(getSupportFragmentManager().getBackStackEntryCount()==1)
           wantToExitFromApp();
        else
            getSupportFragmentManager().popBackStack();
    }

    /**
     * Yes sends the user to the home screen through an ACTION_MAIN/CATEGORY_HOME intent, leaving
     * this activity unfinished in the background; No only closes the dialog.
     */
    private void wantToExitFromApp(){
        AlertDialog.Builder ab=new AlertDialog.Builder(this);
        ab.setMessage("Are you sure want to exit?").setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
                Intent intent=new Intent(Intent.ACTION_MAIN);
                intent.addCategory(Intent.CATEGORY_HOME);
                // FLAG_ACTIVITY_NEW_TASK lets the home screen come up in its own task.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }
        }).setNegativeButton("No", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        });
        ab.create().show();

    }

}
