/*
 * Resolves the scores feature to a ScoresActivity Intent, labelled with the scores link string and
 * given the shared default extras.
 */
package com.belravel.nba.mobile.util.urlresolver.resolvers;

import android.content.Context;
import android.content.Intent;

import com.belravel.common.android.util.AbstractYcUrlResolver;
import com.belravel.common.android.util.YCUrl;
import com.belravel.nba.mobile.scores.ScoresActivity;
import com.belravel.nfl.giants.R;

public class ScoresResolver extends AbstractYcUrlResolver {

	@Override
	public String[] getFeatures() {
		return new String[] {"SCORES"};
	}

	@Override
	public Intent resolve(YCUrl url, Context context) {

		parseYCUrl(url);
		// A new Intent is built on every call, and the scores label is put in before the default
		// extras.
		final Intent scoresIntent = new Intent(context, ScoresActivity.class);
		scoresIntent.putExtra("Extra default button link label", context.getString(R.string.scores_link_label));

		addDefaultIntentExtras(scoresIntent, url);

		return scoresIntent;
	}
}
