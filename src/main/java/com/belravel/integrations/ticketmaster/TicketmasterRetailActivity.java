/*
 * Chooses what the deep-link fragment opens from the intent extras and builds the fragment's
 * arguments through TicketmasterPreRetailActivity.prePurchaseArguments. Both closing and going
 * back finish the activity.
 */
package com.belravel.integrations.ticketmaster;

import android.text.TextUtils;

import com.belravel.common.android.ui.menu.YinzMenuActivity;
import com.belravel.nfl.giants.R;
import com.dranotix.discoveryapi.enums.TMMarketDomain;
import com.dranotix.discoveryapi.models.DiscoveryAbstractEntity;
import com.dranotix.discoveryapi.models.DiscoveryAttraction;
import com.dranotix.discoveryapi.models.DiscoveryVenue;
import com.dranotix.prepurchase.base.PrePurchaseDeepLinkFragment;
import com.dranotix.prepurchase.listener.TMPrePurchaseNavigationListener;

/**
 * The ticket screen for the artist, venue or event the link names (artistId, venueId, eventId);
 * with none, the team's own page.
 */
public class TicketmasterRetailActivity extends YinzMenuActivity implements TMPrePurchaseNavigationListener {

    @Override
    protected void populateViews() {
        PrePurchaseDeepLinkFragment fragment = (PrePurchaseDeepLinkFragment) getSupportFragmentManager().findFragmentById(R.id.menu_content);
        // Extras are read only when the fragment is first made; a restored fragment keeps the
        // arguments it was built with.
        if (fragment == null) {
            String artistId = getIntent().getStringExtra("artistId");
            String venueId = getIntent().getStringExtra("venueId");
            String eventId = getIntent().getStringExtra("eventId");
            DiscoveryAbstractEntity entity = null;
            String deepLinkPath = null;
            // The first non-empty id wins. For example, with artistId A and eventId E both set,
            // attraction A opens and the event is ignored.
            if (!TextUtils.isEmpty(artistId)) {
                entity = new DiscoveryAttraction(null, artistId, artistId, TMMarketDomain.US, null, null);
            } else if (!TextUtils.isEmpty(venueId)) {
                entity = new DiscoveryVenue(null, venueId, venueId, TMMarketDomain.US, null);
            } else if (!TextUtils.isEmpty(eventId)) {
                // An event is opened by path, not by entity. For example, eventId 123 gives
                // "event/123".
                deepLinkPath = "event/" + eventId;
            } else if (TMConfigManager.getConfig() != null) {
                String teamId = TMConfigManager.getConfig().attractionId;
                entity = new DiscoveryAttraction(null, teamId, teamId, TMMarketDomain.US, null, null);
            }
            fragment = (PrePurchaseDeepLinkFragment) PrePurchaseDeepLinkFragment.Companion.newInstance();
            fragment.setArguments(TicketmasterPreRetailActivity.prePurchaseArguments(this, entity, deepLinkPath));
            getSupportFragmentManager().beginTransaction().replace(R.id.menu_content, fragment).commit();
        }
        fragment.setTmPrePurchaseNavigationListener(this);
    }

    @Override
    public void onPrePurchaseClosed() {
        finish();
    }

    @Override
    public void onPrePurchaseBackPressed() {
        finish();
    }
}
