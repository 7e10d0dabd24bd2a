/*
 * Sets the VR player's static config to the given activity title and to this app's text colors and
 * disclaimer. It then adds the player's resolver for urlResolverKey to the shared YCUrlResolver,
 * which must already be initialized.
 */
package com.belravel.nba.mobile.application;

import com.belravel.nba.mobile.util.urlresolver.YCUrlResolver;
import com.belravel.nfl.giants.R;
import com.belravel.vrplayer.config.Config;

public class YinzVRInitializer {

    public static void initialize(String activityTitle, String urlResolverKey) {
        Config.setActivityTitle(activityTitle);
        Config.setPrimaryColor(R.color.primary_text);
        Config.setSecondaryColor(R.color.secondary_text);
        Config.setDisclaimerString(R.string.cardboard_disclaimer);
        YCUrlResolver.get().addFeatureResolver(Config.getURLResolver(urlResolverKey));
    }
}
