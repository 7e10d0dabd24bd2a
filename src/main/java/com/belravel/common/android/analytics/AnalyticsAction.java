/*
 * Immutable record of one analytics action. It holds its type string, its position in the session,
 * the major and minor resource it concerns, optional extra text and the URL id in effect. It also
 * holds a load time, which the shorter constructor sets to 0.
 */
package com.belravel.common.android.analytics;

/**
 * One thing the user did or saw, numbered in the session it belongs to.
 */
public class AnalyticsAction {

    public enum ActionType {
        EVENT,
        PAGE_VIEW
    }

    public final String type;
    public final int index;
    public final String major;
    public final String minor;
    public final String extra;
    public final String urlId;
    public final int loadTime;

    public AnalyticsAction(String type, int index, String major, String minor, String extra, String urlId) {
        this(type, index, major, minor, extra, urlId, 0);
    }

    public AnalyticsAction(String type, int index, String major, String minor, String extra, String urlId, int loadTime) {
        this.type = type;
        this.index = index;
        this.major = major;
        this.minor = minor;
        this.extra = extra;
        this.urlId = urlId;
        this.loadTime = loadTime;
    }

    @Override
    public String toString() {
        // A null extra is left out. For example, EVENT, 3, "home", "scores", "tap" prints "EVENT
        // #3 home/scores (tap)".
        return type + " #" + index + " " + major + "/" + minor + (extra == null ? "" : " (" + extra + ")");
    }
}
