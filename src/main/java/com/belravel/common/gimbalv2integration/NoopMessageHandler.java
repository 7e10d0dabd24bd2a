/*
 * The default CustomMessageHandler set by the builder. Each callback returns false, so
 * GimbalV2Integration always goes on with its own handling of visits and communications.
 */
package com.belravel.common.gimbalv2integration;

import com.gimbal.android.Communication;
import com.gimbal.android.Push;
import com.gimbal.android.Visit;

public class NoopMessageHandler implements CustomMessageHandler {
    @Override
    public boolean handlePresentNotificationForCommunications(Communication communication, Push notification) {return false;}
    @Override
    public boolean handlePresentNotificationForCommunications(Communication communication, Visit visit) {return false;}
    @Override
    public boolean handleOnNotificationClicked(Communication communication) {return false;}
    @Override
    public boolean handleOnVisitStart(Visit visit) {return false;}
    @Override
    public boolean handleOnVisitEnd(Visit visit) {return false;}
}
