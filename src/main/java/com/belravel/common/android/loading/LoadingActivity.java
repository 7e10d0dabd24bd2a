package com.belravel.common.android.loading;

import android.os.Bundle;
import android.text.TextUtils;

import com.belravel.common.android.network.Connection;
import com.belravel.common.android.network.ConnectionFactory;
import com.belravel.common.android.ui.menu.YinzMenuActivity;
import com.belravel.common.android.util.DLog;
import com.belravel.common.android.util.config.BaseConfig;
import com.belravel.common.android.xml.Node;
import com.belravel.common.android.xml.NodeFactory;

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

    private boolean loaded;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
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
        String loadingId = getLoadingId();
        return BaseConfig.getBaseUrl(getOverrideLeagueString()) + getString(getLoadingPath()) + (loadingId == null ? "" : loadingId);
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

    protected void populate() {
        loaded = true;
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
