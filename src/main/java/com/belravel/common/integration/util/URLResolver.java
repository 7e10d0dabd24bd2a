package com.belravel.common.integration.util;

import android.content.Context;
import android.content.Intent;

/**
 * Turns a yc:// URL into the Intent of the screen it names, and starts that screen unless told not
 * to.
 */
public interface URLResolver {

    enum LaunchType {
        LAUNCH,
        DO_NOT_LAUNCH
    }

    Intent intentForUrl(String url, Context context, LaunchType launchType);
}
