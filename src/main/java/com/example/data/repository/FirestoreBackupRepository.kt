/*
 * Mirrors a signed-in user's local Room study data into Firestore under users/<uid>/<collection>,
 * and rebuilds the local database from those documents. Backup runs on the IO dispatcher and hands
 * the work to FirestoreBackupRepositoryBackupToCloud, which receives this repository and so can
 * reach its internal members, including syncCollection. Restore reads every collection first, maps
 * the fields back to entities, then replaces the local tables and reschedules reminder alarms.
 * Restore and clearing wrap their work in runCatching, so failures come back as a failed Result
 * rather than being thrown.
 */
package com.example.data.repository

import android.content.Context
import androidx.room.withTransaction
import com.example.R
import com.example.data.local.AivoraDatabase
import com.example.data.local.entity.ConversationEntity
import com.example.data.local.entity.NoteEntity
import com.example.data.local.entity.QuizAttemptEntity
import com.example.data.local.entity.ReminderEntity
import com.example.data.local.entity.SavedAnswerEntity
import com.example.data.local.entity.StudyMissionEntity
import com.example.data.local.entity.StudyProgressEntity
import com.example.data.local.mapper.toDomain
import com.example.data.local.mapper.toEntity
import com.example.data.notifications.ReminderAlarmScheduler
import com.example.domain.model.AuthUserState
import com.example.domain.model.CloudSyncSummary
import com.example.domain.model.Message
import com.example.domain.repository.CloudBackupRepository
import com.example.domain.repository.PreferencesRepository
import com.google.firebase.firestore.CollectionReference
import com.google.firebase.firestore.DocumentSnapshot
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.firestore.SetOptions
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.tasks.await
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.Json

class FirestoreBackupRepository(
    context: Context,
    internal val database: AivoraDatabase,
    internal val preferencesRepository: PreferencesRepository,
    private val reminderAlarmScheduler: ReminderAlarmScheduler? = null,
) : CloudBackupRepository {
    /**
     * Opens the Firestore database whose id comes from a string resource, not the default
     * database.
     */
    internal val firestore = FirebaseFirestore.getInstance(
        context.applicationContext.getString(R.string.firestore_database_id),
    )
    /**
     * On decode, ignoreUnknownKeys lets restore read message JSON that carries fields Message does
     * not declare; encodeDefaults makes encoding write properties that still hold their default
     * values.
     */
    internal val json = Json { ignoreUnknownKeys = true; encodeDefaults = true }

    override suspend fun backupToCloud(user: AuthUserState.SignedIn): Result<CloudSyncSummary> =
        withContext(Dispatchers.IO) { FirestoreBackupRepositoryBackupToCloud(user, this@FirestoreBackupRepository)() }

    /**
     * Makes a remote collection match docsById: each entry is upserted, and every remote document
     * whose id is absent from the map is deleted, so an empty map empties the collection. For
     * example, remote ids {a, b, c} and local keys {b, d} give sets for b and d and deletes for a
     * and c. onPathUpdate first receives the collection path, then each document path in the order
     * it is written.
     */
    internal suspend fun syncCollection(
        collection: CollectionReference,
        docsById: Map<String, Map<String, Any?>>,
        onPathUpdate: (String) -> Unit,
    ) {
        onPathUpdate(collection.path)
        // Fetches the whole collection once, but keeps only the ids, to find which documents to
        // delete.
        val existingIds = collection.get().await().documents.map { it.id }.toSet()
        val idsToDelete = existingIds - docsById.keys
        var batch = firestore.batch()
        var operationCount = 0

        // Commits and starts a new batch once it holds 400 operations.
        suspend fun commitIfNeeded() {
            // Firestore caps a write batch at 500 operations, so batches are flushed at 400. With
            // 1000 operations, commits happen at 400 and 800, and the last 200 go in the final
            // commit.
            if (operationCount >= 400) {
                batch.commit().await()
                batch = firestore.batch()
                operationCount = 0
            }
        }

        docsById.forEach { (id, value) ->
            onPathUpdate("${collection.path}/$id")
            // With merge, any field already on the remote document but missing from value is kept.
            batch.set(collection.document(id), value, SetOptions.merge())
            operationCount++
            commitIfNeeded()
        }
        idsToDelete.forEach { id ->
            onPathUpdate("${collection.path}/$id")
            batch.delete(collection.document(id))
            operationCount++
            commitIfNeeded()
        }
        // Skips an empty batch, which happens when the total is an exact multiple of 400 or there
        // was nothing to write.
        if (operationCount > 0) batch.commit().await()
    }

    override suspend fun restoreFromCloud(user: AuthUserState.SignedIn): Result<CloudSyncSummary> =
        withContext(Dispatchers.IO) {
            fun userCollection(collectionName: String) =
                firestore.collection("users").document(user.uid).collection(collectionName)

            // Reads back the plain values backupToCloud writes; Firestore returns whole numbers as Long.
            fun DocumentSnapshot.str(key: String): String = data?.get(key)?.toString().orEmpty()
            // A missing field, or one that is not a number, reads as 0; str reads null as an empty
            // string, and bool reads it as false.
            fun DocumentSnapshot.long(key: String): Long = (data?.get(key) as? Number)?.toLong() ?: 0L
            fun DocumentSnapshot.int(key: String): Int = (data?.get(key) as? Number)?.toInt() ?: 0
            fun DocumentSnapshot.bool(key: String): Boolean = data?.get(key) as? Boolean ?: false

            // Issues one get per collection and converts each returned document with the given
            // builder.
            suspend fun <T> read(collectionName: String, toEntity: DocumentSnapshot.() -> T): List<T> =
                userCollection(collectionName).get().await().documents.map { document -> document.toEntity() }

            runCatching {
                val notes = read("notes") {
                    // The Room id comes from the stored localId field, not from the Firestore
                    // document id.
                    NoteEntity(id = long("localId"), title = str("title"), content = str("content"), tag = str("tag"), createdAt = long("createdAt"), updatedAt = long("updatedAt"), isPinned = bool("isPinned"))
                }
                val answers = read("saved_answers") {
                    SavedAnswerEntity(id = long("localId"), question = str("question"), answer = str("answer"), sourceModule = str("sourceModule"), category = str("category"), createdAt = long("createdAt"), updatedAt = long("updatedAt"))
                }
                val reminders = read("reminders") {
                    ReminderEntity(id = long("localId"), title = str("title"), description = str("description"), scheduledAt = long("scheduledAt"), isCompleted = bool("isCompleted"), createdAt = long("createdAt"))
                }
                val progress = read("study_progress") {
                    StudyProgressEntity(id = long("localId"), topic = str("topic"), subject = str("subject"), progressPercent = int("progressPercent"), minutesStudied = int("minutesStudied"), lastStudiedAt = long("lastStudiedAt"))
                }
                val missions = read("missions") {
                    StudyMissionEntity(id = long("localId"), title = str("title"), goalCategory = str("goalCategory"), tasksJson = str("tasksJson"), deadlineAt = long("deadlineAt"), isCompleted = bool("isCompleted"), createdAt = long("createdAt"), updatedAt = long("updatedAt"))
                }
                val quizAttempts = read("quiz_attempts") {
                    QuizAttemptEntity(id = long("localId"), topic = str("topic"), score = int("score"), totalQuestions = int("totalQuestions"), createdAt = long("createdAt"))
                }
                // Each conversation document carries its messages as one JSON list.
                val conversationDocuments = read("conversations") { this }
                val conversations = conversationDocuments.map { document ->
                    with(document) {
                        // isPinned is always restored as false, whatever was stored.
                        ConversationEntity(id = long("localId"), title = str("title"), moduleKey = str("moduleKey"), languageCode = str("languageCode"), createdAt = long("createdAt"), updatedAt = long("updatedAt"), isPinned = false)
                    }
                }
                // A blank messagesJson yields no messages. Malformed JSON throws inside
                // runCatching, and because every read happens before any database write, the local
                // data is left unchanged.
                val messages = conversationDocuments.flatMap { document ->
                    json.decodeFromString<List<Message>>(document.str("messagesJson").ifBlank { "[]" }).map { it.toEntity() }
                }

                // Reminder ids are captured before the tables are wiped, so that their alarms can
                // still be cancelled afterwards.
                val existingReminderIds = database.reminderDao().getAllOnce().map(ReminderEntity::id)
                database.withTransaction {
                    // Clears every table, then refills each one backupToCloud wrote.
                    database.clearAllTables()
                    // Conversations are inserted before their messages, within the same
                    // transaction that cleared the tables.
                    database.noteDao().insertAll(notes)
                    database.savedAnswerDao().insertAll(answers)
                    database.reminderDao().insertAll(reminders)
                    database.studyProgressDao().insertAll(progress)
                    database.studyMissionDao().insertAll(missions)
                    database.quizAttemptDao().insertAll(quizAttempts)
                    database.conversationDao().insertAll(conversations)
                    database.messageDao().insertAll(messages)
                }
                // Cancels alarms for the old reminders, then schedules every restored reminder,
                // completed ones included.
                existingReminderIds.forEach { id -> reminderAlarmScheduler?.cancel(id) }
                reminders.forEach { reminder -> reminderAlarmScheduler?.schedule(reminder.toDomain()) }

                // A successful restore clears the pending-sync flag.
                preferencesRepository.setPendingCloudSync(false)
                // The summary has no count for messages.
                CloudSyncSummary(
                    System.currentTimeMillis(),
                    notes.size,
                    answers.size,
                    reminders.size,
                    progress.size,
                    missions.size,
                    quizAttempts.size,
                    conversations.size,
                )
            }
        }

    /**
     * Cancels every stored reminder's alarm before wiping the tables, because the ids can no
     * longer be read afterwards. It then clears the pending flag and resets the last sync time to
     * 0.
     */
    override suspend fun clearLocalStudyData(): Result<Unit> = withContext(Dispatchers.IO) {
        runCatching {
            database.reminderDao().getAllOnce().forEach { reminder -> reminderAlarmScheduler?.cancel(reminder.id) }
            database.clearAllTables()
            preferencesRepository.setPendingCloudSync(false)
            preferencesRepository.setLastCloudSyncAt(0L)
            Unit
        }
    }
}
