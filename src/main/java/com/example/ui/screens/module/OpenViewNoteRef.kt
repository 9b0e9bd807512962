/*
 * Implements (Note) -> Unit over a held MemoryVaultViewModel, and each invocation passes the
 * received note to openViewNote.
 */
package com.example.ui.screens.module

import com.example.domain.model.Note
import com.example.presentation.memory.MemoryVaultViewModel

/** Opens a note for viewing. */
private class OpenViewNoteRef(
    private val viewModel: MemoryVaultViewModel,
) : (Note) -> Unit {
    override fun invoke(note: Note) {
        viewModel.openViewNote(note)
    }
}
