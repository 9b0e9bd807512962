/*
 * Adapts QuizAttemptDao to QuizAttemptRepository. The observed list is mapped to domain attempts,
 * and inserts and deletes go through localWrite, so onLocalMutation follows each successful write.
 */
package com.example.data.repository

import com.example.data.local.dao.QuizAttemptDao
import com.example.data.local.mapper.toDomain
import com.example.data.local.mapper.toEntity
import com.example.domain.model.QuizAttempt
import com.example.domain.repository.QuizAttemptRepository
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

class RoomQuizAttemptRepository(
    private val quizAttemptDao: QuizAttemptDao,
    private val onLocalMutation: suspend () -> Unit = {},
) : QuizAttemptRepository {
    // Keeps the DAO's newest-first order.
    override fun observeQuizAttempts(): Flow<List<QuizAttempt>> =
        quizAttemptDao.observeAll().map { entities -> entities.map { it.toDomain() } }

    // Attempts are only ever added, so every save inserts a new row.
    override suspend fun saveQuizAttempt(attempt: QuizAttempt): Result<Long> = localWrite(onLocalMutation) {
        quizAttemptDao.insert(attempt.toEntity())
    }

    // An unknown id deletes nothing and still returns success.
    override suspend fun deleteQuizAttempt(id: Long): Result<Unit> = localWrite(onLocalMutation) {
        quizAttemptDao.deleteById(id)
    }
}
