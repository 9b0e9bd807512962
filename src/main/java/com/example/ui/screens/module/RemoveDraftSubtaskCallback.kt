/*
 * Adapts FutureRemindersViewModel.removeDraftSubtask into a function taking an Int index, with no
 * range check at this layer.
 */
package com.example.ui.screens.module

import com.example.presentation.future.FutureRemindersViewModel

internal class RemoveDraftSubtaskCallback(
    private val viewModel: FutureRemindersViewModel
) : Function1<Int, Unit> {
    override fun invoke(index: Int) {
        viewModel.removeDraftSubtask(index)
    }
}
