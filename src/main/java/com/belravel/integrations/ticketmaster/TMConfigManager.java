package com.belravel.integrations.ticketmaster;

import com.belravel.common.android.network.Connection;
import com.belravel.common.android.network.ConnectionFactory;
import com.belravel.common.android.util.DLog;
import com.google.gson.Gson;

import java.nio.charset.StandardCharsets;

import rx.Observable;
import rx.schedulers.Schedulers;

/**
 * The team's ticketing configuration, loaded in the background from the app's config server.
 */
public class TMConfigManager {

    /**
     * The ticketing configuration: the ticket vendor's pages and the team's ids there.
     */
    public static class TMConfig {
        public String purchaseUrl;
        public String ticketsUrl;
        public String apiKey;
        public String attractionId;
        public String venueId;
    }

    private static TMConfig config;
    private static int brandColor;

    /**
     * @param configName  the configuration's name on the config server
     * @param brandColor  the colour the ticket screens are branded with
     * @param environment the vendor environment to use; empty for production
     */
    public static void init(String configBaseUrl, String configName, int brandColor, String environment) {
        TMConfigManager.brandColor = brandColor;
        String url = configBaseUrl + configName + (environment.isEmpty() ? "" : "?environment=" + environment);
        Observable.fromCallable(() -> ConnectionFactory.getConnection(url, ConnectionFactory.RequestMethod.GET, null, null, null, true, true, false))
                .subscribeOn(Schedulers.io())
                .subscribe((Connection connection) -> {
                    if (connection.successfulResponse()) {
                        config = new Gson().fromJson(new String(connection.data, StandardCharsets.UTF_8), TMConfig.class);
                    }
                }, error -> DLog.e("Could not load the ticketing configuration", error));
    }

    /**
     * Null until the configuration has loaded.
     */
    public static TMConfig getConfig() {
        return config;
    }

    public static int getBrandColor() {
        return brandColor;
    }
}
