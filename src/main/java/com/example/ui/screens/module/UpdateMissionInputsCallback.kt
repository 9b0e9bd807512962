/*
 * Adapts FutureRemindersViewModel.updateMissionInputs into a four-argument function. Each nullable
 * field is forwarded as is, so null handling is left to the view model.
 */
package com.example.ui.screens.module

import com.example.presentation.future.FutureRemindersViewModel

internal class UpdateMissionInputsCallback(
    private val viewModel: FutureRemindersViewModel
) : Function4<String?, String?, Long?, String?, Unit> {
    override fun invoke(title: String?, category: String?, deadlineDays: Long?, subtaskInput: String?) {
        viewModel.updateMissionInputs(title, category, deadlineDays, subtaskInput)
    }
}
