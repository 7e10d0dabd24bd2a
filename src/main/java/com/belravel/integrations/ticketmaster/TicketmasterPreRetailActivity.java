package com.belravel.integrations.ticketmaster;

import com.belravel.common.android.ui.menu.YinzMenuActivity;

/**
 * The ticket screen for ticket discovery.
 */
public class TicketmasterPreRetailActivity extends YinzMenuActivity {
}
