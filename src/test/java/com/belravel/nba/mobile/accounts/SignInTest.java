/*
 * Drives each sign-in gate end to end: a link is resolved to an intent without launching it, the
 * screen it names is built, its button is tapped, and the next started activity is followed. Each
 * test then checks the account state and where the flow ends. The vendor ticket test also hands
 * the vendor login's result back to the gate by hand, because Robolectric does not return results
 * between activities.
 */
package com.belravel.nba.mobile.accounts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;

import com.belravel.common.android.util.RxBus;
import com.belravel.common.android.util.YCUrl;
import com.belravel.common.integration.util.URLResolver;
import com.belravel.integrations.ticketmaster.IgniteIntegration;
import com.belravel.integrations.ticketmaster.IgniteLoginActivity;
import com.belravel.nba.mobile.accounts.events.UserSSOEvent;
import com.belravel.nba.mobile.home.NBAHomeActivity;
import com.belravel.nba.mobile.media.news.NewsActivity;
import com.belravel.nba.mobile.scores.ScoresActivity;
import com.belravel.nba.mobile.util.urlresolver.YCUrlResolver;
import com.belravel.nfl.giants.R;
import com.dranotix.authenticationsdk.AccessTokenData;
import com.dranotix.authenticationsdk.TMLoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.List;

import rx.Subscription;

@RunWith(RobolectricTestRunner.class)
public class SignInTest {

    private final Application app = RuntimeEnvironment.getApplication();

    private Intent resolve(String url) {
        // DO_NOT_LAUNCH makes the resolver return the intent instead of starting it, so a test can
        // check the target before building the screen.
        return YCUrlResolver.get().resolveUrl(new YCUrl(url), app, URLResolver.LaunchType.DO_NOT_LAUNCH);
    }

    private <T extends Activity> T open(Class<T> screen, Intent intent) {
        // Fails at once when a link resolves to a different screen than the one the test means to
        // build. setup() then takes the activity through create, start and resume.
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /**
     * Taps the button, expects the screen to finish itself, and returns the intent it started next
     * so the caller can open or check it.
     */
    private Intent tapAndGoOn(Activity screen, int button) {
        screen.findViewById(button).performClick();
        assertTrue(screen.isFinishing());
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void theSignInGateSignsTheUserInAndGoesOnToItsLink() {
        List<UserSSOEvent> heard = new ArrayList<>();
        // The listener collects each sign-in event from the bus. It is unsubscribed before the
        // asserts, so the count covers only this flow.
        Subscription listener = RxBus.getInstance().register(UserSSOEvent.class, heard::add);
        NewsActivity news = open(NewsActivity.class, resolve("yc://feature/NEWS"));
        // The gate action is resolved against the news screen, so the gate opens inside that
        // activity. Its allowUrl is the encoded scores link the flow must end on.
        YCUrlResolver.get().resolveUrl(new YCUrl("yc://action/SSO_GATE?gateId=g7&allowUrl=yc%3A%2F%2Ffeature%2FSCORES"), news);
        // Idling the main looper lets the gate fragment attach before its view is read.
        shadowOf(Looper.getMainLooper()).idle();

        news.ssoFragment.requireView().findViewById(R.id.sso_gate_sign_in).performClick();
        SSOLandingActivity landing = open(SSOLandingActivity.class, shadowOf(app).getNextStartedActivity());
        Intent scores = tapAndGoOn(landing, R.id.account_gate_button);
        listener.unsubscribe();

        assertTrue(BelravelAccountManager.isUserAuthenticated());
        // Exactly one event is expected; a second would mean the sign-in was announced twice.
        assertEquals(1, heard.size());
        assertTrue(heard.get(0).loggedIn);
        assertEquals(ScoresActivity.class.getName(), scores.getComponent().getClassName());
    }

    @Test
    public void theInfoGateSignsInThenConfirmsThenOpensTheFeature() {
        // The encoded ycURL names the feature opened last. featureID and infoWorkflowUuid are
        // expected to ride along as extras to the info screen.
        Intent gate = resolve("yc://action/AUTH_INFO_GATE?ycURL=yc%3A%2F%2Ffeature%2FSCORES&featureID=AUTH_LOGIN&infoWorkflowUuid=w1");
        AuthInfoGateLandingActivity landing = open(AuthInfoGateLandingActivity.class, gate);

        Intent info = tapAndGoOn(landing, R.id.account_gate_button);
        assertTrue(BelravelAccountManager.isUserAuthenticated());
        assertEquals("w1", info.getStringExtra("info gate id"));
        assertEquals("AUTH_LOGIN", info.getStringExtra("auth info gate feature id"));
        // The second tap confirms the profile and should finish the info screen and go on to
        // scores.
        Intent scores = tapAndGoOn(open(InfoGateActivity.class, info), R.id.account_gate_button);

        assertTrue(InfoGateActivity.profileConfirmed);
        assertEquals(ScoresActivity.class.getName(), scores.getComponent().getClassName());
    }

    @Test
    public void theTicketGateSignsInToTheVendorOnceThenGoesStraightOn() {
        Robolectric.buildActivity(NBAHomeActivity.class).setup(); // registers the ticket links
        String gate = "yc://feature/TM_IGNITE_GATE?ycURL=yc%3A%2F%2Ffeature%2FSCORES";
        IgniteLoginActivity ignite = open(IgniteLoginActivity.class, resolve(gate));
        // The gate starts the vendor login for a result. Its request intent is kept so the result
        // can be handed back against it.
        ShadowActivity.IntentForResult login = shadowOf(ignite).getNextStartedActivityForResult();
        TMLoginActivity vendor = open(TMLoginActivity.class, login.intent);
        ((ViewGroup) vendor.findViewById(android.R.id.content)).getChildAt(0).performClick();
        Intent token = shadowOf(vendor).getResultIntent();

        // The vendor's result code and token intent are delivered to the gate by hand.
        shadowOf(ignite).receiveResult(login.intent, shadowOf(vendor).getResultCode(), token);

        assertTrue(IgniteIntegration.isSignedIn());
        assertEquals(((AccessTokenData) token.getParcelableExtra("ACCESS_TOKEN_DATA")).getAccessToken(), IgniteIntegration.getAccessToken());
        assertEquals(ScoresActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertTrue(ignite.isFinishing());
        // A second resolve of the same gate goes straight to scores, because the user is now
        // signed in to the vendor.
        assertEquals(ScoresActivity.class.getName(), resolve(gate).getComponent().getClassName());
    }
}
