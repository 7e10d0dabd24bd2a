/*
 * Resolves media feature codes to a MediaActivity Intent, or to an account landing-page Intent
 * when the link names an SSO feature the user has not authenticated. The SSO check passes the
 * ssoFeatureID parameter to BelravelAccountManager. The media path marks live links, supplies a
 * default live path, forwards the raw query string and flags the live-media button. Both paths end
 * with the shared default extras.
 */
package com.belravel.nba.mobile.util.urlresolver.resolvers;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.belravel.common.android.util.AbstractYcUrlResolver;
import com.belravel.common.android.util.DLog;
import com.belravel.common.android.util.YCUrl;
import com.belravel.nba.mobile.accounts.BelravelAccountManager;
import com.belravel.nba.mobile.media.MediaActivity;
import com.belravel.nfl.giants.R;

import java.util.Locale;

public class MediaResolver extends AbstractYcUrlResolver {
    /**
     * getFeatures returns this one shared array, so callers see the same instance each time.
     */
    private static final String[] features = new String[] {"MEDIA", "MEDIA_PAGE", "MEDIA_LIST"};

    @Override
    public String[] getFeatures() {
        return features;
    }

    @Override
    public Intent resolve(YCUrl url, Context context) {
        parseYCUrl(url);
        final String isLiveEvents = url.getQueryParameter("isLiveEvents");
        final String includeLiveMedia = url.getQueryParameter("includeLiveMedia");

        DLog.v("YCUrlResolver", "path found: " + path);

        Intent mediaIntent;
        String ssoFeature = url.getQueryParameter("ssoFeatureID");
        boolean isSsoFeature = BelravelAccountManager.isSSOFeature(ssoFeature);
        boolean isFeatureAuthenticated = BelravelAccountManager.isFeatureAuthenticated(ssoFeature);

        // Only a gated, unauthenticated feature goes to the landing page; a feature that is not
        // gated, or is already authenticated, opens media directly.
        if (isSsoFeature && !isFeatureAuthenticated) {
            mediaIntent = BelravelAccountManager.initLandingPage(context, ssoFeature, url, false);
        } else {
            mediaIntent = new Intent(context, MediaActivity.class);

            // Upper-casing with Locale.US keeps the comparison stable in locales such as Turkish,
            // where the default upper-casing of "true" would not give TRUE.
            if(!TextUtils.isEmpty(isLiveEvents) && "TRUE".equals(isLiveEvents.toUpperCase(Locale.US))){
                //set default live media url
                if(path.length() == 0 ) {
                    // The default live path replaces the inherited path before
                    // addDefaultIntentExtras runs.
                    path = context.getResources().getString(R.string.LOADING_PATH_MEDIA_LIVE);
                }
                mediaIntent.putExtra("Media Activity extra is live", true);
            }

            final String queryString = url.getRequestQueryString();
            if (!TextUtils.isEmpty(queryString)) {
                mediaIntent.putExtra("Media Activity param string", queryString);
            }
            mediaIntent.putExtra("Extra default button link label", context.getString(R.string.media_open_link_label));

            // Any non-empty value, even "false", turns the button flag on.
            if(!TextUtils.isEmpty(includeLiveMedia)){
                mediaIntent.putExtra("Media Activity extra include live media seg button", true);
            }
        }
        // Runs on both branches, so the landing-page Intent gets the default extras too.
        addDefaultIntentExtras(mediaIntent, url);

        return mediaIntent;
    }
}
