package com.belravel.nba.mobile.accounts.data;

/**
 * The token the account server issues for the segments a device profile puts it in.
 */
public class SegmentationToken {

    public String token;
}
