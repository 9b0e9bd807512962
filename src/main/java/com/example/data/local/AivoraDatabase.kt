/*
 * Declares the app's Room database over eight entity tables and exposes one DAO per table. The
 * companion hands out a single lazily built instance per process, so every repository reading
 * through it shares one connection pool and one set of table-change notifications for Flow
 * queries.
 */
package com.example.data.local

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import com.example.data.local.dao.ConversationDao
import com.example.data.local.dao.MessageDao
import com.example.data.local.dao.NoteDao
import com.example.data.local.dao.QuizAttemptDao
import com.example.data.local.dao.ReminderDao
import com.example.data.local.dao.SavedAnswerDao
import com.example.data.local.dao.StudyMissionDao
import com.example.data.local.dao.StudyProgressDao
import com.example.data.local.entity.ConversationEntity
import com.example.data.local.entity.MessageEntity
import com.example.data.local.entity.NoteEntity
import com.example.data.local.entity.QuizAttemptEntity
import com.example.data.local.entity.ReminderEntity
import com.example.data.local.entity.SavedAnswerEntity
import com.example.data.local.entity.StudyMissionEntity
import com.example.data.local.entity.StudyProgressEntity

/**
 * Room checks the stored schema against version 1 when the file is opened, so changing any entity
 * listed here requires a new version number.
 */
@Database(
    entities = [
        ConversationEntity::class,
        MessageEntity::class,
        NoteEntity::class,
        SavedAnswerEntity::class,
        StudyProgressEntity::class,
        ReminderEntity::class,
        StudyMissionEntity::class,
        QuizAttemptEntity::class,
    ],
    version = 1,
    exportSchema = false,
)
abstract class AivoraDatabase : RoomDatabase() {
    abstract fun conversationDao(): ConversationDao
    abstract fun messageDao(): MessageDao
    abstract fun noteDao(): NoteDao
    abstract fun savedAnswerDao(): SavedAnswerDao
    abstract fun studyProgressDao(): StudyProgressDao
    abstract fun reminderDao(): ReminderDao
    abstract fun studyMissionDao(): StudyMissionDao
    abstract fun quizAttemptDao(): QuizAttemptDao

    companion object {
        /**
         * Volatile makes a write from one thread visible to other threads that read the field
         * outside the lock.
         */
        @Volatile
        private var instance: AivoraDatabase? = null

        /**
         * One database per process, opened with the application context.
         */
        fun getInstance(context: Context): AivoraDatabase = instance ?: synchronized(this) {
            // The second null check inside the lock stops two threads that both saw null from
            // building two databases. Using the application context means no Activity is kept
            // alive.
            instance ?: Room.databaseBuilder(
                context.applicationContext,
                AivoraDatabase::class.java,
                "aivora.db",
            ).build().also { instance = it }
        }
    }
}
