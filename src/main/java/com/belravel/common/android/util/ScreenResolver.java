package com.belravel.common.android.util;

import android.content.Context;
import android.content.Intent;

/**
 * Opens one screen, with the default extras, for the features it names; with no screen, the
 * link does nothing.
 */
public class ScreenResolver extends AbstractYcUrlResolver {

    private final Class<?> screen;
    private final String[] features;

    public ScreenResolver(Class<?> screen, String... features) {
        this.screen = screen;
        this.features = features;
    }

    @Override
    public String[] getFeatures() {
        return features;
    }

    @Override
    public Intent resolve(YCUrl url, Context context) {
        if (screen == null) {
            return null;
        }
        parseYCUrl(url);
        Intent intent = new Intent(context, screen);
        addDefaultIntentExtras(intent, url);
        return intent;
    }
}
