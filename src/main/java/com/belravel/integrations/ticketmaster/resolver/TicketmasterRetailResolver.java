package com.belravel.integrations.ticketmaster.resolver;

import android.content.Context;
import android.content.Intent;

import com.belravel.common.android.util.AbstractYcUrlResolver;
import com.belravel.common.android.util.YCUrl;
import com.belravel.integrations.ticketmaster.TicketmasterRetailActivity;

/**
 * Opens the ticket screen for the artist, venue or event the link names (artistId, venueId, eventId).
 */
public class TicketmasterRetailResolver extends AbstractYcUrlResolver {

    @Override
    public String[] getFeatures() {
        return new String[]{"TM_RETAIL"};
    }

    @Override
    public Intent resolve(YCUrl ycUrl, Context context) {
        parseYCUrl(ycUrl);
        Intent intent = new Intent(context, TicketmasterRetailActivity.class);
        intent.putExtra("artistId", ycUrl.getQueryParameter("artistId"));
        intent.putExtra("venueId", ycUrl.getQueryParameter("venueId"));
        intent.putExtra("eventId", ycUrl.getQueryParameter("eventId"));
        addDefaultIntentExtras(intent, ycUrl);
        return intent;
    }
}
