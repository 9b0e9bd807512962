package com.example.ui.screens.module

import com.example.presentation.memory.MemoryVaultViewModel

/** Updates note editor fields. */
private class UpdateNoteEditorRef(
    private val viewModel: MemoryVaultViewModel,
) : (String?, String?, String?, Boolean?) -> Unit {
    /**
     * All four arguments keep their order, and each null is passed through as null.
     */
    override fun invoke(first: String?, second: String?, third: String?, flag: Boolean?) {
        viewModel.updateNoteEditor(first, second, third, flag)
    }
}
