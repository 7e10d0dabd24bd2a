package com.belravel.nba.mobile.accounts.data;

/**
 * The sign-in configuration: the app features a user signs in for.
 */
public class SSOConfigData {

    public enum SSOFeatureType {
        AUTH_LOGIN,
        AUTH_REGISTER,
        MEDIA,
        VOTING,
        TICKETS,
        UNKNOWN;

        /**
         * UNKNOWN for an id that names no sign-in feature, an empty or a null one.
         */
        public static SSOFeatureType fromString(String featureId) {
            for (SSOFeatureType type : values()) {
                if (type.name().equalsIgnoreCase(featureId)) {
                    return type;
                }
            }
            return UNKNOWN;
        }
    }
}
