package com.yinz.livenotifications

import android.app.Application
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import androidx.core.app.NotificationCompat

/**
 * Live game notifications: a push about a game in progress becomes one ongoing notification per
 * game, in the home team's colour, updated as the game goes on.
 */
object LiveActivitiesManager {

    private const val CHANNEL_ID = "live_activities"

    private var helper: LiveActivitiesHelper? = null

    /**
     * What the app tells the live notifications: its device id, team colours and push settings.
     * A helper takes the app's live game pushes as soon as it is made.
     */
    abstract class LiveActivitiesHelper(val application: Application) {

        abstract fun getREGISTRATION_DEVICE_ID(): String?

        abstract fun getPrimaryColorForTricode(tricode: String): Int

        abstract fun registerPushInterceptor(intercept: (Intent) -> Boolean)

        abstract fun getPushNotificationsEnabled(): Boolean

        init {
            helper = this
            registerPushInterceptor { intent -> onPush(intent) }
        }
    }

    /**
     * Takes a live game push ("live_activity_game_id"), unless it is meant for another device;
     * it is shown only when the user gets notifications.
     */
    private fun onPush(intent: Intent): Boolean {
        val helper = helper ?: return false
        val gameId = intent.getStringExtra("live_activity_game_id") ?: return false
        val deviceId = intent.getStringExtra("device_id")
        if (deviceId != null && deviceId != helper.getREGISTRATION_DEVICE_ID()) {
            return false
        }
        if (helper.getPushNotificationsEnabled()) {
            val home = intent.getStringExtra("home_tricode") ?: ""
            val away = intent.getStringExtra("away_tricode") ?: ""
            val manager = helper.application.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            manager.createNotificationChannel(NotificationChannel(CHANNEL_ID, "Live games", NotificationManager.IMPORTANCE_LOW))
            val notification = NotificationCompat.Builder(helper.application, CHANNEL_ID)
                .setSmallIcon(android.R.drawable.stat_notify_sync)
                .setContentTitle("$away at $home")
                .setContentText(intent.getStringExtra("status"))
                .setColor(helper.getPrimaryColorForTricode(home))
                .setOngoing(true)
                .build()
            manager.notify(gameId.hashCode(), notification)
        }
        return true
    }
}
