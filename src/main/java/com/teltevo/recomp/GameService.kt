/*
 * Keeps the app running as a foreground service with an ongoing, low-importance notification.
 * onCreate builds the channel and the notification once. onStartCommand then promotes the service
 * with that notification, which works because the service lifecycle always runs onCreate before
 * any start command. The service cannot be bound, only started.
 */
package com.teltevo.recomp

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.content.Intent
import android.content.pm.ServiceInfo
import android.os.Build
import android.os.IBinder

class GameService : Service() {
    /**
     * Assigned in onCreate and read in onStartCommand; reading it before onCreate has run would
     * throw UninitializedPropertyAccessException.
     */
    lateinit var notification: Notification

    /**
     * Returning null means no client can bind, so the service only runs through startService-style
     * calls.
     */
    override fun onBind(intent: Intent?): IBinder? {
        return null
    }

    override fun onCreate() {
        super.onCreate()

        // Channel for the foreground notification
        val channel = NotificationChannel(
            NOTIFICATION_CHANNEL_ID,
            getString(R.string.notification_channel_name),
            NotificationManager.IMPORTANCE_LOW
        )
        val notificationManager = getSystemService(NOTIFICATION_SERVICE) as NotificationManager
        // Creating a channel whose ID already exists keeps the existing channel instead of
        // resetting it, so repeating this on every onCreate is harmless.
        notificationManager.createNotificationChannel(channel)

        // Intent to return to app
        val pendingIntent = PendingIntent.getActivity(
            this,
            0,
            Intent(this, GameActivity::class.java),
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )

        // Tapping the notification reopens GameActivity. setOngoing keeps the user from swiping
        // the notification away while the service is in the foreground.
        notification = Notification.Builder(this, NOTIFICATION_CHANNEL_ID)
            .setSmallIcon(android.R.drawable.ic_media_play)
            .setContentTitle(getString(R.string.app_name))
            .setContentText(getString(R.string.notification_running))
            .setContentIntent(pendingIntent)
            .setOngoing(true)
            .setShowWhen(false)
            .build()
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // From API 34 the call also names the foreground type the manifest declares.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            startForeground(NOTIFICATION_ID, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_MEDIA_PLAYBACK)
        } else {
            startForeground(NOTIFICATION_ID, notification)
        }
        // If the system kills the process, the service is not recreated until something starts it
        // again.
        return START_NOT_STICKY
    }

    companion object {
        private const val NOTIFICATION_CHANNEL_ID = "pes17-run"
        private const val NOTIFICATION_ID = 19799
    }
}
