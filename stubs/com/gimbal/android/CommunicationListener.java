// Stand-in for the Gimbal SDK (not served by any registry here; beacons are a device service).
package com.gimbal.android;

import android.app.Notification;

import java.util.Collection;
import java.util.List;

public abstract class CommunicationListener {

    public Collection<Communication> presentNotificationForCommunications(Collection<Communication> communications, Visit visit) {
        return communications;
    }

    public Collection<Communication> presentNotificationForCommunications(Collection<Communication> communications, Push push) {
        return communications;
    }

    public Notification.Builder prepareCommunicationForDisplay(Communication communication, Push push, int notificationId) {
        return null;
    }

    public Notification.Builder prepareCommunicationForDisplay(Communication communication, Visit visit, int notificationId) {
        return null;
    }

    public void onNotificationClicked(List<Communication> communications) {
    }
}
