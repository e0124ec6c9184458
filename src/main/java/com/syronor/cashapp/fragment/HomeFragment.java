/*
 * Loads an offer list from a remote offer-wall service and shows it in a ListView. onCreateView
 * shows a progress dialog and, when online, starts the request; on API 23 and above
 * READ_PHONE_STATE is asked for first, and onRequestPermissionsResult resumes the call whether it
 * is granted or not. makeSupersonicUrl packs device, carrier, location and app identifiers into
 * the query, performAPICall sends it, and parseAndSetOfferWallData turns the JSON into
 * OfferWallMode items in arrOfferWall. That list backs both the adapter and the click handler,
 * which opens an offer's link and, while isFirstOffer is true, first copies that offer's details
 * into preferences.
 */
package com.syronor.cashapp.fragment;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.syronor.cashapp.R;
import com.syronor.cashapp.adapter.AppAdvertisingAdapter;
import com.syronor.cashapp.gateway.APIController;
import com.syronor.cashapp.helper.AppData;
import com.syronor.cashapp.helper.Logger;
import com.syronor.cashapp.helper.UIUpdates;
import com.syronor.cashapp.model.OfferWallGeneralInformationModel;
import com.syronor.cashapp.model.OfferWallMode;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HomeFragment extends BaseFragment {

    private View mView = null;
    private String TAG = "Home";
    private ProgressDialog mProgressDialog = null;

    /**
     * Scratch values overwritten for each offer and creative during parsing; after a parse they
     * hold the last values read, not a record per offer.
     */
    private String url_item, packageName, disclaimer, creativeId, title, description, url_itemImage, creditStatusPageUrl, countryCode;
    /**
     * The paging and total figures are copied into the general-information model, while offerId
     * and rewards are reused for each offer like the strings above.
     */
    private Integer offerId, rewards, pageCount, itemInPage, totalItem, totalEarnedRewards;
    private ListView lvOffers;
    private AppAdvertisingAdapter objAppAdvertisingAdapter = null;
    private OfferWallMode objOfferWallMode;
    private OfferWallGeneralInformationModel objOfferWallGeneralInformationModel;

    /**
     * Filled only by a successful parse. The click listener indexes it by list position, which
     * lines up because the adapter is built from this same list in the same order.
     */
    private ArrayList<OfferWallMode> arrOfferWall;
    private TextView tvNoOffers;
    /**
     * Request code passed to requestPermissions and matched in onRequestPermissionsResult to
     * recognise the answer to this permission.
     */
    final private static int MY_PERMISSIONS_REQUEST_FOR_READ_PHONE_STATE = 201;

    public HomeFragment() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_home, container, false);
        super.setHeaderText(getResources().getString(R.string.toolbar_label_home));

        // The dialog is reused when the view is recreated and shown every time. It is dismissed
        // here when offline, by the error callback, or once the answer is parsed or refused.
        if (mProgressDialog == null) {
            mProgressDialog = UIUpdates.createProgressDialog(getActivity(), true, "Loading Offers..");
            mProgressDialog.show();
        } else {
            mProgressDialog.show();
        }
        // Both views are looked up before the request starts, because the parse callback and
        // onActivityCreated use them.
        lvOffers = mView.findViewById(R.id.list);
        tvNoOffers = mView.findViewById(R.id.home_tvNoOffers);
        // When offline no request is made, so the list is left without an adapter.
        if (AppData.isConnectingToInternet(getActivity())) {
            performAPITaskForSupersonicOfferWall();
        } else {
            mProgressDialog.dismiss();
        }
        return mView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // lvOffers is assigned in onCreateView, which runs before onActivityCreated in the
        // fragment lifecycle, so it is set by the time the listener is attached here.
        lvOffers.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // The tapped offer's package, title, creative id, rewards and offer id are saved
                // only while the flag reads true. Rewards and offer id are stored as strings by
                // concatenating them with "".
                if (isFirstOffer(getActivity())) {
                    AppData.setPref("Package_Name", arrOfferWall.get(position).getPackageName().trim(), getActivity());
                    AppData.setPref("Application_Name", arrOfferWall.get(position).getTitle().trim(), getActivity());
                    AppData.setPref("Creative_Id", arrOfferWall.get(position).getCreativeId().trim(), getActivity());
                    AppData.setPref("Rewards", arrOfferWall.get(position).getRewards() + "", getActivity());
                    AppData.setPref("Offer_Id", arrOfferWall.get(position).getOfferId() + "", getActivity());
                }
                // The link opens with ACTION_VIEW whatever the flag says, so any app that handles
                // the URL shows the offer.
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(arrOfferWall.get(position).getUrl_item())));
            }
        });


    }

    /**
     * Reads from the private "cashapp_sp" file. A missing key counts as true, so a fresh
     * install is treated as before the first offer.
     */
    public boolean isFirstOffer(Context context){
        final String PREFS_NAME = "cashapp_sp";
        SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        boolean firstStart = settings.getBoolean("FirstOfferInstalled", true);
        return firstStart;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * On API 23 and above the call waits for READ_PHONE_STATE. If it is missing, the optional
     * rationale popup is shown and the permission is requested in the same pass, and the request
     * is made later from onRequestPermissionsResult. Below API 23, or when the permission is
     * already held, the URL is built and sent at once.
     */
    void performAPITaskForSupersonicOfferWall() {
        // Check READ_PHONE_STATE permission for app for ANDROID M and above
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
            if (getActivity().checkSelfPermission(Manifest.permission.READ_PHONE_STATE)
                    != PackageManager.PERMISSION_GRANTED) {
                // Should we show an explanation?
                if (shouldShowRequestPermissionRationale(Manifest.permission.READ_PHONE_STATE)) {
                    AppData.showPopup("Your phone model details is needed for showing different available offers for you", getActivity());
                }
                Logger.showDebugLog("I am in request permission block HOME");

                // The answer arrives in this fragment's onRequestPermissionsResult, tagged with
                // the request code.
                requestPermissions(new String[]{Manifest.permission.READ_PHONE_STATE},
                        MY_PERMISSIONS_REQUEST_FOR_READ_PHONE_STATE);
            } else {
                // Make API call
                String url_supersonic = makeSupersonicUrl();
                performAPICall(url_supersonic);
            }
        } else {
            // Make API call
            String url_supersonic = makeSupersonicUrl();
            performAPICall(url_supersonic);
        }
    }

    /**
     * Each call builds a new APIController on the current activity. Success hands the raw body to
     * parseAndSetOfferWallData; an error dismisses the dialog if there is one and shows a
     * connection-problem popup.
     */
    private void performAPICall(String url_supersonic) {
        APIController objApiController = new APIController(getActivity());
        objApiController.volleyRequest(url_supersonic, new APIController.OnVolleyResponse() {
            @Override
            public void onResponse(String strResponse) {
                parseAndSetOfferWallData(strResponse);
            }

            @Override
            public void onErrorResponse(VolleyError volleyError) {
                volleyError.printStackTrace();
                if (mProgressDialog != null) {
                    mProgressDialog.dismiss();
                }
                AppData.showPopup("Connection problem, please try later", getActivity());
            }
        });
    }

    /**
     * Builds the query by plain concatenation. Only the user id, the carrier, the device model and
     * its maker are URL-encoded. "?application" runs straight into "UserId=", so the first
     * parameter goes out as "applicationUserId=...".
     */
    private String makeSupersonicUrl() {
        String SUPERSONIC_DOMAIN_URL = "https://www.supersonicads.com/delivery/mobilePanel.php";
        String OFFERWALL_PARAMS = "?application";
        String PARAM_USER_ID = UTF_Encoder(getResources().getString(R.string.supersonic_username));
        String PARAM_APPLICATION_KEY = getResources().getString(R.string.supersonic_application_key);
        String PARAM_DEVICE_OS = "android";
        String PARAM_FORMAT = "json";
        // Read on every API level, unlike the IMEI and carrier below.
        String PARAM_DEVICE_IDS = Settings.Secure.getString(getActivity().getContentResolver(), Settings.Secure.ANDROID_ID);
        String PARAM_DEVICE_IDS_IMEI = "", PARAM_CARRIER = "";
        // IMEI and carrier are read only on API 23 and above with the permission granted.
        // Otherwise, including every version below API 23, both stay empty.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
            if (getActivity().checkSelfPermission(Manifest.permission.READ_PHONE_STATE)
                    == PackageManager.PERMISSION_GRANTED) {
                final TelephonyManager tm = (TelephonyManager) getActivity().getSystemService(Context.TELEPHONY_SERVICE);
                PARAM_DEVICE_IDS_IMEI = tm.getDeviceId();
                PARAM_CARRIER = tm.getNetworkOperatorName();
            }
        }
        // An empty carrier falls back to the saved "loc_provider" preference. When that is also
        // empty the carrier stays empty, so mobileCarrier is sent with no value.
        if (PARAM_CARRIER.equals(""))
            if (AppData.getPref("loc_provider", getActivity()).equals(""))
                PARAM_CARRIER = "";
            else
                PARAM_CARRIER = AppData.getPref("loc_provider", getActivity());
        String PARAM_DEVICE_MANUFACTURER = Build.MANUFACTURER;
        String PARAM_DEVICE_MODEL = UTF_Encoder(Build.MODEL);
        String PARAM_OS_VERSION = "" + Build.VERSION.SDK_INT;
        // LATLONG stays empty unless both saved coordinates are non-empty; for example lat "12.5"
        // and long "77.6" give "12.5,77.6", and the comma is sent unencoded. A
        // NullPointerException while reading them is swallowed and leaves LATLONG empty.
        String LATITUDE, LONGITUDE, LATLONG = "";
        try {
            LATITUDE = AppData.getPref("lat", getActivity());
            LONGITUDE = AppData.getPref("long", getActivity());
            if (!LATITUDE.equals("") && !LONGITUDE.equals("")) {
                LATLONG = LATITUDE + "," + LONGITUDE;
            }
        } catch (NullPointerException e) {
        }

        // deviceIds[AID] and custom_aid both carry the same AppData.APP_USER_ID value.
        String finalUrl = SUPERSONIC_DOMAIN_URL + OFFERWALL_PARAMS +
                "UserId=" + PARAM_USER_ID +
                "&applicationKey=" + PARAM_APPLICATION_KEY +
                "&deviceOs=" + PARAM_DEVICE_OS +
                "&deviceIds[AID]=" + AppData.APP_USER_ID +
                "&deviceIds[IMEI]=" + PARAM_DEVICE_IDS_IMEI +
                "&mobileCarrier=" + UTF_Encoder(PARAM_CARRIER) +
                "&deviceModel=" + PARAM_DEVICE_MODEL +
                "&deviceOEM=" + UTF_Encoder(PARAM_DEVICE_MANUFACTURER) +
                "&deviceOSVersion=" + PARAM_OS_VERSION +
                "&location=" + LATLONG +
                "&format=" + PARAM_FORMAT +
                "&custom_aid=" + AppData.APP_USER_ID +
                "&custom_appsflyerid=" + AppData.APPSFLYER_USER_ID +
                "&custom_deviceid=" + PARAM_DEVICE_IDS;

        return finalUrl;
    }

    /**
     * Encodes with URLEncoder in UTF-8, so spaces become '+' ("Model A 1" becomes "Model+A+1"). If
     * UTF-8 were reported unsupported, the empty string is returned instead.
     */
    private String UTF_Encoder(String strOriginal) {
        String strEncoded = "";
        try {
            strEncoded = URLEncoder.encode(strOriginal, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return strEncoded;
        }
        return strEncoded;
    }

    /**
     * A null or empty response does nothing. Malformed JSON or missing keys end parsing with the
     * error message; a NullPointerException ends it silently. Either way the dialog is dismissed.
     */
    private void parseAndSetOfferWallData(String strJson) {
        try {
            if (strJson != null && strJson.length() > 0) {
                JSONObject jObjResponse = new JSONObject(strJson);
                jObjResponse = jObjResponse.getJSONObject("response");
                int errorCode = jObjResponse.getInt("errorCode");
                // Offers are read only when errorCode is 0 and errorMessage is "OK" in any letter
                // case. Any other pair dismisses the dialog and shows the failure toast.
                if (errorCode == 0 && jObjResponse.getString("errorMessage").equalsIgnoreCase("OK")) {
                    // These values and the generalInformation fields are gathered into
                    // objOfferWallGeneralInformationModel.
                    pageCount = jObjResponse.getInt("page");
                    itemInPage = jObjResponse.getInt("items");
                    totalItem = jObjResponse.getInt("total");
                    JSONObject jObjGeneralInformation = jObjResponse.getJSONObject("generalInformation");
                    totalEarnedRewards = jObjGeneralInformation.getInt("totalEarnedRewards");
                    creditStatusPageUrl = jObjGeneralInformation.getString("statusPageUrl");
                    countryCode = jObjGeneralInformation.getString("countryCode");

                    objOfferWallGeneralInformationModel = new OfferWallGeneralInformationModel();
                    objOfferWallGeneralInformationModel.setCountryCode(countryCode);
                    objOfferWallGeneralInformationModel.setCreditStatusPageUrl(creditStatusPageUrl);
                    objOfferWallGeneralInformationModel.setTotalEarnedRewards(totalEarnedRewards);
                    objOfferWallGeneralInformationModel.setTotalItem(totalItem);
                    objOfferWallGeneralInformationModel.setItemInPage(itemInPage);
                    objOfferWallGeneralInformationModel.setPageCount(pageCount);

                    // A fresh list on each parse, so a repeated load replaces the offers rather
                    // than appending to them.
                    arrOfferWall = new ArrayList<>();
                    JSONArray jArr = jObjResponse.getJSONArray("offers");
                    for (int i = 0; i < jArr.length(); i++) {
                        JSONObject jObjOffer = jArr.getJSONObject(i);
                        offerId = jObjOffer.getInt("offerId");
                        packageName = jObjOffer.getString("bundleId");
                        rewards = jObjOffer.getInt("rewards");
                        disclaimer = jObjOffer.getString("disclaimer");
                        JSONArray jArrCreatives = jObjOffer.getJSONArray("creatives");
                        // An offer without a creative has no title or link to show.
                        if (jArrCreatives.length() == 0) {
                            continue;
                        }
                        // Each creative overwrites the same fields, so only the last creative's
                        // values reach the model; with three creatives, index 2 supplies the
                        // title, link and image.
                        for (int j = 0; j < jArrCreatives.length(); j++) {
                            JSONObject jObjCreatives = jArrCreatives.getJSONObject(j);
                            creativeId = jObjCreatives.getString("creativeId");
                            title = jObjCreatives.getString("title");
                            description = jObjCreatives.getString("description");
                            url_item = jObjCreatives.getString("url");
                            JSONObject jObjImage = jObjCreatives.getJSONObject("image");
                            url_itemImage = jObjImage.getString("url");
                        }
                        // The model also takes offerId, packageName, rewards and disclaimer from
                        // the offer itself, read before the creatives loop.
                        objOfferWallMode = new OfferWallMode();
                        objOfferWallMode.setOfferId(offerId);
                        objOfferWallMode.setPackageName(packageName);
                        objOfferWallMode.setRewards(rewards);
                        objOfferWallMode.setDisclaimer(disclaimer);
                        objOfferWallMode.setCreativeId(creativeId);
                        objOfferWallMode.setTitle(title);
                        objOfferWallMode.setDescription(description);
                        objOfferWallMode.setUrl_item(url_item);
                        objOfferWallMode.setUrl_itemImage(url_itemImage);
                        arrOfferWall.add(objOfferWallMode);
                    }

                    // A missing key anywhere above throws JSONException before this line, and the
                    // catch block dismisses the dialog instead.
                    mProgressDialog.dismiss();

                    objAppAdvertisingAdapter = new AppAdvertisingAdapter(getActivity(), arrOfferWall);
                    lvOffers.setAdapter(objAppAdvertisingAdapter);
                    // An empty result, for example when every offer lacked creatives, hides the
                    // list and shows the no-offers text.
                    if (arrOfferWall.size() == 0) {
                        tvNoOffers.setVisibility(View.VISIBLE);
                        lvOffers.setVisibility(View.GONE);
                    }
                } else {
                    mProgressDialog.dismiss();
                    Toast.makeText(getActivity(), "Error! Fail to load OfferWall", Toast.LENGTH_LONG).show();
                }
            }
        } catch (NullPointerException e) {
            mProgressDialog.dismiss();
        } catch (JSONException e) {
            mProgressDialog.dismiss();
            Toast.makeText(getActivity(), "Error! Fail to load OfferWall", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * On grant, performAPITaskForSupersonicOfferWall runs again, finds the permission held and
     * goes straight to the request. On denial or cancel, the URL is built without IMEI or carrier
     * from the phone and is sent anyway.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case MY_PERMISSIONS_REQUEST_FOR_READ_PHONE_STATE: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0 && grantResults[0]
                        == PackageManager.PERMISSION_GRANTED) {
                    Logger.showDebugLog("permission granted");
                    // A SecurityException from the phone-state read is logged rather than allowed
                    // to crash the fragment.
                    try {
                        performAPITaskForSupersonicOfferWall();
                    } catch (SecurityException e) {
                        Logger.printStackTrace(e);
                    }

                }
                // Showing offers without phone details if the permission is not granted
                else {
                    try {
                        // Make API call
                        String url_supersonic = makeSupersonicUrl();
                        performAPICall(url_supersonic);
                    } catch (SecurityException e) {
                        Logger.printStackTrace(e);
                    }
                }
                return;
            }
        }
    }
}
