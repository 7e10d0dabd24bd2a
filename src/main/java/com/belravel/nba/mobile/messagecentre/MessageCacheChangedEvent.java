package com.belravel.nba.mobile.messagecentre;

/**
 * Posted on RxBus when a message is added to the cache.
 */
public class MessageCacheChangedEvent {
}
