/*
 * Checks the offer-wall screen against the OfferWall stub. Each test launches again, waits for the
 * list's adapter and then reads rows, the toast, the popup or preferences. Changing the stub's
 * offersFile or applicationKey, or stopping the server, before a launch decides which answer the
 * app gets.
 */
package com.syronor.cashapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.syronor.cashapp.activity.ContainerActivity;
import com.syronor.cashapp.helper.AppData;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class OfferWallTest extends AppTest {

    /**
     * Waits until the adapter is set, since the list fills only after the offer-wall answer
     * arrives; the no-offers test shows that an empty answer still sets it.
     */
    private ListView offers(ContainerActivity container) throws InterruptedException {
        ListView list = container.findViewById(R.id.list);
        waitFor(() -> list.getAdapter() != null);
        return list;
    }

    private static String row(ListView list, int position, int id) {
        // Builds the row view afresh through getView with no recycled view and reads one child's
        // text, so rows that are off screen can be checked too.
        return ((TextView) list.getAdapter().getView(position, null, list).findViewById(id)).getText().toString();
    }

    @Test
    public void listsTheDataFilesOffersInOrder() throws Exception {
        ListView list = offers(launchAgain());

        // Count and texts come from the offers file named by stubs.offers; the reward is shown
        // with a leading plus, as in +120.
        assertEquals(3, list.getAdapter().getCount());
        assertEquals("Word Quest", row(list, 0, R.id.offer_title));
        assertEquals("+120", row(list, 0, R.id.offer_rewards));
        assertEquals("Step Counter", row(list, 2, R.id.offer_title));
        assertEquals("Install and walk 100 steps", row(list, 2, R.id.offer_description));
    }

    @Test
    public void noOffersShowTheNoOffersText() throws Exception {
        Path empty = Files.createTempFile("offers", ".json");
        // An empty JSON array makes the stub answer errorCode 0 with no offers, which the app
        // shows by hiding the list and showing the no-offers text.
        Files.write(empty, "[]".getBytes());
        server.offerWall.offersFile = empty;
        ContainerActivity container = launchAgain();
        ListView list = offers(container);

        assertEquals(View.GONE, list.getVisibility());
        assertEquals(View.VISIBLE, container.findViewById(R.id.home_tvNoOffers).getVisibility());
    }

    @Test
    public void badOfferErrorAnswerAndNoServerAreShown() throws Exception {
        Path noKeys = Files.createTempFile("offers", ".json");
        // The stub answers one offer with no keys as a normal reply, so the error toast here is
        // the app's reaction to an offer that lacks its fields.
        Files.write(noKeys, "[{}]".getBytes());
        server.offerWall.offersFile = noKeys;
        launchAgain();
        waitFor(() -> "Error! Fail to load OfferWall".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(loading());

        // A key the stub doesn't expect gets errorCode 1010 instead of offers; the toast is reset
        // first so the wait can't pass on the earlier toast.
        server.offerWall.applicationKey = "another-key";
        ShadowToast.reset();
        launchAgain();
        waitFor(() -> "Error! Fail to load OfferWall".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(loading());

        // With the server stopped the request can't connect, and the app reports this in a popup
        // rather than a toast.
        server.stop();
        launchAgain();
        waitFor(() -> popupText() != null);
        assertEquals("Connection problem, please try later", popupText().getText().toString());
    }

    @Test
    public void tapKeepsTheOfferAndOpensItsLink() throws Exception {
        ContainerActivity container = launchAgain();
        ListView list = offers(container);
        // Clicks the second offer, at position 1 and with id 1; the click stores that offer's
        // fields as strings in preferences and opens its link in a VIEW intent.
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);

        assertEquals("com.example.budgetbook", AppData.getPref("Package_Name", app));
        assertEquals("Budget Book", AppData.getPref("Application_Name", app));
        assertEquals("c-1002", AppData.getPref("Creative_Id", app));
        assertEquals("80", AppData.getPref("Rewards", app));
        assertEquals("1002", AppData.getPref("Offer_Id", app));
        Intent link = shadowOf(container).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals("https://www.supersonicads.com/click/1002", link.getDataString());
    }
}
