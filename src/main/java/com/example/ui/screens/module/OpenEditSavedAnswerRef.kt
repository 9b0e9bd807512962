/*
 * Implements (SavedAnswer) -> Unit over a held MemoryVaultViewModel, and each invocation passes
 * the same SavedAnswer reference it receives to openEditSavedAnswer.
 */
package com.example.ui.screens.module

import com.example.domain.model.SavedAnswer
import com.example.presentation.memory.MemoryVaultViewModel

/** Delegates openEditSavedAnswer to the ViewModel. */
private class OpenEditSavedAnswerRef(
    private val viewModel: MemoryVaultViewModel,
) : (SavedAnswer) -> Unit {
    override fun invoke(answer: SavedAnswer) {
        viewModel.openEditSavedAnswer(answer)
    }
}
