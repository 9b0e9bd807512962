/*
 * Contract for study missions: observe them as a Flow, save one, and delete one by id.
 */
package com.example.domain.repository

import com.example.domain.model.StudyMission
import kotlinx.coroutines.flow.Flow

interface StudyMissionRepository {
    fun observeMissions(): Flow<List<StudyMission>>
    suspend fun saveMission(mission: StudyMission): Result<Long>
    suspend fun deleteMission(id: Long): Result<Unit>
}
