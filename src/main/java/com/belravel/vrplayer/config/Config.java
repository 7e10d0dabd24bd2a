package com.belravel.vrplayer.config;

import android.content.Context;
import android.content.Intent;

import com.belravel.common.android.util.AbstractYcUrlResolver;
import com.belravel.common.android.util.YCUrl;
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
        return new AbstractYcUrlResolver() {
            @Override
            public String[] getFeatures() {
                return new String[]{key};
            }

            @Override
            public Intent resolve(YCUrl ycUrl, Context context) {
                parseYCUrl(ycUrl);
                Intent intent = new Intent(context, VRPlayerActivity.class);
                addDefaultIntentExtras(intent, ycUrl);
                return intent;
            }
        };
    }
}
