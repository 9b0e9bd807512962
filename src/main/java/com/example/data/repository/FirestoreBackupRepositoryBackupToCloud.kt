/*
 * Backs up the signed-in user's local study data to Firestore under users/{uid}, then records the
 * sync in preferences and returns per-type counts. invoke reads the current preferences and every
 * row from seven DAOs, merges a profile document, then passes each data type in turn to
 * repository.syncCollection as a map from local id to field map. Blank text gets a default, long
 * text is cut to a cap, and list data is stored as JSON trimmed to a size limit. A local
 * failedPath, updated through each sync's callback, names the location reported if anything
 * throws.
 */
package com.example.data.repository

import com.example.core.firebase.OperationType
import com.example.core.firebase.handleFirestoreError
import com.example.data.local.mapper.toDomain
import com.example.domain.model.AuthUserState
import com.example.domain.model.CloudSyncSummary
import com.google.firebase.firestore.SetOptions
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.tasks.await
import kotlinx.serialization.encodeToString
import java.util.concurrent.CancellationException

/**
 * Holds one signed-in user and the repository whose Firestore, Room database, JSON encoder and
 * preferences it uses; each invoke runs one full backup.
 */
internal class FirestoreBackupRepositoryBackupToCloud(
    private val user: AuthUserState.SignedIn,
    private val repository: FirestoreBackupRepository,
) {
    /**
     * Returns a failure Result instead of throwing for ordinary errors, but coroutine cancellation
     * propagates.
     */
    suspend operator fun invoke(): Result<CloudSyncSummary> {
        val uid = user.uid
        if (uid.isBlank()) {
            // A blank uid fails before any read or write, so no document path is ever built from
            // it.
            return Result.failure(IllegalStateException("Google Sign-In required before cloud backup."))
        }

        // Starts at the profile document because that is the first write; the sync callbacks
        // overwrite it with whatever path syncCollection reports.
        var failedPath = "users/$uid/profile/meta"
        return try {
            // One timestamp is reused for the profile's lastBackupAt, the stored last-sync time
            // and the summary, so all three agree.
            val nowMillis = System.currentTimeMillis()
            // first() takes a single snapshot of the preferences flow rather than collecting it.
            val preferences = repository.preferencesRepository.preferences.first()
            val userRef = repository.firestore.collection("users").document(uid)
            val json = repository.json

            // Each DAO is read once, before any write, so the uploaded data and the returned
            // counts come from the same read.
            val notes = repository.database.noteDao().getAllOnce().map { it.toDomain() }
            val savedAnswers = repository.database.savedAnswerDao().getAllOnce().map { it.toDomain() }
            val reminders = repository.database.reminderDao().getAllOnce().map { it.toDomain() }
            val studyProgress = repository.database.studyProgressDao().getAllOnce().map { it.toDomain() }
            val missions = repository.database.studyMissionDao().getAllOnce().map { it.toDomain() }
            val quizAttempts = repository.database.quizAttemptDao().getAllOnce().map { it.toDomain() }
            val conversations = repository.database.conversationDao().getAllOnce().map { it.toDomain() }

            // merge() overwrites only the listed fields, so any other fields already in the meta
            // document are kept.
            userRef.collection("profile").document("meta").set(
                mapOf(
                    "uid" to uid,
                    "displayName" to user.displayName.take(120),
                    "email" to user.email.take(160),
                    "languageCode" to preferences.language.code,
                    "themeKey" to preferences.themeMode.storageKey,
                    "lastBackupAt" to nowMillis
                ),
                SetOptions.merge()
            ).await()

            // Document ids are the local ids as strings. associate keeps the last entry if two
            // rows share an id.
            repository.syncCollection(
                userRef.collection("notes"),
                notes.associate { note ->
                    note.id.toString() to mapOf(
                        "localId" to note.id,
                        "title" to note.title.ifBlank { "Untitled" }.take(300),
                        "content" to note.content.ifBlank { " " }.take(50000),
                        "tag" to note.tag.take(100),
                        "isPinned" to note.isPinned,
                        "createdAt" to note.createdAt,
                        "updatedAt" to note.updatedAt
                    )
                },
                { failedPath = it }
            )

            // Blank question, answer and source module are replaced before truncation, e.g. a
            // blank sourceModule is stored as "brain".
            repository.syncCollection(
                userRef.collection("saved_answers"),
                savedAnswers.associate { answer ->
                    answer.id.toString() to mapOf(
                        "localId" to answer.id,
                        "question" to answer.question.ifBlank { "Question" }.take(1000),
                        "answer" to answer.answer.ifBlank { "Answer" }.take(50000),
                        "sourceModule" to answer.sourceModule.ifBlank { "brain" }.take(40),
                        "category" to answer.category.take(100),
                        "createdAt" to answer.createdAt,
                        "updatedAt" to answer.updatedAt
                    )
                },
                { failedPath = it }
            )

            repository.syncCollection(
                userRef.collection("reminders"),
                reminders.associate { reminder ->
                    reminder.id.toString() to mapOf(
                        "localId" to reminder.id,
                        "title" to reminder.title.ifBlank { "Study Reminder" }.take(300),
                        "description" to reminder.description.take(2000),
                        "scheduledAt" to reminder.scheduledAt,
                        "isCompleted" to reminder.isCompleted,
                        "createdAt" to reminder.createdAt
                    )
                },
                { failedPath = it }
            )

            // Percent is clamped into 0..100 and minutes cannot go negative, e.g. 140 becomes 100
            // and -5 becomes 0.
            repository.syncCollection(
                userRef.collection("study_progress"),
                studyProgress.associate { progress ->
                    progress.id.toString() to mapOf(
                        "localId" to progress.id,
                        "topic" to progress.topic.ifBlank { "Topic" }.take(300),
                        "subject" to progress.subject.ifBlank { "General" }.take(160),
                        "progressPercent" to progress.progressPercent.coerceIn(0, 100),
                        "minutesStudied" to progress.minutesStudied.coerceAtLeast(0),
                        "lastStudiedAt" to progress.lastStudiedAt
                    )
                },
                { failedPath = it }
            )

            repository.syncCollection(
                userRef.collection("missions"),
                missions.associate { mission ->
                    // Whole tasks are dropped from the end until the JSON fits 50,000 characters,
                    // so the stored list always parses on restore.
                    var keptTasks = mission.tasks
                    // The loop ends at the latest when no tasks remain, because an empty list
                    // encodes to a short "[]".
                    var tasksJson = json.encodeToString(keptTasks).ifBlank { "[]" }
                    while (tasksJson.length > 50000) {
                        keptTasks = keptTasks.dropLast(1)
                        tasksJson = json.encodeToString(keptTasks)
                    }
                    mission.id.toString() to mapOf(
                        "localId" to mission.id,
                        "title" to mission.title.ifBlank { "Study Mission" }.take(300),
                        "goalCategory" to mission.goalCategory.take(120),
                        "tasksJson" to tasksJson,
                        "deadlineAt" to mission.deadlineAt,
                        "progressPercent" to mission.progressPercent.coerceIn(0, 100),
                        "isCompleted" to mission.isCompleted,
                        "createdAt" to mission.createdAt,
                        "updatedAt" to mission.updatedAt
                    )
                },
                { failedPath = it }
            )

            repository.syncCollection(
                userRef.collection("quiz_attempts"),
                quizAttempts.associate { attempt ->
                    val safeTotal = attempt.totalQuestions.coerceAtLeast(1)
                    val safeScore = attempt.score.coerceIn(0, safeTotal)
                    attempt.id.toString() to mapOf(
                        "localId" to attempt.id,
                        "topic" to attempt.topic.ifBlank { "Quiz" }.take(300),
                        "score" to safeScore,
                        "totalQuestions" to safeTotal,
                        "createdAt" to attempt.createdAt
                    )
                },
                { failedPath = it }
            )

            // Messages for every conversation are loaded and encoded before the conversations sync
            // starts, so a failure here writes no conversation documents.
            val conversationEntries = buildMap {
                for (conversation in conversations) {
                    // Messages come from a separate DAO call per conversation, not from the reads
                    // at the top.
                    val messages = repository.database.messageDao().getForConversationOnce(conversation.id).map { it.toDomain() }
                    // Drops leading messages until the encoded list fits under 195,000 characters.
                    val messagesJson = run {
                        var safeMessages = messages
                        var encoded = json.encodeToString(safeMessages)
                        // Keeps at least one message. For example, three messages encoding to
                        // 250,000 characters lose the oldest and stop once the result is under the
                        // limit.
                        while (encoded.length > 195_000 && safeMessages.size > 1) {
                            safeMessages = safeMessages.drop(1)
                            encoded = json.encodeToString(safeMessages)
                        }
                        // A single message that alone exceeds the limit is replaced by an empty
                        // list rather than being stored oversized.
                        if (encoded.length > 195_000) "[]" else encoded
                    }
                    put(
                        conversation.id.toString(),
                        mapOf(
                            "localId" to conversation.id,
                            "title" to conversation.title.ifBlank { "Study Chat" }.take(300),
                            "moduleKey" to conversation.moduleKey.ifBlank { "brain" }.take(40),
                            "languageCode" to conversation.languageCode.ifBlank { "en" }.take(16),
                            "messagesJson" to messagesJson,
                            "createdAt" to conversation.createdAt,
                            "updatedAt" to conversation.updatedAt
                        )
                    )
                }
            }
            repository.syncCollection(
                userRef.collection("conversations"),
                conversationEntries,
                { failedPath = it }
            )

            // These run only after every sync call returns. Any exception skips them, so the
            // pending flag and last sync time stay unchanged.
            repository.preferencesRepository.setPendingCloudSync(false)
            repository.preferencesRepository.setLastCloudSyncAt(nowMillis)

            // The counts are the number of local rows read, even where tasks or messages inside a
            // row were trimmed.
            Result.success(
                CloudSyncSummary(
                    nowMillis,
                    notes.size,
                    savedAnswers.size,
                    reminders.size,
                    studyProgress.size,
                    missions.size,
                    quizAttempts.size,
                    conversations.size
                )
            )
        } catch (e: CancellationException) {
            // kotlinx.coroutines' CancellationException is this Java type on the JVM, so
            // cancellation is rethrown here instead of being caught as a failure below.
            throw e
        } catch (e: Exception) {
            // handleFirestoreError always throws; what it throws is discarded in favour of the original error
            runCatching { handleFirestoreError(e, OperationType.WRITE, failedPath) }
            // The caller receives the original exception. failedPath reaches only
            // handleFirestoreError.
            Result.failure(e)
        }
    }
}
