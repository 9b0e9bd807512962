/*
 * Implements (Long) -> Unit over a held MemoryVaultViewModel, and each invocation passes the
 * answer id unchanged to deleteSavedAnswer.
 */
package com.example.ui.screens.module

import com.example.presentation.memory.MemoryVaultViewModel

/** Delegates deleteSavedAnswer to the ViewModel. */
private class DeleteSavedAnswerRef(
    private val viewModel: MemoryVaultViewModel,
) : (Long) -> Unit {
    override fun invoke(answerId: Long) {
        viewModel.deleteSavedAnswer(answerId)
    }
}
