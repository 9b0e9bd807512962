/*
 * Implements (Note) -> Unit over a held MemoryVaultViewModel, and each invocation passes the
 * received note unchanged to togglePinNote.
 */
package com.example.ui.screens.module

import com.example.domain.model.Note
import com.example.presentation.memory.MemoryVaultViewModel

/** Toggles a note's pinned state. */
private class TogglePinNoteRef(
    private val viewModel: MemoryVaultViewModel,
) : (Note) -> Unit {
    override fun invoke(note: Note) {
        viewModel.togglePinNote(note)
    }
}
