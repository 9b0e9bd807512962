/*
 * Contract for quiz attempts: observe them as a Flow, save one, and delete one by id.
 */
package com.example.domain.repository

import com.example.domain.model.QuizAttempt
import kotlinx.coroutines.flow.Flow

interface QuizAttemptRepository {
    fun observeQuizAttempts(): Flow<List<QuizAttempt>>
    suspend fun saveQuizAttempt(attempt: QuizAttempt): Result<Long>
    suspend fun deleteQuizAttempt(id: Long): Result<Unit>
}
