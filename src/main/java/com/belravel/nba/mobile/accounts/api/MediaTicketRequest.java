/*
 * Sends one POST with no body to the account server's media-ticket endpoint, sending the access
 * ticket only in the X-BelraVel-Ticket header, and parses the JSON reply into AuthTicketInfo.
 * Every failure (a non-success status, a network error or a parse error) is logged and returned as
 * a result whose resource is null. Callers check getResource instead of catching exceptions.
 */
package com.belravel.nba.mobile.accounts.api;

import com.belravel.common.android.application.BaseApplication;
import com.belravel.common.android.network.Connection;
import com.belravel.common.android.network.ConnectionFactory;
import com.belravel.common.android.util.DLog;
import com.belravel.nba.mobile.accounts.api.base.SSORestMethodResult;
import com.belravel.nba.mobile.accounts.data.AuthTicketInfo;
import com.belravel.nfl.giants.R;
import com.google.gson.Gson;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;

/**
 * Asks the account server for a media ticket, the ticket the media server takes, for the user's
 * access ticket. Runs on the calling thread.
 */
public class MediaTicketRequest {

    private final String accessTicket;

    public MediaTicketRequest(String accessTicket) {
        this.accessTicket = accessTicket;
    }

    public SSORestMethodResult<AuthTicketInfo> execute() {
        HashMap<String, String> headers = new HashMap<>();
        headers.put("X-BelraVel-Ticket", accessTicket);
        try {
            Connection connection = ConnectionFactory.getConnection(BaseApplication.getInstance().getString(R.string.sso_base_url) + "media-ticket",
                    ConnectionFactory.RequestMethod.POST, null, headers, null, true, false, false);
            if (!connection.successfulResponse()) {
                // Turning a bad status into an exception sends it down the same catch path as
                // network errors.
                throw new IOException("HTTP " + connection.code);
            }
            return new SSORestMethodResult<>(new Gson().fromJson(new String(connection.data, StandardCharsets.UTF_8), AuthTicketInfo.class));
        } catch (Exception e) {
            DLog.e("Media ticket request failed", e);
            return new SSORestMethodResult<>(null);
        }
    }
}
