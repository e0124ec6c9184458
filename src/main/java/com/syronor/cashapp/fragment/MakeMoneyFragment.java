package com.syronor.cashapp.fragment;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.appsflyer.AppsFlyerLib;
import com.syronor.cashapp.R;
import com.syronor.cashapp.activity.ContainerActivity;
import com.syronor.cashapp.gateway.APIController;
import com.syronor.cashapp.helper.AppData;
import com.syronor.cashapp.helper.Logger;
import com.syronor.cashapp.helper.UIUpdates;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * <h1>MakeMoneyFragment</h1>
 * <p>
 * This class is used to redeem amount from account via PayPal
 * <p>
 */

public class MakeMoneyFragment extends BaseFragment {

    private EditText etPaypalEmail = null;
    private String str_payPalEmail = "";

    private ProgressDialog mProgressDialog = null;
    private TextView tvBalance, tvCraditCal;
    private Button btnSubmit, btnCancel;

    /**
     * Both strings are the display text MyAccountFragment.creditCalculation stores in AppData;
     * this screen does not fetch account details itself.
     */
    private View mView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_make_money, container, false);
        initView();
        //setting the toolbar header
        super.setHeaderText(getResources().getString(R.string.toolbar_label_make_money));
        return mView;

    }

    private void initView() {
        btnSubmit = mView.findViewById(R.id.submit);
        btnCancel = mView.findViewById(R.id.cancel);
        etPaypalEmail = mView.findViewById(R.id.paypal_email);
        tvBalance = mView.findViewById(R.id.make_money_tvBalance);
        tvCraditCal = mView.findViewById(R.id.make_money_tvPoints);


    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        //show the balance and points kept in AppData

        tvBalance.setText(AppData.BALANCE);
        // For example, 250 credits worth 2.5 show here as "(250 POINTS = $2.5)".
        tvCraditCal.setText(AppData.POINTS);

        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Trimming makes whitespace-only input count as empty, so it gets the "Please
                // provide" popup rather than the "valid" one.
                str_payPalEmail = etPaypalEmail.getText().toString().trim();
                if (str_payPalEmail.equals("")) {
                    AppData.showPopup("Please provide PayPal email", getActivity());
                } else if (!isValidEmail(str_payPalEmail)) {//check for valid paypal email
                    AppData.showPopup("Please provide valid PayPal email", getActivity());
                } else if (AppData.isConnectingToInternet(getActivity())) {
                    performPaypalPayment();
                }
            }
        });
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //load my account fragment
                ((ContainerActivity) getActivity()).changeFragmentFromActivity(new MyAccountFragment(), 0, 0, "MyAccountFragment");
            }
        });
    }

    /**
     * This method is used to send server with paypal_email and unique device id to submit paypal email
     */
    private void performPaypalPayment() {
        //display the alert dialog till the time data is loading
        if (mProgressDialog == null) {
            // The dialog is created once and reused, so repeated submits show the same instance.
            mProgressDialog = UIUpdates.createProgressDialog(getActivity(), true, "Payment request in progress..");
            mProgressDialog.show();
        } else {
            mProgressDialog.show();
        }
        //Create object from Volley Util class to add in request queue
        //sending device unique id and paypal email on server.
        Map<String, String> mParam = new HashMap<>();
        // The server identifies the account by AppData.APP_USER_ID sent as device_id.
        mParam.put("device_id", AppData.APP_USER_ID);
        mParam.put("paypal_email", str_payPalEmail);
        final APIController objApiController = new APIController(getActivity());
        objApiController.volleyRequest("https://www.rewards-service.example/api/webservice.php?tag=withdraw_request", mParam, new APIController.OnVolleyResponse() {
            @Override
            public void onResponse(String strResponse) {
                // Stays false unless status is true and data carries request_status, and is passed
                // on to showPopup to decide the redirect.
                Boolean request_status = false;
                try {
                    Logger.setLogTag("MakeMoney");
                    Logger.showVerboseLog("## Response: " + strResponse);
                    JSONObject jobjMain = objApiController.getJsonObject(strResponse);
                    //check for response
                    if (jobjMain.getBoolean("status")) {
                        JSONObject jobjData = jobjMain.getJSONObject("data");
                        request_status = jobjData.optBoolean("request_status");
                        //check for request status is true or message getting form server is "Your redeem request has been sent" then after clicking on to dailog OK,send user on Home screen.
                        if (request_status || jobjMain.getString("message").contains("redeem request has been sent")) {
                            //appsflyer data
                            Map<String, Object> event = new HashMap<String, Object>();
                            event.put("appsflyer_id", AppData.getPref("appsflyer_id", getActivity()));
                            // TOTAL_PRICE is the total_credit_price that MyAccountFragment stored,
                            // as a float, when it last loaded account details.
                            event.put("af_price", AppData.TOTAL_PRICE);
                            event.put("af_currency", "USD");
                            event.put("af_success", true);
                            AppsFlyerLib.trackEvent(getActivity(), "af_spent_credits", event);
                            //show the popup on to screen.
                            showPopup(jobjMain.getString("message"), Color.parseColor("#009933"), request_status);
                        } else {
                            showPopup(jobjMain.getString("message"), Color.parseColor("#222222"), request_status);
                        }
                        //if status is false then display an error toast to device
                    } else {
                        Toast.makeText(getActivity(), "Error! Try again later!", Toast.LENGTH_LONG).show();
                    }

                    // The popup is a separate Dialog, so dismissing the progress dialog here
                    // leaves it on screen.
                    mProgressDialog.dismiss();
                } catch (JSONException | NullPointerException e) {
                    mProgressDialog.dismiss();
                    e.printStackTrace();
                }
            }

            @Override
            public void onErrorResponse(VolleyError volleyError) {
                //If error occurred then dismiss the dialog
                mProgressDialog.dismiss();
                AppData.showPopup("Connection problem, please try later", getActivity());
            }
        });


    }

    /**
     * This method is used to check user email is valid or not.
     *
     * @param target email to check
     * @return true if target is a valid email address, else false
     */
    public final boolean isValidEmail(CharSequence target) {
        // Null gives false. The pattern must match the whole string, so text around an address
        // fails.
        return target == null ? false : Patterns.EMAIL_ADDRESS.matcher(target).matches();
    }

    /**
     * This method is used to display popup on screen
     *
     * @param msg            message which we pass for display
     * @param colorCode      message's text color which we display on screen when user click on redeem
     * @param request_status status code get from server.
     */
    public void showPopup(String msg, int colorCode, final Boolean request_status) {


        final Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.popup);
        dialog.setTitle("Title...");

        // set the custom dialog components - text and button
        TextView text = dialog.findViewById(R.id.popup_text);
        text.setText(msg);
        text.setTextColor(colorCode);
        Button dialogButton = dialog.findViewById(R.id.dialogButtonOK);
        // if button is clicked, close the custom dialog
        dialogButton.setOnClickListener(new View.OnClickListener() {
            // The redirect needs request_status or the longer phrase "Your redeem request has been
            // sent and will be processed in the next 2 days". A message that only matched the
            // shorter phrase in onResponse does not redirect here.
            @Override
            public void onClick(View v) {
                //Matching the conditions for redirect to home screen.
                if (request_status || msg.contains("Your redeem request has been sent and will be processed in the next 2 days")) {
                    //load the HomeFragment
                    ((ContainerActivity) getActivity()).changeFragmentFromActivity(new HomeFragment(), 0, 0, getResources().getString(R.string.toolbar_label_home));
                }
                // The dialog closes after the fragment change, and also when no redirect happens.
                dialog.dismiss();
            }
        });
        dialog.show();
    }

}
