/*
 * Implements a three-argument function type over a held MemoryVaultViewModel, and question, answer
 * and category, null included, pass through unchanged and in order to updateSavedAnswerEditor.
 */
package com.example.ui.screens.module

import com.example.presentation.memory.MemoryVaultViewModel

/** Updates saved answer editor fields. */
private class UpdateSavedAnswerEditorRef(
    private val viewModel: MemoryVaultViewModel,
) : (String?, String?, String?) -> Unit {
    override fun invoke(question: String?, answer: String?, category: String?) {
        viewModel.updateSavedAnswerEditor(question, answer, category)
    }
}
