package com.kk.trackerkt.notification

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Build
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import app.device.probe.AppContextHolder
import com.kk.trackerkt.R
import com.kk.trackerkt.ui.TrackerActivity
import java.util.concurrent.atomic.AtomicInteger

/**
 * The app's notifications: the notices pushed to the account (CommonRepository shows them while the
 * app is in the background), in one channel.
 */
object NotificationHelper {

    private const val CHANNEL_NOTICE = "notice"

    private val nextId = AtomicInteger(1)

    /**
     * Creates the channel; called again after a configuration change, which renames it in the new
     * language.
     */
    fun createChannels(context: Context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val channel = NotificationChannel(
                CHANNEL_NOTICE, context.getString(R.string.notification_channel_notice), NotificationManager.IMPORTANCE_DEFAULT
            )
            context.getSystemService(NotificationManager::class.java).createNotificationChannel(channel)
        }
    }

    /** Posts a notification; each one stands beside the earlier ones. A tap opens the message list on the main screen. */
    fun show(title: String, content: String) {
        val context = AppContextHolder.appContext
        val open = Intent(context, TrackerActivity::class.java).putExtra("KEY_JUMP_TO_MESSAGE_LIST", true)
        val notification = NotificationCompat.Builder(context, CHANNEL_NOTICE)
            .setSmallIcon(R.drawable.ic_notification)
            .setContentTitle(title)
            .setContentText(content)
            .setContentIntent(PendingIntent.getActivity(context, 0, open, PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT))
            .setAutoCancel(true)
            .build()
        NotificationManagerCompat.from(context).notify(nextId.getAndIncrement(), notification)
    }
}
