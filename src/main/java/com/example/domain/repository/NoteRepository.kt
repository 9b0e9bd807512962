/*
 * Contract for notes: observe all notes, fetch one by id (the Result may hold null), save, and
 * delete.
 */
package com.example.domain.repository

import com.example.domain.model.Note
import kotlinx.coroutines.flow.Flow

interface NoteRepository {
    fun observeNotes(): Flow<List<Note>>
    suspend fun getNoteById(id: Long): Result<Note?>
    suspend fun saveNote(note: Note): Result<Long>
    suspend fun deleteNote(id: Long): Result<Unit>
}
