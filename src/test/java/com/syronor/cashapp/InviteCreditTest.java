/*
 * Checks that a launch with a non-organic install conversion starts GiveShareCredits for this
 * device, and that running the service twice credits the sharer 10 only once. An organic launch
 * starts no service.
 */
package com.syronor.cashapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.syronor.cashapp.services.GiveShareCredits;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;

import stubs.Launcher;

public class InviteCreditTest extends AppTest {

    @After
    public void organicAgain() {
        // Clearing the property keeps the next test's launch organic.
        System.clearProperty("appsflyer.conversion");
    }

    @Test
    public void referredInstallCreditsTheSharerOnce() throws Exception {
        // The conversion names sharer-1 as the device that shared.
        System.setProperty("appsflyer.conversion", "af_status=Non-organic&advertising_id=sharer-1");
        launch();
        Intent credit = shadowOf(app).getNextStartedService();
        assertEquals(GiveShareCredits.class.getName(), credit.getComponent().getClassName());
        assertEquals(DEVICE, credit.getStringExtra("device_id"));

        // Running the service by hand sends the request, and the server gives sharer-1 10 credits.
        Robolectric.buildIntentService(GiveShareCredits.class, credit).create().handleIntent();
        waitFor(() -> server.rewards.credits("sharer-1") == 10);
        // The same intent again must not add credits: after a second of settling the total is
        // still 10.
        Robolectric.buildIntentService(GiveShareCredits.class, credit).create().handleIntent();
        Launcher.settle(1000);
        assertEquals(10, server.rewards.credits("sharer-1"));
    }

    @Test
    public void organicInstallStartsNoService() {
        launch();
        assertNull(shadowOf(app).getNextStartedService());
    }
}
