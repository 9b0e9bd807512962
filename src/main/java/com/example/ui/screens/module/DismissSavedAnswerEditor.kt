/*
 * Adapts MemoryVaultViewModel to a no-argument callback that calls dismissSavedAnswerEditor on
 * every invocation.
 */
package com.example.ui.screens.module

import com.example.presentation.memory.MemoryVaultViewModel

private class DismissSavedAnswerEditor(private val viewModel: MemoryVaultViewModel) : () -> Unit {
    override fun invoke() = viewModel.dismissSavedAnswerEditor()
}
