/*
 * Forwards a mission id of type Long unchanged to deleteMission on the held
 * FutureRemindersViewModel, as a Function1.
 */
package com.example.ui.screens.module

import com.example.presentation.future.FutureRemindersViewModel

internal class DeleteMissionFunction(private val viewModel: FutureRemindersViewModel) : Function1<Long, Unit> {
    override fun invoke(id: Long) {
        viewModel.deleteMission(id)
    }
}
