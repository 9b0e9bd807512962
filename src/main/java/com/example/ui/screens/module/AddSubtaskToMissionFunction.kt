/*
 * Wraps a FutureRemindersViewModel as a one-argument callback that forwards each StudyMission to
 * addSubtaskToMission and returns Unit.
 */
package com.example.ui.screens.module

import com.example.domain.model.StudyMission
import com.example.presentation.future.FutureRemindersViewModel

internal class AddSubtaskToMissionFunction(private val viewModel: FutureRemindersViewModel) : Function1<StudyMission, Unit> {
    override fun invoke(mission: StudyMission) {
        viewModel.addSubtaskToMission(mission)
    }
}
