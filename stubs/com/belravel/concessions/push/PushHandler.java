// Small working replacement for the maker's concessions SDK (not available here): its base URIs, the screen
// they open (a fragment the app hosts), the pushes it owns, and the settings the app hands it.
package com.belravel.concessions.push;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;

import androidx.core.app.NotificationCompat;

import java.util.Map;

public class PushHandler {

    private static final String CHANNEL_ID = "concessions";

    /**
     * Lets the app dress the SDK's notifications (its icon, above all).
     */
    public interface PushNotificationCustomizer {
        void customize(NotificationCompat.Builder builder, Map<String, String> data);
    }

    public static void showNotification(Context context, Map<String, String> data, PushNotificationCustomizer customizer, int color) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "Concessions orders", NotificationManager.IMPORTANCE_DEFAULT));
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setContentTitle(data.get("title"))
                .setContentText(data.get("body"))
                .setColor(color)
                .setSmallIcon(android.R.drawable.stat_notify_more);
        if (customizer != null) {
            customizer.customize(builder, data);
        }
        manager.notify(data.hashCode(), builder.build());
    }
}
