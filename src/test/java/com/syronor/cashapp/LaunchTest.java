package com.syronor.cashapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.support.v7.app.AlertDialog;
import android.widget.TextView;

import com.syronor.cashapp.activity.ContainerActivity;
import com.syronor.cashapp.fragment.FAQFragment;
import com.syronor.cashapp.fragment.HomeFragment;
import com.syronor.cashapp.helper.AppData;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import stubs.Launcher;
import stubs.PlayServices;

public class LaunchTest extends AppTest {

    @Test
    public void firstLaunchFetchesTheAdvertisingIdAndShowsTheFaq() throws Exception {
        // Resets the static id before launching, so the assertions below see the value this launch
        // sets.
        AppData.GOOGLE_ADVERTISING_ID = "";
        PlayServices.register(app);
        ContainerActivity container = Launcher.throughSplash(app);

        // The fetched id is saved under google_ad_id and also used as the app's user id; a first
        // launch then opens on the FAQ screen, whose start button leads to Home.
        assertEquals(PlayServices.ADVERTISING_ID, AppData.getPref("google_ad_id", app));
        assertEquals(PlayServices.ADVERTISING_ID, AppData.APP_USER_ID);
        assertEquals("FAQ", title(container));
        container.findViewById(R.id.faq_btnStart).performClick();
        waitFor(() -> screen(container) instanceof HomeFragment);
    }

    @Test
    public void laterLaunchReadsTheStoredIdAndShowsTheOfferWall() throws Exception {
        // Here the id is seeded in preferences instead of registering the binder, and app_using is
        // set false in cashapp_sp; with both, the test expects the stored id and Home as the first
        // screen.
        AppData.setPref("google_ad_id", "stored-device-id", app);
        app.getSharedPreferences("cashapp_sp", Context.MODE_PRIVATE).edit().putBoolean("app_using", false).commit();
        ContainerActivity container = Launcher.throughSplash(app);

        assertEquals("stored-device-id", AppData.APP_USER_ID);
        assertTrue(screen(container) instanceof HomeFragment);
        assertEquals("Home", title(container));
    }

    @Test
    public void knownLocationIsKeptAndGoesIntoTheOfferWallUrl() throws Exception {
        LocationManager locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(12.5);
        location.setLongitude(77.25);
        // The same fix is set for every provider, so whichever one the app asks gets 12.5,77.25;
        // the fix was made for GPS_PROVIDER, which is why loc_provider reads gps.
        for (String provider : locationManager.getAllProviders()) {
            shadowOf(locationManager).setLastKnownLocation(provider, location);
        }
        launchAgain();
        // Waits until the offer-wall stub has recorded a request's query, which it does on each
        // request it handles.
        waitFor(() -> server.offerWall.lastQuery != null);

        // The latitude is stored as text, and the request joins latitude and longitude with a
        // comma; custom_aid carries the DEVICE id from AppTest.
        assertEquals("12.5", AppData.getPref("lat", app));
        assertEquals("gps", AppData.getPref("loc_provider", app));
        assertEquals("12.5,77.25", server.offerWall.lastQuery.get("location"));
        assertEquals("gps", server.offerWall.lastQuery.get("mobileCarrier"));
        assertEquals(android.os.Build.MODEL, server.offerWall.lastQuery.get("deviceModel"));
        assertEquals("35", server.offerWall.lastQuery.get("deviceOSVersion"));
        assertEquals(DEVICE, server.offerWall.lastQuery.get("custom_aid"));
    }

    @Test
    public void plainNewIntentIsTakenAndTheEndStopsLocationUpdates() {
        LocationManager locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // setup() takes the activity through create, start and resume, by which point the activity
        // itself is registered as a location listener.
        ActivityController<ContainerActivity> controller = Robolectric.buildActivity(ContainerActivity.class).setup();
        assertTrue(shadowOf(locationManager).getLocationUpdateListeners().contains(controller.get()));

        // A plain Intent with no extras goes through onNewIntent without an exception; after
        // destroy the activity must no longer be among the listeners.
        controller.newIntent(new Intent()).pause().stop().destroy();
        assertFalse(shadowOf(locationManager).getLocationUpdateListeners().contains(controller.get()));
    }

    @Test
    public void backStepsThroughScreensThenAsksBeforeLeaving() throws Exception {
        ContainerActivity container = launch();
        container.findViewById(R.id.faq_btnStart).performClick();
        waitFor(() -> screen(container) instanceof HomeFragment);
        // Back from Home returns to FAQ instead of asking to exit; only back on FAQ brings up the
        // exit question.
        container.onBackPressed();
        waitFor(() -> screen(container) instanceof FAQFragment);

        container.onBackPressed();
        AlertDialog question = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Are you sure want to exit?", ((TextView) question.findViewById(android.R.id.message)).getText().toString());
        // The negative button only closes the dialog: nothing is started.
        question.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertFalse(question.isShowing());
        assertNull(shadowOf(container).getNextStartedActivity());

        container.onBackPressed();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(shadowOf(container).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
    }
}
