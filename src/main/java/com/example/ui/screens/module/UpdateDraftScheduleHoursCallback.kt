/*
 * Adapts FutureRemindersViewModel.updateDraftScheduleHours into a function taking a Long hour
 * count, with no bounds check at this layer.
 */
package com.example.ui.screens.module

import com.example.presentation.future.FutureRemindersViewModel

internal class UpdateDraftScheduleHoursCallback(
    private val viewModel: FutureRemindersViewModel
) : Function1<Long, Unit> {
    override fun invoke(hours: Long) {
        viewModel.updateDraftScheduleHours(hours)
    }
}
