package com.belravel.vrplayer.config;

import com.belravel.common.android.util.AbstractYcUrlResolver;
import com.belravel.common.android.util.ScreenResolver;
import com.belravel.vrplayer.VRPlayerActivity;

/**
 * The VR player's settings: its screen title, colours and disclaimer, and the link that opens it.
 */
public class Config {

    static String activityTitle;
    static int primaryColor;
    static int secondaryColor;
    static int disclaimerString;

    public static void setActivityTitle(String title) {
        activityTitle = title;
    }

    public static String getActivityTitle() {
        return activityTitle;
    }

    /**
     * @param colorRes a colour resource
     */
    public static void setPrimaryColor(int colorRes) {
        primaryColor = colorRes;
    }

    public static int getPrimaryColor() {
        return primaryColor;
    }

    /**
     * @param colorRes a colour resource
     */
    public static void setSecondaryColor(int colorRes) {
        secondaryColor = colorRes;
    }

    public static int getSecondaryColor() {
        return secondaryColor;
    }

    /**
     * @param stringRes a string resource
     */
    public static void setDisclaimerString(int stringRes) {
        disclaimerString = stringRes;
    }

    public static int getDisclaimerString() {
        return disclaimerString;
    }

    /**
     * The resolver that opens the VR player on the link's url, for the feature key given.
     */
    public static AbstractYcUrlResolver getURLResolver(String key) {
        return new ScreenResolver(VRPlayerActivity.class, key);
    }
}
