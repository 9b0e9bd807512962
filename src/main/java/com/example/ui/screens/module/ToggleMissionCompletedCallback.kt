/*
 * Adapts FutureRemindersViewModel.toggleMissionCompleted into a function taking a StudyMission,
 * forwarding the mission it receives unchanged to the view model.
 */
package com.example.ui.screens.module

import com.example.domain.model.StudyMission
import com.example.presentation.future.FutureRemindersViewModel

internal class ToggleMissionCompletedCallback(
    private val viewModel: FutureRemindersViewModel
) : Function1<StudyMission, Unit> {
    override fun invoke(mission: StudyMission) {
        viewModel.toggleMissionCompleted(mission)
    }
}
