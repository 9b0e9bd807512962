/*
 * Implements a four-argument function type over a held MemoryVaultViewModel, and all four nullable
 * values, null included, pass through unchanged and in order to updateNoteEditor.
 */
package com.example.ui.screens.module

import com.example.presentation.memory.MemoryVaultViewModel

/** Updates note editor fields. */
private class UpdateNoteEditorRef(
    private val viewModel: MemoryVaultViewModel,
) : (String?, String?, String?, Boolean?) -> Unit {
    override fun invoke(title: String?, content: String?, tag: String?, isPinned: Boolean?) {
        viewModel.updateNoteEditor(title, content, tag, isPinned)
    }
}
