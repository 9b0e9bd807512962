/*
 * Adapts FutureRemindersViewModel.openEditReminder into a function taking a Reminder, forwarding
 * the chosen reminder object unchanged to the view model.
 */
package com.example.ui.screens.module

import com.example.domain.model.Reminder
import com.example.presentation.future.FutureRemindersViewModel

internal class OpenEditReminderCallback(
    private val viewModel: FutureRemindersViewModel
) : Function1<Reminder, Unit> {
    override fun invoke(reminder: Reminder) {
        viewModel.openEditReminder(reminder)
    }
}
