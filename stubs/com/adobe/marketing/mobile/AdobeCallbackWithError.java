// Stand-in for the Adobe Mobile SDK (not served by any registry here).
package com.adobe.marketing.mobile;

public interface AdobeCallbackWithError<T> extends AdobeCallback<T> {

    void fail(AdobeError error);
}
