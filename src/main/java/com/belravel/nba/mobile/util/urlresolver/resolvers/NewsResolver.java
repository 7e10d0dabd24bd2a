/*
 * Resolves the news feature to a new NewsActivity Intent with the news open-link label and the
 * shared default extras.
 */
package com.belravel.nba.mobile.util.urlresolver.resolvers;

import android.content.Context;
import android.content.Intent;

import com.belravel.common.android.util.AbstractYcUrlResolver;
import com.belravel.common.android.util.YCUrl;
import com.belravel.nba.mobile.media.news.NewsActivity;
import com.belravel.nfl.giants.R;

public class NewsResolver extends AbstractYcUrlResolver {

	@Override
	public String[] getFeatures() {
		return new String[]{ "NEWS" };
	}

	@Override
	public Intent resolve(YCUrl url, Context context) {

		// parseYCUrl runs first, so the inherited link state is in place before the default extras
		// are added.
		parseYCUrl(url);

		// News (always a new instance)
		Intent newsIntent = new Intent(context, NewsActivity.class);
		newsIntent.putExtra("Extra default button link label", context.getString(R.string.news_open_link_label));

		addDefaultIntentExtras(newsIntent, url);

		return newsIntent;
	}
}
