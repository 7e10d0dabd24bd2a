// Small working replacement for the maker's concessions SDK (not available here): its base URIs, the screen
// they open (a fragment the app hosts), the pushes it owns, and the settings the app hands it.
package com.belravel.concessions;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import androidx.fragment.app.Fragment;

import com.belravel.concessions.analytics.AnalyticsCallbacks;
import com.belravel.concessions.push.PushHandler;
import com.belravel.concessions.ui.MenuFragment;

import java.util.List;
import java.util.Map;

public class ConcessionsSDK {

    private static final ConcessionsSDK instance = new ConcessionsSDK();
    private static final String MENU_FEATURE = "CONCESSIONS";

    private FragmentActivityProvider fragmentActivityProvider;
    private PushHandler.PushNotificationCustomizer pushNotificationCustomizer;
    private AnalyticsCallbacks analyticsCallbacks;
    private String pushNotificationsToken;
    private String ssoTicket;
    private int actionBarColor, actionBarTextColor, primaryColor, primaryTextColor, secondaryColor, secondaryTextColor;

    /**
     * Builds the app's screen that hosts one of the SDK's fragments.
     */
    public interface FragmentActivityProvider {
        Intent getFragmentActivityIntent(Context context, Intent intent, Class<? extends Fragment> fragment);
    }

    public static ConcessionsSDK getInstance() {
        return instance;
    }

    public Uri[] getBaseUris() {
        return new Uri[]{Uri.parse("yc:///feature/" + MENU_FEATURE)};
    }

    /**
     * The screen for one of the SDK's links, hosted by the app; null for a link it doesn't own.
     */
    public Intent getIntent(Context context, Uri uri) {
        List<String> segments = uri.getPathSegments();
        String feature = "feature".equals(uri.getHost()) && !segments.isEmpty() ? segments.get(0)
                : segments.size() == 2 ? segments.get(1) : null;
        if (!MENU_FEATURE.equals(feature) || fragmentActivityProvider == null) {
            return null;
        }
        return fragmentActivityProvider.getFragmentActivityIntent(context, new Intent(), MenuFragment.class);
    }

    /**
     * Shows a push the SDK sent (its data names the SDK as source); false for any other push.
     */
    public boolean onMessageReceived(Context context, Map<String, String> data) {
        if (!"concessions".equals(data.get("source"))) {
            return false;
        }
        PushHandler.showNotification(context, data, pushNotificationCustomizer, primaryColor);
        return true;
    }

    public void setPushNotificationsToken(String token) {
        pushNotificationsToken = token;
    }

    public void setPushNotificationCustomizer(PushHandler.PushNotificationCustomizer customizer) {
        pushNotificationCustomizer = customizer;
    }

    public void setBelraVelSSOTicket(String ticket) {
        ssoTicket = ticket;
    }

    public String getBelraVelSSOTicket() {
        return ssoTicket;
    }

    public void setAnalyticsCallbacks(AnalyticsCallbacks callbacks) {
        analyticsCallbacks = callbacks;
    }

    public AnalyticsCallbacks getAnalyticsCallbacks() {
        return analyticsCallbacks;
    }

    public void setFragmentActivityProvider(FragmentActivityProvider provider) {
        fragmentActivityProvider = provider;
    }

    public void setActionBarColor(int color) { actionBarColor = color; }
    public void setActionBarTextColor(int color) { actionBarTextColor = color; }
    public void setPrimaryColor(int color) { primaryColor = color; }
    public void setPrimaryTextColor(int color) { primaryTextColor = color; }
    public void setSecondaryColor(int color) { secondaryColor = color; }
    public void setSecondaryTextColor(int color) { secondaryTextColor = color; }

    public int getPrimaryColor() { return primaryColor; }
    public int getPrimaryTextColor() { return primaryTextColor; }
}
