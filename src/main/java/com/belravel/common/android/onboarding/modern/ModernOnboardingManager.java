/*
 * Loads the onboarding configuration in the background and publishes a manager built from it
 * through a static LiveData. init fetches configBaseUrl plus "onboarding" with the default
 * parameters. Back on the main thread, a 2xx reply is parsed and set as the LiveData value;
 * failures are only logged. The manager compares the configuration's version attribute with the
 * version markPagesSeen stores in private preferences to decide whether the pages still need
 * showing.
 */
package com.belravel.common.android.onboarding.modern;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.lifecycle.MutableLiveData;

import com.belravel.common.android.network.Connection;
import com.belravel.common.android.network.ConnectionFactory;
import com.belravel.common.android.onboarding.interfaces.OnboardingConfig;
import com.belravel.common.android.util.DLog;
import com.belravel.common.android.xml.Node;
import com.belravel.common.android.xml.NodeFactory;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * The onboarding pages, loaded from the app's config server. The manager is held once its
 * configuration has loaded; the pages are shown until the user has seen this version of them.
 */
public class ModernOnboardingManager implements OnboardingConfig {

    private static final String PREFERENCES_FILE_NAME = "Modern Onboarding Preferences";
    private static final String PREFERENCE_SEEN_VERSION = "Seen Version";
    /**
     * This stays empty until a load succeeds, so observers only see a manager after that, and each
     * later successful init replaces it.
     */
    private static final MutableLiveData<ModernOnboardingManager> instance = new MutableLiveData<>();

    public final String version;
    public final List<Node> pages;
    private final SharedPreferences prefs;

    private ModernOnboardingManager(Context context, Node config) {
        version = config.getAttributeWithName("version");
        pages = config.getChildrenWithName("Page");
        prefs = context.getSharedPreferences(PREFERENCES_FILE_NAME, Context.MODE_PRIVATE);
    }

    public static MutableLiveData<ModernOnboardingManager> getInstance() {
        return instance;
    }

    /**
     * Loads the onboarding configuration in the background from configBaseUrl.
     */
    public static void init(Context context, String configBaseUrl) {
        // Only the application context is kept, so the manager held by the static LiveData does
        // not hold on to an Activity.
        Context appContext = context.getApplicationContext();
        // "onboarding" is appended with no separator, so configBaseUrl must already end with a
        // slash. Redirects are followed, default parameters are added and location is not.
        Observable.fromCallable(() -> ConnectionFactory.getConnection(configBaseUrl + "onboarding", ConnectionFactory.RequestMethod.GET,
                        null, null, null, true, true, false))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe((Connection connection) -> {
                    if (connection.successfulResponse()) {
                        // LiveData.setValue must run on the main thread, which is why observeOn
                        // switches there first. A non-2xx reply is dropped silently.
                        instance.setValue(new ModernOnboardingManager(appContext, NodeFactory.nodeFromBytes(connection.data)));
                    }
                }, error -> DLog.e("Could not load the onboarding configuration", error));
    }

    @Override
    public boolean hasOnBoardingPagesToShow() {
        // Pages show only if there is at least one Page and the stored version differs from this
        // one. With nothing stored yet the lookup gives null, which never equals version, so a
        // first run shows them.
        return !pages.isEmpty() && !version.equals(prefs.getString(PREFERENCE_SEEN_VERSION, null));
    }

    public void markPagesSeen() {
        // apply writes to disk in the background but updates the in-memory preferences at once, so
        // hasOnBoardingPagesToShow returns false right after this call.
        prefs.edit().putString(PREFERENCE_SEEN_VERSION, version).apply();
    }
}
