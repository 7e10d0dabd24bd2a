package com.belravel.nba.mobile.accounts.api.base;

/**
 * What a call to the account server gave: its resource, or null when the call failed.
 */
public class SSORestMethodResult<T> {

    private final T resource;

    public SSORestMethodResult(T resource) {
        this.resource = resource;
    }

    public T getResource() {
        return resource;
    }
}
