/*
 * Robolectric tests of ContainerActivity's drawer. Each row must open its fragment and title and
 * close the drawer. share() presses the share button, waits for the send intent and returns its
 * text. Sharing is tested online, where the short link comes from the server once and is kept in
 * the short_url preference; offline and with a stopped server, where the long tracking link goes
 * out; and with an answer that arrives after the activity is gone. The last test checks the More
 * Offers web view's first page, and that web links open outside the app.
 */
package com.syronor.cashapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static stubs.Launcher.tapRow;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.syronor.cashapp.activity.ContainerActivity;
import com.syronor.cashapp.fragment.FAQFragment;
import com.syronor.cashapp.fragment.HomeFragment;
import com.syronor.cashapp.fragment.MoreOffersWebview;
import com.syronor.cashapp.fragment.MyAccountFragment;
import com.syronor.cashapp.fragment.SettingsFragment;
import com.syronor.cashapp.helper.AppData;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import stubs.Launcher;

public class DrawerTest extends AppTest {

    /**
     * Every shared text starts with this, followed by the link.
     */
    private static final String INVITE = "Check this app, you can actually make money from your phone ";

    private static String share(ContainerActivity container) throws InterruptedException {
        container.findViewById(R.id.drawer_btnShare).performClick();
        // The send intent can come only after the shortener answers, so this waits instead of
        // draining the looper once.
        waitFor(() -> shadowOf(container).peekNextStartedActivity() != null);
        Intent sheet = shadowOf(container).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, sheet.getAction());
        assertEquals("text/plain", sheet.getType());
        return sheet.getStringExtra(Intent.EXTRA_TEXT);
    }

    @Test
    public void eachRowOpensItsScreenAndClosesTheDrawer() throws Exception {
        ContainerActivity container = launch();
        // Row order matches the ICONS order in NavDrawerListAdapter: home, more offers, account,
        // settings, FAQ.
        Class<?>[] screens = {HomeFragment.class, MoreOffersWebview.class, MyAccountFragment.class, SettingsFragment.class, FAQFragment.class};
        String[] titles = {"Home", "More Offers", "My Account", "Settings", "FAQ"};
        for (int row = 0; row < screens.length; row++) {
            tapRow(container, row);
            assertEquals(screens[row], screen(container).getClass());
            assertEquals(titles[row], title(container));
            assertFalse(((DrawerLayout) container.findViewById(R.id.drawerLayout)).isDrawerOpen(GravityCompat.START));
        }
    }

    @Test
    public void shareSendsAShortLinkAndReusesIt() throws Exception {
        ContainerActivity container = launch();
        String first = share(container);

        // The text ends with the link stored in short_url, and a second share reuses it, so the
        // shortener is called once.
        assertTrue(first, first.startsWith(INVITE + "https://www.googleapis.com/s/"));
        assertEquals(first, INVITE + AppData.getPref("short_url", app));
        assertEquals(first, share(container));
        assertEquals(1, server.shortener.calls);
    }

    @Test
    public void offlineShareSendsTheLongLink() throws Exception {
        // Without a network the shortener isn't called, and the long link carrying the advertising
        // id is sent.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        String text = share(launch());

        assertTrue(text, text.startsWith(INVITE + "http://app.appsflyer.com/com.syronor.cashapp?pid=syronor&link_time="));
        assertTrue(text, text.endsWith("&advertising_id=" + DEVICE));
        assertEquals(0, server.shortener.calls);
    }

    @Test
    public void failingShortenerSaysSoAndSharesTheLongLink() throws Exception {
        // With the server stopped the call fails: a Network Error toast shows, the long link is
        // sent and nothing is stored.
        server.stop();
        String text = share(launch());

        assertEquals("Network Error", ShadowToast.getTextOfLatestToast());
        assertTrue(text, text.startsWith(INVITE + "http://app.appsflyer.com/"));
        assertEquals("", AppData.getPref("short_url", app));
    }

    @Test
    public void shortLinkComingAfterTheScreenIsGoneIsDropped() throws Exception {
        ActivityController<ContainerActivity> controller = Robolectric.buildActivity(ContainerActivity.class).setup();
        // The shortener answers only once this block lets go of it, after the screen is gone.
        synchronized (server.shortener) {
            controller.get().findViewById(R.id.drawer_btnShare).performClick();
            // Destroying inside the block means the screen is gone before the shortener can
            // answer.
            controller.pause().stop().destroy();
        }
        // After the one call finishes, a further second of settling lets a late answer land;
        // short_url must stay empty.
        waitFor(() -> server.shortener.calls == 1);
        Launcher.settle(1000);
        assertEquals("", AppData.getPref("short_url", app));
    }

    @Test
    public void moreOffersLoadsTheWelcomePageAndOpensWebLinksOutside() throws Exception {
        ContainerActivity container = launch();
        tapRow(container, 1);
        WebView web = (WebView) ((ViewGroup) screen(container).getView()).getChildAt(0);

        assertEquals("http://www.rewards-service.example/page/welcome", shadowOf(web).getLastLoadedUrl());
        // An http(s) link is taken over and sent to an outside activity, while about:blank stays
        // in the web view.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "https://offers.example/app"));
        assertEquals("https://offers.example/app", shadowOf(container).getNextStartedActivity().getDataString());
        assertFalse(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "about:blank"));
    }
}
