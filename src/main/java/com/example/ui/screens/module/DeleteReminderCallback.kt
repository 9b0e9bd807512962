/*
 * Adapts FutureRemindersViewModel.deleteReminder into a one-argument function object, forwarding
 * the reminder id as given.
 */
package com.example.ui.screens.module

import com.example.presentation.future.FutureRemindersViewModel

internal class DeleteReminderCallback(
    private val viewModel: FutureRemindersViewModel
) : Function1<Long, Unit> {
    override fun invoke(reminderId: Long) {
        viewModel.deleteReminder(reminderId)
    }
}
