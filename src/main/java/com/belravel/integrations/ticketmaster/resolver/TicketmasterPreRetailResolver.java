package com.belravel.integrations.ticketmaster.resolver;

import android.content.Context;
import android.content.Intent;

import com.belravel.common.android.util.AbstractYcUrlResolver;
import com.belravel.common.android.util.YCUrl;
import com.belravel.integrations.ticketmaster.TicketmasterPreRetailActivity;

/**
 * Opens the ticket screen for ticket discovery.
 */
public class TicketmasterPreRetailResolver extends AbstractYcUrlResolver {

    @Override
    public String[] getFeatures() {
        return new String[]{"TM_PRE_RETAIL"};
    }

    @Override
    public Intent resolve(YCUrl ycUrl, Context context) {
        parseYCUrl(ycUrl);
        Intent intent = new Intent(context, TicketmasterPreRetailActivity.class);
        addDefaultIntentExtras(intent, ycUrl);
        return intent;
    }
}
