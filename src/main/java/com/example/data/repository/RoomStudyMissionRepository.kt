/*
 * Adapts the mission DAO to the domain repository: reads stream as mapped domain lists, and writes
 * wrap errors in Result, rethrow cancellation, and call onLocalMutation only after the DAO call
 * returns.
 */
package com.example.data.repository

import com.example.data.local.dao.StudyMissionDao
import com.example.data.local.mapper.toDomain
import com.example.data.local.mapper.toEntity
import com.example.domain.model.StudyMission
import com.example.domain.repository.StudyMissionRepository
import java.util.concurrent.CancellationException
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

class RoomStudyMissionRepository(
    private val studyMissionDao: StudyMissionDao,
    private val onLocalMutation: suspend () -> Unit = {}
) : StudyMissionRepository {

    override fun observeMissions(): Flow<List<StudyMission>> {
        return studyMissionDao.observeAll()
            .map { entities -> entities.map { entity -> entity.toDomain() } }
    }

    override suspend fun saveMission(mission: StudyMission): Result<Long> {
        return try {
            // A blank title fails here as an IllegalArgumentException, which is returned as
            // Result.failure before any DAO call.
            require(mission.title.isNotBlank()) { "Mission title is required" }
            val now = System.currentTimeMillis()
            // Id 0 means a new mission, so createdAt and updatedAt both get now; an existing
            // mission keeps its createdAt.
            val normalizedMission = mission.copy(
                title = mission.title.trim(),
                goalCategory = mission.goalCategory.trim(),
                createdAt = if (mission.id == 0L) now else mission.createdAt,
                updatedAt = now
            )
            val savedId = if (normalizedMission.id == 0L) {
                studyMissionDao.insert(normalizedMission.toEntity())
            } else {
                // Update gives back no id, so the known id is returned instead.
                studyMissionDao.update(normalizedMission.toEntity())
                normalizedMission.id
            }
            // If this hook throws, the row has already changed but the call still returns failure.
            onLocalMutation()
            Result.success(savedId)
        } catch (e: CancellationException) {
            // Rethrown so cancellation isn't turned into a Result.
            throw e
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    override suspend fun deleteMission(id: Long): Result<Unit> {
        return try {
            studyMissionDao.deleteById(id)
            onLocalMutation()
            Result.success(Unit)
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            Result.failure(e)
        }
    }
}
