// Stand-in for the Facebook SDK's share content (a sign-in and share service, not available here).
package com.facebook.share.model;

import android.net.Uri;

public abstract class ShareContent {

    protected final Uri contentUrl;

    protected ShareContent(Uri contentUrl) {
        this.contentUrl = contentUrl;
    }
}
