/*
 * Contract for study progress records: observe them as a Flow, save one, and delete one by id.
 */
package com.example.domain.repository

import com.example.domain.model.StudyProgress
import kotlinx.coroutines.flow.Flow

interface StudyProgressRepository {
    fun observeStudyProgress(): Flow<List<StudyProgress>>
    suspend fun saveStudyProgress(progress: StudyProgress): Result<Long>
    suspend fun deleteStudyProgress(id: Long): Result<Unit>
}
