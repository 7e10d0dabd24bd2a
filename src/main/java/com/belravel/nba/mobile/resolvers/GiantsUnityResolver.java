package com.belravel.nba.mobile.resolvers;

import android.content.Context;
import android.content.Intent;

import com.belravel.common.android.util.AbstractYcUrlResolver;
import com.belravel.common.android.util.YCUrl;
import com.unity3d.player.UnityPlayerActivity;

/**
 * Opens the team's Unity experience.
 */
public class GiantsUnityResolver extends AbstractYcUrlResolver {

    @Override
    public String[] getFeatures() {
        return new String[]{"UNITY"};
    }

    @Override
    public Intent resolve(YCUrl url, Context context) {
        parseYCUrl(url);
        Intent intent = new Intent(context, UnityPlayerActivity.class);
        addDefaultIntentExtras(intent, url);
        return intent;
    }
}
