/*
 * Runs one blocking HTTP request through the shared OkHttp client and returns its status and whole
 * body as a Connection. getConnection merges the optional default and location parameters with the
 * caller's into the query string and copies the non-null headers. For a POST it also attaches a
 * body, then executes on the calling thread, so the caller waits until the body has been read.
 * defaultParameters adds the app id, platform and version name. geoParameters adds the network
 * provider's last fix, but only when coarse location permission is granted.
 */
package com.belravel.common.android.network;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;

import androidx.core.content.ContextCompat;

import com.belravel.common.android.application.BaseApplication;

import com.belravel.nba.mobile.util.config.Config;
import com.belravel.nba.mobileapp.BuildConfig;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Makes the app's HTTP requests, on the calling thread.
 */
public class ConnectionFactory {

    /**
     * Only POST changes the request; GET leaves OkHttp's default method, so any body passed with
     * GET is ignored.
     */
    public enum RequestMethod {
        GET,
        POST
    }

    /**
     * @param parameters            query parameters to add, or null
     * @param followRedirects       whether a redirect is followed
     * @param addDefaultParameters  whether the parameters the app sends with its feed requests are
     *                              added (app id, platform, app version)
     * @param addGeoParameters      whether the device's last known position is added
     */
    public static Connection getConnection(String url, RequestMethod requestMethod, byte[] body, HashMap<String, String> headers,
                                           HashMap<String, String> parameters, boolean followRedirects,
                                           boolean addDefaultParameters, boolean addGeoParameters) throws IOException {
        Uri.Builder uri = Uri.parse(url).buildUpon();
        // The merge order sets precedence: each later putAll overwrites earlier keys, so caller
        // parameters beat location ones, which beat defaults. For example, a caller "os" value
        // replaces "Android". Because the map is a HashMap, the order of parameters in the URL is
        // unspecified.
        HashMap<String, String> query = new HashMap<>();
        if (addDefaultParameters) {
            query.putAll(defaultParameters());
        }
        if (addGeoParameters) {
            query.putAll(geoParameters());
        }
        if (parameters != null) {
            query.putAll(parameters);
        }
        for (Map.Entry<String, String> parameter : query.entrySet()) {
            // appendQueryParameter encodes each key and value and keeps any query already in url,
            // so a key present there and here is sent twice.
            uri.appendQueryParameter(parameter.getKey(), parameter.getValue());
        }

        Request.Builder request = new Request.Builder().url(uri.build().toString());
        if (headers != null) {
            for (Map.Entry<String, String> header : headers.entrySet()) {
                // A header whose value is null is left out rather than sent.
                if (header.getValue() != null) {
                    request.header(header.getKey(), header.getValue());
                }
            }
        }
        if (requestMethod == RequestMethod.POST) {
            // The Content-Type is taken from the caller's headers, or application/octet-stream if
            // none is given. A null body is sent as an empty one rather than failing.
            String contentType = headers != null && headers.get("Content-Type") != null ? headers.get("Content-Type") : "application/octet-stream";
            request.post(RequestBody.create(body == null ? new byte[0] : body, MediaType.get(contentType)));
        }
        // newBuilder shares the cached client's connection pool and changes only the redirect
        // setting. Try-with-resources closes the response after the body is read. Non-2xx statuses
        // come back as a Connection rather than an exception, while I/O failures propagate as
        // IOException.
        try (Response response = OkConnectionFactory.getCachedClient().newBuilder().followRedirects(followRedirects).build()
                .newCall(request.build()).execute()) {
            return new Connection(response.code(), response.body().bytes());
        }
    }

    /**
     * The parameters the app sends with its feed requests.
     */
    private static HashMap<String, String> defaultParameters() {
        HashMap<String, String> parameters = new HashMap<>();
        parameters.put("application", Config.APP_ID);
        parameters.put("os", "Android");
        parameters.put("app_version", BuildConfig.VERSION_NAME);
        return parameters;
    }

    /**
     * The device's last known position, when the app may read it; none otherwise.
     */
    private static HashMap<String, String> geoParameters() {
        HashMap<String, String> parameters = new HashMap<>();
        Context context = BaseApplication.getInstance();
        // Without coarse location permission the map stays empty, so no lat or lon is added.
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return parameters;
        }
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // The last known fix may be null when the network provider has none yet; then no position
        // is sent.
        Location location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
        if (location != null) {
            parameters.put("lat", String.valueOf(location.getLatitude()));
            parameters.put("lon", String.valueOf(location.getLongitude()));
        }
        return parameters;
    }
}
