package com.belravel.integrations.ticketmaster;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import androidx.browser.customtabs.CustomTabsIntent;

import com.belravel.common.android.util.AbstractYcUrlResolver;
import com.belravel.common.android.util.YCUrl;

/**
 * Opens the ticket purchase page (the link's url, else the team's) in a Custom Tab in the team's
 * colour; nothing is returned to start.
 */
public class TMPurchaseUrlResolver extends AbstractYcUrlResolver {

    private final int toolbarColor;

    public TMPurchaseUrlResolver(int toolbarColor) {
        this.toolbarColor = toolbarColor;
    }

    @Override
    public String[] getFeatures() {
        return new String[]{"TM_PURCHASE"};
    }

    @Override
    public Intent resolve(YCUrl url, Context context) {
        parseYCUrl(url);
        String purchaseUrl = !TextUtils.isEmpty(this.url) ? this.url
                : TMConfigManager.getConfig() != null ? TMConfigManager.getConfig().purchaseUrl : null;
        if (!TextUtils.isEmpty(purchaseUrl)) {
            new CustomTabsIntent.Builder().setToolbarColor(toolbarColor).build().launchUrl(context, Uri.parse(purchaseUrl));
        }
        return null;
    }
}
