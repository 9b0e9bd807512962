/*
 * Implements (Long) -> Unit over a held MemoryVaultViewModel, and each invocation passes the id
 * unchanged to deleteNote.
 */
package com.example.ui.screens.module

import com.example.presentation.memory.MemoryVaultViewModel

/** Deletes a note by id. */
private class DeleteNoteRef(
    private val viewModel: MemoryVaultViewModel,
) : (Long) -> Unit {
    override fun invoke(noteId: Long) {
        viewModel.deleteNote(noteId)
    }
}
