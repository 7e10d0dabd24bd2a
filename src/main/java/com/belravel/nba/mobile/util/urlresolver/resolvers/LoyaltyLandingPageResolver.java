/*
 * Resolves the loyalty landing feature by asking LoyaltyManager for the landing-page Intent, then
 * adds the open-link label and the shared default extras.
 */
package com.belravel.nba.mobile.util.urlresolver.resolvers;

import android.content.Context;
import android.content.Intent;

import com.belravel.common.android.util.AbstractYcUrlResolver;
import com.belravel.common.android.util.YCUrl;
import com.belravel.nba.mobile.rewards.LoyaltyManager;
import com.belravel.nfl.giants.R;

public class LoyaltyLandingPageResolver extends AbstractYcUrlResolver {

	@Override
	public Intent resolve(YCUrl url, Context context) {
		parseYCUrl(url);
		
		// LoyaltyManager builds the Intent, so the target screen is decided there; false is passed
		// as its second argument.
		Intent loyaltyIntent = LoyaltyManager.initLandingPage(context, false);
		loyaltyIntent.putExtra("Extra default button link label", context.getString(R.string.loyalty_landing_open_link_label));
		addDefaultIntentExtras(loyaltyIntent, url);

		return loyaltyIntent;
	}

	@Override
	public String[] getFeatures() {
		return new String[] {"LOYALTY_LAND"};
	}

}
