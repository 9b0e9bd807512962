/*
 * Implements () -> Unit over a held MemoryVaultViewModel, so the instance serves as a no-argument
 * callback for openCreateSavedAnswer.
 */
package com.example.ui.screens.module

import com.example.presentation.memory.MemoryVaultViewModel

/** Delegates openCreateSavedAnswer to the ViewModel. */
private class OpenCreateSavedAnswerRef(
    private val viewModel: MemoryVaultViewModel,
) : () -> Unit {
    override fun invoke() {
        viewModel.openCreateSavedAnswer()
    }
}
