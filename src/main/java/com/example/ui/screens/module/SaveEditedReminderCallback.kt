/*
 * Wraps FutureRemindersViewModel.saveEditedReminder as a no-argument function object that UI code
 * can call.
 */
package com.example.ui.screens.module

import com.example.presentation.future.FutureRemindersViewModel

internal class SaveEditedReminderCallback(
    private val viewModel: FutureRemindersViewModel
) : Function0<Unit> {
    override fun invoke() {
        viewModel.saveEditedReminder()
    }
}
