/*
 * Implements the saved-answer repository on top of a DAO, turning stored entities into domain
 * models and wrapping each suspend call's outcome in a Result. Reads either stream the whole list
 * or fetch one row, while writes validate and normalize input, hit the DAO, then run the
 * onLocalMutation callback. Cancellation is rethrown, and every other exception becomes a failure.
 */
package com.example.data.repository

import com.example.data.local.dao.SavedAnswerDao
import com.example.data.local.mapper.toDomain
import com.example.data.local.mapper.toEntity
import com.example.domain.model.SavedAnswer
import com.example.domain.repository.SavedAnswerRepository
import java.util.concurrent.CancellationException
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

/**
 * onLocalMutation defaults to a no-op and runs only after a DAO write returns without throwing.
 */
class RoomSavedAnswerRepository(
    private val savedAnswerDao: SavedAnswerDao,
    private val onLocalMutation: suspend () -> Unit = {}
) : SavedAnswerRepository {
    override fun observeSavedAnswers(): Flow<List<SavedAnswer>> {
        return savedAnswerDao.observeAll().map { entities -> entities.map { it.toDomain() } }
    }

    override suspend fun getSavedAnswerById(id: Long): Result<SavedAnswer?> {
        return try {
            Result.success(savedAnswerDao.getById(id)?.toDomain())
        } catch (exception: CancellationException) {
            throw exception
        } catch (exception: Exception) {
            Result.failure(exception)
        }
    }

    override suspend fun saveAnswer(savedAnswer: SavedAnswer): Result<Long> {
        return try {
            // A failed check throws IllegalArgumentException, which the catch below returns as a
            // failure.
            require(savedAnswer.question.isNotBlank()) { "Question is required" }
            require(savedAnswer.answer.isNotBlank()) { "Answer is required" }
            val now = System.currentTimeMillis()
            // An id of 0 marks a new answer, so createdAt and updatedAt both become now; an
            // existing id keeps its createdAt.
            val normalized = savedAnswer.copy(
                question = savedAnswer.question.trim(),
                answer = savedAnswer.answer.trim(),
                category = savedAnswer.category.trim(),
                createdAt = savedAnswer.createdAt.takeIf { savedAnswer.id != 0L } ?: now,
                updatedAt = now
            )
            // Insert yields the generated id, while update echoes the caller's id.
            val savedId = if (normalized.id == 0L) {
                savedAnswerDao.insert(normalized.toEntity())
            } else {
                savedAnswerDao.update(normalized.toEntity())
                normalized.id
            }
            // If this callback throws, the write has already happened but the result is still a
            // failure.
            onLocalMutation()
            Result.success(savedId)
        } catch (exception: CancellationException) {
            throw exception
        } catch (exception: Exception) {
            Result.failure(exception)
        }
    }

    override suspend fun deleteSavedAnswer(id: Long): Result<Unit> {
        return try {
            savedAnswerDao.deleteById(id)
            onLocalMutation()
            Result.success(Unit)
        } catch (exception: CancellationException) {
            throw exception
        } catch (exception: Exception) {
            Result.failure(exception)
        }
    }
}
