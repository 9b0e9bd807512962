/*
 * Adapts NoteDao to the domain NoteRepository. Observed lists are mapped to Note, and saves stamp
 * the timestamps before choosing insert or update by id.
 */
package com.example.data.repository

import com.example.data.local.dao.NoteDao
import com.example.data.local.mapper.toDomain
import com.example.data.local.mapper.toEntity
import com.example.domain.model.Note
import com.example.domain.repository.NoteRepository
import java.util.concurrent.CancellationException
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

class RoomNoteRepository(
    private val noteDao: NoteDao,
    private val onLocalMutation: suspend () -> Unit = {},
) : NoteRepository {
    override fun observeNotes(): Flow<List<Note>> =
        noteDao.observeAll().map { entities -> entities.map { it.toDomain() } }

    // Uses the same error shape as localWrite, but a read does not call onLocalMutation. A missing
    // note gives success(null).
    override suspend fun getNoteById(id: Long): Result<Note?> = try {
        Result.success(noteDao.getById(id)?.toDomain())
    } catch (e: CancellationException) {
        throw e
    } catch (e: Exception) {
        Result.failure(e)
    }

    override suspend fun saveNote(note: Note): Result<Long> = localWrite(onLocalMutation) {
        val now = System.currentTimeMillis()
        // A new note (id 0) gets now for both timestamps; an edit keeps its createdAt.
        val normalized = note.copy(
            createdAt = if (note.id == 0L) now else note.createdAt,
            updatedAt = now,
        )
        // Insert returns the generated id, while an update returns the note's own id; for example,
        // editing note 7 yields Result.success(7).
        if (normalized.id == 0L) noteDao.insert(normalized.toEntity())
        else normalized.also { noteDao.update(it.toEntity()) }.id
    }

    // Deleting an id that does not exist changes nothing and still succeeds.
    override suspend fun deleteNote(id: Long): Result<Unit> = localWrite(onLocalMutation) {
        noteDao.deleteById(id)
    }
}
