/*
 * Adapts FutureRemindersViewModel.toggleMissionTask into a two-argument function, passing the
 * StudyMission and the task string in the same order.
 */
package com.example.ui.screens.module

import com.example.domain.model.StudyMission
import com.example.presentation.future.FutureRemindersViewModel

internal class ToggleMissionTaskCallback(
    private val viewModel: FutureRemindersViewModel
) : Function2<StudyMission, String, Unit> {
    override fun invoke(mission: StudyMission, task: String) {
        viewModel.toggleMissionTask(mission, task)
    }
}
