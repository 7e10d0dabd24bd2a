// Stand-in for the Facebook SDK's share dialog (a sign-in and share service, not available here).
// No Facebook app is on this device, so it can show nothing.
package com.facebook.share.widget;

import android.app.Activity;

import com.facebook.share.model.ShareContent;

public class ShareDialog {

    public ShareDialog(Activity activity) {
    }

    public static boolean canShow(Class<? extends ShareContent> contentType) {
        return false;
    }

    public void show(ShareContent content) {
        throw new IllegalStateException("No Facebook app to share with");
    }
}
