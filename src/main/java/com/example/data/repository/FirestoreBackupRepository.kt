package com.example.data.repository

import android.content.Context
import androidx.room.withTransaction
import com.example.R
import com.example.data.local.AivoraDatabase
import com.example.data.local.entity.CourseEntity
import com.example.data.local.entity.ExamEntity
import com.example.data.local.entity.NoteEntity
import com.example.data.local.entity.ReminderEntity
import com.example.data.notifications.ReminderAlarmScheduler
import com.example.domain.model.AuthUserState
import com.example.domain.model.CloudSyncSummary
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
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.boolean
import kotlinx.serialization.json.booleanOrNull
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.decodeFromJsonElement
import kotlinx.serialization.json.double
import kotlinx.serialization.json.doubleOrNull
import kotlinx.serialization.json.encodeToJsonElement
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.long
import kotlinx.serialization.json.longOrNull

class FirestoreBackupRepository(
    context: Context,
    private val database: AivoraDatabase,
    private val preferencesRepository: PreferencesRepository,
    private val reminderAlarmScheduler: ReminderAlarmScheduler? = null,
) : CloudBackupRepository {
    private val firestore = FirebaseFirestore.getInstance(
        context.applicationContext.getString(R.string.firestore_database_id),
    )
    /**
     * Unknown keys from cloud documents are ignored on restore; default values are still written
     * so every field reaches the cloud.
     */
    private val json = Json { ignoreUnknownKeys = true; encodeDefaults = true }

    override suspend fun backupToCloud(user: AuthUserState.SignedIn): Result<CloudSyncSummary> =
        withContext(Dispatchers.IO) {
            fun userCollection(collectionName: String) =
                firestore.collection("users").document(user.userId).collection(collectionName)

            // Firestore only accepts plain values, so JSON trees are turned back into maps and primitives.
            fun JsonElement.toFirestoreValue(): Any? = when (this) {
                is JsonNull -> null
                is JsonPrimitive -> when {
                    // Order matters: isString comes first so a quoted "true" or "3" stays a
                    // string, and long is tried before double so 3 stays a Long instead of 3.0.
                    isString -> content
                    booleanOrNull != null -> boolean
                    longOrNull != null -> long
                    doubleOrNull != null -> double
                    else -> content
                }
                is JsonObject -> mapValues { (_, value) -> value.toFirestoreValue() }
                else -> toString()
            }

            fun JsonElement.toDocument(): Map<String, Any?> =
                jsonObject.mapValues { (_, value) -> value.toFirestoreValue() }

            // Holds the last path touched so the wrapped error names where backup stopped; stays
            // blank if it fails before the user document.
            var collectionPath = ""
            runCatching {
                // Runs before reading so duplicates are never uploaded or counted.
                database.syncDao().deduplicateStudyDomain()
                val courses = database.courseDao().getAllOnce()
                    .associate { course: CourseEntity -> course.id.toString() to json.encodeToJsonElement(course).toDocument() }
                val exams = database.examDao().getAllOnce()
                    .associate { exam: ExamEntity -> exam.id.toString() to json.encodeToJsonElement(exam).toDocument() }
                val notes = database.noteDao().getAllOnce()
                    .associate { note: NoteEntity -> note.id.toString() to json.encodeToJsonElement(note).toDocument() }

                val userDocument = firestore.collection("users").document(user.userId)
                collectionPath = userDocument.path
                // Merge leaves any other fields on the user document untouched.
                userDocument.set(
                    mapOf(
                        "id" to user.userId,
                        "updatedAt" to System.currentTimeMillis(),
                        "deletedAt" to 0L,
                    ),
                    SetOptions.merge(),
                ).await()
                syncCollection(userCollection("courses"), courses) { collectionPath = it }
                syncCollection(userCollection("exams"), exams) { collectionPath = it }
                syncCollection(userCollection("notes"), notes) { collectionPath = it }

                preferencesRepository.setPendingCloudSync(false)
                CloudSyncSummary(courses.size, exams.size, notes.size)
            }.onFailure {
                // Marks sync as pending so a later attempt knows local data was not backed up.
                preferencesRepository.setPendingCloudSync(true)
            }.recoverCatching { error ->
                throw IllegalStateException("Cloud backup failed at $collectionPath", error)
            }
        }

    private suspend fun syncCollection(
        collection: CollectionReference,
        docsById: Map<String, Map<String, Any?>>,
        onPathUpdate: (String) -> Unit,
    ) {
        onPathUpdate(collection.path)
        val existingIds = collection.get().await().documents.map { it.id }.toSet()
        // Cloud documents with no local row are deleted, so the cloud mirrors local data. An empty
        // local table removes every document in that collection.
        val idsToDelete = existingIds - docsById.keys
        var batch = firestore.batch()
        var operationCount = 0

        // Commits and starts a new batch once it holds 400 operations.
        suspend fun commitIfNeeded() {
            // Stays under Firestore's 500-write limit per batch. A batch is committed mid-loop, so
            // a failure partway leaves earlier batches already written.
            if (operationCount >= 400) {
                batch.commit().await()
                batch = firestore.batch()
                operationCount = 0
            }
        }

        docsById.forEach { (id, value) ->
            onPathUpdate("${collection.path}/$id")
            // Merge keeps cloud fields that the local entity no longer writes.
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
        // Sends the last partial batch. After an exact multiple of 400 the count is already 0, so
        // no empty batch is committed.
        if (operationCount > 0) batch.commit().await()
    }

    override suspend fun restoreFromCloud(user: AuthUserState.SignedIn): Result<CloudSyncSummary> =
        withContext(Dispatchers.IO) {
            fun userCollection(collectionName: String) =
                firestore.collection("users").document(user.userId).collection(collectionName)

            fun Map<String, Any?>.toJsonObject(): JsonObject = buildJsonObject {
                forEach { (key, value) ->
                    val jsonValue = when (value) {
                        null -> JsonNull
                        is Boolean -> JsonPrimitive(value)
                        is Number -> JsonPrimitive(value)
                        else -> JsonPrimitive(value.toString())
                    }
                    put(key, jsonValue)
                }
            }

            fun DocumentSnapshot.toCourse(): CourseEntity? = runCatching {
                json.decodeFromJsonElement<CourseEntity>(data.orEmpty().toJsonObject())
            }.getOrNull()

            fun DocumentSnapshot.toExam(): ExamEntity? = runCatching {
                json.decodeFromJsonElement<ExamEntity>(data.orEmpty().toJsonObject())
            }.getOrNull()

            fun DocumentSnapshot.toNote(): NoteEntity? = runCatching {
                json.decodeFromJsonElement<NoteEntity>(data.orEmpty().toJsonObject())
            }.getOrNull()

            runCatching {
                val courses = userCollection("courses").get().await().documents
                    .mapNotNull { document -> document.toCourse() }
                val exams = userCollection("exams").get().await().documents
                    .mapNotNull { document -> document.toExam() }
                val notes = userCollection("notes").get().await().documents
                    .mapNotNull { document -> document.toNote() }

                // Reminder ids are read before clearAllTables wipes them; their alarms are
                // cancelled only after the transaction commits, so a failed restore leaves them
                // scheduled.
                val existingReminderIds = database.reminderDao().getAllOnce().map(ReminderEntity::id)
                database.withTransaction {
                    // Clears every table, reminders included, not just the three collections
                    // restored below.
                    database.clearAllTables()
                    database.courseDao().insertAll(courses)
                    database.examDao().insertAll(exams)
                    database.noteDao().insertAll(notes)
                }
                existingReminderIds.forEach { id -> reminderAlarmScheduler?.cancel(id) }

                preferencesRepository.setPendingCloudSync(false)
                CloudSyncSummary(courses.size, exams.size, notes.size)
            }
        }

    override suspend fun clearLocalStudyData(): Result<Unit> = withContext(Dispatchers.IO) {
        runCatching {
            // Alarms are cancelled first because their ids come from the reminder table cleared
            // next.
            database.reminderDao().getAllOnce().forEach { reminder -> reminderAlarmScheduler?.cancel(reminder.id) }
            database.clearAllTables()
            preferencesRepository.setPendingCloudSync(false)
            preferencesRepository.setLastCloudSyncAt(0L)
            Unit
        }
    }
}
