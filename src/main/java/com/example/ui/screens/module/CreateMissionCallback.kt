/*
 * Wraps FutureRemindersViewModel.createMission as a no-argument function object that can be passed
 * into UI callbacks.
 */
package com.example.ui.screens.module

import com.example.presentation.future.FutureRemindersViewModel

internal class CreateMissionCallback(
    private val viewModel: FutureRemindersViewModel
) : Function0<Unit> {
    override fun invoke() {
        viewModel.createMission()
    }
}
