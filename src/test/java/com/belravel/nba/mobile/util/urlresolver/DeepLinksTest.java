package com.belravel.nba.mobile.util.urlresolver;

import static com.belravel.nba.mobile.TestSupport.settleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.os.Looper;

import androidx.drawerlayout.widget.DrawerLayout;

import com.belravel.common.android.util.YCUrl;
import com.belravel.common.integration.util.URLResolver;
import com.belravel.integrations.ticketmaster.TMConfigManager;
import com.belravel.nba.mobile.accounts.AuthInfoGateLandingActivity;
import com.belravel.nba.mobile.accounts.BelravelAccountManager;
import com.belravel.nba.mobile.accounts.InfoGateActivity;
import com.belravel.nba.mobile.accounts.OnProfileUpdatedListener;
import com.belravel.nba.mobile.accounts.SSOGateFragment;
import com.belravel.nba.mobile.accounts.SSOLandingActivity;
import com.belravel.nba.mobile.gamestats.GameStatsTabActivity;
import com.belravel.nba.mobile.gamestats.boxscore.NCAABoxScoreActivity;
import com.belravel.nba.mobile.home.HomeActivity;
import com.belravel.nba.mobile.home.NBAHomeActivity;
import com.belravel.nba.mobile.media.MediaActivity;
import com.belravel.nba.mobile.media.MediaVotingActivity;
import com.belravel.nba.mobile.media.news.NewsActivity;
import com.belravel.nba.mobile.messagecentre.MessageCenterActivity;
import com.belravel.nba.mobile.rewards.LoyaltyLandingActivity;
import com.belravel.nba.mobile.scores.ScoresActivity;
import com.belravel.nba.mobile.web.WebActivity;
import com.belravel.nfl.giants.R;
import com.belravel.vrplayer.VRPlayerActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import verticalVideo.VerticalVideoActivity;
import verticalVideo.VerticalVideoActivity_Impl_nfl;

@RunWith(RobolectricTestRunner.class)
public class DeepLinksTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private NBAHomeActivity home;

    @Before
    public void openHome() {
        home = Robolectric.buildActivity(NBAHomeActivity.class).setup().get();
        // Building home can start activities of its own; clearing the queue leaves only what each
        // test's link starts.
        shadowOf(app).clearNextStartedActivities();
    }

    private Intent resolve(String url) {
        // Links resolve with the home activity as their context; the sign-in gate test shows that
        // resolving against the application context gives a different result.
        return YCUrlResolver.get().resolveUrl(new YCUrl(url), home, URLResolver.LaunchType.DO_NOT_LAUNCH);
    }

    private static String screen(Intent intent) {
        return intent.getComponent().getClassName();
    }

    private void signIn() {
        // commit writes synchronously, so the very next resolve already sees the ticket.
        app.getSharedPreferences(BelravelAccountManager.PREFERENCES_FILE_NAME, Context.MODE_PRIVATE).edit()
                .putString(BelravelAccountManager.PREFERENCE_ACCESS_TICKET, "access-1").commit();
    }

    @Test
    public void homeOpensTheHomeScreenWithTheLinkExtras() {
        Intent intent = resolve("yc://feature/MHOME?title=Home&id=7");
        assertEquals(NBAHomeActivity.class.getName(), screen(intent));
        assertEquals("Home", intent.getStringExtra("YinzMenuActivity title param"));
        assertEquals("7", intent.getStringExtra("YinzMenuActivity id param"));
        // Besides the link's title and id, the home intent gets a default link label taken from
        // resources.
        assertEquals(app.getString(R.string.home_link_label), intent.getStringExtra("Extra default button link label"));
    }

    @Test
    public void newsAndScoresOpenTheirScreens() {
        Intent news = resolve("yc://feature/NEWS?title=News&path=news/latest");
        assertEquals(NewsActivity.class.getName(), screen(news));
        // The path query value becomes the path extra unchanged.
        assertEquals("news/latest", news.getStringExtra("YinzMenuActivity path param"));
        assertEquals(ScoresActivity.class.getName(), screen(resolve("yc://feature/SCORES")));
    }

    @Test
    public void gameStatsOpenTheTabScreenOnItsFirstTab() {
        Intent intent = resolve("yc://feature/GT_FLOW?id=2024090800");
        assertEquals(GameStatsTabActivity.class.getName(), screen(intent));
        // Selected type 0 is the first tab; the -1 default makes a missing extra fail the check.
        assertEquals(0, intent.getIntExtra("Game stats tab activity extra selected type", -1));
        assertEquals("2024090800", intent.getStringExtra("YinzMenuActivity id param"));
    }

    @Test
    public void aPushedBoxScoreGoesThroughHomeAndACollegeOneToItsOwnScreen() {
        Intent pushed = resolve("yc://feature/GT_BOX?id=55&push=true");
        // With push=true the box score is not opened directly: the id goes into the static
        // LAUNCH_BOX_ID field on both home classes, and the intent targets home without an id
        // extra.
        assertEquals(NBAHomeActivity.class.getName(), screen(pushed));
        assertEquals("55", NBAHomeActivity.LAUNCH_BOX_ID);
        assertEquals("55", HomeActivity.LAUNCH_BOX_ID);
        assertNull(pushed.getStringExtra("YinzMenuActivity id param"));

        // The college basketball flag, given here in upper case as TRUE, sends BOX to its own box
        // score screen.
        assertEquals(NCAABoxScoreActivity.class.getName(), screen(resolve("yc://feature/BOX?id=9&isNCAABasketball=TRUE")));
    }

    @Test
    public void mediaOpensTheMediaListWithItsFeedAndQuery() {
        Intent intent = resolve("yc://feature/MEDIA_LIST?path=media/videos&includeLiveMedia=false&q=1");
        assertEquals(MediaActivity.class.getName(), screen(intent));
        assertEquals("media/videos", intent.getStringExtra("YinzMenuActivity path param"));
        // The whole query string is passed on word for word as the param string extra.
        assertEquals("path=media/videos&includeLiveMedia=false&q=1", intent.getStringExtra("Media Activity param string"));
        assertTrue(intent.getBooleanExtra("Media Activity extra include live media seg button", false));
    }

    @Test
    public void mediaThatNeedsAnAccountLandsOnSignInUntilSignedIn() {
        // With no stored access ticket, ssoFeatureID sends the link to the sign-in landing screen
        // and passes the feature id along.
        Intent landing = resolve("yc://feature/MEDIA?ssoFeatureID=MEDIA&isLiveEvents=true");
        assertEquals(SSOLandingActivity.class.getName(), screen(landing));
        assertEquals("MEDIA", landing.getStringExtra("auth info gate feature id"));

        signIn();
        // After sign-in, the same link reaches media; isLiveEvents=true makes it the live feed,
        // whose path comes from a string resource rather than from the link.
        Intent media = resolve("yc://feature/MEDIA?ssoFeatureID=MEDIA&isLiveEvents=true");
        assertEquals(MediaActivity.class.getName(), screen(media));
        assertTrue(media.getBooleanExtra("Media Activity extra is live", false));
        assertEquals(app.getString(R.string.LOADING_PATH_MEDIA_LIVE), media.getStringExtra("YinzMenuActivity path param"));
    }

    @Test
    public void liveMediaOpensTheLiveFeed() {
        // LIVE_MEDIA needs no sign-in and gives the same live flag and path as signed-in MEDIA
        // with isLiveEvents.
        Intent intent = resolve("yc://feature/LIVE_MEDIA?IncludeLiveMedia=yes");
        assertEquals(MediaActivity.class.getName(), screen(intent));
        assertTrue(intent.getBooleanExtra("Media Activity extra is live", false));
        assertEquals(app.getString(R.string.LOADING_PATH_MEDIA_LIVE), intent.getStringExtra("YinzMenuActivity path param"));
    }

    @Test
    public void mediaVotingOpensThePollWithItsIds() {
        // Top%2010 is URL-decoded to "Top 10" for the title extra, while mediaID and feedbackID go
        // under the voting screen's own extra keys.
        Intent intent = resolve("yc://feature/MEDIA_VOTING?mediaID=m1&feedbackID=f1&title=Top%2010&path=media/top10");
        assertEquals(MediaVotingActivity.class.getName(), screen(intent));
        assertEquals("m1", intent.getStringExtra(MediaVotingActivity.EXTRA_MEDIA_ID));
        assertEquals("f1", intent.getStringExtra(MediaVotingActivity.EXTRA_FEEDBACK_ID));
        assertEquals("Top 10", intent.getStringExtra("Media Activity screen title"));
        assertEquals("media/top10", intent.getStringExtra("Media Activity extra path"));
    }

    @Test
    public void loyaltyOpensTheLandingScreen() {
        Intent intent = resolve("yc://feature/LOYALTY_LAND?title=Rewards");
        assertEquals(LoyaltyLandingActivity.class.getName(), screen(intent));
        assertEquals("Rewards", intent.getStringExtra("YinzMenuActivity title param"));
    }

    @Test
    public void theInfoGateGoesToOneOfThreeScreens() {
        String gate = "yc://action/AUTH_INFO_GATE?ycURL=yc%3A%2F%2Ffeature%2FNEWS&infoWorkflowUuid=w1&featureID=";
        assertEquals(SSOLandingActivity.class.getName(), screen(resolve(gate + "MEDIA")));
        Intent login = resolve(gate.replace("action", "feature") + "AUTH_LOGIN");
        assertEquals(AuthInfoGateLandingActivity.class.getName(), screen(login));
        assertEquals("w1", login.getStringExtra("info gate id"));
        assertEquals("yc://feature/NEWS", login.getStringExtra("auth info gate feature ycurl"));

        signIn();
        // Once signed in, the same MEDIA gate opens the info gate screen itself.
        assertEquals(InfoGateActivity.class.getName(), screen(resolve(gate + "MEDIA")));
        assertNull("no ycURL, no gate", resolve("yc://action/AUTH_INFO_GATE?featureID=MEDIA"));
    }

    @Test
    public void theSignInGateShowsOverAMenuScreenOrGoesThroughHome() {
        // Resolved from the home activity, the sign-in gate returns no intent and instead adds a
        // gate fragment to home.
        assertNull(resolve("yc://action/SSO_GATE?gateId=g1&allowUrl=yc%3A%2F%2Ffeature%2FNEWS"));
        // The fragment transaction is queued on the main looper; idling it commits the transaction
        // before the fragment is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(home.ssoFragment instanceof SSOGateFragment);
        assertSame(home.ssoFragment, home.getSupportFragmentManager().findFragmentById(R.id.sso_wrapper_container));

        // Resolved against the application context instead, the same action becomes a VIEW intent
        // to home that carries the original link as its data.
        Intent outside = YCUrlResolver.get().resolveUrl(new YCUrl("yc://action/SSO_GATE?gateId=g1"), app, URLResolver.LaunchType.DO_NOT_LAUNCH);
        assertEquals(NBAHomeActivity.class.getName(), screen(outside));
        assertEquals(Intent.ACTION_VIEW, outside.getAction());
        assertEquals("yc://action/SSO_GATE?gateId=g1", outside.getDataString());
    }

    @Test
    public void menuOpenOpensTheDrawer() {
        DrawerLayout drawer = home.findViewById(R.id.drawer_layout);
        // A one-element array lets the anonymous listener write a value that the test then reads.
        int[] state = {DrawerLayout.STATE_IDLE};
        drawer.addDrawerListener(new DrawerLayout.SimpleDrawerListener() {
            @Override
            public void onDrawerStateChanged(int newState) {
                state[0] = newState;
            }
        });
        assertNull(resolve("yc://action/MENU_OPEN"));
        // The link starts the drawer's opening slide, so the last state seen is SETTLING; the
        // animation is never run to its end here.
        assertEquals("the drawer slides open", DrawerLayout.STATE_SETTLING, state[0]);
    }

    @Test
    public void phoneCallFillsInTheDialer() {
        // The url query value becomes a tel: URI on a DIAL intent.
        Intent dial = resolve("yc://action/PHONE_CALL?url=2015550100");
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:2015550100", dial.getDataString());
    }

    @Test
    public void theInternalBrowserOpensACustomTabOnlyWithAnAnalyticsResource() {
        // CHROME with only a url returns null and starts no activity on home.
        assertNull(resolve("yc://feature/CHROME?url=http%3A%2F%2F127.0.0.1%3A18080%2Ftickets%2Fpurchase.html"));
        assertNull(shadowOf(home).getNextStartedActivity());

        // INTERNAL_BROWSER with a majorRes value starts a VIEW intent itself from home, with the
        // decoded URL as its data.
        assertNull(resolve("yc://feature/INTERNAL_BROWSER?majorRes=shop&url=http%3A%2F%2F127.0.0.1%3A18080%2Ftickets%2Fpurchase.html"));
        Intent tab = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, tab.getAction());
        assertEquals("http://127.0.0.1:18080/tickets/purchase.html", tab.getDataString());
    }

    /** A screen told of its device profile update. */
    private static class ProfileScreen extends ContextWrapper implements OnProfileUpdatedListener {
        /**
         * A boxed Boolean, so null means the callback has not arrived yet; settleUntil waits on
         * that.
         */
        Boolean updated;

        ProfileScreen(Context base) {
            super(base);
        }

        @Override
        public void onProfileUpdated(boolean isSuccessful) {
            updated = isSuccessful;
        }
    }

    @Test
    public void updateDeviceProfileSavesThePreferenceAndTellsTheScreen() throws Exception {
        ProfileScreen screen = new ProfileScreen(home);
        // This overload takes no launch type; the action returns null and reports back through the
        // listener that the context implements.
        assertNull(YCUrlResolver.get().resolveUrl(new YCUrl("yc://action/UPDATE_DEVICE_PROFILE?segment=gameday&key=seat&value=114"), screen));
        settleUntil(() -> screen.updated != null);
        assertEquals(Boolean.TRUE, screen.updated);
        // The saved value is read back by blocking for the single emission of the gameday segment
        // observable: key seat, value 114.
        assertEquals("114", BelravelAccountManager.getDeviceProfileSegmentObservable("gameday").toBlocking().single()
                .gamedayPrefs.get("gameday").get("seat"));
    }

    @Test
    public void storiesOpenTheStoryScreenOnTheStoryFeed() {
        Intent intent = resolve("yc://feature/STORIES?uuid=s1");
        // STORIES resolves to the NFL implementation of the vertical video screen, with a story
        // URL that ends in Media/Story plus the uuid query.
        assertEquals(VerticalVideoActivity_Impl_nfl.class.getName(), screen(intent));
        assertTrue(intent.getStringExtra(VerticalVideoActivity.EXTRA_STORY_URL).endsWith("Media/Story?uuid=s1"));
    }

    @Test
    public void ticketLinksOpenTheTicketScreens() throws Exception {
        // The ticket config is loaded in the background, and the checks below compare against its
        // URLs, so the test waits for it first.
        settleUntil(() -> TMConfigManager.getConfig() != null);
        // TM_PURCHASE starts its own activity and returns null; that started intent's data is the
        // configured purchase URL.
        assertNull(resolve("yc://feature/TM_PURCHASE"));
        assertEquals(TMConfigManager.getConfig().purchaseUrl, shadowOf(home).getNextStartedActivity().getDataString());

        Intent tickets = resolve("yc://feature/TM_TICKETS?title=My%20Tickets");
        assertEquals(WebActivity.class.getName(), screen(tickets));
        // TM_TICKETS opens the web screen on the configured tickets URL.
        assertEquals(TMConfigManager.getConfig().ticketsUrl, tickets.getStringExtra("YinzMenuActivity url param"));

        Intent retail = resolve("yc://feature/TM_RETAIL?artistId=a1");
        assertEquals("com.belravel.integrations.ticketmaster.TicketmasterRetailActivity", screen(retail));
        // artistId passes through under the same key.
        assertEquals("a1", retail.getStringExtra("artistId"));
        assertEquals("com.belravel.integrations.ticketmaster.TicketmasterPreRetailActivity", screen(resolve("yc://feature/TM_PRE_RETAIL")));
    }

    @Test
    public void unityAndVrOpenTheirPlayers() {
        assertEquals("com.unity3d.player.UnityPlayerActivity", screen(resolve("yc://action/UNITY")));
        // The encoded url query value is decoded into the VR player's url extra.
        Intent vr = resolve("yc://feature/YINZ_VR?url=http%3A%2F%2F127.0.0.1%3A18080%2Fvideo%2F360.mp4");
        assertEquals(VRPlayerActivity.class.getName(), screen(vr));
        assertEquals("http://127.0.0.1:18080/video/360.mp4", vr.getStringExtra("YinzMenuActivity url param"));
    }

    @Test
    public void webMessageCenterAndNoopLinks() {
        // WEBSITE still resolves with a trailing slash, and the encoded url, including its own
        // query, is decoded whole into the url extra.
        Intent web = resolve("yc://feature/WEBSITE/?url=http%3A%2F%2F127.0.0.1%3A18080%2Fterms.html%3Ftitle%3DTERMS");
        assertEquals(WebActivity.class.getName(), screen(web));
        assertEquals("http://127.0.0.1:18080/terms.html?title=TERMS", web.getStringExtra("YinzMenuActivity url param"));
        assertEquals(WebActivity.class.getName(), screen(resolve("yc://feature/WEB?url=https%3A%2F%2Fexample.org")));
        assertEquals(MessageCenterActivity.class.getName(), screen(resolve("yc://feature/MESSAGE_CENTER")));
        // NOOP and an unknown feature both resolve to null.
        assertNull(resolve("yc://feature/NOOP"));
        assertNull(resolve("yc://feature/NO_SUCH_FEATURE"));
    }

    @Test
    public void aLinkIsStartedUnlessToldNotTo() {
        // LAUNCH starts the intent from the application context, which needs
        // FLAG_ACTIVITY_NEW_TASK, and returns the same intent object that it started.
        Intent started = YCUrlResolver.get().intentForUrl("yc://feature/SCORES", app, URLResolver.LaunchType.LAUNCH);
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(ScoresActivity.class.getName(), screen(next));
        assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        assertSame(started, next);
        // The launched SCORES intent carries no low-level-feature extra.
        assertFalse(started.hasExtra("Yinz Menu Activity is low level feature"));
    }
}
