/*
 * Schedules, cancels and test-fires reminder alarms that are delivered to ReminderAlarmReceiver.
 * schedule wraps a Reminder's id, title and description in a broadcast PendingIntent and sets a
 * wake-up alarm. cancel rebuilds that PendingIntent to remove the alarm and also clears any
 * notification already shown. Both go through buildPendingIntent, so the request code taken from
 * the reminder id is what links an alarm to its cancellation.
 */
package com.example.data.notifications

import android.app.AlarmManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import androidx.core.app.NotificationManagerCompat
import com.example.domain.model.Reminder

class ReminderAlarmScheduler(
    private val context: Context
) {

    fun schedule(reminder: Reminder) {
        AivoraNotificationChannels.ensureChannel(context)
        // A completed reminder must not fire, so its pending alarm and any visible notification
        // are removed instead.
        if (reminder.isCompleted) {
            cancel(reminder.id)
            return
        }

        // A past or imminent time is pushed to at least 5000 ms from now, so an overdue reminder
        // still fires shortly after scheduling.
        val timeInMillis = reminder.scheduledAt.coerceAtLeast(System.currentTimeMillis() + 5000)
        val alarmManager = context.getSystemService(Context.ALARM_SERVICE) as? AlarmManager ?: return
        
        val pendingIntent = buildPendingIntent(reminder.id, reminder.title, reminder.description)
        
        runCatching {
            // setAndAllowWhileIdle can fire while the device is idle, but its timing is not exact.
            alarmManager.setAndAllowWhileIdle(
                AlarmManager.RTC_WAKEUP,
                timeInMillis,
                pendingIntent
            )
        }
    }

    fun cancel(reminderId: Long) {
        val alarmManager = context.getSystemService(Context.ALARM_SERVICE) as? AlarmManager ?: return
        // Empty extras are enough, because PendingIntent matching ignores extras; the same request
        // code and target find the alarm set by schedule.
        val pendingIntent = buildPendingIntent(reminderId, "", "")
        
        runCatching {
            alarmManager.cancel(pendingIntent)
            NotificationManagerCompat.from(context).cancel((reminderId + 10000).toInt())
        }
    }
    
    fun sendTestNotification(title: String, body: String) {
        // Fire a test notification directly through the receiver
        AivoraNotificationChannels.ensureChannel(context)
        if (!AivoraNotificationChannels.hasNotificationPermission(context)) return
        
        val testReceiver = ReminderAlarmReceiver()
        val intent = Intent(context, ReminderAlarmReceiver::class.java).apply {
            putExtra(AivoraNotificationChannels.EXTRA_REMINDER_ID, 9999L)
            putExtra(AivoraNotificationChannels.EXTRA_REMINDER_TITLE, title)
            putExtra(AivoraNotificationChannels.EXTRA_REMINDER_DESC, body)
        }
        // onReceive is called directly without sending a broadcast; id 9999 is posted as
        // notification 19999.
        testReceiver.onReceive(context, intent)
    }

    private fun buildPendingIntent(reminderId: Long, title: String, description: String): PendingIntent {
        val intent = Intent(context, ReminderAlarmReceiver::class.java).apply {
            putExtra(AivoraNotificationChannels.EXTRA_REMINDER_ID, reminderId)
            putExtra(AivoraNotificationChannels.EXTRA_REMINDER_TITLE, title)
            putExtra(AivoraNotificationChannels.EXTRA_REMINDER_DESC, description)
        }
        
        // With FLAG_UPDATE_CURRENT, a matching existing PendingIntent is reused and its extras
        // replaced, so a rescheduled reminder carries its latest title and description.
        return PendingIntent.getBroadcast(
            context,
            reminderId.toInt(),
            intent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )
    }
}
