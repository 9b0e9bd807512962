/*
 * Implements () -> Unit over a held MemoryVaultViewModel, and invoking the instance calls
 * openCreateNote once.
 */
package com.example.ui.screens.module

import com.example.presentation.memory.MemoryVaultViewModel

/** Delegates openCreateNote to the ViewModel. */
private class OpenCreateNoteRef(
    private val viewModel: MemoryVaultViewModel,
) : () -> Unit {
    override fun invoke() {
        viewModel.openCreateNote()
    }
}
