/*
 * Adapts FutureRemindersViewModel.updateNewTaskInputForMission into a function taking a mission id
 * and input text, forwarded in that order.
 */
package com.example.ui.screens.module

import com.example.presentation.future.FutureRemindersViewModel

internal class UpdateNewTaskInputForMissionCallback(
    private val viewModel: FutureRemindersViewModel
) : Function2<Long, String, Unit> {
    override fun invoke(missionId: Long, input: String) {
        viewModel.updateNewTaskInputForMission(missionId, input)
    }
}
