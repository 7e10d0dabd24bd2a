package com.belravel.common.android.loading;

import android.os.Bundle;
import android.text.TextUtils;

import com.belravel.common.android.analytics.AdobeManager;
import com.belravel.common.android.analytics.AnalyticsAction;
import com.belravel.common.android.analytics.AnalyticsManager;
import com.belravel.common.android.network.Connection;
import com.belravel.common.android.network.ConnectionFactory;
import com.belravel.common.android.ui.TitleBar;
import com.belravel.common.android.ui.menu.YinzMenuActivity;
import com.belravel.common.android.util.DLog;
import com.belravel.common.android.util.config.BaseConfig;
import com.belravel.common.android.xml.Node;
import com.belravel.common.android.xml.NodeFactory;
import com.facebook.share.widget.ShareDialog;

import java.io.IOException;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

/**
 * A menu screen that shows a feed: it loads getLoadingUrl() off the main thread, hands the XML to
 * loadWithNode, then populates its views on the main thread.
 */
public abstract class LoadingActivity extends YinzMenuActivity {

    protected String mTitle;
    protected String analyticsMajorRes;
    protected String analyticsMinorRes;
    protected String id;
    protected String url;
    protected CompositeSubscription subscriptions = new CompositeSubscription();
    protected TitleBar titlebar;
    protected ShareDialog shareDialog;

    private boolean loaded;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        titlebar = new TitleBar(this);
        shareDialog = new ShareDialog(this);
        super.onCreate(savedInstanceState);
        if (!TextUtils.isEmpty(mTitle)) {
            setTitle(mTitle);
        }
        reload();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (loaded && shouldAutoupdate()) {
            reload();
        }
    }

    @Override
    protected void onDestroy() {
        subscriptions.unsubscribe();
        super.onDestroy();
    }

    /**
     * The feed's address: the base URL, the loading path and the loading id; null loads nothing.
     */
    protected String getLoadingUrl() {
        return loadingUrlFor(getString(getLoadingPath()));
    }

    /**
     * The base URL, the given feed path and the loading id, if there is one.
     */
    protected String loadingUrlFor(String feedPath) {
        String loadingId = getLoadingId();
        return BaseConfig.getBaseUrl(getOverrideLeagueString()) + feedPath + (loadingId == null ? "" : loadingId);
    }

    /**
     * A string resource holding the feed's path.
     */
    protected abstract int getLoadingPath();

    protected String getLoadingId() {
        return id;
    }

    /**
     * The league whose feed server to use, for a screen showing another league's feed; null for
     * the app's own.
     */
    protected String getOverrideLeagueString() {
        return null;
    }

    protected abstract void loadWithNode(Node node);

    /**
     * Shows the loaded feed; the page view is then reported.
     */
    protected void populate() {
        loaded = true;
        AnalyticsManager.registerAction(AnalyticsAction.ActionType.PAGE_VIEW.toString(), String.valueOf(getAnalyticsExtraDataObject()),
                getAnalyticsMajorString(), getAnalyticsMinorString());
    }

    /**
     * A string resource naming the screen for analytics; 0 for none.
     */
    protected int getAnalyticsMajorResource() {
        return 0;
    }

    public String getAnalyticsMajorString() {
        if (!TextUtils.isEmpty(analyticsMajorRes)) {
            return analyticsMajorRes;
        }
        return getAnalyticsMajorResource() == 0 ? null : getString(getAnalyticsMajorResource());
    }

    public String getAnalyticsMinorString() {
        return analyticsMinorRes;
    }

    /**
     * What analytics reports with the page view.
     */
    public Object getAnalyticsExtraDataObject() {
        return null;
    }

    protected String getAdobePageDetail() {
        return mTitle;
    }

    /**
     * Reports the loaded page to Adobe, with the extra variables the screen gives.
     */
    protected void loadedAdobeExtraVarsReady() {
        if (this instanceof AdobeManager.LoadingAdobeTracker) {
            AdobeManager.trackState(getAdobePageDetail(), ((AdobeManager.LoadingAdobeTracker) this).getLoadedAdobeExtraVars());
        }
    }

    /**
     * Whether the feed is loaded again each time the screen comes back.
     */
    public boolean shouldAutoupdate() {
        return false;
    }

    /**
     * Loads the feed again.
     */
    protected void reload() {
        final String loadingUrl = getLoadingUrl();
        if (TextUtils.isEmpty(loadingUrl)) {
            return;
        }
        subscriptions.add(Observable.fromCallable(() -> {
                    Connection connection = ConnectionFactory.getConnection(loadingUrl, ConnectionFactory.RequestMethod.GET,
                            null, null, null, true, true, false);
                    if (!connection.successfulResponse()) {
                        throw new IOException("HTTP " + connection.code + " for " + loadingUrl);
                    }
                    return NodeFactory.nodeFromBytes(connection.data);
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(node -> {
                    loadWithNode(node);
                    populate();
                }, error -> DLog.e("Error loading " + loadingUrl, error)));
    }
}
