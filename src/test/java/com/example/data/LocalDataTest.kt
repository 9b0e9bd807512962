/*
 * Checks the local repositories and preferences built by AivoraAppContainer. It covers note
 * lifecycle and the pending-sync flag, message order and removal with their conversation, reminder
 * completion, a mission task round trip, preference write-back, and fallback for unknown stored
 * values. Observed lists update asynchronously, so reads go through await, which waits for the
 * first emission matching a predicate.
 */
package com.example.data

import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.test.core.app.ApplicationProvider
import com.example.data.preferences.aivoraDataStore
import com.example.di.AivoraAppContainer
import com.example.domain.model.AppLanguage
import com.example.domain.model.AppThemeMode
import com.example.domain.model.Conversation
import com.example.domain.model.Message
import com.example.domain.model.MessageRole
import com.example.domain.model.MissionTask
import com.example.domain.model.Note
import com.example.domain.model.Reminder
import com.example.domain.model.StudyMission
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * The database and DataStore are process-wide singletons, so each case looks only at the rows it
 * wrote (by the ids the repositories return).
 */
@RunWith(RobolectricTestRunner::class)
class LocalDataTest {
    private val context = ApplicationProvider.getApplicationContext<android.app.Application>()
    private val container = AivoraAppContainer(context)
    private val prefs = container.preferencesRepository

    /**
     * Returns the first emission that satisfies the predicate. If none arrives within 5 s,
     * withTimeout throws TimeoutCancellationException, so the test fails instead of hanging.
     */
    private suspend fun <T> Flow<T>.await(predicate: (T) -> Boolean): T = withTimeout(5_000) { first(predicate) }

    @Test
    fun noteSavedEditedPinnedDeletedIsObservedInOrderAndMarksSyncPending() = runBlocking {
        val notes = container.noteRepository
        // The flag is reset first so the assertTrue after saveNote shows that the save set it.
        prefs.setPendingCloudSync(false)
        val id = notes.saveNote(Note(title = "Cells", content = "Mitochondria")).getOrThrow()
        assertTrue(prefs.preferences.first().pendingCloudSync)

        val saved = notes.observeNotes().await { list -> list.any { it.id == id } }.first { it.id == id }
        assertEquals("Mitochondria", saved.content)
        notes.saveNote(saved.copy(content = "ATP")).getOrThrow()
        val edited = notes.observeNotes().await { list -> list.any { it.id == id && it.content == "ATP" } }.first { it.id == id }
        // The edit reuses the id, so saveNote updates the existing row and keeps its createdAt.
        assertEquals(saved.createdAt, edited.createdAt)
        assertFalse(edited.isPinned)
        notes.saveNote(edited.copy(isPinned = true)).getOrThrow()
        val pinned = notes.observeNotes().await { list -> list.any { it.id == id && it.isPinned } }
        // The pinned note must head the list, so pinned notes sort ahead of the rest.
        assertEquals(id, pinned.first().id)
        // Reset again so the final assertTrue shows that deleting also marks a sync as pending.
        prefs.setPendingCloudSync(false)
        notes.deleteNote(id).getOrThrow()
        notes.observeNotes().await { list -> list.none { it.id == id } }
        // A deleted id gives a successful Result holding null, not a failure.
        assertEquals(null, notes.getNoteById(id).getOrThrow())
        assertTrue(prefs.preferences.first().pendingCloudSync)
    }

    @Test
    fun conversationMessagesComeOldestFirstAndGoWithTheConversation() = runBlocking {
        val chats = container.conversationRepository
        val id = chats.createConversation(Conversation(title = "Physics", moduleKey = "brain", languageCode = "en")).getOrThrow()
        // Inserted with createdAt 2000, 1000, 3000; they are observed as first, second, third, so
        // messages sort by createdAt ascending, not by insertion order.
        listOf(2_000L to "second", 1_000L to "first", 3_000L to "third").forEach { (at, text) ->
            chats.addMessage(Message(conversationId = id, role = MessageRole.USER, content = text, createdAt = at)).getOrThrow()
        }
        val messages = chats.observeMessages(id).await { it.size == 3 }
        assertEquals(listOf("first", "second", "third"), messages.map { it.content })

        chats.deleteConversation(id).getOrThrow()
        chats.observeConversations().await { list -> list.none { it.id == id } }
        // An empty list after deleting the conversation shows its messages were removed with it.
        assertEquals(emptyList<Message>(), chats.observeMessages(id).first())
    }

    @Test
    fun reminderSavedIdIsTheStoredOne() = runBlocking {
        val reminders = container.reminderRepository
        val id = reminders.saveReminder(Reminder(title = "Revise algebra", scheduledAt = 5_000L)).getOrThrow()
        // Completing the reminder by the returned id and then finding that same id completed shows
        // the id is the stored row's key.
        reminders.setReminderCompleted(id, true).getOrThrow()
        val stored = reminders.observeReminders().await { list -> list.any { it.id == id && it.isCompleted } }
        assertEquals("Revise algebra", stored.first { it.id == id }.title)
    }

    @Test
    fun missionTasksSurviveARoundTrip() = runBlocking {
        val tasks = listOf(MissionTask("t1", "Read chapter 3", isDone = true), MissionTask("t2", "Solve 10 problems"))
        val id = container.studyMissionRepository.saveMission(StudyMission(title = "Exam week", tasks = tasks)).getOrThrow()
        val stored = container.studyMissionRepository.observeMissions().await { list -> list.any { it.id == id } }
        // Data-class equality compares each task's id, text and isDone, in list order.
        assertEquals(tasks, stored.first { it.id == id }.tasks)
    }

    @Test
    fun preferencesAreReadBackAndUnknownKeysFallBack() = runBlocking {
        container.setLanguageUseCase(AppLanguage.KANNADA)
        container.setThemeModeUseCase(AppThemeMode.VIOLET_NEBULA)
        // A pitch of 2.0f is written but 1.35f is read back, so stored pitch is limited to 1.35f.
        prefs.setVoiceSettings(pitch = 2.0f)
        val written = container.observePreferencesUseCase().first()
        assertEquals(AppLanguage.KANNADA, container.observeLanguageUseCase().first())
        assertEquals(AppThemeMode.VIOLET_NEBULA, written.themeMode)
        assertEquals(1.35f, written.voicePitch)

        // Raw unknown codes are written straight into DataStore under the repository's keys,
        // bypassing the typed setters.
        context.aivoraDataStore.edit {
            it[stringPreferencesKey("selected_language")] = "xx"
            it[stringPreferencesKey("selected_theme")] = "neon"
        }
        val fallback = prefs.preferences.first()
        // The unknown codes "xx" and "neon" read back as ENGLISH and COSMIC_NAVY instead of
        // raising an error.
        assertEquals(AppLanguage.ENGLISH, fallback.language)
        assertEquals(AppThemeMode.COSMIC_NAVY, fallback.themeMode)
    }
}
