/*
 * Supplies the notification channel, the intent-extra keys and a permission check that the
 * reminder scheduler and receiver share. Both call ensureChannel before posting, and the receiver
 * checks hasNotificationPermission before building anything. The extra keys tie the intent the
 * scheduler puts in an alarm to the intent the receiver reads.
 */
package com.example.data.notifications

import android.Manifest
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import androidx.core.content.ContextCompat

object AivoraNotificationChannels {
    const val STUDY_REMINDERS_CHANNEL_ID = "aivora_study_reminders"
    const val EXTRA_REMINDER_ID = "extra_reminder_id"
    const val EXTRA_REMINDER_TITLE = "extra_reminder_title"
    const val EXTRA_REMINDER_DESC = "extra_reminder_desc"

    fun ensureChannel(context: Context) {
        // Channels exist only from API 26; older versions need none, so nothing is created.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val manager = context.getSystemService(Context.NOTIFICATION_SERVICE) as? NotificationManager
            // A channel is created only when absent, so repeated calls from schedule and onReceive
            // do nothing after the first.
            if (manager != null && manager.getNotificationChannel(STUDY_REMINDERS_CHANNEL_ID) == null) {
                val channel = NotificationChannel(
                    STUDY_REMINDERS_CHANNEL_ID,
                    "Study Reminders",
                    NotificationManager.IMPORTANCE_HIGH
                ).apply {
                    description = "Scheduled study revision reminders from AIVORA"
                }
                manager.createNotificationChannel(channel)
            }
        }
    }

    fun hasNotificationPermission(context: Context): Boolean {
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            ContextCompat.checkSelfPermission(
                context,
                Manifest.permission.POST_NOTIFICATIONS
            ) == PackageManager.PERMISSION_GRANTED
        } else {
            // Before API 33, posting needs no runtime permission, so the check passes.
            true
        }
    }
}
