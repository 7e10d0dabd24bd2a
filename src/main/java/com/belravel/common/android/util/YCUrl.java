package com.belravel.common.android.util;

import android.net.Uri;

/**
 * A yc:// link such as "yc://feature/NEWS?id=12": its type (feature or action), its key and its
 * query. A query parameter that is absent reads as "".
 */
public class YCUrl {

    private final String url;
    private final Uri uri;

    public YCUrl(String url) {
        this.url = url == null ? "" : url;
        this.uri = Uri.parse(this.url);
    }

    public boolean isYCLink() {
        return "yc".equalsIgnoreCase(uri.getScheme());
    }

    /**
     * "feature" or "action".
     */
    public String getType() {
        String host = uri.getHost();
        return host == null ? "" : host;
    }

    public String getKey() {
        return uri.getPathSegments().isEmpty() ? "" : uri.getPathSegments().get(0);
    }

    public String getQueryParameter(String key) {
        String value = uri.isHierarchical() ? uri.getQueryParameter(key) : null;
        return value == null ? "" : value;
    }

    public String getRequestQueryString() {
        String query = uri.getEncodedQuery();
        return query == null ? "" : query;
    }

    public String toStringUrl() {
        return url;
    }

    @Override
    public String toString() {
        return url;
    }
}
