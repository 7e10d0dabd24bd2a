/*
 * Holds the app's single URL resolver, built by init with its feature and action resolver tables.
 * Feature registration keeps the first resolver for a key, while action registration replaces any
 * earlier one. resolveUrl picks the table by the URL's type, falls back to the other table, and
 * asks the resolver for an Intent. It then starts that Intent unless told not to.
 */
package com.belravel.nba.mobile.util.urlresolver;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.belravel.common.android.util.AbstractYcUrlResolver;
import com.belravel.common.android.util.DLog;
import com.belravel.common.android.util.ScreenResolver;
import com.belravel.common.android.util.YCUrl;
import com.belravel.common.integration.util.URLResolver;
import com.belravel.nba.mobile.messagecentre.MessageCenterActivity;
import com.belravel.nba.mobile.util.urlresolver.resolvers.AuthInfoGateActionResolver;
import com.belravel.nba.mobile.util.urlresolver.resolvers.AuthInfoGateFeatureResolver;
import com.belravel.nba.mobile.util.urlresolver.resolvers.GameStatsBoxScoreResolver;
import com.belravel.nba.mobile.util.urlresolver.resolvers.HomeResolver;
import com.belravel.nba.mobile.util.urlresolver.resolvers.InternalBrowserResolver;
import com.belravel.nba.mobile.util.urlresolver.resolvers.LiveMediaResolver;
import com.belravel.nba.mobile.util.urlresolver.resolvers.LoyaltyLandingPageResolver;
import com.belravel.nba.mobile.util.urlresolver.resolvers.MediaResolver;
import com.belravel.nba.mobile.util.urlresolver.resolvers.MediaVotingResolver;
import com.belravel.nba.mobile.util.urlresolver.resolvers.MenuOpenActionResolver;
import com.belravel.nba.mobile.util.urlresolver.resolvers.NewsResolver;
import com.belravel.nba.mobile.util.urlresolver.resolvers.PhoneCallActionResolver;
import com.belravel.nba.mobile.util.urlresolver.resolvers.SSOGateActionResolver;
import com.belravel.nba.mobile.util.urlresolver.resolvers.ScoresResolver;
import com.belravel.nba.mobile.util.urlresolver.resolvers.UpdateDeviceProfileResolver;
import com.belravel.nba.mobile.web.WebActivity;

import java.util.HashMap;

/**
 * The app's URL resolver: yc://feature/KEY and yc://action/KEY links go to the resolver
 * registered for KEY, features and actions apart; a key missing from its own kind is looked up in
 * the other.
 */
public class YCUrlResolver implements URLResolver {

    /**
     * Null until init runs; each call to init replaces it with a new instance that has empty
     * tables.
     */
    private static YCUrlResolver instance;

    private final Class<?> homeActivityClass;
    private final Class<?> boxScoreActivityClass;
    /**
     * Both tables are keyed by the strings a resolver returns from getFeatures, so one resolver
     * can claim several keys, as the WEB/WEBSITE entry does.
     */
    private final HashMap<String, AbstractYcUrlResolver> featureResolvers = new HashMap<>();
    private final HashMap<String, AbstractYcUrlResolver> actionResolvers = new HashMap<>();

    private YCUrlResolver(Class<?> homeActivityClass, Class<?> boxScoreActivityClass) {
        this.homeActivityClass = homeActivityClass;
        this.boxScoreActivityClass = boxScoreActivityClass;
    }

    public static void init(Class<?> homeActivityClass, Class<?> boxScoreActivityClass) {
        instance = new YCUrlResolver(homeActivityClass, boxScoreActivityClass);

        // Array order matters here: addFeatureResolver keeps the first resolver for a key, so an
        // earlier entry wins over a later one that claims the same key.
        AbstractYcUrlResolver[] features = {new AuthInfoGateFeatureResolver(), new GameStatsBoxScoreResolver(),
                new HomeResolver(), new InternalBrowserResolver(), new LiveMediaResolver(), new LoyaltyLandingPageResolver(),
                new MediaResolver(), new MediaVotingResolver(), new NewsResolver(), new ScoresResolver(),
                new ScreenResolver(WebActivity.class, "WEB", "WEBSITE"),
                new ScreenResolver(MessageCenterActivity.class, "MESSAGE_CENTER"),
                new ScreenResolver(null, "NOOP")};
        for (AbstractYcUrlResolver resolver : features) {
            instance.addFeatureResolver(resolver);
        }
        // These go through the override method, so among actions a later entry with the same key
        // replaces an earlier one.
        AbstractYcUrlResolver[] actions = {new AuthInfoGateActionResolver(), new MenuOpenActionResolver(),
                new PhoneCallActionResolver(), new SSOGateActionResolver(), new UpdateDeviceProfileResolver()};
        for (AbstractYcUrlResolver resolver : actions) {
            instance.addorOverrideActionResolver(resolver);
        }
    }

    /**
     * Returns null if init has not run.
     */
    public static YCUrlResolver get() {
        return instance;
    }

    public Class<?> getHomeActivityClass() {
        return homeActivityClass;
    }

    /**
     * Registers the resolver for each of its keys that has none yet.
     */
    public void addFeatureResolver(AbstractYcUrlResolver resolver) {
        // A key already taken is left alone; addOrOverrideFeatureResolver is the way to replace
        // one.
        for (String feature : resolver.getFeatures()) {
            if (!featureResolvers.containsKey(feature)) {
                featureResolvers.put(feature, resolver);
            }
        }
    }

    public void addOrOverrideFeatureResolver(AbstractYcUrlResolver resolver) {
        for (String feature : resolver.getFeatures()) {
            featureResolvers.put(feature, resolver);
        }
    }

    /**
     * Actions have only this replacing form of registration.
     */
    public void addorOverrideActionResolver(AbstractYcUrlResolver resolver) {
        for (String action : resolver.getFeatures()) {
            actionResolvers.put(action, resolver);
        }
    }

    @Override
    public Intent intentForUrl(String url, Context context, LaunchType launchType) {
        // Parses the raw string into a YCUrl and keeps the caller's launch type.
        return resolveUrl(new YCUrl(url), context, launchType);
    }

    public Intent resolveUrl(YCUrl url, Context context) {
        // Defaults to launching the resolved Intent.
        return resolveUrl(url, context, LaunchType.LAUNCH);
    }

    /**
     * The resolver's Intent, started here unless launchType is DO_NOT_LAUNCH; null when no
     * resolver knows the key or the resolver acted in place.
     */
    public Intent resolveUrl(YCUrl url, Context context, LaunchType launchType) {
        // Any type other than "action", including null, is looked up among the features first.
        boolean action = "action".equals(url.getType());
        AbstractYcUrlResolver resolver = (action ? actionResolvers : featureResolvers).get(url.getKey());
        if (resolver == null) {
            // Fallback example: an action URL with key MESSAGE_CENTER finds no action resolver,
            // then finds the feature resolver that opens MessageCenterActivity.
            resolver = (action ? featureResolvers : actionResolvers).get(url.getKey());
        }
        if (resolver == null) {
            DLog.v("YCUrlResolver", "No resolver for " + url);
            return null;
        }
        // A resolver may return null, and then nothing is started.
        Intent intent = resolver.resolve(url, context);
        if (intent != null && launchType != LaunchType.DO_NOT_LAUNCH) {
            // Android requires FLAG_ACTIVITY_NEW_TASK to start an activity from a context that is
            // not an Activity, such as the application context.
            if (!(context instanceof Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
        }
        // The Intent is returned even after it was started, so callers can inspect it.
        return intent;
    }
}
