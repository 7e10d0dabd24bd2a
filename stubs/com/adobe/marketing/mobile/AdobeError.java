// Stand-in for the Adobe Mobile SDK (not served by any registry here).
package com.adobe.marketing.mobile;

public class AdobeError {

    public static final AdobeError UNEXPECTED_ERROR = new AdobeError("unexpected error");

    private final String errorName;

    AdobeError(String errorName) {
        this.errorName = errorName;
    }

    @Override
    public String toString() {
        return errorName;
    }
}
