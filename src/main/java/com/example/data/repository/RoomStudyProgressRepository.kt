/*
 * Stores study progress through the DAO and exposes it as domain models. Reads stream the DAO's
 * entity lists mapped to domain objects. Writes validate and clamp the input, insert or update it,
 * then run the mutation callback. Outcomes are wrapped in Result, but cancellation is rethrown.
 */
package com.example.data.repository

import com.example.data.local.dao.StudyProgressDao
import com.example.data.local.mapper.toDomain
import com.example.data.local.mapper.toEntity
import com.example.domain.model.StudyProgress
import com.example.domain.repository.StudyProgressRepository
import java.util.concurrent.CancellationException
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

class RoomStudyProgressRepository(
    private val studyProgressDao: StudyProgressDao,
    private val onLocalMutation: suspend () -> Unit = {},
) : StudyProgressRepository {
    override fun observeStudyProgress(): Flow<List<StudyProgress>> =
        studyProgressDao.observeAll().map { entities -> entities.map { it.toDomain() } }

    override suspend fun saveStudyProgress(progress: StudyProgress): Result<Long> = try {
        // A blank topic throws IllegalArgumentException, which the generic catch turns into a
        // failed Result before anything is written.
        require(progress.topic.isNotBlank()) { "Topic is required" }
        // Out-of-range values are clamped instead of rejected: 130 percent becomes 100 and -5
        // minutes becomes 0.
        val sanitized = progress.copy(
            progressPercent = progress.progressPercent.coerceIn(0, 100),
            minutesStudied = progress.minutesStudied.coerceAtLeast(0),
        )
        // An id of 0 marks a new row and returns the DAO's generated id; any other id updates that
        // row and returns the same id.
        val id = if (sanitized.id == 0L) studyProgressDao.insert(sanitized.toEntity())
        else sanitized.also { studyProgressDao.update(it.toEntity()) }.id
        // This runs only after the DAO call succeeds. If the callback itself throws, the caller
        // gets a failure even though the row was already written.
        onLocalMutation()
        Result.success(id)
    } catch (e: CancellationException) {
        // Cancellation must propagate to the caller instead of becoming a failed result
        throw e
    } catch (e: Exception) {
        Result.failure(e)
    }

    override suspend fun deleteStudyProgress(id: Long): Result<Unit> = try {
        studyProgressDao.deleteById(id)
        onLocalMutation()
        Result.success(Unit)
    } catch (e: CancellationException) {
        throw e
    } catch (e: Exception) {
        Result.failure(e)
    }
}
