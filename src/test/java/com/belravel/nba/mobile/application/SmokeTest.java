package com.belravel.nba.mobile.application;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.belravel.common.android.util.YCUrl;
import com.belravel.nba.mobile.home.NBAHomeActivity;
import com.belravel.nba.mobile.util.urlresolver.YCUrlResolver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SmokeTest {
    @Test
    public void starts() throws Exception {
        standin.StandInServer.start();
        assertTrue(RuntimeEnvironment.getApplication() instanceof GiantsApplication);
        NBAHomeActivity home = Robolectric.buildActivity(NBAHomeActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        for (String url : new String[]{"yc://feature/NEWS?title=News", "yc://feature/STORIES?uuid=x", "yc://feature/UNITY", "yc://feature/YINZ_VR", "yc://feature/TM_RETAIL", "yc://feature/CONCESSIONS"}) {
            Intent i = YCUrlResolver.get().resolveUrl(new YCUrl(url), home, com.belravel.common.integration.util.URLResolver.LaunchType.DO_NOT_LAUNCH);
            System.out.println(url + " -> " + (i == null ? null : i.getComponent()));
        }
    }
}
