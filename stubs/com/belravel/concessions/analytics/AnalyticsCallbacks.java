// Small working replacement for the maker's concessions SDK (not available here): its base URIs, the screen
// they open (a fragment the app hosts), the pushes it owns, and the settings the app hands it.
package com.belravel.concessions.analytics;

public interface AnalyticsCallbacks {

    void onPageView(Page page, long loadTime);

    void onActionPerform(Action action, Page pageTo);
}
