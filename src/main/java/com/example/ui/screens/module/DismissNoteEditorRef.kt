/*
 * Implements () -> Unit over a held MemoryVaultViewModel, and invoking the instance calls
 * dismissNoteEditor once.
 */
package com.example.ui.screens.module

import com.example.presentation.memory.MemoryVaultViewModel

/** Closes the note editor. */
private class DismissNoteEditorRef(
    private val viewModel: MemoryVaultViewModel,
) : () -> Unit {
    override fun invoke() {
        viewModel.dismissNoteEditor()
    }
}
