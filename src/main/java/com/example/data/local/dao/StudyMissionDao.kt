/*
 * Room access to study_missions, with open missions listed first, plus inserts, updates by primary
 * key and deletion by id.
 */
package com.example.data.local.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query
import androidx.room.Update
import com.example.data.local.entity.StudyMissionEntity
import kotlinx.coroutines.flow.Flow

@Dao
interface StudyMissionDao {
    /**
     * isCompleted ASC lists unfinished missions first; within each group the nearest deadlineAt
     * comes first.
     */
    @Query("SELECT * FROM study_missions ORDER BY isCompleted ASC, deadlineAt ASC")
    fun observeAll(): Flow<List<StudyMissionEntity>>

    @Query("SELECT * FROM study_missions ORDER BY isCompleted ASC, deadlineAt ASC")
    suspend fun getAllOnce(): List<StudyMissionEntity>

    /**
     * Returns the id of the new row.
     */
    @Insert
    suspend fun insert(entity: StudyMissionEntity): Long

    @Insert
    suspend fun insertAll(entities: List<StudyMissionEntity>)

    @Update
    suspend fun update(entity: StudyMissionEntity)

    @Query("DELETE FROM study_missions WHERE id = :id")
    suspend fun deleteById(id: Long)
}
