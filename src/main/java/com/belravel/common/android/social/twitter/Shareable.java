package com.belravel.common.android.social.twitter;

/**
 * Something a screen lets the user share, each way the share popup offers.
 */
public interface Shareable {

    void shareOnFacebook();

    void systemShare();

    void shareInEmail();

    void shareInTextMessage();
}
