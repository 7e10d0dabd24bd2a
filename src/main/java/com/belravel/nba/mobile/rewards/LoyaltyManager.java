package com.belravel.nba.mobile.rewards;

import android.content.Context;
import android.content.Intent;

import com.belravel.common.android.network.ConnectionFactory;
import com.belravel.common.android.util.DLog;
import com.belravel.nba.mobile.accounts.BelravelAccountManager;
import com.belravel.nfl.giants.R;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;

import rx.Observable;
import rx.schedulers.Schedulers;

/**
 * The loyalty programme: its landing screen, and the actions that earn points, reported to the
 * loyalty server.
 */
public class LoyaltyManager {

    public enum UserActionType {
        TWEET,
        SHARE_CONTENT
    }

    /**
     * Something the user did that earns points.
     */
    public static class UserAction {
        public final UserActionType type;

        public UserAction(UserActionType type) {
            this.type = type;
        }
    }

    /**
     * Reports the action in the background; a report that fails is only logged.
     */
    public static void reportAction(Context context, UserAction action) {
        String url = context.getString(R.string.base_url) + "loyalty/actions";
        byte[] body = ("{\"type\":\"" + action.type + "\"}").getBytes(StandardCharsets.UTF_8);
        HashMap<String, String> headers = new HashMap<>();
        headers.put("Content-Type", "application/json");
        headers.put("X-BelraVel-Ticket", BelravelAccountManager.getCachedAccessTicket());
        Observable.fromCallable(() -> ConnectionFactory.getConnection(url, ConnectionFactory.RequestMethod.POST, body, headers, null, true, false, false))
                .subscribeOn(Schedulers.io())
                .subscribe(connection -> DLog.v("Loyalty", action.type + " reported: " + connection.code),
                        error -> DLog.e("Could not report " + action.type, error));
    }

    /**
     * @param lowLevelFeature whether the landing is opened from outside the menu
     */
    public static Intent initLandingPage(Context context, boolean lowLevelFeature) {
        Intent intent = new Intent(context, LoyaltyLandingActivity.class);
        intent.putExtra("Yinz Menu Activity is low level feature", lowLevelFeature);
        return intent;
    }
}
