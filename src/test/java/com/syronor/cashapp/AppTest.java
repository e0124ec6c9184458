/*
 * Base of the app's Robolectric tests. Before each test it builds a fresh test server, grants
 * permissions and sets the advertising id, and after each test it stops the server. Static helpers
 * launch ContainerActivity, drain the main looper, poll until a condition holds, and read the
 * current fragment, the action bar title, view text, whether a loading dialog shows, and the
 * latest popup's text.
 */
package com.syronor.cashapp;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.widget.TextView;

import com.syronor.cashapp.activity.ContainerActivity;
import com.syronor.cashapp.helper.AppData;

import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import stubs.Launcher;
import stubs.StubServer;

/** Each test gets a fresh replacement server, where DEVICE has 250 credits at 0.01 a credit. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    protected static final String DEVICE = "device-1";
    protected Application app;
    protected StubServer server;

    @Before
    public void startServer() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Set before the server is built; this is where DEVICE's 250 credits come from.
        System.setProperty("stubs.balances", DEVICE + "=250");
        server = new StubServer(app);
        Launcher.allowPermissions(app);
        // Reset for each test because AppData's fields are static and outlive a test, and some
        // tests change this one.
        AppData.GOOGLE_ADVERTISING_ID = DEVICE;
    }

    @After
    public void stopServer() {
        // Stopping the server makes room for the next test's fresh one.
        server.stop();
    }

    /** Runs the main looper, letting answers from the network in, until the condition holds. */
    protected static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // At most 200 rounds of 50 ms settling, about 10 seconds, after which the assert fails if
        // the condition still doesn't hold.
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            Launcher.settle(50);
        }
        assertTrue(condition.getAsBoolean());
    }

    protected static void idle() {
        // Runs only what is already queued; answers arriving later from the network need waitFor.
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static ContainerActivity launch() {
        return Robolectric.buildActivity(ContainerActivity.class).setup().get();
    }

    /** A later launch: the offer wall comes first. */
    protected ContainerActivity launchAgain() {
        // Clearing app_using makes the next launch count as a later one.
        app.getSharedPreferences("cashapp_sp", Context.MODE_PRIVATE).edit().putBoolean("app_using", false).commit();
        return launch();
    }

    protected static Fragment screen(ContainerActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.container_frame);
    }

    protected static String title(ContainerActivity activity) {
        return String.valueOf(activity.getSupportActionBar().getTitle());
    }

    protected static String text(ContainerActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Whether a loading dialog is still up. */
    protected static boolean loading() {
        // Dismissed dialogs stay in the shown list, so only a ProgressDialog still showing counts.
        return ShadowDialog.getShownDialogs().stream().anyMatch(dialog -> dialog instanceof ProgressDialog && dialog.isShowing());
    }

    protected static TextView popupText() {
        Dialog popup = ShadowDialog.getLatestDialog();
        // Null when no dialog has been shown since the last reset, or when the latest one is
        // dismissed.
        return popup == null || !popup.isShowing() ? null : (TextView) popup.findViewById(R.id.popup_text);
    }
}
