/*
 * Resolves the home feature codes to an Intent for whatever home activity class YCUrlResolver
 * reports, labelled with the home link string and given the shared default extras.
 */
package com.belravel.nba.mobile.util.urlresolver.resolvers;

import android.content.Context;
import android.content.Intent;

import com.belravel.common.android.util.AbstractYcUrlResolver;
import com.belravel.common.android.util.YCUrl;
import com.belravel.nba.mobile.util.urlresolver.YCUrlResolver;
import com.belravel.nfl.giants.R;

public class HomeResolver extends AbstractYcUrlResolver{
	@Override
	public String[] getFeatures() {
		return new String[] {"MHOME", "HOME"};
	}

	@Override
	public Intent resolve(YCUrl url, Context context) {

		parseYCUrl(url);

		// The target class is taken from the YCUrlResolver singleton at call time, so this
		// resolver follows its choice.
		final Intent homeIntent = new Intent(context, YCUrlResolver.get().getHomeActivityClass());
		homeIntent.putExtra("Extra default button link label", context.getString(R.string.home_link_label));

		addDefaultIntentExtras(homeIntent, url);

		return homeIntent;
	}

}
