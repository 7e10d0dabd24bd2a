// Stand-in for Firebase Cloud Messaging's push (it needs the vendor's project): a push and its data.
package com.google.firebase.messaging;

import androidx.annotation.NonNull;

import java.util.Map;

public class RemoteMessage {

    private final Map<String, String> data;

    public RemoteMessage(Map<String, String> data) {
        this.data = data;
    }

    @NonNull
    public Map<String, String> getData() {
        return data;
    }
}
