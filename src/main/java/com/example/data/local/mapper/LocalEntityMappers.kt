package com.example.data.local.mapper

import com.example.data.local.entity.ConversationEntity
import com.example.data.local.entity.MessageEntity
import com.example.data.local.entity.NoteEntity
import com.example.data.local.entity.QuizAttemptEntity
import com.example.data.local.entity.ReminderEntity
import com.example.data.local.entity.SavedAnswerEntity
import com.example.data.local.entity.StudyMissionEntity
import com.example.data.local.entity.StudyProgressEntity
import com.example.domain.model.Conversation
import com.example.domain.model.Message
import com.example.domain.model.MessageRole
import com.example.domain.model.MissionTask
import com.example.domain.model.Note
import com.example.domain.model.QuizAttempt
import com.example.domain.model.Reminder
import com.example.domain.model.SavedAnswer
import com.example.domain.model.StudyMission
import com.example.domain.model.StudyProgress

import kotlinx.serialization.decodeFromString
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json

/**
 * Shared by both mission mappers so that encoding and decoding agree. ignoreUnknownKeys lets
 * stored task JSON with keys that MissionTask lacks still decode. encodeDefaults writes properties
 * even when they equal their defaults, so the stored text carries every field.
 */
private val missionJson = Json { ignoreUnknownKeys = true; encodeDefaults = true }

/**
 * Field-by-field copy: a field added to the entity or the model must be added to both directions,
 * or it is silently dropped on each round trip.
 */
fun ConversationEntity.toDomain(): Conversation = Conversation(
    id = id, title = title, moduleKey = moduleKey,
    languageCode = languageCode, createdAt = createdAt,
    updatedAt = updatedAt, isPinned = isPinned
)

fun Conversation.toEntity(): ConversationEntity = ConversationEntity(
    id = id, title = title, moduleKey = moduleKey,
    languageCode = languageCode, createdAt = createdAt,
    updatedAt = updatedAt, isPinned = isPinned
)

/**
 * The role is read back with MessageRole.fromStorageKey from the string that Message.toEntity
 * wrote with role.storageKey, so the two must remain inverses for a role to survive a save and
 * load.
 */
fun MessageEntity.toDomain(): Message = Message(
    id = id, conversationId = conversationId,
    role = MessageRole.fromStorageKey(role),
    content = content, createdAt = createdAt
)

fun Message.toEntity(): MessageEntity = MessageEntity(
    id = id, conversationId = conversationId,
    role = role.storageKey, content = content, createdAt = createdAt
)

fun NoteEntity.toDomain(): Note = Note(
    id = id, title = title, content = content,
    tag = tag, createdAt = createdAt, updatedAt = updatedAt, isPinned = isPinned
)

fun Note.toEntity(): NoteEntity = NoteEntity(
    id = id, title = title, content = content,
    tag = tag, createdAt = createdAt, updatedAt = updatedAt, isPinned = isPinned
)

fun SavedAnswerEntity.toDomain(): SavedAnswer = SavedAnswer(
    id = id, question = question, answer = answer,
    sourceModule = sourceModule, category = category,
    createdAt = createdAt, updatedAt = updatedAt
)

fun SavedAnswer.toEntity(): SavedAnswerEntity = SavedAnswerEntity(
    id = id, question = question, answer = answer,
    sourceModule = sourceModule, category = category,
    createdAt = createdAt, updatedAt = updatedAt
)

fun StudyProgressEntity.toDomain(): StudyProgress = StudyProgress(
    id = id, topic = topic, subject = subject,
    progressPercent = progressPercent, minutesStudied = minutesStudied,
    lastStudiedAt = lastStudiedAt
)

fun StudyProgress.toEntity(): StudyProgressEntity = StudyProgressEntity(
    id = id, topic = topic, subject = subject,
    progressPercent = progressPercent, minutesStudied = minutesStudied,
    lastStudiedAt = lastStudiedAt
)

fun ReminderEntity.toDomain(): Reminder = Reminder(
    id = id, title = title, description = description,
    scheduledAt = scheduledAt, isCompleted = isCompleted, createdAt = createdAt
)

fun Reminder.toEntity(): ReminderEntity = ReminderEntity(
    id = id, title = title, description = description,
    scheduledAt = scheduledAt, isCompleted = isCompleted, createdAt = createdAt
)

fun StudyMissionEntity.toDomain(): StudyMission {
    // Any Throwable from decoding, such as malformed JSON or a missing required field, is caught
    // here. The mission row itself still loads, just with an empty task list.
    val decodedTasks = try {
        missionJson.decodeFromString<List<MissionTask>>(tasksJson)
    } catch (_: Throwable) {
        emptyList()
    }
    return StudyMission(
        id = id, title = title, goalCategory = goalCategory,
        tasks = decodedTasks, deadlineAt = deadlineAt,
        isCompleted = isCompleted, createdAt = createdAt, updatedAt = updatedAt
    )
}

fun StudyMission.toEntity(): StudyMissionEntity = StudyMissionEntity(
    id = id, title = title, goalCategory = goalCategory,
    tasksJson = missionJson.encodeToString<List<MissionTask>>(tasks),
    deadlineAt = deadlineAt, isCompleted = isCompleted,
    createdAt = createdAt, updatedAt = updatedAt
)

fun QuizAttemptEntity.toDomain(): QuizAttempt = QuizAttempt(
    id = id, topic = topic, score = score,
    totalQuestions = totalQuestions, createdAt = createdAt
)

fun QuizAttempt.toEntity(): QuizAttemptEntity = QuizAttemptEntity(
    id = id, topic = topic, score = score,
    totalQuestions = totalQuestions, createdAt = createdAt
)
