/*
 * Maps TM_RETAIL to TicketmasterRetailActivity and copies the link's three query parameters into
 * extras with the same names.
 */
package com.belravel.integrations.ticketmaster.resolver;

import android.content.Context;
import android.content.Intent;

import com.belravel.common.android.util.ScreenResolver;
import com.belravel.common.android.util.YCUrl;
import com.belravel.integrations.ticketmaster.TicketmasterRetailActivity;

/**
 * Opens the ticket screen for the artist, venue or event the link names (artistId, venueId,
 * eventId).
 */
public class TicketmasterRetailResolver extends ScreenResolver {

    public TicketmasterRetailResolver() {
        super(TicketmasterRetailActivity.class, "TM_RETAIL");
    }

    @Override
    public Intent resolve(YCUrl ycUrl, Context context) {
        // All three extras are added even when empty. The activity's TextUtils.isEmpty checks then
        // let an absent or empty id fall through to the next one.
        return super.resolve(ycUrl, context)
                .putExtra("artistId", ycUrl.getQueryParameter("artistId"))
                .putExtra("venueId", ycUrl.getQueryParameter("venueId"))
                .putExtra("eventId", ycUrl.getQueryParameter("eventId"));
    }
}
