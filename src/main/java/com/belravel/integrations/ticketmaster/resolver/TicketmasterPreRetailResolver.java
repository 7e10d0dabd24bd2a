/*
 * Maps the TM_PRE_RETAIL feature to TicketmasterPreRetailActivity through ScreenResolver, adding
 * no extras of its own.
 */
package com.belravel.integrations.ticketmaster.resolver;

import com.belravel.common.android.util.ScreenResolver;
import com.belravel.integrations.ticketmaster.TicketmasterPreRetailActivity;

/**
 * Opens the ticket screen for ticket discovery.
 */
public class TicketmasterPreRetailResolver extends ScreenResolver {

    public TicketmasterPreRetailResolver() {
        super(TicketmasterPreRetailActivity.class, "TM_PRE_RETAIL");
    }
}
