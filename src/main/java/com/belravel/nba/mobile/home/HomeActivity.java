package com.belravel.nba.mobile.home;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.lifecycle.Observer;

import com.belravel.common.android.application.BaseApplication;
import com.belravel.common.android.onboarding.modern.ModernOnboardingManager;
import com.belravel.common.android.ui.menu.YinzMenuActivity;
import com.belravel.common.android.util.YCUrl;
import com.belravel.nba.mobile.application.IntegrationInitializer;
import com.belravel.nba.mobile.util.urlresolver.YCUrlResolver;

/**
 * The home screen. It registers the app's integrations, shows onboarding to a user who hasn't
 * seen it, opens the box score a game push asked for, and opens the yc:// link it was started
 * with.
 */
public class HomeActivity extends YinzMenuActivity {

    /**
     * The box score to open when the home screen starts; cleared once opened.
     */
    public static String LAUNCH_BOX_ID;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        new IntegrationInitializer().init(this);

        // The onboarding config may arrive after this screen opens: it is checked once it is there.
        ModernOnboardingManager.getInstance().observe(this, new Observer<ModernOnboardingManager>() {
            @Override
            public void onChanged(ModernOnboardingManager config) {
                if (config != null) {
                    ModernOnboardingManager.getInstance().removeObserver(this);
                    BaseApplication application = BaseApplication.getInstance();
                    if (application.onboardingNeedsShown()) {
                        startActivity(application.getOnboardingIntent(HomeActivity.this));
                    }
                }
            }
        });
        String boxId = takeLaunchBoxId();
        if (!TextUtils.isEmpty(boxId)) {
            YCUrlResolver.get().resolveUrl(new YCUrl("yc://feature/GT_BOX?id=" + Uri.encode(boxId)), this);
        }
        openLink(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        openLink(intent);
    }

    protected String takeLaunchBoxId() {
        String boxId = LAUNCH_BOX_ID;
        LAUNCH_BOX_ID = null;
        return boxId;
    }

    private void openLink(Intent intent) {
        if (Intent.ACTION_VIEW.equals(intent.getAction()) && intent.getData() != null) {
            YCUrl url = new YCUrl(intent.getDataString());
            if (url.isYCLink()) {
                YCUrlResolver.get().resolveUrl(url, this);
            }
        }
    }
}
