package com.belravel.common.android.network;

/**
 * A finished HTTP request: the status code and the body.
 */
public class Connection {

    public final int code;
    public final byte[] data;

    public Connection(int code, byte[] data) {
        this.code = code;
        this.data = data;
    }

    public boolean successfulResponse() {
        return code >= 200 && code < 300;
    }
}
