/*
 * Robolectric tests of the account, redeem and settings screens against the test server from
 * AppTest, where the device has 250 credits at 0.01 each. Helpers open MyAccountFragment inside
 * ContainerActivity and wait for the redeem button, which shows that the balance arrived. answer()
 * fills the redeem form, reads the popup it brings and dismisses it. The tests check the balance
 * in points and in dollars; that a missing id, unreadable data or no network leave neither a
 * loading dialog nor a redeem button; that the address is checked before the request goes out; and
 * that the points setting starts ticked.
 */
package com.syronor.cashapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.syronor.cashapp.activity.ContainerActivity;
import com.syronor.cashapp.fragment.HomeFragment;
import com.syronor.cashapp.fragment.MakeMoneyFragment;
import com.syronor.cashapp.fragment.MyAccountFragment;
import com.syronor.cashapp.fragment.SettingsFragment;
import com.syronor.cashapp.helper.AppData;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import stubs.StubServer;

public class AccountTest extends AppTest {

    /**
     * Drains the looper only once, so the balance request may still be in flight on return.
     */
    private static ContainerActivity openMyAccount() {
        ContainerActivity container = launch();
        container.changeFragmentFromActivity(new MyAccountFragment(), 0, 0, "MyAccountFragment");
        idle();
        return container;
    }

    private static ContainerActivity myAccount() throws InterruptedException {
        ContainerActivity container = openMyAccount();
        // The redeem button turning visible is the sign that the balance answer has been applied.
        waitFor(() -> container.findViewById(R.id.myAccount_btnRedeem).getVisibility() == View.VISIBLE);
        return container;
    }

    private static void assertNoBalanceNorRedeem(ContainerActivity container) throws InterruptedException {
        // Waits for the loading dialog to go, meaning the request has finished, before checking
        // that the button stayed hidden.
        waitFor(() -> !loading());
        assertEquals(View.GONE, container.findViewById(R.id.myAccount_btnRedeem).getVisibility());
    }

    private static void submit(ContainerActivity container, String email) {
        ((EditText) container.findViewById(R.id.paypal_email)).setText(email);
        container.findViewById(R.id.submit).performClick();
    }

    /** Submits the address, waits for the popup with the answer and presses its OK. */
    private static TextView answer(ContainerActivity container, String email) throws InterruptedException {
        // Clears the record of dialogs, so that popupText() can't return an earlier popup.
        ShadowDialog.reset();
        submit(container, email);
        waitFor(() -> popupText() != null);
        TextView text = popupText();
        // The TextView is kept after dismissing, so its text and colour can still be read.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialogButtonOK).performClick();
        idle();
        return text;
    }

    @Test
    public void balanceShowsInPointsOrDollarsAsSettingsSay() throws Exception {
        ContainerActivity container = myAccount();
        // At 0.01 a credit, the credit value line reads 100 points for 1.0 dollar.
        assertEquals("250(points)", text(container, R.id.myAccount_tvMyBalance));
        assertEquals("(100 POINTS = 1.0$)", text(container, R.id.myAccount_tvCreditValue));
        assertEquals("Your total credit: 250", text(container, R.id.myAccount_tvTotalCreditEarned));

        // With point_balance false a fresh open shows dollars: 250 × 0.01 = 2.5.
        AppData.setPref("point_balance", "false", container);
        container = myAccount();
        assertEquals("2.5($)", text(container, R.id.myAccount_tvMyBalance));
        assertEquals("(100 POINTS = 1$)", text(container, R.id.myAccount_tvCreditValue));
    }

    @Test
    public void refusedOrUnreadableAnswerAndNoNetworkLeaveNoLoadingNorRedeem() throws Exception {
        // With an empty advertising id, the screen must end with no loading dialog and no redeem
        // button.
        AppData.GOOGLE_ADVERTISING_ID = "";
        assertNoBalanceNorRedeem(openMyAccount());

        AppData.GOOGLE_ADVERTISING_ID = DEVICE;
        // The endpoint is swapped for one that answers status true but with empty credit fields,
        // which the screen can't turn into a balance.
        server.server.removeContext("/api/webservice.php");
        server.server.createContext("/api/webservice.php", exchange -> StubServer.sendJson(exchange, 200,
                "{\"status\":true,\"data\":{\"available_credit\":\"\",\"total_credit_price\":\"\",\"price_per_credit\":\"0.01\"}}"));
        assertNoBalanceNorRedeem(openMyAccount());

        // Without an active network the connection popup comes at once and no loading dialog is
        // shown.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        ContainerActivity offline = openMyAccount();
        assertFalse(loading());
        assertEquals("Connection problem, please try later", popupText().getText().toString());
        assertEquals(View.GONE, offline.findViewById(R.id.myAccount_btnRedeem).getVisibility());
    }

    @Test
    public void redeemChecksTheAddressThenSendsTheRequest() throws Exception {
        ContainerActivity container = myAccount();
        container.findViewById(R.id.myAccount_btnRedeem).performClick();
        idle();
        // MakeMoneyFragment shows the BALANCE and POINTS texts that MyAccountFragment stored in
        // AppData: 250 points at 0.01 is $2.5.
        assertEquals("250(points)", text(container, R.id.make_money_tvBalance));
        assertEquals("(250 POINTS = $2.5)", text(container, R.id.make_money_tvPoints));

        // A blank address and one with nothing after "@" are refused with popups before any
        // request.
        assertEquals("Please provide PayPal email", answer(container, " ").getText().toString());
        assertEquals("Please provide valid PayPal email", answer(container, "me@").getText().toString());

        TextView granted = answer(container, "me@example.com");
        assertEquals("Your redeem request has been sent and will be processed in the next 2 days", granted.getText().toString());
        // Green text marks the accepted request, and the screen returns to HomeFragment; the
        // server sets the credits to 0 and records the one request.
        assertEquals(Color.parseColor("#009933"), granted.getCurrentTextColor());
        assertTrue(screen(container) instanceof HomeFragment);
        assertEquals(0, server.rewards.credits(DEVICE));
        assertEquals(1, server.rewards.redeemRequests.size());

        container.changeFragmentFromActivity(new MakeMoneyFragment(), 0, 0, "MakeMoney");
        idle();
        // A second request with 0 credits left is refused: grey text, the same screen, and still
        // one recorded request.
        TextView refused = answer(container, "me@example.com");
        assertEquals(Color.parseColor("#222222"), refused.getCurrentTextColor());
        assertTrue(screen(container) instanceof MakeMoneyFragment);
        assertEquals(1, server.rewards.redeemRequests.size());

        // Cancel leads back to MyAccountFragment.
        container.findViewById(R.id.cancel).performClick();
        idle();
        assertTrue(screen(container) instanceof MyAccountFragment);
    }

    @Test
    public void settingsKeepThePointsChoiceTickedByDefault() throws Exception {
        ContainerActivity container = launch();
        container.changeFragmentFromActivity(new SettingsFragment(), 0, 0, "SettingsFragment");
        idle();
        CheckBox points = container.findViewById(R.id.settings_chkBalanceInPoints);
        // On a first run the box is ticked and point_balance is stored as "true".
        assertTrue(points.isChecked());
        assertEquals("true", AppData.getPref("point_balance", app));

        // Unticking stores "false" under both "check" and "point_balance", and a fresh
        // SettingsFragment reads it back unticked.
        points.performClick();
        assertEquals("false", AppData.getPref("check", app));
        assertEquals("false", AppData.getPref("point_balance", app));
        container.changeFragmentFromActivity(new SettingsFragment(), 0, 0, "SettingsFragment");
        idle();
        assertEquals(false, ((CheckBox) container.findViewById(R.id.settings_chkBalanceInPoints)).isChecked());
    }
}
