package com.belravel.nba.mobile.util.config;

import android.content.Context;

import com.belravel.common.android.util.config.BaseConfig;
import com.belravel.nba.mobileapp.BuildConfig;
import com.belravel.nfl.giants.R;

import java.util.Locale;

/**
 * The app's configuration. The flavor names the league and team ("nfl_nyg"), so APP_ID and the
 * league flags follow from it; the feed server's address comes from the resources.
 */
public class Config extends BaseConfig {

    public static String APP_ID;
    private static String league;

    public static boolean USE_HERO_PLAYER = false;
    public static boolean USE_REDESIGN_FEATURE_PAGES = true;

    public static void loadStaticConfig() {
        APP_ID = BuildConfig.FLAVOR.toUpperCase(Locale.US);
        league = APP_ID.substring(0, APP_ID.indexOf('_'));
    }

    public static void loadContextConfig(Context context) {
        BASE_URL = context.getString(R.string.base_url);
    }

    public static boolean isNFLApp() { return "NFL".equals(league); }
    public static boolean isNBAApp() { return "NBA".equals(league); }
    public static boolean isNBADLeagueApp() { return "NBADL".equals(league); }
    public static boolean isWNBAApp() { return "WNBA".equals(league); }
    public static boolean isNHLApp() { return "NHL".equals(league); }
    public static boolean isNBLApp() { return "NBL".equals(league); }
    public static boolean isNCAAApp() { return "NCAA".equals(league); }
    public static boolean isAHLApp() { return "AHL".equals(league); }
    public static boolean isAFLApp() { return "AFL".equals(league); }
    public static boolean isMLSApp() { return "MLS".equals(league); }
    public static boolean isNZLFeature() { return "NZL".equals(league); }

    /**
     * The basketball apps that share the NBA's game stats features.
     */
    public static boolean isNBAFeature() { return isNBAApp() || isNBADLeagueApp(); }

    /**
     * Every current app shows its home screen as cards.
     */
    public static boolean isCardsStyleApp() { return true; }
}
