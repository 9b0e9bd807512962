/*
 * Adapts FutureRemindersViewModel.updateReminderEditor into a three-argument function. The
 * nullable title, description and hours are passed through unchanged.
 */
package com.example.ui.screens.module

import com.example.presentation.future.FutureRemindersViewModel

internal class UpdateReminderEditorCallback(
    private val viewModel: FutureRemindersViewModel
) : Function3<String?, String?, Long?, Unit> {
    override fun invoke(title: String?, description: String?, hoursFromNow: Long?) {
        viewModel.updateReminderEditor(title, description, hoursFromNow)
    }
}
