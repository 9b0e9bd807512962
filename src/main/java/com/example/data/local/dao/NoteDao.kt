/*
 * Room access to the notes table: a live ordered list, a one-time read, lookup by id, and single
 * or bulk writes.
 */
package com.example.data.local.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query
import androidx.room.Update
import com.example.data.local.entity.NoteEntity
import kotlinx.coroutines.flow.Flow

@Dao
interface NoteDao {
    /**
     * isPinned is stored as 0 or 1, so DESC puts pinned notes first; updatedAt DESC then lists the
     * latest edit first.
     */
    @Query("SELECT * FROM notes ORDER BY isPinned DESC, updatedAt DESC")
    fun observeAll(): Flow<List<NoteEntity>>

    @Query("SELECT * FROM notes ORDER BY isPinned DESC, updatedAt DESC")
    suspend fun getAllOnce(): List<NoteEntity>

    /**
     * Returns null when no note has that id.
     */
    @Query("SELECT * FROM notes WHERE id = :id")
    suspend fun getById(id: Long): NoteEntity?
    @Insert
    suspend fun insert(entity: NoteEntity): Long

    @Insert
    suspend fun insertAll(entities: List<NoteEntity>)

    @Update
    suspend fun update(entity: NoteEntity)

    @Query("DELETE FROM notes WHERE id = :id")
    suspend fun deleteById(id: Long)
}
