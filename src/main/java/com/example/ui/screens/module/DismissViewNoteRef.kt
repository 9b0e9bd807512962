/*
 * Implements () -> Unit over a held MemoryVaultViewModel, and invoking the instance calls
 * dismissViewNote once.
 */
package com.example.ui.screens.module

import com.example.presentation.memory.MemoryVaultViewModel

/** Closes the note view. */
private class DismissViewNoteRef(
    private val viewModel: MemoryVaultViewModel,
) : () -> Unit {
    override fun invoke() {
        viewModel.dismissViewNote()
    }
}
