package com.belravel.common.gimbalv2integration;

import com.gimbal.android.Communication;
import com.gimbal.android.Push;
import com.gimbal.android.Visit;

/**
 * Use CustomMessageHandler to intercept Gimbal messages and notification clicks before any built-in handling executes
 * Messages can still be handled after a custom message handler callback returns unless the callback returns true.
 */
public interface CustomMessageHandler {
    /**
     * @return If this callback returns true, GimbalIntegration will not handle the message after the custom handler has completed
     */
    boolean handlePresentNotificationForCommunications(Communication communication, Push notification);
    /**
     * Returning true ends the place-triggered batch at once, so this and every later communication
     * in it skip analytics and the stored message list.
     */
    boolean handlePresentNotificationForCommunications(Communication communication, Visit visit);
    boolean handleOnNotificationClicked(Communication communication);
    /**
     * Returning true skips the built-in analytics place-enter event for this visit.
     */
    boolean handleOnVisitStart(Visit visit);
    boolean handleOnVisitEnd(Visit visit);
}
