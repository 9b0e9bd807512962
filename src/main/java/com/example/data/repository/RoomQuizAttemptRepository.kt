package com.example.data.repository

import com.example.data.local.dao.QuizAttemptDao
import com.example.data.local.mapper.toDomain
import com.example.data.local.mapper.toEntity
import com.example.domain.model.QuizAttempt
import com.example.domain.repository.QuizAttemptRepository
import java.util.concurrent.CancellationException
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

class RoomQuizAttemptRepository(
    private val quizAttemptDao: QuizAttemptDao,
    private val onLocalMutation: suspend () -> Unit = {},
) : QuizAttemptRepository {
    override fun observeQuizAttempts(): Flow<List<QuizAttempt>> =
        quizAttemptDao.observeAll().map { entities -> entities.map { it.toDomain() } }

    // Attempts are only ever added, so every save inserts a new row.
    override suspend fun saveQuizAttempt(attempt: QuizAttempt): Result<Long> = try {
        val id = quizAttemptDao.insert(attempt.toEntity())
        onLocalMutation()
        Result.success(id)
    } catch (e: CancellationException) {
        throw e
    } catch (e: Exception) {
        Result.failure(e)
    }

    override suspend fun deleteQuizAttempt(id: Long): Result<Unit> = try {
        quizAttemptDao.deleteById(id)
        onLocalMutation()
        Result.success(Unit)
    } catch (e: CancellationException) {
        throw e
    } catch (e: Exception) {
        Result.failure(e)
    }
}
