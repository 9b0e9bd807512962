/*
 * Contract for saved answers: observe them as a Flow, save, delete, and fetch one by id.
 */
package com.example.domain.repository

import com.example.domain.model.SavedAnswer
import kotlinx.coroutines.flow.Flow

interface SavedAnswerRepository {
    fun observeSavedAnswers(): Flow<List<SavedAnswer>>
    /**
     * A successful Result may hold null.
     */
    suspend fun getSavedAnswerById(id: Long): Result<SavedAnswer?>
    suspend fun saveAnswer(savedAnswer: SavedAnswer): Result<Long>
    suspend fun deleteSavedAnswer(id: Long): Result<Unit>
}
