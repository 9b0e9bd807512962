/*
 * Implements (SavedAnswer) -> Unit over a held MemoryVaultViewModel, and each invocation passes
 * the same SavedAnswer reference it receives to openViewSavedAnswer.
 */
package com.example.ui.screens.module

import com.example.domain.model.SavedAnswer
import com.example.presentation.memory.MemoryVaultViewModel

/** Delegates openViewSavedAnswer to the ViewModel. */
private class OpenViewSavedAnswerRef(
    private val viewModel: MemoryVaultViewModel,
) : (SavedAnswer) -> Unit {
    override fun invoke(answer: SavedAnswer) {
        viewModel.openViewSavedAnswer(answer)
    }
}
