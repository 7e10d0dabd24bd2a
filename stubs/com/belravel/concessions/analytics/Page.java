// Small working replacement for the maker's concessions SDK (not available here): its base URIs, the screen
// they open (a fragment the app hosts), the pushes it owns, and the settings the app hands it.
package com.belravel.concessions.analytics;

public class Page {

    public enum PageType { MENU, ORDER }

    private final PageType pageType;
    private final String minor;

    public Page(PageType pageType, String minor) {
        this.pageType = pageType;
        this.minor = minor;
    }

    public PageType getPageType() {
        return pageType;
    }

    public String getMinor() {
        return minor;
    }
}
