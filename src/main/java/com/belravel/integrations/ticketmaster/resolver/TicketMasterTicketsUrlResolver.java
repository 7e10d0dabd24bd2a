/*
 * Resolves the TM_TICKETS feature to a WebActivity intent for the configured ticketsUrl.
 */
package com.belravel.integrations.ticketmaster.resolver;

import android.content.Context;
import android.content.Intent;

import com.belravel.common.android.util.AbstractYcUrlResolver;
import com.belravel.common.android.util.YCUrl;
import com.belravel.integrations.ticketmaster.TMConfigManager;
import com.belravel.nba.mobile.web.WebActivity;

/**
 * The user's tickets, on the ticket vendor's page; null before the ticketing configuration has
 * loaded.
 */
public class TicketMasterTicketsUrlResolver extends AbstractYcUrlResolver {

    @Override
    public String[] getFeatures() {
        return new String[]{"TM_TICKETS"};
    }

    @Override
    public Intent resolve(YCUrl ycUrl, Context context) {
        parseYCUrl(ycUrl);
        if (TMConfigManager.getConfig() == null) {
            return null;
        }
        // url is the inherited field. Setting it after parseYCUrl means the configured tickets
        // page replaces anything the parsing put there.
        url = TMConfigManager.getConfig().ticketsUrl;
        Intent intent = new Intent(context, WebActivity.class);
        addDefaultIntentExtras(intent, ycUrl);
        return intent;
    }
}
