package com.example.ui.screens.module

import com.example.domain.model.Note
import com.example.presentation.memory.MemoryVaultViewModel

/** Opens the note editor in edit mode. */
private class OpenEditNoteRef(
    private val viewModel: MemoryVaultViewModel,
) : (Note) -> Unit {
    /**
     * Passes the note as received; edit-mode setup is left to the ViewModel.
     */
    override fun invoke(note: Note) {
        viewModel.openEditNote(note)
    }
}
