/*
 * Turns a career suggestion's learning steps into a study mission due 30 days from now and saves
 * it through the repository. Only on a successful save does it post a status message, in Kannada
 * or English by the current UI language, into the view model's local state.
 */
package com.example.presentation.lab

import com.example.domain.model.AppLanguage
import com.example.domain.model.CareerSuggestionItem
import com.example.domain.model.MissionTask
import com.example.domain.model.StudyMission
import com.example.domain.repository.StudyMissionRepository

import kotlinx.coroutines.flow.update

internal suspend fun addCareerPathToMissions(item: CareerSuggestionItem, repo: StudyMissionRepository, model: StudyLabViewModel) {
        // Task ids join the current time and the step index, so steps in one call never collide;
        // an empty step list saves a mission with no tasks.
        val missionTasks = item.learningSteps.mapIndexed { index, step ->
            MissionTask(
                id = "career_${System.currentTimeMillis()}_$index",
                title = step,
                isDone = false
            )
        }
        // Deadline is 30 days from now
        val mission = StudyMission(
            title = item.title,
            goalCategory = "Career Path",
            tasks = missionTasks,
            deadlineAt = System.currentTimeMillis() + (30L * 24 * 60 * 60 * 1000L)
        )
        val result = repo.saveMission(mission)
        if (result.isSuccess) {
            model.localState.update { state ->
                state.copy(feedbackMessage = if (model.uiState.value.language == AppLanguage.KANNADA) "ವೃತ್ತಿ ಗುರಿಯನ್ನು ಮಿಷನ್ ಯೋಜಕಕ್ಕೆ ಸೇರಿಸಲಾಗಿದೆ!" else "Career goal added to Mission Planner!")
            }
        }
    }
