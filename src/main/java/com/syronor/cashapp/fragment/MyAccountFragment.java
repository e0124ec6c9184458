/*
 * Fetches the user's account details from the web service and shows the credit balance and the
 * price of 100 points. onCreateView inflates the layout, shows a progress dialog and hides the
 * redeem button. onActivityCreated then sends a request with the device id, but only when online.
 * A successful response is parsed into three doubles and passed to creditCalculation, which fills
 * the labels, stores matching text in AppData.BALANCE and AppData.POINTS for MakeMoneyFragment to
 * display, and dismisses the dialog. Every failure path hides the redeem button again and
 * dismisses the dialog.
 */
package com.syronor.cashapp.fragment;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.android.volley.VolleyError;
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

public class MyAccountFragment extends BaseFragment implements View.OnClickListener {
    private Button btnRedeem = null;
    private TextView tvMyBalance = null;
    private TextView tvMyEarnedCredit;
    private TextView tvCreditPoint = null;
    private View mView;
    /**
     * Raw strings from the response; they are kept as fields but are read only inside the response
     * callback.
     */
    private String creditPoint;
    private String creditPrice;
    private String TAG = "Account";
    /**
     * Created once per fragment instance and shown again if the view is rebuilt.
     */
    private ProgressDialog mProgressDialog = null;
    private String str_price_per_credit;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_my_account, container, false);
        //header set
        super.setHeaderText(getResources().getString(R.string.toolbar_label_my_acc));

        // The dialog is dismissed in creditCalculation, when the server refuses, in the catch
        // block, in onErrorResponse or when offline.
        if (mProgressDialog == null) {
            mProgressDialog = UIUpdates.createProgressDialog(getActivity(), true, "Loading Account details..");
            mProgressDialog.show();
        } else {
            mProgressDialog.show();
        }


        btnRedeem = mView.findViewById(R.id.myAccount_btnRedeem);
        // It starts hidden and appears only once a response arrives, so redeeming needs a loaded
        // account.
        btnRedeem.setVisibility(View.GONE);
        tvMyBalance = mView.findViewById(R.id.myAccount_tvMyBalance);
        tvCreditPoint = mView.findViewById(R.id.myAccount_tvCreditValue);
        tvMyEarnedCredit = mView.findViewById(R.id.myAccount_tvTotalCreditEarned);
        // The fragment itself is the listener. onClick tells buttons apart by comparing view
        // identity.
        btnRedeem.setOnClickListener(this);

        return mView;
    }

    @Override
    public void onClick(View view) {
        if (view == btnRedeem) {
            //create make money fragment and load in fragment_container
            ((ContainerActivity) getActivity()).changeFragmentFromActivity(new MakeMoneyFragment(), 0, 0, "MakeMoney");
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The tag is set before logging, because Logger keeps one tag for all later log calls.
        Logger.setLogTag(TAG);
        Logger.showVerboseLog("$$ URL : https://www.rewards-service.example/api/webservice.php?tag=get_user_details");
        // Without a connection no request is sent, the user is told and the redeem button stays
        // hidden.
        if (AppData.isConnectingToInternet(getActivity())) {

            Map<String, String> mParam = new HashMap<>();
            mParam.put("device_id", AppData.APP_USER_ID);

            // Final so that the anonymous callback can reuse it to parse the response.
            final APIController objApiController = new APIController(getActivity());
            objApiController.volleyRequest("https://www.rewards-service.example/api/webservice.php?tag=get_user_details", mParam, new APIController.OnVolleyResponse() {
                @Override
                public void onResponse(String strResponse) {
                    try {
                        Logger.showVerboseLog("$$ Volley Response : " + strResponse);
                        // Shown as soon as any response arrives, before parsing. A refusal or the
                        // catch below hides it again.
                        btnRedeem.setVisibility(View.VISIBLE);
                        JSONObject jobjMain = objApiController.getJsonObject(strResponse);

                        // A missing "status" key makes getBoolean throw a JSONException, which the
                        // catch below handles.
                        if (jobjMain.getBoolean("status")) {

                            JSONObject jobjData = jobjMain.getJSONObject("data");

                            // getString throws if a key is missing, and Double.valueOf throws a
                            // NumberFormatException for text that is not a number. Both are caught
                            // below.
                            creditPoint = jobjData.getString("available_credit");
                            creditPrice = jobjData.getString("total_credit_price");
                            str_price_per_credit = jobjData.getString("price_per_credit");

                            // For example, "250" becomes 250.0 and "12.5" becomes 12.5.
                            double totalCreditEarned = Double.valueOf(creditPoint);
                            double totalCreditPrice = Double.valueOf(creditPrice);
                            //Storing total_price for appsflyer.
                            AppData.TOTAL_PRICE = (float) totalCreditPrice;
                            double d_price_per_credit = Double.valueOf(str_price_per_credit);
                            // creditCalculation dismisses the progress dialog itself once the
                            // labels are filled.
                            creditCalculation(totalCreditEarned, totalCreditPrice, d_price_per_credit);


                        } else {
                            // The server answered but refused: no popup is shown, only the button
                            // is hidden and the dialog closed.
                            btnRedeem.setVisibility(View.GONE);
                            mProgressDialog.dismiss();
                        }


                    } catch (JSONException | NullPointerException | NumberFormatException e) {
                        // A malformed response ends the same way as a refusal, silently and
                        // without a popup.
                        btnRedeem.setVisibility(View.GONE);
                        mProgressDialog.dismiss();
                    }
                }

                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    //If error occurred then dismiss the dialog
                    mProgressDialog.dismiss();
                    // A null check is done here but not in the success path.
                    if (btnRedeem != null) {
                        btnRedeem.setVisibility(View.GONE);
                    }

                    AppData.showPopup("Connection problem, please try later", getActivity());
                }
            });
        } else {
            // When offline, no request is sent, so the dialog shown in onCreateView must be closed
            // here.
            mProgressDialog.dismiss();
            AppData.showPopup("Connection problem, please try later", getActivity());
        }
    }

    /**
     * Chooses the display unit from the stored "point_balance" preference: if it is missing or
     * empty, or if Boolean.valueOf reads it as true (only "true", in any case), the balance is
     * shown in points; any other value shows it in dollars. With a price per credit of 0.05, the
     * points text reads "(100 POINTS = 5.0$)" and the dollar text reads "(100 POINTS = 5$)",
     * because the dollar branch casts to int. AppData.POINTS has the same form in every branch;
     * for example, 250 credits worth 12.5 give "(250 POINTS = $12.5)".
     */
    private void creditCalculation(double totalCreditEarned, double totalCreditPrice, double d_price_per_credit) {
        //set text when total_credit_earned is zero

        if (totalCreditEarned == 0) {
            try {

                // The preference is read up to three times; a NullPointerException in this block
                // is caught and ignored, and the dismissal at the end still runs.
                if (AppData.getPref("point_balance", getActivity()) != null && AppData.getPref("point_balance", getActivity()).length() > 0) {

                    if (Boolean.valueOf(AppData.getPref("point_balance", getActivity()))) {
                        tvMyBalance.setText("0(points)");
                        tvCreditPoint.setText("(100 POINTS = " + (d_price_per_credit * 100.0) + "$)");
                        AppData.POINTS = "(" + (int) totalCreditEarned + " POINTS = $" + totalCreditPrice + ")";
                        AppData.BALANCE = "0 (points)";

                    } else {
                        tvMyBalance.setText("0($)");
                        tvCreditPoint.setText("(100 POINTS = " + ((int) (d_price_per_credit * 100)) + "$)");
                        AppData.POINTS = "(" + (int) totalCreditEarned + " POINTS = $" + totalCreditPrice + ")";
                        AppData.BALANCE = "0($)";
                    }
                } else {
                    tvMyBalance.setText("0(points)");
                    tvCreditPoint.setText("(100 POINTS = " + (d_price_per_credit * 100.0) + "$)");
                    AppData.POINTS = "(" + (int) totalCreditEarned + " POINTS = $" + totalCreditPrice + ")";
                    AppData.BALANCE = "0(points)";

                }

            } catch (NullPointerException e) {
            }
            //Total free credits earned
            tvMyEarnedCredit.setText("Your total credit: 0");
        } else {
            try {

                //Total Points earned
                int totalCr = (int) totalCreditEarned;

                if (AppData.getPref("point_balance", getActivity()) != null && AppData.getPref("point_balance", getActivity()).length() > 0) {


                    if (Boolean.valueOf(AppData.getPref("point_balance", getActivity()))) {
                        tvMyBalance.setText(totalCr + "(points)");
                        tvCreditPoint.setText("(100 POINTS = " + d_price_per_credit * 100 + "$)");
                        AppData.POINTS = "(" + (int) totalCreditEarned + " POINTS = $" + totalCreditPrice + ")";
                        AppData.BALANCE = totalCr + "(points)";

                    } else {
                        // In dollar mode the balance is the total price, for example "12.5($)",
                        // not the count of credits.
                        tvMyBalance.setText(totalCreditPrice + "($)");
                        tvCreditPoint.setText("(100 POINTS = " + ((int) (d_price_per_credit * 100)) + "$)");
                        AppData.POINTS = "(" + (int) totalCreditEarned + " POINTS = $" + totalCreditPrice + ")";
                        AppData.BALANCE = totalCreditPrice + "($)";
                    }
                } else {
                    // With no stored preference, the balance defaults to points.
                    tvMyBalance.setText(totalCr + "(points)");
                    tvCreditPoint.setText("(100 POINTS = " + d_price_per_credit * 100.0 + "$)");
                    AppData.POINTS = "(" + (int) totalCreditEarned + " POINTS = $" + totalCreditPrice + ")";
                    AppData.BALANCE = totalCr + "(points)";

                }

                //Total free credits earned
                tvMyEarnedCredit.setText("Your total credit: " + totalCr);
            } catch (NullPointerException e) {
            }
        }
        //On getting response from server, hide the loading dialog
        mProgressDialog.dismiss();
    }

    @Override
    public void onStop() {
        super.onStop();
    }
}
