package com.belravel.common.android.consents.events;

/**
 * Posted on RxBus after a consent change, so integrations re-read the consents.
 */
public class ForceRefreshProfileOnConsentUpdate {
}
