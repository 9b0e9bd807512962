/*
 * Turns a reminder alarm broadcast into a visible notification. onReceive reads the id, title and
 * description extras, using default text when a string is missing or blank. It makes sure the
 * channel exists and stops if notification permission is missing. It then posts a high-priority,
 * auto-cancelling notification that opens MainActivity when tapped.
 */
package com.example.data.notifications

import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import com.example.MainActivity
import com.example.R

class ReminderAlarmReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {
        // A missing id reads as 0, which gives request code 0 and notification id 10000.
        val reminderId = intent.getLongExtra(AivoraNotificationChannels.EXTRA_REMINDER_ID, 0L)
        val rawTitle = intent.getStringExtra(AivoraNotificationChannels.EXTRA_REMINDER_TITLE)
        val title = rawTitle?.takeIf { it.isNotBlank() } ?: "AIVORA Study Reminder"
        
        val rawDescription = intent.getStringExtra(AivoraNotificationChannels.EXTRA_REMINDER_DESC)
        val description = rawDescription?.takeIf { it.isNotBlank() } ?: "Time for your scheduled revision session!"

        AivoraNotificationChannels.ensureChannel(context)
        if (!AivoraNotificationChannels.hasNotificationPermission(context)) {
            return
        }

        // Create content intent to launch MainActivity
        val contentIntent = Intent(context, MainActivity::class.java).apply {
            flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
        }
        // The reminder id serves as the request code, so each reminder gets its own tap
        // PendingIntent instead of updating a shared one.
        val pendingIntent = PendingIntent.getActivity(
            context,
            reminderId.toInt(),
            contentIntent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )

        val builder = NotificationCompat.Builder(context, AivoraNotificationChannels.STUDY_REMINDERS_CHANNEL_ID)
            .setSmallIcon(R.drawable.ic_stat_aivora)
            .setContentTitle(title)
            .setContentText(description)
            .setStyle(NotificationCompat.BigTextStyle().bigText(description))
            .setPriority(NotificationCompat.PRIORITY_HIGH)
            .setAutoCancel(true)
            .setContentIntent(pendingIntent)
            .build()

        // A failure while posting is swallowed rather than crashing the receiver. The id must stay
        // reminderId + 10000, because the scheduler's cancel removes the notification by the same
        // sum; for example, reminder 5 is shown as 10005.
        runCatching {
            NotificationManagerCompat.from(context).notify((reminderId + 10000).toInt(), builder)
        }
    }
}
