package com.belravel.integrations.ticketmaster.resolver;

import android.content.Context;
import android.content.Intent;

import com.belravel.common.android.util.AbstractYcUrlResolver;
import com.belravel.common.android.util.YCUrl;
import com.belravel.common.integration.util.URLResolver;
import com.belravel.integrations.ticketmaster.IgniteIntegration;
import com.belravel.integrations.ticketmaster.IgniteLoginActivity;
import com.belravel.nba.mobile.util.urlresolver.YCUrlResolver;

/**
 * A gate in front of a ticket feature: a user signed in to the ticket vendor goes on to the
 * link's ycURL; any other user signs in to the vendor first.
 */
public class TMIgniteGateResolver extends AbstractYcUrlResolver {

    @Override
    public String[] getFeatures() {
        return new String[]{"TM_IGNITE_GATE"};
    }

    @Override
    public Intent resolve(YCUrl ycUrl, Context context) {
        parseYCUrl(ycUrl);
        if (IgniteIntegration.isSignedIn()) {
            return YCUrlResolver.get().resolveUrl(new YCUrl(ycUrl.getQueryParameter("ycURL")), context, URLResolver.LaunchType.DO_NOT_LAUNCH);
        }
        return new Intent(context, IgniteLoginActivity.class).putExtra("ycURL", ycUrl.getQueryParameter("ycURL"));
    }
}
