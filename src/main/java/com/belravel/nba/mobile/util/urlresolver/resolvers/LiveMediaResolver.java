/*
 * Builds an Intent for MediaActivity in live mode, forwarding the IncludeLiveMedia query value and
 * the shared default extras.
 */
package com.belravel.nba.mobile.util.urlresolver.resolvers;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.belravel.common.android.util.AbstractYcUrlResolver;
import com.belravel.common.android.util.YCUrl;
import com.belravel.nba.mobile.media.MediaActivity;
import com.belravel.nfl.giants.R;

public class LiveMediaResolver extends AbstractYcUrlResolver {

	@Override
	public String[] getFeatures() {
		return new String[] {"LIVE_MEDIA"};
	}

	@Override
	public Intent resolve(YCUrl url, Context context) {
		parseYCUrl(url);

		final Intent mediaIntent = new Intent(context, MediaActivity.class);
		// An empty path falls back to the live loading path resource, and this happens before
		// addDefaultIntentExtras is called.
		if (TextUtils.isEmpty(path))
		{
			path = context.getResources().getString(R.string.LOADING_PATH_MEDIA_LIVE);
		}


		mediaIntent.putExtra("Media Activity extra is live", true);
		// The key is read with a capital I, and the raw string, possibly null, is stored rather
		// than a boolean.
		mediaIntent.putExtra("Media Activity extra include live media seg button", url.getQueryParameter("IncludeLiveMedia"));

		addDefaultIntentExtras(mediaIntent, url);

		return mediaIntent;
	}
}
