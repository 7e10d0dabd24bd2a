/*
 * Opens a link in a Chrome Custom Tab styled with the team colour, rather than returning an Intent
 * to start. After parsing, it logs an analytics event and launches the tab only when the link has
 * a target url and at least one analytics resource name. When Adobe ACP is enabled, visitor
 * information is appended to the url first, asynchronously, and the tab opens from the callback.
 */
package com.belravel.nba.mobile.util.urlresolver.resolvers;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import androidx.browser.customtabs.CustomTabsIntent;
import androidx.core.content.ContextCompat;

import com.adobe.marketing.mobile.AdobeCallbackWithError;
import com.adobe.marketing.mobile.AdobeError;
import com.adobe.marketing.mobile.Identity;
import com.belravel.common.android.analytics.AdobeManager;
import com.belravel.common.android.analytics.AnalyticsAction;
import com.belravel.common.android.analytics.AnalyticsManager;
import com.belravel.common.android.util.AbstractYcUrlResolver;
import com.belravel.common.android.util.YCUrl;
import com.belravel.nfl.giants.R;

public class InternalBrowserResolver extends AbstractYcUrlResolver {

	@Override
	public String[] getFeatures() {
		return new String[] { "INTERNAL_BROWSER", "CHROME" };
	}

	@Override
	public Intent resolve(final YCUrl url, final Context context) {
		parseYCUrl(url);

		final CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder();

		builder.setShowTitle(true);
		// The primary and secondary toolbars share the team_primary colour.
		builder.setToolbarColor(ContextCompat.getColor(context, R.color.team_primary));
		builder.setSecondaryToolbarColor(ContextCompat.getColor(context, R.color.team_primary));

		final CustomTabsIntent customTabsIntent = builder.build();

		// Both conditions must hold: with an empty url, or with both resource names empty, nothing
		// is logged or opened.
		if (!TextUtils.isEmpty(this.url) && (!TextUtils.isEmpty(majorResource) || !TextUtils.isEmpty(minorResource))) {
			AnalyticsManager.registerAction(AnalyticsAction.ActionType.EVENT.toString(),
				null,
				majorResource,
				minorResource);

			if (AdobeManager.acpEnabled()) {
				// The launch happens in the callback, so the tab opens once the Identity call
				// completes, possibly after resolve has already returned.
				Identity.appendVisitorInfoForURL(this.url, new AdobeCallbackWithError<String>() {
					@Override
					public void call(String s) {
						customTabsIntent.launchUrl(context, Uri.parse(s));
					}

					@Override
					public void fail(AdobeError adobeError) {
						// On failure the unmodified url is opened, so an Adobe error still leads
						// to the page.
						customTabsIntent.launchUrl(context, Uri.parse(InternalBrowserResolver.this.url));
					}
				});
			} else {
				customTabsIntent.launchUrl(context, Uri.parse(this.url));
			}
		}

		// Null, because the tab is launched directly here and there is no Intent for the caller to
		// start.
		return null;
	}
}
