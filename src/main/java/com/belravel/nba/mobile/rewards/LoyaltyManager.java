package com.belravel.nba.mobile.rewards;

import android.content.Context;
import android.content.Intent;

/**
 * The loyalty programme: its landing screen.
 */
public class LoyaltyManager {

    /**
     * @param lowLevelFeature whether the landing is opened from outside the menu
     */
    public static Intent initLandingPage(Context context, boolean lowLevelFeature) {
        Intent intent = new Intent(context, LoyaltyLandingActivity.class);
        intent.putExtra("Yinz Menu Activity is low level feature", lowLevelFeature);
        return intent;
    }
}
