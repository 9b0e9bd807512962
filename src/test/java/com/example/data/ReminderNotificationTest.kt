/*
 * Robolectric tests that drive the reminder view model against the real app container and check
 * the alarms and notifications that reach the platform shadows. Each test starts from cleared
 * local study data with notification permission granted. Reminders are added through the view
 * model, and the helper polls until the shadow AlarmManager shows one more alarm, because
 * scheduling completes asynchronously. Firing that alarm through the shadow should post a
 * notification, which is then read back from the shadow NotificationManager.
 */
package com.example.data

import android.Manifest
import android.app.AlarmManager
import android.app.Application
import android.app.Notification
import android.app.NotificationManager
import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import com.example.MainActivity
import com.example.di.AivoraAppContainer
import com.example.domain.model.Reminder
import com.example.presentation.future.FutureRemindersViewModel
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ReminderNotificationTest {
    private val app: Application = ApplicationProvider.getApplicationContext()
    /**
     * A fresh container is built for each test instance over the same Application, so it shares
     * that Application's system services and storage.
     */
    private val container = AivoraAppContainer(app)
    /**
     * Getters rather than stored values, so every access takes the shadow of whatever service the
     * Application currently returns.
     */
    private val alarms get() = shadowOf(app.getSystemService(AlarmManager::class.java))
    private val notifications get() = shadowOf(app.getSystemService(NotificationManager::class.java))
    private lateinit var viewModel: FutureRemindersViewModel

    @Before
    fun setUp() {
        // Wiping local data lets alarm counts and single() lookups start from an empty set of
        // reminders; getOrThrow aborts setup if the wipe fails.
        runBlocking { container.cloudBackupRepository.clearLocalStudyData().getOrThrow() }
        // Granted here for every test; the last test revokes it to check that nothing is posted
        // without it.
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        viewModel = FutureRemindersViewModel.Factory(
            container.reminderRepository,
            container.networkStatusProvider,
            container.observeLanguageUseCase,
            container.reminderAlarmScheduler,
            container.studyMissionRepository,
        ).create(FutureRemindersViewModel::class.java)
    }

    /**
     * Polls the condition, running queued main-looper work and sleeping 20 ms between checks, and
     * fails with the given label after 15 seconds.
     */
    private fun waitFor(what: String, condition: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 15_000
        while (!condition()) {
            check(System.currentTimeMillis() < deadline) { "Timed out waiting for $what" }
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
    }

    /**
     * Takes only the first emission of the reminder flow, so it is a snapshot of the stored
     * reminders.
     */
    private fun reminders(): List<Reminder> = runBlocking { container.reminderRepository.observeReminders().first() }

    /** Adds a reminder the way the planner form does and waits for its alarm. */
    private fun addReminder(title: String, hours: Long): Reminder {
        // Counting alarms beforehand means an alarm left by an earlier add in the same test cannot
        // satisfy the wait.
        val alarmsBefore = alarms.scheduledAlarms.size
        viewModel.updateDraftTitle(title)
        viewModel.addReminder(hours)
        waitFor("alarm of $title") { alarms.scheduledAlarms.size > alarmsBefore }
        // single() throws unless exactly one stored reminder has this title, so each test uses
        // distinct titles.
        return reminders().single { it.title == title }
    }

    private fun Notification.title() = extras.getString(Notification.EXTRA_TITLE)

    @Test
    fun addedReminderFiresANotificationThatOpensTheApp() {
        val reminder = addReminder("Revise algebra", hours = 2)

        val alarm = alarms.scheduledAlarms.single()
        // The alarm must trigger at the reminder's stored time, not at a time recomputed from the
        // hour count.
        assertEquals(reminder.scheduledAt, alarm.triggerAtMs)
        alarms.fireAlarm(alarm)
        waitFor("notification") { notifications.size() == 1 }

        val notification = notifications.allNotifications.single()
        assertEquals("Revise algebra", notification.title())
        // Tapping the notification should start MainActivity; the content intent's saved intent
        // names that component.
        assertEquals(MainActivity::class.java.name, shadowOf(notification.contentIntent).savedIntent.component?.className)
    }

    @Test
    fun testNotificationShowsAtOnce() {
        // No wait is needed, so the test notification is posted synchronously on this thread.
        viewModel.sendTestNotification()
        assertEquals("AIVORA Study Reminder", notifications.allNotifications.single().title())
    }

    @Test
    fun completedOrDeletedRemindersLeaveNoAlarm() {
        val done = addReminder("Finish essay", hours = 1)
        val dropped = addReminder("Read chapter 4", hours = 6)
        assertEquals(2, alarms.scheduledAlarms.size)

        viewModel.toggleCompleted(done)
        waitFor("completed alarm cancelled") { alarms.scheduledAlarms.size == 1 }
        // The alarm that remains is the one for the reminder that was not completed; its
        // PendingIntent request code is that reminder's id cut to an Int.
        assertEquals(dropped.id.toInt(), shadowOf(alarms.scheduledAlarms.single().operation).requestCode)

        viewModel.deleteReminder(dropped.id)
        waitFor("deleted alarm cancelled") { alarms.scheduledAlarms.isEmpty() }
        // Deleting removes the reminder row, but completing only flags it, so one completed
        // reminder is left.
        assertTrue(reminders().single().isCompleted)
    }

    @Test
    fun withoutNotificationPermissionNothingIsPosted() {
        // Revokes the permission granted in setUp before anything is added, so the alarm is still
        // scheduled but posting is refused.
        shadowOf(app).denyPermissions(Manifest.permission.POST_NOTIFICATIONS)
        addReminder("Quiz prep", hours = 3)

        alarms.fireAlarm(alarms.scheduledAlarms.single())
        viewModel.sendTestNotification()
        // Runs any queued main-thread posting work before counting, so an asynchronous post would
        // still be caught.
        shadowOf(Looper.getMainLooper()).idle()

        assertEquals(0, notifications.size())
    }
}
