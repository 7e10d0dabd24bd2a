/*
 * Base for resolvers that turn yc links into Intents for the features listed by getFeatures. A
 * subclass's resolve calls parseYCUrl first, which copies six query parameters into fields. It
 * then calls addDefaultIntentExtras, which puts those fields on the Intent under the
 * YinzMenuActivity keys. The fields are instance state, so a resolver reused for several links
 * holds the last parsed link's values until the next parse.
 */
package com.belravel.common.android.util;

import android.content.Context;
import android.content.Intent;

/**
 * Resolves the yc:// URLs of the features it names. parseYCUrl reads the query parameters every
 * screen takes; addDefaultIntentExtras hands them to the screen.
 */
public abstract class AbstractYcUrlResolver {

    /**
     * These start as "", and YCUrl returns "" for absent parameters, so none is null after
     * parsing.
     */
    protected String id = "";
    protected String path = "";
    protected String url = "";
    protected String title = "";
    protected String majorResource = "";
    protected String minorResource = "";

    public abstract String[] getFeatures();

    public abstract Intent resolve(YCUrl url, Context context);

    protected void parseYCUrl(YCUrl ycUrl) {
        id = ycUrl.getQueryParameter("id");
        path = ycUrl.getQueryParameter("path");
        url = ycUrl.getQueryParameter("url");
        title = ycUrl.getQueryParameter("title");
        majorResource = ycUrl.getQueryParameter("majorRes");
        minorResource = ycUrl.getQueryParameter("minorRes");
    }

    /**
     * This must run after parseYCUrl, or the extras carry "" or an earlier link's values.
     * YinzMenuActivity reads the title extra in onCreate and sets it only when non-empty.
     */
    protected void addDefaultIntentExtras(Intent intent, YCUrl ycUrl) {
        intent.putExtra("YinzMenuActivity title param", title);
        intent.putExtra("YinzMenuActivity major res param", majorResource);
        intent.putExtra("YinzMenuActivity minor res param", minorResource);
        intent.putExtra("YinzMenuActivity path param", path);
        intent.putExtra("YinzMenuActivity id param", id);
        intent.putExtra("YinzMenuActivity url param", url);
    }
}
