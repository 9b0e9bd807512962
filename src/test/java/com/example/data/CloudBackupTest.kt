/*
 * Drives cloud backup end to end through DashboardViewModel and WelcomeViewModel, both built from
 * a real AivoraAppContainer. Robolectric shadows make the device look online over Wi-Fi and make
 * the platform credential service unavailable. setUp clears local study data before each case.
 * tearDown signs out and waits for Guest, so the next case starts signed out. ViewModel actions
 * finish asynchronously, so every step polls state with waitFor, which idles the main looper
 * between checks. The cases cover a backup, clear and restore round trip, the signed-out error
 * messages, and automatic backup of a pending write.
 */
package com.example.data

import android.app.AlarmManager
import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import com.example.di.AivoraAppContainer
import com.example.domain.model.AuthUserState
import com.example.domain.model.CloudSyncState
import com.example.domain.model.Conversation
import com.example.domain.model.Message
import com.example.domain.model.MessageRole
import com.example.domain.model.Note
import com.example.domain.model.Reminder
import com.example.presentation.dashboard.DashboardViewModel
import com.example.presentation.welcome.WelcomeViewModel
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkCapabilities
import org.robolectric.shadows.ShadowServiceManager

@RunWith(RobolectricTestRunner::class)
class CloudBackupTest {
    private val context: Context = ApplicationProvider.getApplicationContext()
    private lateinit var container: AivoraAppContainer
    private lateinit var dashboard: DashboardViewModel

    @Before
    fun setUp() {
        // Robolectric's platform credential service never answers; without it the manifest-declared provider is used.
        ShadowServiceManager.setServiceAvailability(Context.CREDENTIAL_SERVICE, false)
        // Robolectric's default network has no capabilities; give it Wi-Fi with internet.
        val connectivity = context.getSystemService(ConnectivityManager::class.java)!!
        val wifi = ShadowNetworkCapabilities.newInstance()
        shadowOf(wifi).addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
        shadowOf(wifi).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
        // The Wi-Fi capabilities are attached to the active network, so the container's network
        // status reports online; the auto-sync case asserts isOnline.
        shadowOf(connectivity).setNetworkCapabilities(connectivity.activeNetwork, wifi)
        container = AivoraAppContainer(context)
        // getOrThrow makes a failed clear abort setup, instead of letting rows from earlier cases
        // leak into the counts below.
        runBlocking { container.cloudBackupRepository.clearLocalStudyData().getOrThrow() }
        // create is called on the Factory directly because there is no ViewModelStore here; the
        // arguments are the container's own dependencies.
        dashboard = DashboardViewModel.Factory(
            container.observePreferencesUseCase,
            container.setLanguageUseCase,
            container.setThemeModeUseCase,
            container.setCompactCardsUseCase,
            container.setOnboardingCompletedUseCase,
            container.getUniverseModulesUseCase,
            container.networkStatusProvider,
            container.authRepository,
            container.cloudAutoSyncCoordinator,
            container.cloudBackupRepository,
            container.preferencesRepository,
        ).create(DashboardViewModel::class.java)
    }

    @After
    fun tearDown() {
        dashboard.onSignOut()
        // The wait matters because sign-out completes asynchronously and the container's auth
        // state must be Guest before the next case begins.
        waitFor("sign-out") { container.authRepository.authState.value == AuthUserState.Guest }
    }

    /**
     * Polls for up to 15 s. Each round idles the main looper so posted work runs, then sleeps 20
     * ms so background threads can progress. On timeout, check throws IllegalStateException naming
     * the step and the current sync state.
     */
    private fun waitFor(what: String, condition: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 15_000
        while (!condition()) {
            check(System.currentTimeMillis() < deadline) { "Timed out waiting for $what; sync state $syncState" }
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
    }

    private fun signInWithEmail(email: String) {
        val welcome = WelcomeViewModel.Factory(
            container.observeLanguageUseCase,
            container.setLanguageUseCase,
            container.setOnboardingCompletedUseCase,
            container.preferencesRepository,
        ).create(WelcomeViewModel::class.java)
        var authenticated = false
        // createAccount = true registers the address first. The callback only sets a flag, so
        // waitFor needs both the callback and a SignedIn auth state.
        welcome.authenticateWithEmail(email, "secret123", createAccount = true) { authenticated = true }
        waitFor("email sign-in") { authenticated && container.authRepository.authState.value is AuthUserState.SignedIn }
    }

    /**
     * A getter, so each read sees the coordinator's current state and not a snapshot.
     */
    private val syncState get() = container.cloudAutoSyncCoordinator.syncState.value

    @Test
    fun backupClearAndRestoreGiveTheSameRowsBack() = runBlocking {
        // Auto backup is off, so only the explicit backup below runs and the Success that waitFor
        // sees comes from it.
        container.preferencesRepository.setAutoBackupEnabled(false)
        signInWithEmail("round.trip@example.com")
        container.noteRepository.saveNote(Note(title = "Cells", content = "Mitochondria make ATP", tag = "bio")).getOrThrow()
        container.reminderRepository.saveReminder(
            Reminder(title = "Revise algebra", scheduledAt = System.currentTimeMillis() + 3_600_000),
        ).getOrThrow()
        val conversationId = container.conversationRepository
            .createConversation(Conversation(title = "Physics chat", moduleKey = "brain", languageCode = "en")).getOrThrow()
        container.conversationRepository
            .addMessage(Message(conversationId = conversationId, role = MessageRole.USER, content = "What is inertia?")).getOrThrow()
        // These snapshots, taken before backup, are what the restored rows must match.
        val notes = container.noteRepository.observeNotes().first()
        val reminders = container.reminderRepository.observeReminders().first()
        val conversations = container.conversationRepository.observeConversations().first()
        val messages = container.conversationRepository.observeMessages(conversationId).first()

        dashboard.onBackupNow()
        // isRestore == false tells backup success apart from a later restore success.
        waitFor("backup") { (syncState as? CloudSyncState.Success)?.isRestore == false }
        dashboard.onClearLocalData()
        // waitFor's condition is not suspending, so the flow read is wrapped in runBlocking.
        waitFor("clear") { runBlocking { container.noteRepository.observeNotes().first().isEmpty() } }
        dashboard.onRestoreNow()
        waitFor("restore") { (syncState as? CloudSyncState.Success)?.isRestore == true }

        val summary = (syncState as CloudSyncState.Success).summary
        // Counts in the order notes, answers, reminders, progress, missions, quiz, conversations:
        // one note, one reminder and one conversation were written. The message is not counted
        // here.
        assertEquals(listOf(1, 0, 1, 0, 0, 0, 1), with(summary) {
            listOf(notesCount, answersCount, remindersCount, progressCount, missionsCount, quizCount, conversationsCount)
        })
        assertEquals(notes, container.noteRepository.observeNotes().first())
        assertEquals(reminders, container.reminderRepository.observeReminders().first())
        // Restored conversations are compared with isPinned forced to false, so the pinned flag is
        // not expected to come back from the backup.
        assertEquals(conversations.map { it.copy(isPinned = false) }, container.conversationRepository.observeConversations().first())
        assertEquals(messages, container.conversationRepository.observeMessages(conversationId).first())
        // The restored reminder's alarm is scheduled again.
        val alarmManager = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
        // single() requires exactly one scheduled alarm, and it must fire at the restored
        // reminder's time.
        assertEquals(reminders.single().scheduledAt, shadowOf(alarmManager).scheduledAlarms.single().triggerAtMs)
    }

    @Test
    fun backupAndRestoreWhileSignedOutFailWithTheCodesMessage() {
        dashboard.onBackupNow()
        // No sign-in happened in this case, so the backup ends in Error.
        waitFor("backup error") { syncState is CloudSyncState.Error }
        assertEquals("Sign in with Google or Email first to use Cloud Backup.", (syncState as CloudSyncState.Error).message)

        dashboard.onRestoreNow()
        // The state still holds the backup error, so the wait keys on "restore" in the message to
        // see the new error.
        waitFor("restore error") { (syncState as? CloudSyncState.Error)?.message?.contains("restore") == true }
        assertEquals("Sign in with Google or Email first to restore from Cloud Backup.", (syncState as CloudSyncState.Error).message)
    }

    @Test
    fun pendingWriteWhileSignedInAndOnlineBacksUpAutomatically() = runBlocking {
        // Auto backup on: the note save below should mark a pending sync that the coordinator
        // uploads without an explicit backup call.
        container.preferencesRepository.setAutoBackupEnabled(true)
        signInWithEmail("auto.sync@example.com")
        assertTrue(container.networkStatusProvider.isOnline.value)

        container.noteRepository.saveNote(Note(title = "Auto", content = "Saved while online")).getOrThrow()

        // setUp cleared local data, so a summary with exactly one note comes from this save.
        waitFor("automatic backup") { (syncState as? CloudSyncState.Success)?.summary?.notesCount == 1 }
        val preferences = container.preferencesRepository.preferences.first()
        // preferences.toString() is the failure message. The pending flag must be cleared and a
        // positive last-sync time recorded.
        assertTrue(preferences.toString(), !preferences.pendingCloudSync && preferences.lastCloudSyncAt > 0)
    }
}
