/*
 * Push tokens and messages arrive here from Firebase Cloud Messaging. A token is handed straight
 * to BetterC2DMManager.onRegistered. A message's data map is copied into Intent extras and offered
 * to the interceptors; only when all of them decline does the code build a Message, store it in
 * MessageCache and post a notification.
 */
package com.belravel.nba.mobile.c2dm;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.core.app.NotificationCompat;

import com.belravel.nba.mobile.messagecentre.Message;
import com.belravel.nba.mobile.messagecentre.MessageCache;
import com.belravel.nba.mobile.util.urlresolver.YCUrlResolver;
import com.belravel.nba.mobileapp.R;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;

/**
 * The app's push service, which the push host calls. A new token registers this device; a push
 * goes to the interceptors that may own it, and one that none takes is kept for the message
 * centre and shown as a notification that opens its link (the "action" yc:// link) on the home
 * screen.
 */
public class PushMessagingService extends FirebaseMessagingService {

    /**
     * The same id is used to create the channel and to build each notification, so the two must
     * match.
     */
    private static final String CHANNEL_ID = "pushes";

    @Override
    public void onNewToken(@NonNull String token) {
        BetterC2DMManager.onRegistered(this, token);
    }

    @Override
    public void onMessageReceived(@NonNull RemoteMessage remoteMessage) {
        Map<String, String> data = remoteMessage.getData();
        Bundle extras = new Bundle();
        // Interceptors take an Intent, so each data pair becomes a string extra under its own key.
        for (Map.Entry<String, String> entry : data.entrySet()) {
            extras.putString(entry.getKey(), entry.getValue());
        }
        // The first interceptor to return true ends the handling: nothing is cached and no
        // notification is shown.
        if (BetterC2DMManager.onPushReceived(new Intent().putExtras(extras))) {
            return;
        }
        String msgId = data.get("msg_id");
        // msg_id is parsed only when it is all digits, so "42" gives 42, while a missing id or
        // "4a" gives 0.
        Message message = Message.compatMessageFrom(data.get("alert"), data.get("tag"), data.get("action"), data.get("ycAttachmentUrl"),
                data.get("app_id"), data.get("title"), msgId != null && TextUtils.isDigitsOnly(msgId) ? Integer.parseInt(msgId) : 0);
        MessageCache.addMessage(this, message);

        // HomeActivity.openLink acts only on ACTION_VIEW with data, so a push without an action
        // link just opens the home screen.
        Intent open = new Intent(this, YCUrlResolver.get().getHomeActivityClass()).setAction(Intent.ACTION_VIEW);
        if (!TextUtils.isEmpty(data.get("action"))) {
            open.setData(Uri.parse(data.get("action")));
        }
        NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // The channel is created for every push; creating one whose id already exists keeps the
        // existing channel.
        manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "News and alerts", NotificationManager.IMPORTANCE_DEFAULT));
        // The receive time, narrowed to int, is both the notification id and the PendingIntent
        // request code, so pushes with different receive times get separate notifications.
        manager.notify((int) message.getReceiveTime(), new NotificationCompat.Builder(this, CHANNEL_ID)
                .setSmallIcon(R.drawable.app_push)
                .setContentTitle(message.getTitle())
                .setContentText(message.getAlert())
                .setAutoCancel(true)
                .setContentIntent(PendingIntent.getActivity(this, (int) message.getReceiveTime(), open, PendingIntent.FLAG_IMMUTABLE))
                .build());
    }
}
