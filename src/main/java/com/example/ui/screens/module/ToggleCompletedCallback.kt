/*
 * Adapts FutureRemindersViewModel.toggleCompleted into a function taking a Reminder, forwarding
 * the Reminder it receives unchanged to the view model.
 */
package com.example.ui.screens.module

import com.example.domain.model.Reminder
import com.example.presentation.future.FutureRemindersViewModel

internal class ToggleCompletedCallback(
    private val viewModel: FutureRemindersViewModel
) : Function1<Reminder, Unit> {
    override fun invoke(reminder: Reminder) {
        viewModel.toggleCompleted(reminder)
    }
}
