// Small working replacement for the maker's concessions SDK (not available here): its base URIs, the screen
// they open (a fragment the app hosts), the pushes it owns, and the settings the app hands it.
package com.belravel.concessions.analytics;

public class Action {

    public enum ActionType { TAP }

    private final ActionType actionType;
    private final String minor;

    public Action(ActionType actionType, String minor) {
        this.actionType = actionType;
        this.minor = minor;
    }

    public ActionType getActionType() {
        return actionType;
    }

    public String getMinor() {
        return minor;
    }
}
