/*
 * Connects the concessions SDK to the app's URL routing, push messages, sign-in and analytics,
 * gated on the user's concessions consent. initialize registers a URL resolver and builds the push
 * interceptor. It then subscribes to consent updates and applies the current consent state once.
 * updatedConsentStatus wires up or tears down the push token, interceptor, sign-in and analytics
 * hooks. The static subscription fields and the interceptor are shared between those calls, so a
 * later consent change can undo what an earlier one set up. resetSDKColors reapplies the team
 * colors before the SDK opens a screen or handles a push.
 */
package com.belravel.nba.mobile.ynzconcessions;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.LinearLayout;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.belravel.common.android.analytics.AnalyticsAction;
import com.belravel.common.android.analytics.AnalyticsManager;
import com.belravel.common.android.bus.events.PushNotificationRegistrationEvent;
import com.belravel.common.android.consents.YCConsentManager;
import com.belravel.common.android.consents.events.ForceRefreshProfileOnConsentUpdate;
import com.belravel.common.android.ui.menu.YinzMenuActivity;
import com.belravel.common.android.util.AbstractYcUrlResolver;
import com.belravel.common.android.util.RxBus;
import com.belravel.common.android.util.YCUrl;
import com.belravel.common.android.util.config.BaseConfig;
import com.belravel.concessions.ConcessionsSDK;
import com.belravel.concessions.analytics.Action;
import com.belravel.concessions.analytics.AnalyticsCallbacks;
import com.belravel.concessions.analytics.Page;
import com.belravel.concessions.push.PushHandler;
import com.belravel.nba.mobile.accounts.BelravelAccountManager;
import com.belravel.nba.mobile.accounts.events.UserSSOEvent;
import com.belravel.nba.mobile.c2dm.BetterC2DMManager;
import com.belravel.nba.mobile.util.urlresolver.YCUrlResolver;
import com.belravel.nfl.giants.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import rx.Subscription;
import rx.functions.Action1;

public class ConcessionsIntegration {

    /**
     * Non-null only while consent is on; it is kept so that a consent change can unsubscribe, and
     * so that the registration listener is added only once.
     */
    private static Subscription pushNotificationRegistrationSubscription;
    private static Subscription userSsoEventSubscription;
    /**
     * Built once in initialize and reused for both registering and unregistering, so the push
     * manager always sees the same instance.
     */
    private static BetterC2DMManager.PushInterceptor pushInterceptor;

    public static void initialize(Context context) {
        YCUrlResolver.get().addFeatureResolver(new AbstractYcUrlResolver() {
            @Override
            public Intent resolve(YCUrl ycUrl, Context context) {

                // check that the consent has been turned on before granting access
                if(!YCConsentManager.getInstance(context).getBelraVelConcessionsConsentStatus()) {
                    YCConsentManager.getInstance(context).showPopUp(context);
                    return null;
                }

                Uri url = Uri.parse(ycUrl.toStringUrl());
                Intent intent = ConcessionsSDK.getInstance().getIntent(context, url);
                // Colors are pushed to the SDK only when it recognised the URL and will open a
                // screen.
                if (intent != null) {
                    resetSDKColors(context);
                }
                return intent;
            }

            @Override
            public String[] getFeatures() {
                // Feature names come from the SDK's base URIs. A URI contributes its second path
                // segment when its scheme starts with "yc" and its path has exactly two segments
                // with "feature" first. So a path of /feature/menu yields "menu", while /feature
                // or /feature/menu/x is skipped. A null array yields no features.
                Uri[] uris = ConcessionsSDK.getInstance().getBaseUris();

                if(uris == null) {
                    return new String[0];
                }

                List<String> features = new ArrayList<>();
                for(Uri uri : uris) {
                    if(uri.getScheme().startsWith("yc") && uri.getPathSegments().size() == 2) {
                        List<String> pathSegs = uri.getPathSegments();
                        if(pathSegs.get(0).equals("feature")) {
                            features.add(pathSegs.get(1));
                        }
                    }
                }

                return features.toArray(new String[0]);
            }
        });

        pushInterceptor = new BetterC2DMManager.PushInterceptor() {
            @Override
            public boolean intercept(Intent intent) {
                // Each extra is read as a string into a flat map for the SDK; extras of another
                // type come through as null, as Bundle.getString returns null for them.
                Map<String, String> data = new HashMap<>();
                for (String key : intent.getExtras().keySet()) {
                    data.put(key, intent.getExtras().getString(key));
                }

                resetSDKColors(context);

                // The SDK's answer from handling the message is returned to the push manager as
                // the interceptor's result.
                return ConcessionsSDK.getInstance().onMessageReceived(context, data);
            }
        };

        // Auto handle consent updates
        RxBus.getInstance().register(ForceRefreshProfileOnConsentUpdate.class, new Action1<ForceRefreshProfileOnConsentUpdate>() {
            @Override
            public void call(ForceRefreshProfileOnConsentUpdate aForceRefreshProfileOnConsentUpdate) {
                updatedConsentStatus(context);
            }
        });

        // Runs after pushInterceptor is assigned, because the consent-on branch registers that
        // field with the push manager.
        updatedConsentStatus(context);
    }

    private static void updatedConsentStatus(Context context) {
        if(YCConsentManager.getInstance(context).getBelraVelConcessionsConsentStatus()) {
            // The null check keeps a single registration listener across repeated consent
            // refreshes.
            if (pushNotificationRegistrationSubscription == null) {
                pushNotificationRegistrationSubscription = RxBus.getInstance().register(PushNotificationRegistrationEvent.class,
                        new Action1<PushNotificationRegistrationEvent>() {
                            @Override
                            public void call(PushNotificationRegistrationEvent event) {
                                ConcessionsSDK.getInstance().setPushNotificationsToken(event.registrationId);
                            }
                        });
            }

            // A token obtained before this listener existed would never arrive as an event, so the
            // current key is handed over directly.
            if (BetterC2DMManager.REGISTRATION_KEY != null) {
                ConcessionsSDK.getInstance().setPushNotificationsToken(BetterC2DMManager.REGISTRATION_KEY);
            }

            BetterC2DMManager.registerPushInterceptor(pushInterceptor);

            ConcessionsSDK.getInstance().setPushNotificationCustomizer(new PushHandler.PushNotificationCustomizer() {
                @Override
                public void customize(NotificationCompat.Builder builder, Map<String, String> data) {
                    builder.setSmallIcon(com.belravel.nba.mobileapp.R.drawable.app_push);
                }
            });

            // Any earlier sign-in subscription is dropped first, so each refresh leaves exactly
            // one live listener.
            if (userSsoEventSubscription != null) {
                userSsoEventSubscription.unsubscribe();
            }

            userSsoEventSubscription = RxBus.getInstance().register(UserSSOEvent.class,
                    new Action1<UserSSOEvent>() {
                        @Override
                        public void call(UserSSOEvent userSSOEvent) {
                            // Signing out sends null, which clears the SDK's ticket; signing in
                            // sends the cached access ticket.
                            String ticket = userSSOEvent.loggedIn ? BelravelAccountManager.getCachedAccessTicket() : null;
                            ConcessionsSDK.getInstance().setBelraVelSSOTicket(ticket);
                        }
                    });

            // Seeds the SDK with the current sign-in state, since the event listener only sees
            // later changes.
            if (BelravelAccountManager.isUserAuthenticated()) {
                ConcessionsSDK.getInstance().setBelraVelSSOTicket(BelravelAccountManager.getCachedAccessTicket());
            }

            ConcessionsSDK.getInstance().setAnalyticsCallbacks(new AnalyticsCallbacks() {
                @Override
                public void onPageView(Page page, long loadTime) {
                    // Page views are recorded only inside an active analytics session. A null page
                    // gives a null type and path, and the load time is narrowed to int.
                    if(AnalyticsManager.hasCurrentSession()) {
                        String pageType = page != null ? page.getPageType().toString() : null;
                        String metapageURIpath = page != null ? page.getMinor() : null;
                        AnalyticsManager.registerAction(new AnalyticsAction(AnalyticsAction.ActionType.PAGE_VIEW.toString(),
                                AnalyticsManager.currentSession.getActionEndCount(), pageType, metapageURIpath, null,
                                BaseConfig.CURRENT_URL_ID, (int) loadTime));
                    }
                }

                @Override
                public void onActionPerform(Action action, Page pageTo) {
                    if(AnalyticsManager.hasCurrentSession()) {
                        String pageType = pageTo != null ? pageTo.getPageType().toString() : null;
                        String metapageURIpath = pageTo != null ? pageTo.getMinor() : null;
                        String action_type_str = action.getActionType().toString();

                        // Action events reuse the session's action end count and carry the
                        // action's minor value as detail; unlike page views, they pass no load
                        // time.
                        AnalyticsManager.registerAction(new AnalyticsAction(action_type_str,
                                AnalyticsManager.currentSession.getActionEndCount(), pageType, metapageURIpath,
                                action.getMinor(), BaseConfig.CURRENT_URL_ID));
                    }
                }
            });

            // SDK fragment screens are routed into ConcessionsMenuActivity, with the fragment
            // class passed as a serializable extra that the activity instantiates.
            ConcessionsSDK.getInstance().setFragmentActivityProvider(new ConcessionsSDK.FragmentActivityProvider() {
                @Override
                public Intent getFragmentActivityIntent(Context context, Intent intent, Class<? extends Fragment> fragment) {
                    intent.setClass(context, ConcessionsMenuActivity.class);
                    intent.putExtra(ConcessionsMenuActivity.FRAGMENT_CLASS_KEY, fragment);
                    return intent;
                }
            });
        } else {
            // With consent off, the token, interceptor, sign-in listener, ticket and analytics
            // callbacks are cleared; the null assignments let a later consent-on call register
            // fresh listeners.
            if(pushNotificationRegistrationSubscription != null) {
                pushNotificationRegistrationSubscription.unsubscribe();
                pushNotificationRegistrationSubscription = null;
            }

            ConcessionsSDK.getInstance().setPushNotificationsToken(null);

            BetterC2DMManager.unregisterPushhInterceptor(pushInterceptor);

            if(userSsoEventSubscription != null) {
                userSsoEventSubscription.unsubscribe();
                userSsoEventSubscription = null;
            }

            ConcessionsSDK.getInstance().setBelraVelSSOTicket(null);

            ConcessionsSDK.getInstance().setAnalyticsCallbacks(null);
        }
    }

    /**
     * The action bar and primary colors share the team primary and primary text resources, while
     * the secondary pair uses the team secondary resources; each call re-reads the colors through
     * the given context.
     */
    private static void resetSDKColors(Context context) {
        ConcessionsSDK.getInstance().setActionBarColor(ContextCompat.getColor(context, R.color.team_primary));
        ConcessionsSDK.getInstance().setActionBarTextColor(ContextCompat.getColor(context, R.color.primary_text));
        ConcessionsSDK.getInstance().setPrimaryColor(ContextCompat.getColor(context, R.color.team_primary));
        ConcessionsSDK.getInstance().setPrimaryTextColor(ContextCompat.getColor(context, R.color.primary_text));
        ConcessionsSDK.getInstance().setSecondaryColor(ContextCompat.getColor(context, R.color.team_secondary));
        ConcessionsSDK.getInstance().setSecondaryTextColor(ContextCompat.getColor(context, R.color.secondary_text));
    }

    public static class ConcessionsMenuActivity extends YinzMenuActivity {

        /**
         * Extra key under which the fragment class travels from the SDK's fragment provider to
         * this activity.
         */
        public static final String FRAGMENT_CLASS_KEY = "fragment-class";

        @Override
        protected void populateViews() {
            super.populateViews();

            setContentView(R.layout.com_belravel_concessions_ui_activity_default_fragment_container);

            // Without the extra the container stays empty. With it, the class is built through its
            // public no-argument constructor and replaces any fragment in the container under the
            // tag "fragment".
            if(getIntent().getSerializableExtra(FRAGMENT_CLASS_KEY) != null) {
                Class fragment = (Class) getIntent().getSerializableExtra(FRAGMENT_CLASS_KEY);
                LinearLayout linearLayout = findViewById(R.id.com_belravel_concessions_ui_fragment_container);
                try {
                    getSupportFragmentManager().beginTransaction()
                            .replace(linearLayout.getId(), (Fragment) fragment.newInstance(), "fragment")
                            .commit();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                } catch (InstantiationException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
