/*
 * Room access to the reminders table, ordered for a to-do view, with a targeted completion update
 * alongside full-row writes.
 */
package com.example.data.local.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query
import androidx.room.Update
import com.example.data.local.entity.ReminderEntity
import kotlinx.coroutines.flow.Flow

@Dao
interface ReminderDao {
    /**
     * isCompleted ASC puts open reminders (0) before completed ones (1); within each group the
     * earliest scheduledAt comes first.
     */
    @Query("SELECT * FROM reminders ORDER BY isCompleted ASC, scheduledAt ASC")
    fun observeAll(): Flow<List<ReminderEntity>>

    @Query("SELECT * FROM reminders ORDER BY isCompleted ASC, scheduledAt ASC")
    suspend fun getAllOnce(): List<ReminderEntity>

    /**
     * Changes only isCompleted on that row. An unknown id updates nothing and raises no error.
     */
    @Query("UPDATE reminders SET isCompleted = :completed WHERE id = :id")
    suspend fun setCompleted(id: Long, completed: Boolean)

    @Insert
    suspend fun insert(entity: ReminderEntity): Long

    @Insert
    suspend fun insertAll(entities: List<ReminderEntity>)

    @Update
    suspend fun update(entity: ReminderEntity)

    @Query("DELETE FROM reminders WHERE id = :id")
    suspend fun deleteById(id: Long)
}
