// Stand-in for the Adobe Mobile SDK's Identity (not served by any registry here).
// With no Adobe visitor known on this device, there is nothing to append: the URL comes back as given.
package com.adobe.marketing.mobile;

public class Identity {

    public static void appendVisitorInfoForURL(String url, AdobeCallback<String> callback) {
        callback.call(url);
    }
}
