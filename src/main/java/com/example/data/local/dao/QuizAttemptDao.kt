/*
 * Room access to quiz_attempts, listed newest first, with single and bulk inserts and deletion by
 * id.
 */
package com.example.data.local.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query
import com.example.data.local.entity.QuizAttemptEntity
import kotlinx.coroutines.flow.Flow

@Dao
interface QuizAttemptDao {
    /**
     * createdAt DESC puts the latest attempt at index 0 of each emitted list.
     */
    @Query("SELECT * FROM quiz_attempts ORDER BY createdAt DESC")
    fun observeAll(): Flow<List<QuizAttemptEntity>>

    @Query("SELECT * FROM quiz_attempts ORDER BY createdAt DESC")
    suspend fun getAllOnce(): List<QuizAttemptEntity>

    /**
     * Returns the id SQLite assigned to the new row.
     */
    @Insert
    suspend fun insert(entity: QuizAttemptEntity): Long

    @Insert
    suspend fun insertAll(entities: List<QuizAttemptEntity>)

    @Query("DELETE FROM quiz_attempts WHERE id = :id")
    suspend fun deleteById(id: Long)
}
