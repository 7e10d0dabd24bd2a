/*
 * Shows the vendor's pre-purchase fragment in the menu container and listens to its navigation.
 * prePurchaseArguments builds that fragment's arguments and is shared with
 * TicketmasterRetailActivity, which passes an entity or a deep-link path where this screen passes
 * nulls. The bundle copies TMConfigManager and IgniteIntegration state at build time, so a config
 * that loads later or a sign-in that comes later is not seen by a fragment that already exists.
 */
package com.belravel.integrations.ticketmaster;

import android.content.Context;
import android.os.Bundle;

import com.belravel.common.android.ui.menu.YinzMenuActivity;
import com.belravel.nfl.giants.R;
import com.dranotix.discoveryapi.enums.TMMarketDomain;
import com.dranotix.discoveryapi.models.DiscoveryAbstractEntity;
import com.dranotix.foundation.entity.TMAuthenticationParams;
import com.dranotix.prepurchase.TMPrePurchase;
import com.dranotix.prepurchase.TMPrePurchaseCountryConfiguration;
import com.dranotix.prepurchase.TMPrePurchaseWebsiteConfiguration;
import com.dranotix.prepurchase.base.PrePurchaseBaseFragment;
import com.dranotix.prepurchase.listener.TMPrePurchaseNavigationListener;

/**
 * The ticket screen for ticket discovery: the vendor's discovery pages for the US market,
 * branded with the team's name and colour.
 */
public class TicketmasterPreRetailActivity extends YinzMenuActivity implements TMPrePurchaseNavigationListener {

    @Override
    protected void populateViews() {
        PrePurchaseBaseFragment fragment = (PrePurchaseBaseFragment) getSupportFragmentManager().findFragmentById(R.id.menu_content);
        // The fragment manager restores the fragment on recreation, so a new one is built only on
        // first creation. The listener is set on both paths because a restored fragment is a new
        // object.
        if (fragment == null) {
            fragment = (PrePurchaseBaseFragment) PrePurchaseBaseFragment.Companion.newInstance();
            fragment.setArguments(prePurchaseArguments(this, null, null));
            getSupportFragmentManager().beginTransaction().replace(R.id.menu_content, fragment).commit();
        }
        fragment.setTmPrePurchaseNavigationListener(this);
    }

    /**
     * The ticket screens' set-up: the team's discovery API key and brand, the entity or path to
     * open, and the member signed in to the vendor, if any.
     */
    static Bundle prePurchaseArguments(Context context, DiscoveryAbstractEntity entity, String deepLinkPath) {
        TMConfigManager.TMConfig config = TMConfigManager.getConfig();
        Bundle arguments = new Bundle();
        // Each parcelable is stored under its own class's full name, so each kind of setting fills
        // one slot in the bundle.
        arguments.putParcelable(TMPrePurchase.class.getName(),
                new TMPrePurchase(config == null ? "" : config.apiKey, TMConfigManager.getBrandColor(), null));
        arguments.putParcelable(TMPrePurchaseWebsiteConfiguration.class.getName(), new TMPrePurchaseWebsiteConfiguration(
                TMMarketDomain.US, context.getString(R.string.app_name), entity, true,
                IgniteIntegration.isSignedIn() ? new TMPrePurchaseWebsiteConfiguration.MemberInfo(IgniteIntegration.getAccessToken(), null) : null,
                deepLinkPath));
        arguments.putParcelable(TMPrePurchaseCountryConfiguration.class.getName(), new TMPrePurchaseCountryConfiguration(true));
        arguments.putParcelable(TMAuthenticationParams.class.getName(), new TMAuthenticationParams(TMMarketDomain.US.name()));
        return arguments;
    }

    /** The discovery home's menu button. */
    @Override
    public void onPrePurchaseClosed() {
        // Closing from the discovery home opens the menu's more tab and keeps this activity alive,
        // unlike back, which finishes it.
        moreTabClicked();
    }

    @Override
    public void onPrePurchaseBackPressed() {
        finish();
    }
}
