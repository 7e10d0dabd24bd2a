/*
 * A screen resolver that opens UnityPlayerActivity for the key "UNITY".
 */
package com.belravel.nba.mobile.resolvers;

import com.belravel.common.android.util.ScreenResolver;
import com.unity3d.player.UnityPlayerActivity;

/**
 * Opens the team's Unity experience.
 */
public class GiantsUnityResolver extends ScreenResolver {

    public GiantsUnityResolver() {
        super(UnityPlayerActivity.class, "UNITY");
    }
}
