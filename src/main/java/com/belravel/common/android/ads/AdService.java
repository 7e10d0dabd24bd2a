/*
 * Fetches gallery-tile and inline ads as Observables that emit one parsed ad or nothing. Both
 * public calls build a path from the encoded minor and hand it, with the major as a query value,
 * to ad(), which does a GET and parses the JSON body with Gson.
 */
package com.belravel.common.android.ads;

import android.net.Uri;

import com.belravel.common.android.network.Connection;
import com.belravel.common.android.network.ConnectionFactory;
import com.belravel.common.android.util.config.BaseConfig;
import com.google.gson.Gson;

import java.nio.charset.StandardCharsets;

import rx.Observable;

/**
 * Asks the ad server for ads. An ad that isn't there, or can't be had, is no ad: the observable
 * then completes empty.
 */
public class AdService {

    public static Observable<AdsData.Ad> getGalleryTileAdObservable(String major, String minor) {
        return ad("ads/gallery-tile/" + Uri.encode(minor), major, AdsData.Ad.class);
    }

    public static Observable<AdsData.InlineAds> getInlineAdsObservable(String major, String minor) {
        return ad("ads/inline/" + Uri.encode(minor), major, AdsData.InlineAds.class);
    }

    /**
     * No scheduler is set here, so the request runs on whichever thread subscribes. A non-success
     * status yields null, which the filter drops. Any exception from the connection or the parsing
     * is replaced by an empty stream, so subscribers never get onError. For example, major "home"
     * and minor "photos 1" request the base URL plus "ads/gallery-tile/photos%201?major=home".
     */
    private static <T> Observable<T> ad(String path, String major, Class<T> type) {
        return Observable.fromCallable(() -> {
                    Connection connection = ConnectionFactory.getConnection(BaseConfig.getBaseUrl(null) + path + "?major=" + Uri.encode(major),
                            ConnectionFactory.RequestMethod.GET, null, null, null, true, true, false);
                    return connection.successfulResponse() ? new Gson().fromJson(new String(connection.data, StandardCharsets.UTF_8), type) : null;
                })
                .filter(ad -> ad != null)
                .onErrorResumeNext(Observable.empty());
    }
}
