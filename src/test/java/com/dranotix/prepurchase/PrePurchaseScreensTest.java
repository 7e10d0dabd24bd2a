/*
 * Opens the ticket pre-purchase screens from their feature links and checks what they load and
 * show. The cases are the discovery home with its script bridge, an artist page from the retail
 * link, the error dialog for an unknown artist, titles and toolbar menu set by intercepted links,
 * event pages in a separate web page fragment, a market switch from the country drop-down, and
 * sign-in through the login screen. Every test starts the home activity and waits for the
 * ticketing config before resolving a link.
 */
package com.dranotix.prepurchase;

import static com.belravel.nba.mobile.TestSupport.settleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.belravel.common.android.util.YCUrl;
import com.belravel.common.integration.util.URLResolver;
import com.belravel.integrations.ticketmaster.TMConfigManager;
import com.belravel.integrations.ticketmaster.TicketmasterPreRetailActivity;
import com.belravel.integrations.ticketmaster.TicketmasterRetailActivity;
import com.belravel.nba.mobile.home.NBAHomeActivity;
import com.belravel.nba.mobile.util.urlresolver.YCUrlResolver;
import com.dranotix.authenticationsdk.AccessTokenData;
import com.dranotix.authenticationsdk.TMLoginActivity;
import com.dranotix.discoveryapi.enums.TMMarketDomain;
import com.dranotix.prepurchase.analytics.IUnifiedAnalyticsJsInterface;
import com.dranotix.prepurchase.base.PrePurchaseBaseFragment;
import com.dranotix.prepurchase.data.DiscoveryWebPageLoads;
import com.dranotix.prepurchase.listener.TMPrePurchaseDropDownClickListener;
import com.dranotix.prepurchase.viewmodel.PrePurchaseSDK;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Constructor;
import java.util.Map;

/**
 * The ticket screens, opened by their links from the started app, on the stand-in discovery pages.
 * Robolectric's web view loads nothing, so the tests play the page loads and link taps through the
 * web view's own client, as the web view would.
 */
@RunWith(RobolectricTestRunner.class)
public class PrePurchaseScreensTest {

    /**
     * Base of the US market's discovery pages on the local test server; the GB market has its own
     * path beside it.
     */
    private static final String SITE = "http://127.0.0.1:18080/discovery/us";

    private final Application app = RuntimeEnvironment.getApplication();

    private FragmentActivity open(Class<? extends FragmentActivity> screen, String link) throws Exception {
        // The home activity is set up and the ticketing config awaited before the link is
        // resolved. The screen is then built from the resolved intent, but only if that intent
        // names the expected class.
        NBAHomeActivity home = Robolectric.buildActivity(NBAHomeActivity.class).setup().get();
        settleUntil(() -> TMConfigManager.getConfig() != null);
        Intent intent = YCUrlResolver.get().resolveUrl(new YCUrl(link), home, URLResolver.LaunchType.DO_NOT_LAUNCH);
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    private FragmentActivity openHome() throws Exception {
        FragmentActivity screen = open(TicketmasterPreRetailActivity.class, "yc://feature/TM_PRE_RETAIL");
        // The home page is recognised by its trailing slash after the site base.
        settleUntil(() -> (SITE + "/").equals(loaded(screen)));
        return screen;
    }

    private static WebView webView(Activity screen) {
        // R here is the pre-purchase package's own class, unlike the app's R used for the fragment
        // container in the market test.
        return screen.findViewById(R.id.discovery_web_view);
    }

    private static String loaded(Activity screen) {
        return shadowOf(webView(screen)).getLastLoadedUrl();
    }

    /** A tap on a link: true when the screen handles it rather than the web view. */
    private static boolean tap(Activity screen, String url) {
        WebView view = webView(screen);
        // The request describes a user's GET tap in the main frame, not a redirect, with no
        // headers.
        boolean handled = shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(url); }
            public boolean isForMainFrame() { return true; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return true; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return Map.of(); }
        });
        // Idling runs what the client posted before the caller checks the result.
        shadowOf(Looper.getMainLooper()).idle();
        return handled;
    }

    private static void pageLoads(Activity screen, String url) {
        WebView view = webView(screen);
        WebViewClient client = shadowOf(view).getWebViewClient();
        // Started comes before finished, as in a real load; the favicon is null.
        client.onPageStarted(view, url, null);
        client.onPageFinished(view, url);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static TextView title(Activity screen, int part) {
        // Both the country picker layout and the detail layout hold a toolbar title, so the part
        // picks which one is read.
        return screen.findViewById(part).findViewById(R.id.toolbar_title);
    }

    @Test
    public void thePreRetailLinkOpensTheDiscoveryHomeWithItsScriptBridge() throws Exception {
        FragmentActivity screen = openHome();
        // The script bridge must already be registered under UnifiedAnalytics before any page load
        // is played.
        assertTrue(shadowOf(webView(screen)).getJavascriptInterface("UnifiedAnalytics") instanceof IUnifiedAnalyticsJsInterface);

        pageLoads(screen, SITE + "/");
        // After the home page finishes loading, the web view shows and the progress bar goes away.
        assertEquals(View.VISIBLE, webView(screen).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.progress_bar).getVisibility());
        assertTrue(PrePurchaseSDK.INSTANCE.isDiscoveryHomeScreen());
    }

    @Test
    public void theRetailLinkOpensTheArtistItNames() throws Exception {
        // The artistId query parameter turns into an artist path under the site base.
        FragmentActivity screen = open(TicketmasterRetailActivity.class, "yc://feature/TM_RETAIL?artistId=K8vZ9171o57");
        settleUntil(() -> (SITE + "/artist/K8vZ9171o57").equals(loaded(screen)));
        assertEquals(SITE + "/artist/K8vZ9171o57", loaded(screen));
        assertEquals("New York Giants", ((TextView) screen.findViewById(R.id.tv_hero_title)).getText().toString());
    }

    @Test
    public void anArtistTheServerDoesNotKnowShowsTheErrorDialog() throws Exception {
        open(TicketmasterRetailActivity.class, "yc://feature/TM_RETAIL?artistId=nobody");
        // The server knows no artist with this id, so the test waits for any dialog and checks
        // that its message starts with the app's data error text.
        settleUntil(() -> ShadowDialog.getLatestDialog() != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        TextView message = dialog.findViewById(android.R.id.message);
        assertTrue(message.getText().toString().startsWith(app.getString(R.string.error_retrieving_data)));
    }

    @Test
    public void interceptedLinksSetTheTitleAndTheMenu() throws Exception {
        FragmentActivity screen = openHome();
        pageLoads(screen, SITE + "/");

        assertTrue(tap(screen, SITE + "/search?q=giants"));
        // The search tap sets the title to Search before the page loads; the finished load
        // replaces it with the query, and results pages carry no share item.
        assertEquals("Search", title(screen, R.id.country_picker_layout).getText().toString());
        assertEquals(SITE + "/search?q=giants", loaded(screen));
        pageLoads(screen, SITE + "/search?q=giants");
        assertEquals("giants", title(screen, R.id.country_picker_layout).getText().toString());
        Toolbar toolbar = screen.findViewById(R.id.toolbar_prepurchase);
        assertNull("results have no menu", toolbar.getMenu().findItem(R.id.prepurchase_menu_item_share));

        assertTrue(tap(screen, SITE + "/artist/K8vZ9171o57"));
        settleUntil(() -> (SITE + "/artist/K8vZ9171o57").equals(loaded(screen)));
        pageLoads(screen, SITE + "/artist/K8vZ9171o57");
        // An artist page switches to the detail layout with the artist's name as title, shows
        // sharing and keeps favourites hidden.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.global_detail_layout).getVisibility());
        assertEquals("New York Giants", title(screen, R.id.global_detail_layout).getText().toString());
        assertTrue(toolbar.getMenu().findItem(R.id.prepurchase_menu_item_share).isVisible());
        assertTrue("favourites are the vendor app's", !toolbar.getMenu().findItem(R.id.prepurchase_menu_item_favorite).isVisible());

        // The help page is not intercepted, so tap returns false and the web view loads it itself.
        assertTrue("a page of the website the screen does not open itself", !tap(screen, SITE + "/help"));
    }

    @Test
    public void anEventLinkOpensTheEventsPageInTheSdksWebPage() throws Exception {
        FragmentActivity screen = openHome();
        assertTrue(tap(screen, SITE + "/event/G5vYZ9nKfX1b"));
        WebViewFragment page = null;
        // The last WebViewFragment among the screen's fragments is the event page; its second
        // child is the web view that loaded the event address.
        for (Fragment fragment : screen.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof WebViewFragment) {
                page = (WebViewFragment) fragment;
            }
        }
        assertNotNull(page);
        WebView pageView = (WebView) ((android.view.ViewGroup) page.requireView()).getChildAt(1);
        assertEquals(SITE + "/event/G5vYZ9nKfX1b", shadowOf(pageView).getLastLoadedUrl());
    }

    @Test
    public void theCountryDropDownSwitchesTheMarket() throws Exception {
        FragmentActivity screen = openHome();
        PrePurchaseBaseFragment fragment = (PrePurchaseBaseFragment) screen.getSupportFragmentManager().findFragmentById(com.belravel.nfl.giants.R.id.menu_content);
        ImageView selector = screen.findViewById(R.id.iv_country_selector);
        // The drop-down listener is a private nested class of the base fragment, built here by
        // reflection from its first declared constructor with the selector image and the fragment.
        Constructor<?> constructor = Class.forName(PrePurchaseBaseFragment.class.getName() + "$CountryDropDownClickListener").getDeclaredConstructors()[0];
        constructor.setAccessible(true);
        TMPrePurchaseDropDownClickListener listener = (TMPrePurchaseDropDownClickListener) constructor.newInstance(selector, fragment);

        listener.onMenuItemClicked(TMMarketDomain.GB);
        assertEquals(TMMarketDomain.GB, PrePurchaseSDK.INSTANCE.getCurrentMarketDomain());
        // Choosing GB sets the SDK's market at once and hides the web view right away; the GB home
        // then loads from its own path.
        assertEquals(View.GONE, webView(screen).getVisibility());
        settleUntil(() -> "http://127.0.0.1:18080/discovery/gb/".equals(loaded(screen)));
        assertEquals("http://127.0.0.1:18080/discovery/gb/", loaded(screen));
    }

    @Test
    public void anIdentityLinkSignsTheMemberInToTheWebsite() throws Exception {
        FragmentActivity screen = openHome();
        assertTrue(tap(screen, SITE + "/identity/login"));
        // The identity tap starts the login screen for a result. An OK result with token data sets
        // the access token cookie for the site and sets the page load limit to SIGNED_IN.
        Intent login = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(TMLoginActivity.class.getName(), login.getComponent().getClassName());

        shadowOf(screen).receiveResult(login, Activity.RESULT_OK, new Intent().putExtra("ACCESS_TOKEN_DATA", new AccessTokenData("token-1")));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(CookieManager.getInstance().getCookie(SITE).contains("access_token=token-1"));
        assertEquals(DiscoveryWebPageLoads.SIGNED_IN, PrePurchaseSDK.INSTANCE.getPageLoadCountLimit());
    }
}
