package com.belravel.integrations.ticketmaster;

import com.belravel.common.android.ui.menu.YinzMenuActivity;

/**
 * The ticket screen for the artist, venue or event the link names (artistId, venueId, eventId).
 */
public class TicketmasterRetailActivity extends YinzMenuActivity {
}
