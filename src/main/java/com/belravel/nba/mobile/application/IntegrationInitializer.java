/*
 * Registers the team's URL resolvers on the shared YCUrlResolver once the home activity exists:
 * the Ticketmaster purchase, tickets, Ignite gate, retail and pre-retail resolvers, the team's
 * unity resolver, the VR player resolver and the _nfl vertical video resolver. The activity is
 * used only to reach its Application for colors and strings. YCUrlResolver must already be
 * initialized, which the application's onCreate does.
 */
package com.belravel.nba.mobile.application;

import android.app.Activity;
import android.app.Application;

import androidx.core.content.ContextCompat;

import com.belravel.integrations.ticketmaster.TMPurchaseUrlResolver;
import com.belravel.integrations.ticketmaster.resolver.TMIgniteGateResolver;
import com.belravel.integrations.ticketmaster.resolver.TicketMasterTicketsUrlResolver;
import com.belravel.integrations.ticketmaster.resolver.TicketmasterPreRetailResolver;
import com.belravel.integrations.ticketmaster.resolver.TicketmasterRetailResolver;
import com.belravel.nba.mobile.resolvers.GiantsUnityResolver;
import com.belravel.nba.mobile.util.urlresolver.YCUrlResolver;
import com.belravel.nfl.giants.R;

import verticalVideo.VerticalVideoActivity_Impl_nfl;
import verticalVideo.VerticalVideoResolver;

public class IntegrationInitializer {

    public void init(Activity homeActivity){
        Application application = homeActivity.getApplication();

        // Ticketmaster Resolver
        YCUrlResolver.get().addOrOverrideFeatureResolver(new TMPurchaseUrlResolver(ContextCompat.getColor(application, R.color.team_primary)));

        // Two separate instances are created: one is registered for features, the other for
        // actions.
        YCUrlResolver.get().addOrOverrideFeatureResolver(new GiantsUnityResolver());
        YCUrlResolver.get().addorOverrideActionResolver(new GiantsUnityResolver());

        // Initialize VR
        YinzVRInitializer.initialize(application.getResources().getString(R.string.cardboard_activity_title), "YINZ_VR");
        // Uses plain add here, while the Ticketmaster resolvers around it use add-or-override.
        YCUrlResolver.get().addFeatureResolver(new VerticalVideoResolver(VerticalVideoActivity_Impl_nfl.class));

        // Initialize Ticketmaster Integration
        YCUrlResolver.get().addOrOverrideFeatureResolver(new TicketMasterTicketsUrlResolver());
        YCUrlResolver.get().addOrOverrideFeatureResolver(new TMIgniteGateResolver());
        YCUrlResolver.get().addOrOverrideFeatureResolver(new TicketmasterRetailResolver());
        YCUrlResolver.get().addOrOverrideFeatureResolver(new TicketmasterPreRetailResolver());
    }

}
