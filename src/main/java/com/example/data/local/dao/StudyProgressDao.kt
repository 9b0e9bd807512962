/*
 * Room access to study_progress, listed with the most recent lastStudiedAt first, plus inserts,
 * updates and deletion by id.
 */
package com.example.data.local.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query
import androidx.room.Update
import com.example.data.local.entity.StudyProgressEntity
import kotlinx.coroutines.flow.Flow

@Dao
interface StudyProgressDao {
    /**
     * lastStudiedAt DESC puts the latest session at the top of each emission.
     */
    @Query("SELECT * FROM study_progress ORDER BY lastStudiedAt DESC")
    fun observeAll(): Flow<List<StudyProgressEntity>>

    @Query("SELECT * FROM study_progress ORDER BY lastStudiedAt DESC")
    suspend fun getAllOnce(): List<StudyProgressEntity>

    @Insert
    suspend fun insert(entity: StudyProgressEntity): Long

    @Insert
    suspend fun insertAll(entities: List<StudyProgressEntity>)

    /**
     * Updates the row whose id matches the entity's id.
     */
    @Update
    suspend fun update(entity: StudyProgressEntity)

    @Query("DELETE FROM study_progress WHERE id = :id")
    suspend fun deleteById(id: Long)
}
