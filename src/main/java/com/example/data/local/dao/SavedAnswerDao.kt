/*
 * Room access to saved_answers: a live list, a one-time read and lookup by id, plus inserts,
 * updates and deletion by id.
 */
package com.example.data.local.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query
import androidx.room.Update
import com.example.data.local.entity.SavedAnswerEntity
import kotlinx.coroutines.flow.Flow

@Dao
interface SavedAnswerDao {
    /**
     * The most recently updated answer comes first.
     */
    @Query("SELECT * FROM saved_answers ORDER BY updatedAt DESC")
    fun observeAll(): Flow<List<SavedAnswerEntity>>

    @Query("SELECT * FROM saved_answers ORDER BY updatedAt DESC")
    suspend fun getAllOnce(): List<SavedAnswerEntity>

    /**
     * Returns null when no row has that id.
     */
    @Query("SELECT * FROM saved_answers WHERE id = :id")
    suspend fun getById(id: Long): SavedAnswerEntity?
    @Insert
    suspend fun insert(entity: SavedAnswerEntity): Long

    @Insert
    suspend fun insertAll(entities: List<SavedAnswerEntity>)

    /**
     * Finds the row to change by the entity's primary key.
     */
    @Update
    suspend fun update(entity: SavedAnswerEntity)

    @Query("DELETE FROM saved_answers WHERE id = :id")
    suspend fun deleteById(id: Long)
}
